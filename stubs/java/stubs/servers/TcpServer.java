/*
 * Base of the TCP server stand-ins (log, config, sign-in, platform servers): listens on
 * 127.0.0.1 at the port the config names and serves each connection on its own thread.
 */
package stubs.servers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class TcpServer implements AutoCloseable {
	private final ServerSocket serverSocket;
	private final Thread acceptor;
	/** How many connections were accepted. */
	public final AtomicInteger connections = new AtomicInteger();

	protected TcpServer(int port) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		acceptor = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, getClass().getSimpleName());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				connections.incrementAndGet();
				Thread worker = new Thread(new Runnable() {
					public void run() {
						try {
							serve(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
						} catch (IOException e) {
							// the peer went away
						} finally {
							try {
								socket.close();
							} catch (IOException e) {
							}
						}
					}
				});
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Serves one connection until the peer closes it. */
	protected abstract void serve(DataInputStream in, OutputStream out) throws IOException;

	/** Returns once the port is free again: the socket is let go when accept has returned. */
	public void close() throws IOException {
		serverSocket.close();
		try {
			acceptor.join(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
