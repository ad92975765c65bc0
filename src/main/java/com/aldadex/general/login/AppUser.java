package com.aldadex.general.login;

import com.aldadex.general.projects.Project;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The user logged in to a conference, as AppUserServlet answers it: {"username": ..., "project":
 * {...}}, the project with the keys of AppProjectServlet's answer (name, title, location,
 * password, zip_size, logo, date_starts, date_ends). A user without a project has no "project".
 */
public class AppUser {
	
	private JSONObject json;
	private Project project;
	
	public AppUser(JSONObject json) throws JSONException {
		this.json = json;
		
		if (json.has("project")) {
			JSONObject p = json.getJSONObject("project");
			project = new Project();
			project.setName(p.getString("name"));
			project.setTitle(p.getString("title"));
			project.setLocation(p.getString("location"));
			project.setPassword(p.getString("password"));
			project.setZipFileSize(p.getDouble("zip_size"));
			project.setLogo(p.getString("logo"));
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				if (p.has("date_starts"))
					project.setStarts(formatter.parse(p.getString("date_starts")));
				if (p.has("date_ends"))
					project.setEnds(formatter.parse(p.getString("date_ends")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	public Project getProject() {
		return project;
	}
	
	/**
	 * The name (server folder) of the user's project.
	 */
	public String getProjectStr() {
		return project != null ? project.getName() : "";
	}
	
	/**
	 * The JSON the user was made from, to be kept and read back.
	 */
	public JSONObject toJSON() {
		return json;
	}
}
