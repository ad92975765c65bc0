package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (play-services-analytics): hands out Trackers that keep the
 * hits they are sent on the device and send nothing.
 */
public class GoogleAnalytics {

	private final Context context;

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics(context.getApplicationContext());
	}

	/** A tracker named after its configuration resource (e.g. "app_tracker"). */
	public Tracker newTracker(int configResId) {
		return new Tracker(context, context.getResources().getResourceEntryName(configResId));
	}
}
