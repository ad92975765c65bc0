/*
 * Shows one map image as the whole screen under the sliding menu. The image is the file of the
 * MapObject in the "map_object" extra, or map.png when no map came, read as a bitmap through
 * Global.
 */
package com.aldadex.general.mapView;

import android.os.Bundle;
import android.widget.ImageView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

/**
 * A map's image: the file of "map_object", or map.png when none is given.
 */
public class MapMain extends SlidingMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global appState = (Global) getApplicationContext();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);

		MapObject mo = (MapObject) getIntent().getSerializableExtra("map_object");
		String title = getIntent().getStringExtra("title");
		// The title comes from the "title" extra first, then from the map's own title, and last
		// from the map_home_text string.
		setActionBarTitle(title != null ? title : mo != null ? mo.getTitle() : getString(R.string.map_home_text));

		ImageView image = new ImageView(this);
		image.setImageBitmap(appState.getMap(mo != null ? mo.getFile() : "map.png"));
		setContentView(image);
	}
}
