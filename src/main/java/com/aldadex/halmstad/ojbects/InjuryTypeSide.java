/*
 * Lists the side of the body an injury is on: right, left, or bilateral/central, with IDs 200 to
 * 202. -1 marks an unset side. toString returns the localized label, read through the global
 * context on each call.
 */
package com.aldadex.halmstad.ojbects;

import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;

public enum InjuryTypeSide implements Injury {
	/**
	 * -1 marks that no side is chosen, and it is shown with the shared "choose" prompt.
	 */
	FHInjurySideTypeNotDefined(-1),
	FHInjurySideTypeRight(200),
	FHInjurySideTypeLeft(201),
	FHInjurySideTypeBilateralCentral(202);
	
	private int id;   
	
	InjuryTypeSide(int Value) {
	      this.id = Value;
	}
	
	public int getId() { return id; }
	
	private String getTitle() {
		final String title;
		switch(this) {
	    case FHInjurySideTypeNotDefined:
			title = HalmstadGlobal.getContext().getString(R.string.choose);
			break;
	    case FHInjurySideTypeRight:
			title = HalmstadGlobal.getContext().getString(R.string.right);
			break;
	    case FHInjurySideTypeLeft:
	    	title = HalmstadGlobal.getContext().getString(R.string.left);
			break;
	    case FHInjurySideTypeBilateralCentral:
	    	title = HalmstadGlobal.getContext().getString(R.string.bilateral_central);
			break;
	    default:
	    	title = "";
	    	break;
	    }
		return title;
	}
	
	@Override
	public String toString() {
		return getTitle();
	}
}
