package com.aldadex.general.scheduleView;

public class ScheduleListView {
	// Preference key: true until the first event has been added to the favourites
	public static final String FIRST_SCHEDULE_FAVORITE = "first_schedule_favorite";
}
