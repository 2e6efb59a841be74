/*
 * Works one connection: run connects with AJGlobalInfo.netTimeOut, then loops flushing queued
 * sends and reading with a 50 ms timeout, so queued writes go out within about 50 ms even while
 * nothing arrives. Received bytes collect in a buffer, the delegate's PackRecvData cuts whole
 * messages into the receive queue, and HandMessage is posted to the main looper. SetExit may come
 * from any thread; it closes the socket to break a blocked connect or read, and every posted
 * callback checks m_exit so nothing reaches the delegate after it.
 */
package com.welvaRen.network;

import android.os.Handler;
import android.os.Looper;

import com.welvaRen.tools.AJGlobalInfo;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One TCP connection, run on its own thread: it connects, sends what SendProtocol queues, and lets
 * the delegate cut what arrives into messages. Messages and errors reach the delegate on the main
 * thread.
 */
public class AJSocketService implements Runnable, AJSocketDelegate {
	public static final int ERROR_CONNECT = 0x00980001;
	public static final int ERROR_READ = 0x00980002;

	private AJSocketServiceDelegate m_delegate;
	private String m_host;
	private int m_port;
	/**
	 * volatile because it is written and read on different threads.
	 */
	private volatile boolean m_exit = false;
	private Socket m_socket = new Socket();
	private LinkedBlockingQueue<byte[]> m_sendQueue = new LinkedBlockingQueue<byte[]>();
	/**
	 * A Vector, since the worker adds messages while the main thread removes them.
	 */
	private Vector<AJBufferStream> m_recvQueue = new Vector<AJBufferStream>();
	private Handler m_handler = new Handler(Looper.getMainLooper());

	public void SetDelegate(AJSocketServiceDelegate delegate) {
		m_delegate = delegate;
	}

	public void ConnectWithServer(String host, int port) {
		m_host = host;
		m_port = port;
	}

	public void SendProtocol(byte[] data) {
		m_sendQueue.add(data);
	}

	public void RecvProtocol(AJBufferStream message) {
		m_recvQueue.add(message);
	}

	public void SetExit() {
		m_exit = true;
		try {
			m_socket.close();
		} catch (IOException e) {
		}
	}

	public void run() {
		try {
			m_socket.connect(new InetSocketAddress(m_host, m_port), AJGlobalInfo.netTimeOut);
			m_socket.setSoTimeout(50);
		} catch (Exception e) {
			PostError(ERROR_CONNECT);
			return;
		}
		try {
			InputStream in = m_socket.getInputStream();
			OutputStream out = m_socket.getOutputStream();
			AJBufferStream recvBuf = new AJBufferStream();
			byte[] chunk = new byte[4096];
			while (!m_exit) {
				byte[] data;
				while ((data = m_sendQueue.poll()) != null) {
					out.write(data);
				}
				out.flush();
				int count;
				try {
					count = in.read(chunk);
				} catch (SocketTimeoutException e) {
					// A timeout only means no data yet; the loop goes back to sending.
					continue;
				}
				if (count < 0) {
					// -1 means the peer closed, which is handled like a read failure.
					throw new EOFException();
				}
				recvBuf.WriteBytes(Arrays.copyOf(chunk, count), 0);
				int used = m_delegate.PackRecvData(recvBuf.m_length, recvBuf, this);
				if (used > 0) {
					// What was not cut yet stays for the next read.
					AJBufferStream rest = new AJBufferStream();
					recvBuf.SetPosition(used);
					// With 10 bytes buffered and 6 used, the new 4-byte buffer starts at the next,
					// incomplete message.
					recvBuf.ReadBytesTo(rest, 0, recvBuf.m_length - used);
					recvBuf = rest;
				}
				if (!m_recvQueue.isEmpty()) {
					m_handler.post(new Runnable() {
						public void run() {
							if (!m_exit) {
								m_delegate.HandMessage(m_recvQueue);
							}
						}
					});
				}
			}
		} catch (IOException e) {
			PostError(ERROR_READ);
		} finally {
			SetExit();
		}
	}

	private void PostError(final int errorCode) {
		// An error after exit is dropped, so closing on purpose never reports ERROR_READ.
		if (m_exit) {
			return;
		}
		m_handler.post(new Runnable() {
			public void run() {
				if (!m_exit) {
					// Setting m_exit here lets only the first posted error reach the delegate.
					m_exit = true;
					m_delegate.HandleSocketError(errorCode);
				}
			}
		});
	}
}
