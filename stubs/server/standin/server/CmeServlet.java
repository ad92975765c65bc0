/*
 * Stand-in for the CME portal's servlet CMEAppUser, over the tables cme_users (user name ->
 * password, the user's JSON and the ids of the restricted projects open to the user),
 * cme_restricted_projects (id -> project JSON) and cme_answers (client_username_selfTestId -> a
 * saved self-test answer). A user's points are the points of the self tests answered, read from
 * the cme_self_tests_<id>.plist files of the user's client folder.
 */
package standin.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class CmeServlet {

	static void serve(StandInServer.Call c) throws IOException {
		JsonObject record = user(c.p("username"));
		if (c.has("login")) {
			if (record != null && StandInServer.sha1(StandInServer.str(record, "password")).equals(c.p("password")))
				c.json(200, answerUser(record));
			else
				c.text(400, "wrong_credentials");
			return;
		}
		if (record == null) {
			c.text(400, "unknown_user");
			return;
		}
		String username = c.p("username");
		if (c.has("get_cme_points")) {
			double points = 0;
			for (JsonObject answer : answers(username, c.p("client")))
				points += points(c.p("client"), StandInServer.str(answer, "selfTestId"));
			JsonObject json = new JsonObject();
			json.addProperty("points", points);
			c.json(200, json);
		} else if (c.has("get_restricted_projects")) {
			JsonArray list = new JsonArray();
			Map<String, String> projects = StandInServer.table("cme_restricted_projects");
			for (JsonElement id : record.getAsJsonArray("restrictedProjects")) {
				String project = projects.get(id.getAsString());
				if (project != null && StandInServer.str(StandInServer.json(project), "client").equals(c.p("client")))
					list.add(StandInServer.json(project));
			}
			c.json(200, list);
		} else if (c.has("get_answers")) {
			JsonArray list = new JsonArray();
			for (JsonObject answer : answers(username, c.p("client")))
				list.add(answer);
			c.json(200, list);
		} else if (c.has("save_self_test")) {
			JsonObject answer = StandInServer.json(c.p("save_self_test"));
			String key = StandInServer.str(answer, "client") + "_" + username + "_" + StandInServer.str(answer, "selfTestId");
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			answer.addProperty("username", username);
			answer.addProperty("added", now);
			answer.addProperty("edited", now);
			if (c.has("presenter_rating"))
				answer.add("presenter_rating", StandInServer.json(c.p("presenter_rating")));
			// a 2xx other than 200 with this body is what the self test reads as answered before
			if (StandInServer.table("cme_answers").putIfAbsent(key, answer.toString()) != null)
				c.text(208, "already_answered");
			else
				c.text(200, "saved");
		} else
			c.text(400, "unknown_request");
	}

	private static JsonObject user(String username) {
		String record = StandInServer.table("cme_users").get(username);
		return record == null ? null : StandInServer.json(record);
	}

	/** The user's JSON, with the password as the app posts it (sha1 hex). */
	private static JsonObject answerUser(JsonObject record) {
		JsonObject user = record.getAsJsonObject("user").deepCopy();
		user.addProperty("password", StandInServer.sha1(StandInServer.str(record, "password")));
		return user;
	}

	private static List<JsonObject> answers(String username, String client) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (String a : StandInServer.table("cme_answers").values()) {
			JsonObject answer = StandInServer.json(a);
			if (StandInServer.str(answer, "username").equals(username) && StandInServer.str(answer, "client").equals(client)) {
				answer.remove("presenter_rating");
				list.add(answer);
			}
		}
		return list;
	}

	/** The points of self test id, from the client's cme_self_tests_*.plist files. */
	private static double points(String client, String id) {
		File[] files = ProjectFiles.folder(client).listFiles();
		if (files == null)
			return 0;
		for (File f : files) {
			if (!f.getName().startsWith("cme_self_tests_"))
				continue;
			try {
				for (NSObject o : ((NSArray) PropertyListParser.parse(f)).getArray()) {
					NSDictionary test = (NSDictionary) o;
					if (id.equals(String.valueOf(test.objectForKey("id"))) && test.objectForKey("points") != null)
						return Double.parseDouble(test.objectForKey("points").toString());
				}
			} catch (Exception e) {
				throw new IllegalStateException("cannot read " + f, e);
			}
		}
		return 0;
	}
}
