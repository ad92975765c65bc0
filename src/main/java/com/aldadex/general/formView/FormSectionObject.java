package com.aldadex.general.formView;

import com.aldadex.general.formView.formObjects.FormObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One section of a form plist: its header title and its fields in plist order.
 */
public class FormSectionObject implements Serializable {
	
	private String title;
	private ArrayList<FormObject> formObjects = new ArrayList<FormObject>();
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public ArrayList<FormObject> getFormObjects() {
		return formObjects;
	}
	
	public void addFormObject(FormObject formObject) {
		formObjects.add(formObject);
	}
}
