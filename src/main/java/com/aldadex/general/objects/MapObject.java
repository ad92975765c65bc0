package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * One map of map_config.plist: its id, title and image file. The plist keys are named after the
 * fields.
 */
public class MapObject extends PlistObject implements Serializable {
	
	private String id;
	private String title;
	private String file;
	
	public MapObject(NSDictionary dic) {
		id = getStringFromDic("id", dic);
		title = getStringFromDic("title", dic);
		file = getStringFromDic("file", dic);
	}
	
	public String getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getFile() {
		return file;
	}
}
