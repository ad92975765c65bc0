package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.util.Date;

/**
 * A CME project of cme_projects.plist, or a restricted one from the CME server (Gson, so the
 * JSON names are the field names, as are the plist keys). client is the project folder that
 * holds its self tests.
 */
public class CMEProject extends PlistObject {
	
	private int id;
	private String client;
	private String title;
	private Date starts;
	private String dateSpan;
	
	public CMEProject(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		client = getStringFromDic("client", dic);
		title = getStringFromDic("title", dic);
		starts = getDateFromDic("starts", dic);
		dateSpan = getStringFromDic("dateSpan", dic);
	}
	
	public int getId() {
		return id;
	}
	
	public String getClient() {
		return client;
	}
	
	public String getTitle() {
		return title;
	}
	
	public Date getStarts() {
		return starts;
	}
	
	public String getDateSpan() {
		return dateSpan;
	}
}
