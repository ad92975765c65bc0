package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker: each hit it is sent is kept, with the tracker's name
 * and the screen name set, as one JSON line in the app's file "analytics_hits"; nothing is sent.
 */
public class Tracker {

	private static final String TAG = "Tracker";
	private static final String HITS_FILE = "analytics_hits";

	private final Context context;
	private final String name;
	private String screenName;

	Tracker(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		HashMap<String, String> kept = new HashMap<>(hit);
		kept.put("tracker", name);
		if (screenName != null) {
			kept.put("screen", screenName);
		}
		try (OutputStream out = context.openFileOutput(HITS_FILE, Context.MODE_APPEND)) {
			out.write((new JSONObject(kept).toString() + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "hit not kept", e);
		}
	}
}
