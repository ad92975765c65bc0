/*
 * Stand-in for the conference servers' servlets: AppUserServlet (conference login), AppProjectServlet
 * (a project by its code), PushDatabase (push registrations) and MentometerResultServlet (votes),
 * over the tables app_users (user name -> password, client, project and the user's JSON), projects
 * (name -> the project, its code and password in plain text), push (project_id -> registration)
 * and votes (project_question_phone -> answer).
 */
package standin.server;

import com.google.gson.JsonObject;

import java.io.IOException;

class ConferenceServlets {

	/** The app's own project (its R.string.project_name). */
	private static final String APP_PROJECT = "halmstad";

	/**
	 * login (username, password as sha1 hex, and project, or get_user with client_id) answers the
	 * user with its project, 400 otherwise. The project posted is the user's own or the app's own
	 * (halmstad, the project the app is in after a log out).
	 */
	static void appUser(StandInServer.Call c) throws IOException {
		String record = StandInServer.table("app_users").get(c.p("username"));
		if (c.has("login") && record != null) {
			JsonObject r = StandInServer.json(record);
			boolean ofIt = c.has("get_user") ? StandInServer.str(r, "client").equals(c.p("client_id"))
					: StandInServer.str(r, "project").equals(c.p("project")) || c.p("project").equals(APP_PROJECT);
			if (ofIt && StandInServer.sha1(StandInServer.str(r, "password")).equals(c.p("password"))) {
				JsonObject user = r.getAsJsonObject("user").deepCopy();
				user.add("project", project(StandInServer.str(r, "project")));
				c.json(200, user);
				return;
			}
		}
		c.text(400, "wrong_credentials");
	}

	/** get_project with code (sha1 hex of the project's code) answers the project; 203 is a wrong code. */
	static void appProject(StandInServer.Call c) throws IOException {
		if (!c.has("get_project")) {
			c.text(400, "unknown_request");
			return;
		}
		for (String record : StandInServer.table("projects").values()) {
			JsonObject r = StandInServer.json(record);
			if (StandInServer.str(r, "code").length() > 0 && StandInServer.sha1(StandInServer.str(r, "code")).equals(c.p("code"))) {
				c.json(200, project(StandInServer.str(r, "name")));
				return;
			}
		}
		c.text(203, "wrong_code");
	}

	/** A project as the app reads it: its password as sha1 hex ("" for none), zip_size in MB of its zip. */
	static JsonObject project(String name) {
		JsonObject r = StandInServer.json(StandInServer.table("projects").get(name));
		JsonObject p = new JsonObject();
		for (String key : new String[] { "name", "title", "location", "logo", "date_starts", "date_ends" })
			if (r.has(key))
				p.add(key, r.get(key));
		String password = StandInServer.str(r, "password");
		p.addProperty("password", password.length() == 0 ? "" : StandInServer.sha1(password));
		p.addProperty("zip_size", ProjectFiles.zip(name).length / 1024.0 / 1024.0);
		return p;
	}

	/** register (project, id, operating) keeps the device's registration for the project. */
	static void push(StandInServer.Call c) throws IOException {
		if (!c.p("register").equals("true")) {
			c.text(400, "unknown_request");
			return;
		}
		JsonObject r = new JsonObject();
		r.addProperty("project", c.p("project"));
		r.addProperty("id", c.p("id"));
		r.addProperty("operating", c.p("operating"));
		StandInServer.table("push").put(c.p("project") + "_" + c.p("id"), r.toString());
		c.text(200, "registered");
	}

	/** insert_answer (id, project, phone_id, answer): accepted once per phone and question, 409 after. */
	static void mentometer(StandInServer.Call c) throws IOException {
		if (!c.has("insert_answer")) {
			c.text(400, "unknown_request");
			return;
		}
		JsonObject r = new JsonObject();
		r.addProperty("project", c.p("project"));
		r.addProperty("id", c.p("id"));
		r.addProperty("phone_id", c.p("phone_id"));
		r.addProperty("answer", c.p("answer"));
		String key = c.p("project") + "_" + c.p("id") + "_" + c.p("phone_id");
		if (StandInServer.table("votes").putIfAbsent(key, r.toString()) != null)
			c.text(409, "already_answered");
		else
			c.text(200, "saved");
	}
}
