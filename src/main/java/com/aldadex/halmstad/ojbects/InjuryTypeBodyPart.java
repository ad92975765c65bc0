/*
 * Lists the body parts an injury can be reported for. Each part has a fixed numeric ID from 100 to
 * 116, and -1 is the placeholder for nothing chosen. toString returns the part's label from the
 * app's string resources, read through the global context, so a constant can be shown as text
 * directly.
 */
package com.aldadex.halmstad.ojbects;

import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;

public enum InjuryTypeBodyPart implements Injury  {
	/**
	 * -1 marks that no body part is chosen yet. Its label is the generic "choose" prompt, shared
	 * with the placeholder of every other injury enum.
	 */
	FHInjuryBodyPartNotDefined(-1),
	FHInjuryBodyPartTypeHeadFace(100),
	FHInjuryBodyPartTypeNeckCervicalSpine(101),
	FHInjuryBodyPartTypeSternumUpperback(102),
	FHInjuryBodyPartTypeAbdomen(103),
	FHInjuryBodyPartTypeLowerBackPelvis(104),
	FHInjuryBodyPartTypeShoulderClavicula(105),
	FHInjuryBodyPartTypeUpperArm(106),
	FHInjuryBodyPartTypeElbow(107),
	FHInjuryBodyPartTypeForearm(108),
	FHInjuryBodyPartTypeWrist(109),
	FHInjuryBodyPartTypeHandFingerThumb(110),
	FHInjuryBodyPartTypeHipGroin(111),
	FHInjuryBodyPartTypeThigh(112),
	FHInjuryBodyPartTypeKnee(113),
	FHInjuryBodyPartTypeLowerLegAchillesTendon(114),
	FHInjuryBodyPartTypeAnkle(115),
	FHInjuryBodyPartTypeFootToe(116);
	
	
	/**
	 * The numeric codes of each injury enum sit in their own range (100s here, 200s for side, 400s
	 * for re-injury, and so on), so an ID alone tells which enum it belongs to.
	 */
	private int id;   
	
	InjuryTypeBodyPart(int Value) {
	      this.id = Value;
	}
	
	/**
	 * This returns the fixed code, not the ordinal. For example, Knee has ordinal 14 but ID 113,
	 * so stored values must go through getId.
	 */
	public int getId() { return id; }
	

	/**
	 * The label is looked up on every call, so it follows the current locale. The global context
	 * must be available before any constant is turned into text.
	 */
	private String getTitle() {
		final String title;
		switch(this) {
	    case FHInjuryBodyPartNotDefined:
			title = HalmstadGlobal.getContext().getString(R.string.choose);
			break;
	    case FHInjuryBodyPartTypeHeadFace:
			title = HalmstadGlobal.getContext().getString(R.string.head_face);
			break;
	    case FHInjuryBodyPartTypeNeckCervicalSpine:
	    	title = HalmstadGlobal.getContext().getString(R.string.neck_cervical_spine);
			break;
	    case FHInjuryBodyPartTypeSternumUpperback:
	    	title = HalmstadGlobal.getContext().getString(R.string.sternum_upperback);
			break;
	    case FHInjuryBodyPartTypeAbdomen:
	    	title = HalmstadGlobal.getContext().getString(R.string.abdomen);
			break;
	    case FHInjuryBodyPartTypeLowerBackPelvis:
	    	title = HalmstadGlobal.getContext().getString(R.string.lower_back_pelvis);
			break;
	    case FHInjuryBodyPartTypeShoulderClavicula:
	    	title = HalmstadGlobal.getContext().getString(R.string.shoulder_clavicula);
			break;
	    case FHInjuryBodyPartTypeUpperArm:
	    	title = HalmstadGlobal.getContext().getString(R.string.upper_arm);
			break;
	    case FHInjuryBodyPartTypeElbow:
	    	title = HalmstadGlobal.getContext().getString(R.string.elbow);
			break;
	    case FHInjuryBodyPartTypeForearm:
	    	title = HalmstadGlobal.getContext().getString(R.string.forearm);
			break;
	    case FHInjuryBodyPartTypeWrist:
	    	title = HalmstadGlobal.getContext().getString(R.string.wrist);
			break;
	    case FHInjuryBodyPartTypeHandFingerThumb:
	    	title = HalmstadGlobal.getContext().getString(R.string.hand_finger_thumb);
			break;
	    case FHInjuryBodyPartTypeHipGroin:
	    	title = HalmstadGlobal.getContext().getString(R.string.hip_groin);
			break;
	    case FHInjuryBodyPartTypeThigh:
	    	title = HalmstadGlobal.getContext().getString(R.string.thigh);
			break;
	    case FHInjuryBodyPartTypeKnee:
	    	title = HalmstadGlobal.getContext().getString(R.string.knee);
			break;
	    case FHInjuryBodyPartTypeLowerLegAchillesTendon:
	    	title = HalmstadGlobal.getContext().getString(R.string.lower_leg_achilles_tendon);
			break;
	    case FHInjuryBodyPartTypeAnkle:
	    	title = HalmstadGlobal.getContext().getString(R.string.ankle);
			break;
	    case FHInjuryBodyPartTypeFootToe:
	    	title = HalmstadGlobal.getContext().getString(R.string.foot_toe);
			break;
	    // This case is reached only by a constant that has no case above, and such a constant
	    // would show an empty label.
	    default:
	    	title = "";
	    	break;
	    }
		return title;
	}
	
	/**
	 * Because toString gives the localized label, code that needs the constant's identifier must
	 * use name() instead.
	 */
	@Override
	public String toString() {
		return getTitle();
	}
}
