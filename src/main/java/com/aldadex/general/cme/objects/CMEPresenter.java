/*
 * One presenter read from a plist dictionary. Its id and both names are read once in the
 * constructor with PlistObject's helpers, and after that they are only read.
 */
package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

/**
 * A presenter of cme_presenters.plist. The plist keys are named after the fields.
 */
public class CMEPresenter extends PlistObject {
	
	private int id;
	private String firstName;
	private String lastName;
	
	public CMEPresenter(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		firstName = getStringFromDic("firstName", dic);
		lastName = getStringFromDic("lastName", dic);
	}
	
	public int getId() {
		return id;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	public String getLastName() {
		return lastName;
	}
}
