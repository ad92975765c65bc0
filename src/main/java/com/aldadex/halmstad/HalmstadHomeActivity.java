/*
 * Home screen that behaves like ConferenceHomeActivity, then three seconds after creation uploads
 * pending trainings and surveys and sets up reminders through the application object.
 */
package com.aldadex.halmstad;

import android.os.Bundle;
import android.os.Handler;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.halmstad.global.HalmstadGlobal;

public class HalmstadHomeActivity extends ConferenceHomeActivity {

	private HalmstadGlobal hAppState;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		hAppState = (HalmstadGlobal) getApplicationContext();
		
		// The Handler is created on the main thread, so the delayed work runs there 3000 ms after
		// onCreate.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hAppState.uploadTrainingsNotUploaded();
				hAppState.uploadSurveysNotUploaded();
				hAppState.initiateReminders();
			}
		}, 3000);
	}

}
