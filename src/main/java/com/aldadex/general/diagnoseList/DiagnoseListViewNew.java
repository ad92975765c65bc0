/*
 * Lists diagnoses as rows with a favourite star, taken either from a copy of Global's favourites
 * or from a plist file parsed from the project folder. The list goes to a RowAdapter whose
 * callbacks read each diagnose's title, ask Global whether it is a favourite and toggle it there,
 * so the star state lives in Global rather than in the list.
 */
package com.aldadex.general.diagnoseList;

import android.os.Bundle;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.adapter.RowAdapter;
import com.aldadex.general.global.Global;
import com.aldadex.general.plist.PListHandler;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.util.ArrayList;

/**
 * The diagnoses of the plist "filename" in the project folder, or the favourite ones
 * ("isFavorites"); the star keeps a diagnose as a favourite.
 */
public class DiagnoseListViewNew extends SlidingMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);
		final Global appState = (Global) getApplicationContext();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle(getIntent().getStringExtra("title"));

		ArrayList<Diagnose> list;
		if (getIntent().getBooleanExtra("isFavorites", false)) {
			// A copy, so toggling a star changes Global's favourites but not the rows shown on
			// this screen.
			list = new ArrayList<Diagnose>(appState.getDiagnoseFavoritesList());
		} else {
			// Downloads keep only the part of the name after the last "/"
			String filename = getIntent().getStringExtra("filename");
			// For "dir/sub/list.plist" lastIndexOf returns the index of the last slash, so
			// "list.plist" remains; with no slash the index is -1, the substring starts at 0 and
			// the whole name stays.
			filename = filename.substring(filename.lastIndexOf("/") + 1);
			list = new PListHandler(appState.getFile(filename, appState.getProjectName()), appState).parseDiagnoseList();
			// parseDiagnoseList may return null; an empty list then shows no rows.
			if (list == null) {
				list = new ArrayList<Diagnose>();
			}
		}

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new RowAdapter<Diagnose>(this, list) {
			@Override
			protected String getTitle(Diagnose dia) {
				return dia.getTitle();
			}

			@Override
			protected Boolean isOn(Diagnose dia) {
				return appState.diagnoseIsInFavorites(dia);
			}

			@Override
			protected void toggle(Diagnose dia) {
				appState.addOrDeleteDiagnoseToDiagnoseFavorites(dia);
			}
		});
	}
}
