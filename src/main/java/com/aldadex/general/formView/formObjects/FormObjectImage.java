package com.aldadex.general.formView.formObjects;

/**
 * An image shown in the form; it asks nothing.
 */
public class FormObjectImage extends FormObject {
	
	private String image;
	
	public String getImage() {
		return image;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
}
