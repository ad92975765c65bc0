/*
 * Edits the text of the note passed as the "note" extra in a full-screen text field. onPause
 * copies the field back into the note and hands it to Global's addOrDeleteNoteToNoteList, so each
 * time the screen is left the note is saved.
 */
package com.aldadex.general.noteView;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;

import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.Note;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

/**
 * Edits one note ("note"); the text is kept when the screen is left, and a note left empty is
 * removed.
 */
public class NoteView extends SlidingMenuActivity {
	private Note note;
	private EditText text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle(getIntent().getStringExtra("title"));

		// The "note" extra is required; without it the getNoteText call below fails.
		note = (Note) getIntent().getSerializableExtra("note");
		text = new EditText(this);
		text.setGravity(Gravity.TOP);
		text.setText(note.getNoteText());
		setContentView(text);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The text is set on the note before Global gets it, so Global decides on the edited text.
		note.setNoteText(text.getText().toString());
		((Global) getApplicationContext()).addOrDeleteNoteToNoteList(note);
	}
}
