/*
 * Stand-in for the app's update server, which can't be had here: serves the file that it is given
 * for GET /download/app.apk over TLS, with its length, and answers 404 to anything else or while
 * that file is missing. UpdateService's URL stays as written: the JVM's https.proxyHost and
 * https.proxyPort point it at this server, which takes the proxy's CONNECT itself and then speaks
 * TLS as updates.example, with the key that the build makes in target/update.p12.
 */
package update;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class UpdateServer {
	static final File KEYSTORE = new File("target/update.p12");
	static final char[] PASSWORD = "stand-in".toCharArray();

	/**
	 * TLS with the server's key and certificate; a client that uses it trusts that certificate, as
	 * a phone trusts the real server's.
	 */
	public static SSLContext tls() throws IOException, GeneralSecurityException {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return tls;
	}

	/** Starts the server on 127.0.0.1 (port 0 takes a free one); getLocalPort() tells the port. */
	public static ServerSocket start(final File apk, int port) throws IOException, GeneralSecurityException {
		final SSLContext tls = tls();
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket client = server.accept()) {
					serve(client, tls, apk);
				} catch (IOException e) {
					// a connection that broke off, or the server closed
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	/** CONNECT, then one GET over TLS on the same connection. */
	private static void serve(Socket client, SSLContext tls, File apk) throws IOException {
		if (!head(client.getInputStream())[0].startsWith("CONNECT "))
			return;
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), false)) {
			secure.setUseClientMode(false);
			String[] request = head(secure.getInputStream())[0].split(" ");
			OutputStream out = secure.getOutputStream();
			if (request.length > 1 && "GET".equals(request[0]) && "/download/app.apk".equals(request[1]) && apk.isFile()) {
				byte[] body = Files.readAllBytes(apk.toPath());
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
						.getBytes(StandardCharsets.US_ASCII));
				out.write(body);
			} else {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			}
			out.flush();
		}
	}

	/** Reads a request's head up to its empty line; the first line is the request line. */
	private static String[] head(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1;)
			head.append((char) c);
		return head.toString().split("\r\n");
	}

	/** java -cp target/classes update.UpdateServer FILE [PORT] */
	public static void main(String[] args) throws Exception {
		ServerSocket server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8099);
		System.out.println("update server on 127.0.0.1:" + server.getLocalPort());
		Thread.currentThread().join();
	}
}
