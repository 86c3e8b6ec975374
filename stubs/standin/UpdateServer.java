/*
 * Stand-in for the update server behind HttpRequestUtil's URLs, which can't be had here. It serves
 * the files of one folder over HTTPS on 127.0.0.1 (404 for a missing file), with a self-signed
 * certificate for 127.0.0.1 that the JDK's keytool makes in keyStore(); runs point the
 * sicm.update.host setting at host() and trust keyStore() (password PASSWORD).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The constructor does all the work and blocks until keytool exits, so host() and keyStore() are
 * ready once it returns. The server binds a loopback port the system picks, which host() reads
 * back, and each request path is looked up under root.
 */
public class UpdateServer {
	public static final String PASSWORD = "standin";
	private final HttpsServer server;
	private final File keyStore;

	public UpdateServer(final File root) throws IOException, GeneralSecurityException, InterruptedException {
		keyStore = new File(Files.createTempDirectory("updatekey").toFile(), "server.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "server",
				"-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1", "-validity", "2")
				.inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keyStore);
		keys.load(in, PASSWORD.toCharArray());
		in.close();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(root, exchange.getRequestURI().getPath());
				if (file.isFile()) {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
	}

	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public String keyStore() {
		return keyStore.getPath();
	}
}
