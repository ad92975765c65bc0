/*
 * Shows the ExhibitorObject list passed as the "list" extra, with each row's title and info text.
 * Only a row whose type is useLocalPush gets an on/off state, read from Global; every other row
 * gets null from isOn. Toggling flips Global's local push flag for the current project. The on and
 * off icons are the platform's check box drawables.
 */
package com.aldadex.general.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.adapter.RowAdapter;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.util.ArrayList;

/**
 * The settings of "list", each with its description; the reminders setting ("useLocalPush")
 * is switched with its check box.
 */
public class SettingsListView extends SlidingMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);
		final Global appState = (Global) getApplicationContext();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle(getIntent().getStringExtra("title"));

		// The cast is unchecked: the starting screen must put an ArrayList of ExhibitorObject
		// under "list".
		ArrayList<ExhibitorObject> list = (ArrayList<ExhibitorObject>) getIntent().getSerializableExtra("list");
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new RowAdapter<ExhibitorObject>(this, list) {
			@Override
			protected String getTitle(ExhibitorObject eo) {
				return eo.getTitle();
			}

			@Override
			protected String getSubtitle(ExhibitorObject eo) {
				return eo.getE_info();
			}

			@Override
			protected Boolean isOn(ExhibitorObject eo) {
				return eo.getType().equals("useLocalPush") ? appState.getUseLocalPush() : null;
			}

			@Override
			protected void toggle(ExhibitorObject eo) {
				// Reads the current flag and stores its negation, so each toggle flips it; the
				// current project name is passed along with the new value.
				appState.setUseLocalPush(!appState.getUseLocalPush(), appState.getProjectName());
			}

			@Override
			protected Drawable getOnIcon() {
				return getResources().getDrawable(android.R.drawable.checkbox_on_background);
			}

			@Override
			protected Drawable getOffIcon() {
				return getResources().getDrawable(android.R.drawable.checkbox_off_background);
			}
		});
	}
}
