/*
 * Stand-in for the squad app's servlets (HalmstadUserServlet, HalmstadEventReceive,
 * HalmstadFormReceive), over the tables halmstad_users (user name -> password and the user's
 * JSON), halmstad_events (training id -> the posted training) and halmstad_answers
 * (form_user_year_week -> the posted answer with its form).
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

class HalmstadServlets {

	/** login (username, password as sha1 hex) answers the user's JSON, 400 otherwise; update_information stores the posted user. */
	static void user(StandInServer.Call c) throws IOException {
		Map<String, String> users = StandInServer.table("halmstad_users");
		if (c.has("login")) {
			String record = users.get(c.p("username"));
			if (record != null) {
				JsonObject r = StandInServer.json(record);
				if (StandInServer.sha1(StandInServer.str(r, "password")).equals(c.p("password"))) {
					c.json(200, r.get("user"));
					return;
				}
			}
			c.text(400, "wrong_credentials");
		} else if (c.has("update_information")) {
			JsonObject posted = StandInServer.json(c.p("update_information"));
			synchronized (users) {
				for (Map.Entry<String, String> e : users.entrySet()) {
					JsonObject r = StandInServer.json(e.getValue());
					JsonObject user = r.getAsJsonObject("user");
					if (StandInServer.str(user, "id").equals(StandInServer.str(posted, "id"))) {
						for (Map.Entry<String, JsonElement> field : posted.entrySet())
							user.add(field.getKey(), field.getValue());
						users.put(e.getKey(), r.toString());
						c.json(200, user);
						return;
					}
				}
			}
			c.text(400, "unknown_user");
		} else
			c.text(400, "unknown_request");
	}

	/** event stores or replaces the posted training by its id; delete_event removes it. */
	static void event(StandInServer.Call c) throws IOException {
		Map<String, String> events = StandInServer.table("halmstad_events");
		if (c.has("event")) {
			JsonObject event = StandInServer.json(c.p("event"));
			String id = StandInServer.str(event, "id");
			if (id.length() == 0) {
				c.text(400, "no_id");
				return;
			}
			events.put(id, event.toString());
			c.text(200, "stored " + id);
		} else if (c.has("delete_event")) {
			JsonObject del = StandInServer.json(c.p("delete_event"));
			String id = StandInServer.str(del, "id");
			String event = events.get(id);
			if (event != null && StandInServer.str(StandInServer.json(event), "userId").equals(StandInServer.str(del, "userId"))) {
				events.remove(id);
				c.text(200, "deleted " + id);
			} else
				c.text(404, "no_such_event");
		} else
			c.text(400, "unknown_request");
	}

	/** answer (a user's answers to one week's form) with form restq or ghq12: kept, a later post for the same week replacing it. */
	static void form(StandInServer.Call c) throws IOException {
		String form = c.p("form");
		if (!c.has("answer") || !(form.equals("restq") || form.equals("ghq12"))) {
			c.text(400, "unknown_form");
			return;
		}
		JsonObject answer = StandInServer.json(c.p("answer"));
		String key = form + "_" + StandInServer.str(answer, "userId") + "_" + StandInServer.str(answer, "year") + "_"
				+ StandInServer.str(answer, "week");
		JsonObject record = new JsonObject();
		record.addProperty("form", form);
		record.add("answer", answer);
		StandInServer.table("halmstad_answers").put(key, record.toString());
		c.text(200, "stored " + key);
	}
}
