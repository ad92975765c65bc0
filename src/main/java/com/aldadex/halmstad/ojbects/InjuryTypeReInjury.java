/*
 * Records whether an injury is a re-injury: yes is 400, no is 401, and -1 marks an unset answer.
 * toString returns the localized yes or no label, read through the global context on each call.
 */
package com.aldadex.halmstad.ojbects;

import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;

public enum InjuryTypeReInjury  implements Injury {
	FHInjuryReInjuryTypeNotDefined(-1),
	FHInjuryReInjuryTypeYes(400),
	/**
	 * The plain no resource is used, separate from the no_ label used by the contact enum.
	 */
	FHInjuryReInjuryTypeNo(401);
	
	private int id;   
	
	InjuryTypeReInjury(int Value) {
	      this.id = Value;
	}
	
	public int getId() { return id; }
	
	private String getTitle() {
		final String title;
		switch(this) {
	    case FHInjuryReInjuryTypeNotDefined:
			title = HalmstadGlobal.getContext().getString(R.string.choose);
			break;
	    case FHInjuryReInjuryTypeYes:
			title = HalmstadGlobal.getContext().getString(R.string.yes);
			break;
	    case FHInjuryReInjuryTypeNo:
	    	title = HalmstadGlobal.getContext().getString(R.string.no);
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
