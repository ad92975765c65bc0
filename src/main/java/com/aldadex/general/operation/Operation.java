package com.aldadex.general.operation;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * One step of a patient's operation plan: what to do, and on which day counted from the
 * operation, reminded of by PatientHelper.addReminder. The plist keys are named after the fields.
 */
public class Operation extends PlistObject implements Serializable {
	
	private String title;
	private int days;
	
	public Operation(NSDictionary dic) {
		title = getStringFromDic("title", dic);
		days = getIntegerFromDic("days", dic);
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getDays() {
		return days;
	}
}
