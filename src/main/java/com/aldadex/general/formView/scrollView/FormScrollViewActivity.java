/*
 * Besides hosting the form, it stores the pause time in Global in onPause and calls
 * SplashScreen.updateAfterPause with the same Global when the activity resumes.
 */
package com.aldadex.general.formView.scrollView;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;

/**
 * Hosts FormScrollViewFragmentNew and hands it this intent's extras ("form_name", "form_type",
 * "form_title") as its arguments.
 */
public class FormScrollViewActivity extends SlidingMenuActivity {
	private Global appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_scroll_activity);
		appState = (Global) getApplicationContext();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		// The fragment shows the form's title.
		setActionBarTitle("");

		// Only on a fresh start: after recreation the fragment manager restores the fragment
		// itself, and adding it again would stack a second form.
		if (savedInstanceState == null) {
			Fragment frag = new FormScrollViewFragmentNew();
			frag.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.formcontent, frag).commit();
			// Runs the add at once, so the fragment exists before onCreate returns.
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume, which passes the same Global to updateAfterPause.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		SplashScreen.updateAfterPause(this, appState);
	}
}
