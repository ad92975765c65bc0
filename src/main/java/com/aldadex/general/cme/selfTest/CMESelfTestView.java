/*
 * Hosts a CMESelfTestFragment and gives it the intent's whole extras as its arguments. Like the
 * other screens, it stores the pause time in Global and calls SplashScreen.updateAfterPause on
 * resume.
 */
package com.aldadex.general.cme.selfTest;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;

/**
 * Shows one self test ("self_test" extra, a CMESelfTest) in a CMESelfTestFragment.
 */
public class CMESelfTestView extends SlidingMenuActivity {
	private Global appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_host_view);
		appState = (Global) getApplicationContext();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		// The title is left empty.
		setActionBarTitle("");

		// Added only on first creation. After recreation the fragment manager restores the
		// fragment, and adding again would stack a second one.
		if (savedInstanceState == null) {
			Fragment frag = new CMESelfTestFragment();
			frag.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_host_content, frag).commit();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		SplashScreen.updateAfterPause(this, appState);
	}
}
