package com.aldadex.general.formView.formObjects;

import java.util.ArrayList;

/**
 * A choice of one of its choices (MultipleChoice or Select).
 */
public class FormObjectMultiple extends FormObject {
	
	private ArrayList<String> choices = new ArrayList<String>();
	
	public ArrayList<String> getChoices() {
		return choices;
	}
	
	public void addChoice(String choice) {
		choices.add(choice);
	}
}
