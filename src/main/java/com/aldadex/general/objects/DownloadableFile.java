package com.aldadex.general.objects;

import java.util.Date;

/**
 * One entry of downloadable_files.plist: a file of the project on the server and when it last
 * changed there.
 */
public class DownloadableFile {
	
	private String filepath;
	private Date lastModified;
	
	public String getFilepath() {
		return filepath;
	}
	
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	
	public Date getLastModified() {
		return lastModified;
	}
	
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
