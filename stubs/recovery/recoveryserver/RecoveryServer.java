/*
 * Stand-in for the password recovery server (PassRecovery.RECOVERY_URL), which cannot be had:
 * it answers a form POST of email=..&pass=.. with a status line and records the mail it would send,
 * in memory and, when a file is given, in that file. Start it with
 *   java stubs/recovery/recoveryserver/RecoveryServer.java PORT [MAIL_LOG_FILE]
 * and point the app at it with -Drecovery.url=http://127.0.0.1:PORT/sendpassword.php
 */
package recoveryserver;

import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecoveryServer {

	/** The mails this server would have sent, one text each. */
	public static final List<String> sent = new ArrayList<String>();

	public static HttpServer start(int port, final String mailLog) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<String, String>();
			String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			String email = form.get("email"), pass = form.get("pass");
			String answer;
			if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || pass == null) {
				answer = "Invalid request: an email address and a password are needed";
			} else {
				String mail = "To: " + email + "\nSubject: Your vault password\n\nYour password is: " + pass + "\n";
				synchronized (sent) {
					sent.add(mail);
				}
				if (mailLog != null) {
					try (FileWriter w = new FileWriter(mailLog, true)) {
						w.write(mail + "\n");
					}
				}
				answer = "Your password has been sent to " + email;
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
		System.out.println("Recovery server on http://127.0.0.1:" + args[0] + "/sendpassword.php");
	}
}
