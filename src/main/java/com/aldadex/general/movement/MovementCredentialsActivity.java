package com.aldadex.general.movement;

import android.os.Bundle;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

/**
 * Small screens get the credentials form as a screen of its own instead of a dialog.
 */
public class MovementCredentialsActivity extends SlidingMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_host_view);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle("");

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_host_content, MovementCredentialsFragment.newInstance()).commit();
		}
	}
}
