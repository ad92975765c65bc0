/*
 * Lists the user's notes in rows of title and note text, and a tap opens NoteView with that note
 * and its title. The adapter starts empty in onCreate and is refilled from Global's note list in
 * onResume, which also runs right after onCreate. The first display and every return from NoteView
 * therefore read the same source.
 */
package com.aldadex.general.noteView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.adapter.RowAdapter;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.Note;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.util.ArrayList;

/**
 * The notes kept in notes.txt, with the general note; a row's tap opens the note.
 */
public class FavoriteNotesListView extends SlidingMenuActivity {
	/**
	 * A field because onResume refills it and the click handler reads the tapped note from it.
	 */
	private RowAdapter<Note> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);

		String title = getIntent().getStringExtra("title");
		setActionBarTitle(title != null ? title : getString(R.string.my_notes));

		// Starts empty; onResume fills it before the list is first seen.
		adapter = new RowAdapter<Note>(this, new ArrayList<Note>()) {
			@Override
			protected String getTitle(Note note) {
				return note.getTitle();
			}

			@Override
			protected String getSubtitle(Note note) {
				return note.getNoteText();
			}
		};
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The note is taken from the adapter, not from a list kept here, so the position
				// always matches the rows on screen after a refill.
				Note note = adapter.getItem(position);
				Intent intent = new Intent(FavoriteNotesListView.this, NoteView.class);
				intent.putExtra("note", note);
				intent.putExtra("title", note.getTitle());
				startActivity(intent);
			}
		});
	}

	// A note edited in NoteView replaces Global's list, so the rows are read again
	@Override
	public void onResume() {
		super.onResume();
		Global appState = (Global) getApplicationContext();
		// Clearing first keeps the rows from doubling on each return to the screen.
		adapter.clear();
		adapter.addAll(appState.getNoteList());
	}
}
