package com.aldadex.general.operation.calculator;

import android.os.Bundle;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

/**
 * The CPUP calculator's screen. It is handed nothing, and nothing in the app says what it
 * computes, so it shows its title alone.
 */
public class CPUPCalculator extends SlidingMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle(getString(R.string.screens_a_cpup_calculator));
	}
}
