/*
 * Lists the possible causes of an injury: overuse, acute trauma and not applicable, with IDs 500
 * to 502. -1 marks an unset cause. toString returns the localized label, read through the global
 * context on each call.
 */
package com.aldadex.halmstad.ojbects;

import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;

public enum InjuryTypeCause implements Injury {
	FHInjuryCauseTypeNotDefined(-1),
	FHInjuryCauseTypeOveruse(500),
	FHInjuryCauseTypeTraumaAcute(501),
	FHInjuryCauseTypeNotApplicable(502);
	
	private int id;   
	
	InjuryTypeCause(int Value) {
	      this.id = Value;
	}
	
	public int getId() { return id; }
	
	private String getTitle() {
		final String title;
		switch(this) {
	    case FHInjuryCauseTypeNotDefined:
			title = HalmstadGlobal.getContext().getString(R.string.choose);
			break;
	    case FHInjuryCauseTypeOveruse:
			// The overuse_ resource is used here, separate from the overuse label used by the
			// mechanism enum.
			title = HalmstadGlobal.getContext().getString(R.string.overuse_);
			break;
	    case FHInjuryCauseTypeTraumaAcute:
	    	title = HalmstadGlobal.getContext().getString(R.string.trauma_acute);
			break;
	    case FHInjuryCauseTypeNotApplicable:
	    	title = HalmstadGlobal.getContext().getString(R.string.not_applicable);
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
