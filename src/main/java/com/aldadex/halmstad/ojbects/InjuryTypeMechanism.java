/*
 * Lists the mechanisms by which an injury happened, from running and twisting to heading, tackles
 * and unknown causes. There are nineteen mechanisms with consecutive IDs 700 to 718, plus -1 for
 * nothing chosen. toString returns each mechanism's localized label through the global context, so
 * a constant can be shown as text directly.
 */
package com.aldadex.halmstad.ojbects;

import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;

public enum InjuryTypeMechanism implements Injury {
	/**
	 * -1 marks that no mechanism is chosen. Its label is the shared "choose" prompt rather than a
	 * mechanism name.
	 */
	FHInjuryMechanismTypeNotDefined(-1),
	FHInjuryMechanismTypeRunningSprinting(700),
	FHInjuryMechanismTypeTwistingTurning(701),
	FHInjuryMechanismTypeShooting(702),
	FHInjuryMechanismTypePassingCrossingDribbling(703),
	FHInjuryMechanismTypeJumpingLanding(704),
	FHInjuryMechanismTypeFallingDiving(705),
	FHInjuryMechanismTypeStretching(706),
	FHInjuryMechanismTypeSliding(707),
	FHInjuryMechanismTypeOveruse(708),
	FHInjuryMechanismTypeHitByBall(709),
	FHInjuryMechanismTypeCollision(710),
	FHInjuryMechanismTypeHeading(711),
	FHInjuryMechanismTypeTackledByOtherPlayer(712),
	FHInjuryMechanismTypeTacklingOtherPlayer(713),
	FHInjuryMechanismTypeKickedByOtherPlayer(714),
	FHInjuryMechanismTypeBlocked(715),
	FHInjuryMechanismTypeUseOfArmElbow(716),
	FHInjuryMechanismTypeOtherAcuteMechanism(717),
	FHInjuryMechanismTypeUnknownMechanism(718);
	
	/**
	 * Because the IDs run consecutively from 700, a mechanism's ID equals 699 plus its ordinal.
	 * For example, Heading has ordinal 12 and ID 711.
	 */
	private int id;   
	
	InjuryTypeMechanism(int Value) {
	      this.id = Value;
	}
	
	/**
	 * Persisted or transmitted values should use this ID, since inserting a constant would shift
	 * the ordinals of every constant after it.
	 */
	public int getId() { return id; }
	
	/**
	 * The string is fetched on every call through the global context, so the label follows the
	 * current locale and needs that context to exist.
	 */
	private String getTitle() {
		final String title;
		switch(this) {
	    case FHInjuryMechanismTypeNotDefined:
			title = HalmstadGlobal.getContext().getString(R.string.choose);
			break;
	    case FHInjuryMechanismTypeRunningSprinting:
			title = HalmstadGlobal.getContext().getString(R.string.running_sprinting);
			break;
	    case FHInjuryMechanismTypeTwistingTurning:
	    	title = HalmstadGlobal.getContext().getString(R.string.twisting_turning);
			break;
	    case FHInjuryMechanismTypeShooting:
	    	title = HalmstadGlobal.getContext().getString(R.string.shooting);
			break;
	    case FHInjuryMechanismTypePassingCrossingDribbling:
	    	title = HalmstadGlobal.getContext().getString(R.string.passing_crossing_dribbling);
			break;
	    case FHInjuryMechanismTypeJumpingLanding:
	    	title = HalmstadGlobal.getContext().getString(R.string.jumping_landing);
			break;
	    case FHInjuryMechanismTypeFallingDiving:
	    	title = HalmstadGlobal.getContext().getString(R.string.falling_diving);
			break;
	    case FHInjuryMechanismTypeStretching:
	    	title = HalmstadGlobal.getContext().getString(R.string.stretching);
			break;
	    case FHInjuryMechanismTypeSliding:
	    	title = HalmstadGlobal.getContext().getString(R.string.sliding);
			break;
	    // The overuse resource is used here, while the cause enum uses a separate overuse_
	    // resource for its own overuse label.
	    case FHInjuryMechanismTypeOveruse:
	    	title = HalmstadGlobal.getContext().getString(R.string.overuse);
			break;
	    case FHInjuryMechanismTypeHitByBall:
	    	title = HalmstadGlobal.getContext().getString(R.string.hit_by_ball);
			break;
	    case FHInjuryMechanismTypeCollision:
	    	title = HalmstadGlobal.getContext().getString(R.string.collision);
			break;
	    case FHInjuryMechanismTypeHeading:
	    	title = HalmstadGlobal.getContext().getString(R.string.heading);
			break;
	    case FHInjuryMechanismTypeTackledByOtherPlayer:
	    	title = HalmstadGlobal.getContext().getString(R.string.tackled_by_other_player);
			break;
	    case FHInjuryMechanismTypeTacklingOtherPlayer:
	    	title = HalmstadGlobal.getContext().getString(R.string.tackling_other_player);
			break;
	    case FHInjuryMechanismTypeKickedByOtherPlayer:
	    	title = HalmstadGlobal.getContext().getString(R.string.kicked_by_other_player);
			break;
	    case FHInjuryMechanismTypeBlocked:
	    	title = HalmstadGlobal.getContext().getString(R.string.blocked);
			break;
	    case FHInjuryMechanismTypeUseOfArmElbow:
	    	title = HalmstadGlobal.getContext().getString(R.string.use_of_arm_elbow);
			break;
	    case FHInjuryMechanismTypeOtherAcuteMechanism:
	    	title = HalmstadGlobal.getContext().getString(R.string.other_acute_mechanism);
			break;
	    case FHInjuryMechanismTypeUnknownMechanism:
	    	title = HalmstadGlobal.getContext().getString(R.string.unknown_mechanism);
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
	 * Because toString gives the localized label, use name() or getId when the constant itself has
	 * to be identified.
	 */
	@Override
	public String toString() {
		return getTitle();
	}
}
