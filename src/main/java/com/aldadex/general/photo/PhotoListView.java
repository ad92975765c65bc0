package com.aldadex.general.photo;

import android.os.Bundle;

import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

/**
 * "My photos" of My event. It is handed only its title, and the app holds no photos for it, so
 * it shows the title alone.
 */
public class PhotoListView extends SlidingMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle(getIntent().getStringExtra("title"));
	}
}
