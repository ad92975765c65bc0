package com.aldadex.general.diagnoseList;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * One diagnose of a diagnose list plist. The plist keys are named after the fields.
 */
public class Diagnose extends PlistObject implements Serializable {
	
	private String id;
	private String title;
	
	public Diagnose(NSDictionary dic) {
		id = getStringFromDic("id", dic);
		title = getStringFromDic("title", dic);
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * The same diagnose: the same id.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Diagnose && ((Diagnose) o).id.equals(id);
	}
}
