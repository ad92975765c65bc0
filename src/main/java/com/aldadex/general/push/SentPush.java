package com.aldadex.general.push;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

/**
 * A push message sent to the project, from push.plist. The plist keys are named after the fields.
 */
public class SentPush extends PlistObject {
	
	private int id;
	private String title;
	private String message;
	
	public SentPush(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		title = getStringFromDic("title", dic);
		message = getStringFromDic("message", dic);
	}
	
	public int getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getMessage() {
		return message;
	}
}
