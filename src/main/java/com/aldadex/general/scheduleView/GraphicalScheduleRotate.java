/*
 * Requests landscape orientation before GraphicalSchedule's onCreate runs, then builds the same
 * day-by-day program on top of it.
 */
package com.aldadex.general.scheduleView;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * The day-by-day program turned to landscape.
 */
public class GraphicalScheduleRotate extends GraphicalSchedule {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
	}
}
