package com.aldadex.general.scheduleView;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.scheduleView.program.ProgramListView;

import java.util.ArrayList;

/**
 * The program one conference day at a time, from "currentDay" on; the arrows above the list
 * step between the days of the settings' start and end date.
 */
public class GraphicalSchedule extends ProgramListView {
	private ArrayList<PdfObject> allEvents;
	private ArrayList<String> days;
	private TextView dayText;
	private int currentDay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allEvents = new ArrayList<PdfObject>(list);
		days = appState.getDayStringsLongToSchedule(appState.getProjectName());

		View dayBar = getLayoutInflater().inflate(R.layout.screens_a_schedule_day, listView, false);
		dayText = (TextView) dayBar.findViewById(R.id.screens_a_day_text);
		dayBar.findViewById(R.id.screens_a_day_previous).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentDay > 0) {
					showDay(currentDay - 1);
				}
			}
		});
		dayBar.findViewById(R.id.screens_a_day_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentDay < days.size() - 1) {
					showDay(currentDay + 1);
				}
			}
		});
		listView.addHeaderView(dayBar, null, false);

		showDay(getIntent().getIntExtra("currentDay", 0));
	}

	// An event's scheme detail is the index of its day
	private void showDay(int day) {
		currentDay = day;
		dayText.setText(day < days.size() ? days.get(day) : "");
		adapter.clear();
		for (PdfObject pdf : allEvents) {
			if (pdf.getSchemeDetail() == day) {
				adapter.add(pdf);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (getIntent().getBooleanExtra("noAnimationOnBack", false)) {
			overridePendingTransition(0, 0);
		}
	}
}
