/*
 * Lists exhibitors from Global in a RowAdapter, with the room as subtitle and a favourite star
 * backed by Global. The "listType" extra picks the favourites or the project's full list. Tapping
 * a row passes the ExhibitorObject at that position to ExhibitorInner as a serializable extra, so
 * the adapter and the click handler must use the same list object.
 */
package com.aldadex.general.exhibitorView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.adapter.RowAdapter;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.util.ArrayList;

/**
 * The exhibitors of exhibitors.plist (EXHIBITORS) or the favourite ones (EXHIBITORS_FAVORITES).
 * The star keeps an exhibitor as a favourite; a row's tap shows the exhibitor.
 */
public class ExhibitorListView extends SlidingMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);
		final Global appState = (Global) getApplicationContext();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);

		Bundle receiveBundle = getIntent().getExtras();
		// A caller's "title" extra wins; otherwise the exhibitor string resource is used.
		if (receiveBundle.containsKey("title")) {
			setActionBarTitle(receiveBundle.getString("title"));
		} else {
			setActionBarTitle(getString(R.string.exhibitor_home_text));
		}

		final ArrayList<ExhibitorObject> list;
		// Compares by reference: enum constants deserialize to the same instance, so == holds. A
		// missing extra gives null and falls to the full list.
		if (receiveBundle.get("listType") == ListType.EXHIBITORS_FAVORITES) {
			list = appState.getExhibitorFavoritesList();
		} else {
			list = appState.getExhibitorList(appState.getProjectName());
		}

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new RowAdapter<ExhibitorObject>(this, list) {
			@Override
			protected String getTitle(ExhibitorObject exh) {
				return exh.getTitle();
			}

			@Override
			protected String getSubtitle(ExhibitorObject exh) {
				return exh.getRoom();
			}

			@Override
			protected Boolean isOn(ExhibitorObject exh) {
				return appState.exhibitorIsInFavorites(exh);
			}

			@Override
			protected void toggle(ExhibitorObject exh) {
				appState.addOrDeleteExhibitorToExhibitorFavorites(exh);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ExhibitorListView.this, ExhibitorInner.class);
				// position indexes list directly, which relies on the adapter showing list in
				// order with one row per element.
				intent.putExtra("exh", list.get(position));
				startActivity(intent);
			}
		});
	}
}
