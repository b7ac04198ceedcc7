/*
 * Stand-in for the time server that ServerClock reads (none can be had here): a small HTTP server
 * on this machine's loopback address that answers every request with the current time as one line
 * "0.MMM00000 SECONDS", milliseconds after "0." and Unix seconds after the space, computed from
 * the clock at each request. Start it with the port as the only argument (default 8123).
 */
package localtimeserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class TimeServer {

	private TimeServer() {
	}

	/** Starts the server on the port (0 for any free one) and returns it. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			long now = System.currentTimeMillis();
			byte[] body = String.format("0.%03d00000 %d%n", now % 1000, now / 1000).getBytes(StandardCharsets.US_ASCII);
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
		HttpServer server = start(port);
		System.out.println("Time server on http://localhost:" + server.getAddress().getPort() + "/");
	}
}
