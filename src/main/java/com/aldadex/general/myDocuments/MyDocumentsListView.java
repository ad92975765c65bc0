/*
 * Lists the presentations from Global's my-documents list, each row titled by its file name
 * without folders. A tap hands the row's Presentation to Global.getPresentation and opens the
 * result as a PDF with this activity.
 */
package com.aldadex.general.myDocuments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.adapter.RowAdapter;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.util.ArrayList;

/**
 * The presentations kept in myDocuments.txt, by file name; a row's tap opens the PDF.
 */
public class MyDocumentsListView extends SlidingMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);
		final Global appState = (Global) getApplicationContext();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle(getIntent().getStringExtra("title"));

		final ArrayList<Presentation> list = appState.getMyDocumentsList();
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new RowAdapter<Presentation>(this, list) {
			@Override
			protected String getTitle(Presentation pres) {
				// Keeps the text after the last "/": "docs/a.pdf" gives "a.pdf". A name with no
				// "/" stays whole, since lastIndexOf gives -1 and the substring starts at 0.
				return pres.getFilename().substring(pres.getFilename().lastIndexOf("/") + 1);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes the same final list the adapter was built from.
				appState.openPDF(appState.getPresentation(list.get(position)), MyDocumentsListView.this);
			}
		});
	}
}
