package com.aldadex.general.bonesupport.helper;

public class BSHelper {

	// Length of the Bone Support timer
	private static final long TOTAL_TIMER_SECONDS = 5 * 60;

	public static long getTotalTimerSeconds() {
		return TOTAL_TIMER_SECONDS;
	}
}
