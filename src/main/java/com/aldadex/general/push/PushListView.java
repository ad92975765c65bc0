/*
 * Lists the sent push messages that Global holds, each with its title and message text. Tapping a
 * row records the message's id as read in Global and then shows the full message. The adapter and
 * the click handler share one list reference.
 */
package com.aldadex.general.push;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.adapter.RowAdapter;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.util.ArrayList;

/**
 * The sent push messages of push.plist; a row's tap shows the message and marks it as read.
 */
public class PushListView extends SlidingMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);
		final Global appState = (Global) getApplicationContext();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle(getIntent().getStringExtra("title"));

		// The list has no header rows, so a click position is also the index into this list.
		final ArrayList<SentPush> list = appState.getPushList();
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new RowAdapter<SentPush>(this, list) {
			@Override
			protected String getTitle(SentPush sp) {
				return sp.getTitle();
			}

			@Override
			protected String getSubtitle(SentPush sp) {
				return sp.getMessage();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SentPush sp = list.get(position);
				// The id is marked as read before the message is shown.
				appState.addReadPushId(sp.getId());
				appState.showPushMessage(sp.getTitle(), sp.getMessage(), "", -1, PushListView.this);
			}
		});
	}
}
