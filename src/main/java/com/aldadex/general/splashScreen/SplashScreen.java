package com.aldadex.general.splashScreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.plist.PListHandler;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Shown after a long enough pause: one of the splash_config.plist images (picked by their
 * ratios) while a BackgroundThread updates the project, then back to the screen that started it.
 */
public class SplashScreen extends AppCompatActivity {
	private static final String SPLASH_FILE = "splash_config.plist";
	private Global appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen_view);
		getSupportActionBar().hide();
		appState = (Global) getApplicationContext();

		SplashEntry entry = pickEntry();
		if (entry != null) {
			ImageView image = (ImageView) findViewById(R.id.splash_screen_image);
			image.setImageBitmap(appState.getSplashFromString(entry.getFilename(), appState.getProjectName(), this));
			appState.addSplashView(entry.getFilename());
		}

		new BackgroundThread(getBaseContext(), appState) {
			@Override
			public void run() {
				super.run();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		}.start();
	}

	/**
	 * What a screen does when it comes back after a pause longer than the splash time: this screen
	 * when the settings use the splash, else a BackgroundThread's update.
	 */
	public static void updateAfterPause(Activity act, Global appState) {
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(act, SplashScreen.class);
				intent.putExtra("", "");
				act.startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(act.getBaseContext(), appState);
				t.start();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	/**
	 * Each entry covers the slice [intervalStart, intervalEnd) of the summed ratios, so a random
	 * number in that range picks an entry by its ratio. Null when the project has no splash.
	 */
	private SplashEntry pickEntry() {
		PListHandler handler;
		File f = new File(appState.getStoragePath(), SPLASH_FILE);
		if (f.exists()) {
			handler = new PListHandler(f, appState);
		} else {
			int id = appState.getResourceIDFromRaw(SPLASH_FILE);
			if (id == 0)
				return null;
			handler = new PListHandler(getResources().openRawResource(id), appState);
		}
		SplashConfig config = handler.parseSplashConfigList(appState.getProjectName());
		if (config == null || config.getSplashEntries().isEmpty())
			return null;

		ArrayList<SplashEntry> entries = config.getSplashEntries();
		int pick = new Random().nextInt(Math.max(1, entries.get(entries.size() - 1).getIntervalEnd()));
		for (SplashEntry entry : entries) {
			if (pick >= entry.getIntervalStart() && pick < entry.getIntervalEnd())
				return entry;
		}
		return entries.get(0);
	}
}
