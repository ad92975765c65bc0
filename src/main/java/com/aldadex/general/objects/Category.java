package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A category of settings.plist (Categories) or of an event. The plist keys are named after the
 * fields; color is "#RRGGBB" and a negative id means "not specified".
 */
public class Category extends PlistObject implements Serializable {
	
	private int id;
	private String name;
	private String shortName;
	private String color;
	
	public Category(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		name = getStringFromDic("name", dic);
		shortName = getStringFromDic("shortName", dic);
		color = getStringFromDic("color", dic);
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getShortName() {
		return shortName;
	}
	
	public String getColor() {
		return color;
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Category))
			return false;
		Category cat = (Category) o;
		return cat.id == id && cat.name.equals(name) && cat.shortName.equals(shortName) && cat.color.equals(color);
	}
}
