/*
 * Lists the open project's maps from Global in rows titled by each map's title. A tap opens
 * MapMain with that MapObject and its title as extras. The list read once in onCreate is both what
 * the adapter shows and what the click handler indexes, so a row's position leads straight to its
 * MapObject.
 */
package com.aldadex.general.mapView.mapChooser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.adapter.RowAdapter;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.util.ArrayList;

/**
 * The maps of map_config.plist; a row's tap shows that map.
 */
public class MapChooseListView extends SlidingMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);
		Global appState = (Global) getApplicationContext();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);

		String title = getIntent().getStringExtra("title");
		// Without a "title" extra, the map_home_text string is used.
		setActionBarTitle(title != null ? title : getString(R.string.map_home_text));

		// Final so the click listener can read it; positions from the ListView index this same
		// list.
		final ArrayList<MapObject> list = appState.getMapList(appState.getProjectName());
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new RowAdapter<MapObject>(this, list) {
			@Override
			protected String getTitle(MapObject mo) {
				return mo.getTitle();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MapObject mo = list.get(position);
				Intent intent = new Intent(MapChooseListView.this, MapMain.class);
				intent.putExtra("map_object", mo);
				// MapMain prefers the "title" extra over the map's own title, so here both give
				// the same text.
				intent.putExtra("title", mo.getTitle());
				startActivity(intent);
			}
		});
	}
}
