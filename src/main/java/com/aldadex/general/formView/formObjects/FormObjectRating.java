/*
 * Holds a rating question's scale: the number of steps and the labels for its lowest and highest
 * ends. The form fragment turns nbrOfComponents into radio buttons numbered from 1 up to it.
 */
package com.aldadex.general.formView.formObjects;

/**
 * A rating on a scale of nbrOfComponents steps, from ratingLow to ratingHigh.
 */
public class FormObjectRating extends FormObject {
	
	private String ratingLow;
	private String ratingHigh;
	private boolean showNoAnswer;
	private int nbrOfComponents;
	
	public String getRatingLow() {
		return ratingLow;
	}
	
	public void setRatingLow(String ratingLow) {
		this.ratingLow = ratingLow;
	}
	
	public String getRatingHigh() {
		return ratingHigh;
	}
	
	public void setRatingHigh(String ratingHigh) {
		this.ratingHigh = ratingHigh;
	}
	
	public void setShowNoAnswer(boolean showNoAnswer) {
		this.showNoAnswer = showNoAnswer;
	}
	
	public int getNbrOfComponents() {
		return nbrOfComponents;
	}
	
	public void setNbrOfComponents(int nbrOfComponents) {
		this.nbrOfComponents = nbrOfComponents;
	}
}
