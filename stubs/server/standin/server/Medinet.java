/*
 * Stand-in for schema.medinet.se's login page (/cgi-bin/doctor.pl?action=login&username&password):
 * a user of the table medinet_users (user name -> password) gets a new session cookie, kept in
 * medinet_sessions; anyone else gets the cookie without a session (id xxxxx).
 */
package standin.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class Medinet {

	static final String COOKIE = "d-schema.medinet.se-medinet-session-id";

	static void doctor(StandInServer.Call c) throws IOException {
		if (!c.p("action").equals("login")) {
			c.text(404, "not found");
			return;
		}
		String record = StandInServer.table("medinet_users").get(c.p("username"));
		String session = "xxxxx";
		if (record != null && StandInServer.str(StandInServer.json(record), "password").equals(c.p("password"))) {
			session = UUID.randomUUID().toString().replace("-", "");
			JsonObject s = new JsonObject();
			s.addProperty("username", c.p("username"));
			s.addProperty("customer", c.p("customer"));
			StandInServer.table("medinet_sessions").put(session, s.toString());
		}
		byte[] page = ("<html><body>" + (session.equals("xxxxx") ? "Fel anv\u00e4ndarnamn eller l\u00f6senord"
				: "Inloggad som " + c.p("username")) + "</body></html>").getBytes("UTF-8");
		// The JDK server writes a header's name as "Set-cookie", while the app looks for
		// "Set-Cookie" as servers write it: the line goes out after the Content-Type line, which
		// the JDK checks when it is set and writes as it stands when it sends it.
		List<String> type = new ArrayList<String>();
		type.add("text/html; charset=utf-8");
		c.ex.getResponseHeaders().put("Content-Type", type);
		type.set(0, type.get(0) + "\r\nSet-Cookie: " + COOKIE + "=" + session + "; path=/; secure");
		c.ex.sendResponseHeaders(200, page.length);
		c.ex.getResponseBody().write(page);
		c.ex.getResponseBody().close();
	}
}
