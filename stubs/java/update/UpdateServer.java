/*
 * Stand-in for the app's update server, which can't be had here: serves the file that it is given
 * for GET /download/app.apk, with its length, and answers 404 to anything else or while that file
 * is missing. UpdateService's URL stays as written; the JVM's http.proxyHost and http.proxyPort
 * point it at this server.
 */
package update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

	/** Starts the server on 127.0.0.1 (port 0 takes a free one); getAddress() tells the port. */
	public static HttpServer start(final File apk, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			if ("GET".equals(exchange.getRequestMethod())
					&& "/download/app.apk".equals(exchange.getRequestURI().getPath()) && apk.isFile()) {
				byte[] body = Files.readAllBytes(apk.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	/** java -cp target/classes update.UpdateServer FILE [PORT] */
	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8099);
		System.out.println("update server on 127.0.0.1:" + server.getAddress().getPort());
	}
}
