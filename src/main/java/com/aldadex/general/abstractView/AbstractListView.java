/*
 * Shows a list of PdfObject events through a RowAdapter. Each row shows the event's title, and a
 * star that reads its state from Global's favourites and toggles it there. The intent's listType
 * picks either Global's favourites or the current project's full list. A missing "title" falls
 * back to getDefaultTitle. A row tap clears the event's updated mark and opens NoteView with its
 * saved note. Subclasses change the fallback title or the tap by overriding getDefaultTitle and
 * rowOnClick.
 */
package com.aldadex.general.abstractView;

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
import com.aldadex.general.noteView.NoteView;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.util.ArrayList;

/**
 * The events of scheme.plist, or the favourite ones for the *_FAVORITES list types. The star
 * keeps an event as a favourite; a row's tap opens the event's note.
 */
public class AbstractListView extends SlidingMenuActivity {
	protected Global appState;
	protected ArrayList<PdfObject> list;
	protected RowAdapter<PdfObject> adapter;
	protected ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);
		appState = (Global) getApplicationContext();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);

		// The starting intent must carry extras: without them receiveBundle is null and the
		// containsKey call below throws.
		Bundle receiveBundle = getIntent().getExtras();
		if (receiveBundle.containsKey("title")) {
			setActionBarTitle(receiveBundle.getString("title"));
		} else {
			setActionBarTitle(getString(getDefaultTitle()));
		}

		// A missing "listType" gives null, which matches neither favourites type, so the current
		// project's full list is shown.
		ListType listType = (ListType) receiveBundle.get("listType");
		// Both lists are copies, so a screen showing part of one leaves Global's list as it is
		if (listType == ListType.ABSTRACTS_FAVORITES || listType == ListType.SCHEDULE_FAVORITES) {
			list = appState.getFavoritesList();
		} else {
			list = new ArrayList<PdfObject>(appState.getAbstractList(appState.getProjectName()));
		}

		// getSubtitle is not overridden, so every row's subtitle stays empty and hidden.
		adapter = new RowAdapter<PdfObject>(this, list) {
			@Override
			protected String getTitle(PdfObject pdf) {
				return pdf.getTitle();
			}

			@Override
			protected Boolean isOn(PdfObject pdf) {
				return appState.pdfIsInFavorites(pdf);
			}

			@Override
			protected void toggle(PdfObject pdf) {
				// Runs on every star tap, before the favourite is added or removed.
				appState.checkIfFirstTimeFavourising(AbstractListView.this, appState.getProjectName());
				appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
			}
		};

		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The event is taken from the adapter's item at the tapped position rather than by
				// indexing list directly.
				rowOnClick((PdfObject) parent.getItemAtPosition(position));
			}
		});
	}

	/**
	 * Title resource used only when the intent has no "title" extra.
	 */
	protected int getDefaultTitle() {
		return R.string.abstract_home_text;
	}

	/**
	 * Clears the event's updated mark by id before opening it. When Global has no note for the
	 * event, a new Note with empty text is made, so NoteView always receives a note.
	 */
	protected void rowOnClick(PdfObject pdf) {
		appState.removeUpdatedFromSchedule(pdf.getId());
		Note note = appState.getNoteFromNoteListWithPdf(pdf);
		if (note == null) {
			note = new Note(pdf, "");
		}
		Intent intent = new Intent(this, NoteView.class);
		intent.putExtra("note", note);
		intent.putExtra("title", pdf.getTitle());
		startActivity(intent);
	}
}
