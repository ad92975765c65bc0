/*
 * Lists the quiz walk answers held by Global, with each answer's label as the row title and the
 * answer text as its subtitle. Tapping a row opens a dialog whose edit field holds the current
 * answer. OK writes the new text into that same answer object, hands it to
 * Global.addQuizWalkAnswer and redraws the list. Cancel changes nothing.
 */
package com.aldadex.general.quizwalk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.adapter.RowAdapter;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.util.ArrayList;

/**
 * The quiz walk's answers (the participant's name and email first); a row's tap edits the
 * answer, which is kept at once.
 */
public class QuizListView extends SlidingMenuActivity {
	private Global appState;
	private RowAdapter<QuizAnswer> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);
		appState = (Global) getApplicationContext();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle(getIntent().getStringExtra("title"));

		// The adapter gets its own ArrayList, but that list holds the same QuizAnswer objects, so
		// an edit made in the dialog shows in the row after notifyDataSetChanged.
		adapter = new RowAdapter<QuizAnswer>(this, new ArrayList<QuizAnswer>(appState.getQuizWalkAnswers())) {
			@Override
			protected String getTitle(QuizAnswer qa) {
				return qa.getLabel();
			}

			@Override
			protected String getSubtitle(QuizAnswer qa) {
				return qa.getAnswer();
			}
		};
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				editAnswer(adapter.getItem(position));
			}
		});
	}

	private void editAnswer(final QuizAnswer qa) {
		// The field starts with the present answer, so pressing OK without typing stores it
		// unchanged.
		final EditText input = new EditText(this);
		input.setText(qa.getAnswer());
		new AlertDialog.Builder(this)
				.setTitle(qa.getLabel())
				.setView(input)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The answer is set on the object before it goes to Global, and the list
						// is redrawn last so the row shows the new text.
						qa.setAnswer(input.getText().toString());
						appState.addQuizWalkAnswer(qa);
						adapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
