/*
 * The ImageView is created in code and becomes the whole content view, with a black background
 * behind the bitmap so any area the image does not fill stays dark.
 */
package com.aldadex.general.fullScreenImage;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

/**
 * One image ("image_path", from the project folder or the app's drawables) over the whole screen.
 */
public class FullScreenImage extends SlidingMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global appState = (Global) getApplicationContext();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);

		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		image.setImageBitmap(appState.getBitmapFromStringWithoutDefault(getIntent().getStringExtra("image_path"), appState.getProjectName()));
		setContentView(image);
	}
}
