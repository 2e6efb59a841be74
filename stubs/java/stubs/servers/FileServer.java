/*
 * Stand-in for the game's HTTP file server (downloads.example and the other web hosts of the
 * code, on 127.0.0.1 port 80). It serves the files it is given by path: HEAD answers with the
 * Content-Length, GET with a "Range: bytes=N-" header answers 206 with the rest from N, unless
 * ranges is cleared: then, as a server without range support, the whole file with 200. A GET
 * without Range that accepts gzip is answered gzip-encoded. A body is sent in chunks of 8 KiB at most bytesPerSecond, as a slow line would; other paths give 404.
 * Files put in "streamed" are made as they are sent, so their length is not known: HEAD gives no
 * Content-Length and GET sends them chunked.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class FileServer implements AutoCloseable {
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	public final Map<String, byte[]> streamed = new ConcurrentHashMap<String, byte[]>();
	private final HttpServer server;
	private final int bytesPerSecond;
	public volatile boolean ranges = true;

	public FileServer(int port, int bytesPerSecond) throws IOException {
		this.bytesPerSecond = bytesPerSecond;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 16);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] file = files.containsKey(path) ? files.get(path) : streamed.get(path);
		try {
			if (file == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			if ("HEAD".equals(exchange.getRequestMethod())) {
				if (files.containsKey(path)) {
					exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length));
				}
				exchange.sendResponseHeaders(200, -1);
				return;
			}
			int from = 0;
			String range = ranges ? exchange.getRequestHeaders().getFirst("Range") : null;
			String encodings = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			if (range == null && files.containsKey(path) && encodings != null && encodings.contains("gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(zipped);
				gzip.write(file);
				gzip.close();
				file = zipped.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			if (range != null && range.startsWith("bytes=")) {
				from = Integer.parseInt(range.substring(6, range.indexOf('-')));
				exchange.getResponseHeaders().set("Content-Range",
						"bytes " + from + "-" + (file.length - 1) + "/" + file.length);
			}
			exchange.sendResponseHeaders(range == null ? 200 : 206, files.containsKey(path) ? file.length - from : 0);
			OutputStream out = exchange.getResponseBody();
			for (int at = from; at < file.length; at += 8192) {
				out.write(file, at, Math.min(8192, file.length - at));
				out.flush();
				Thread.sleep(8192 * 1000L / bytesPerSecond);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// the client stopped reading
		} finally {
			exchange.close();
		}
	}

	public void close() {
		server.stop(0);
	}
}
