// Stand-in for the intranet sign-in server; the real one can't be had here.
package intranet;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the intranet sign-in server that security.Intranet posts its login form to; the real
 * one can't be had here. It answers the POSTed form (username, password, login-form-type): the user
 * and password it was started with get the page that says the user is logged in, anything else a
 * failure page. Point Intranet at it with the system property
 * com.ibm.ut.common.intranet.loginURL=http://127.0.0.1:PORT/pkmslogin.form
 * Run alone: java intranet.LoginServer PORT USER PASSWORD
 */
public class LoginServer {

	private final HttpServer server;

	public LoginServer(int port, String user, String password) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/pkmslogin.form", exchange -> {
			Map<String, String> form = new HashMap<>();
			try (InputStream in = exchange.getRequestBody()) {
				for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
								URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
					}
				}
			}
			boolean valid = user.equals(form.get("username")) && password.equals(form.get("password"));
			String page = valid ? "<html><body>User logged in..now redirect</body></html>"
					: "<html><body>Login failed: wrong user name or password</body></html>";
			byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new LoginServer(Integer.parseInt(args[0]), args[1], args[2]);
	}
}
