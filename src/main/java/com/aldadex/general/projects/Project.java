package com.aldadex.general.projects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.Date;

/**
 * A project (conference) that can be downloaded: its folder name on the server, title, place,
 * the sha1 of its password ("" when open), the size of its zip, its logo and its dates. The
 * plist keys of projects.plist are named after the fields; Gson keeps the inner project.
 */
public class Project extends PlistObject implements Serializable {
	
	private String name = "";
	private String title = "";
	private String location = "";
	private String password = "";
	private double zipFileSize;
	private String logo = "";
	private Date starts = new Date();
	private Date ends = new Date();
	
	public Project() {
	}
	
	public Project(NSDictionary dic) {
		name = getStringFromDic("name", dic);
		title = getStringFromDic("title", dic);
		location = getStringFromDic("location", dic);
		password = getStringFromDic("password", dic);
		zipFileSize = getDoubleFromDic("zipFileSize", dic);
		logo = getStringFromDic("logo", dic);
		starts = getDateFromDic("starts", dic);
		ends = getDateFromDic("ends", dic);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public double getZipFileSize() {
		return zipFileSize;
	}
	
	public void setZipFileSize(double zipFileSize) {
		this.zipFileSize = zipFileSize;
	}
	
	public String getLogo() {
		return logo;
	}
	
	public void setLogo(String logo) {
		this.logo = logo;
	}
	
	public Date getStarts() {
		return starts;
	}
	
	public void setStarts(Date starts) {
		this.starts = starts;
	}
	
	public void setEnds(Date ends) {
		this.ends = ends;
	}
	
	/**
	 * The same project: the same folder on the server (List.contains of the downloaded list).
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Project && ((Project) o).name.equals(name);
	}
}
