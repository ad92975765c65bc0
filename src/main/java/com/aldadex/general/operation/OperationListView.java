/*
 * Shows an operation plan handed over in the launching intent: a header with the plan's title and
 * operation date, then a list of info rows. The plan and the row list arrive as serializable
 * extras. A tapped row opens through Global.pushInfoObject, the same way an info row opens
 * elsewhere.
 */
package com.aldadex.general.operation;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.adapter.RowAdapter;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * The patient's operation ("OPERATION_CONFIG_"): its title and date above the rows of its info
 * list ("OPERATION_INFO_LIST"), each opening like an info row.
 */
public class OperationListView extends SlidingMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);
		final Global appState = (Global) getApplicationContext();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle(getIntent().getStringExtra("title"));

		OperationConfig oc = (OperationConfig) getIntent().getSerializableExtra("OPERATION_CONFIG_");
		ArrayList<ExhibitorObject> list = (ArrayList<ExhibitorObject>) getIntent().getSerializableExtra("OPERATION_INFO_LIST");
		// Without an info list the adapter gets an empty one, so only the header shows.
		if (list == null) {
			list = new ArrayList<ExhibitorObject>();
		}

		ListView listView = (ListView) findViewById(R.id.list);
		TextView header = new TextView(this);
		header.setPadding(appState.getDip(10), appState.getDip(10), appState.getDip(10), appState.getDip(10));
		// The title and the date go on two lines; the date is written as a four-digit year, month
		// and day joined by hyphens.
		header.setText(oc.getTitle() + "\n" + new DateTime(oc.getOperationDate()).toString("yyyy-MM-dd"));
		// Passing false for isSelectable makes the header take no clicks. It still takes list
		// position 0.
		listView.addHeaderView(header, null, false);
		listView.setAdapter(new RowAdapter<ExhibitorObject>(this, list) {
			@Override
			protected String getTitle(ExhibitorObject exh) {
				return exh.getTitle();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes through the ListView's header-aware adapter, so the
				// position, which counts the header, still maps to the tapped row.
				appState.pushInfoObject((ExhibitorObject) parent.getItemAtPosition(position), OperationListView.this, false);
			}
		});
	}
}
