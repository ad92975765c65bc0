/*
 * Lists whether an injury involved contact: none, another player or an object, with IDs 600 to
 * 602. -1 marks an unset choice. toString returns the localized label, read through the global
 * context on each call.
 */
package com.aldadex.halmstad.ojbects;

import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;

public enum InjuryTypeContact  implements Injury {
	FHInjuryContactTypeNotDefined(-1),
	FHInjuryContactTypeNo(600),
	FHInjuryContactTypeYesWithOtherPlayer(601),
	FHInjuryContactTypeYesWithObject(602);
	
	private int id;   
	
	InjuryTypeContact(int Value) {
	      this.id = Value;
	}
	
	public int getId() { return id; }
	
	private String getTitle() {
		final String title;
		switch(this) {
	    case FHInjuryContactTypeNotDefined:
			title = HalmstadGlobal.getContext().getString(R.string.choose);
			break;
	    case FHInjuryContactTypeNo:
			// The no_ resource is used here, separate from the no label used by the re-injury
			// enum.
			title = HalmstadGlobal.getContext().getString(R.string.no_);
			break;
	    case FHInjuryContactTypeYesWithOtherPlayer:
	    	title = HalmstadGlobal.getContext().getString(R.string.yes_with_other_player);
			break;
	    case FHInjuryContactTypeYesWithObject:
	    	title = HalmstadGlobal.getContext().getString(R.string.yes_with_object);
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
