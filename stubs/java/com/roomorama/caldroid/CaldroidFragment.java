package com.roomorama.caldroid;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Caldroid library: a month calendar fragment. It shows the month of its
 * arguments ("month" 1 to 12, "year", "startDayOfWeek" as a Calendar day, "sixWeeksInCalendar")
 * as a grid of day cells under the weekday names, with buttons to the month before and after.
 * A tap on a day goes to the CaldroidListener; text colours and backgrounds are kept per
 * calendar day and put on the cells by refreshView.
 */
public class CaldroidFragment extends Fragment {

	public static final int MONDAY = Calendar.MONDAY;

	private CaldroidListener caldroidListener;
	private final Calendar month = Calendar.getInstance();
	private boolean sixWeeks;
	private TextView title;
	private LinearLayout weeks;
	private final ArrayList<TextView> dayCells = new ArrayList<>();
	private final HashMap<String, Integer> textColorForDate = new HashMap<>();
	private final HashMap<String, Integer> backgroundForDate = new HashMap<>();
	private final SimpleDateFormat dayKey = new SimpleDateFormat("yyyy-MM-dd");

	public void setCaldroidListener(CaldroidListener caldroidListener) {
		this.caldroidListener = caldroidListener;
	}

	public void setTextColorForDate(int colorRes, Date date) {
		textColorForDate.put(dayKey.format(date), colorRes);
	}

	public void clearTextColorForDate(Date date) {
		textColorForDate.remove(dayKey.format(date));
	}

	/** Replaces the day backgrounds: a colour or drawable resource per date. */
	public void setBackgroundResourceForDates(HashMap<Date, Integer> backgroundForDates) {
		backgroundForDate.clear();
		for (Map.Entry<Date, Integer> entry : backgroundForDates.entrySet()) {
			backgroundForDate.put(dayKey.format(entry.getKey()), entry.getValue());
		}
	}

	/** Puts the kept text colours and backgrounds on the day cells shown. */
	public void refreshView() {
		for (TextView cell : dayCells) {
			String key = dayKey.format((Date) cell.getTag());
			Integer color = textColorForDate.get(key);
			Integer background = backgroundForDate.get(key);
			cell.setTextColor(color == null ? Color.BLACK : getResources().getColor(color));
			cell.setBackgroundResource(background == null ? 0 : background);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		month.clear();
		month.set(args.getInt("year"), args.getInt("month") - 1, 1);
		month.setFirstDayOfWeek(args.getInt("startDayOfWeek"));
		sixWeeks = args.getBoolean("sixWeeksInCalendar");

		LinearLayout view = new LinearLayout(getActivity());
		view.setOrientation(LinearLayout.VERTICAL);

		LinearLayout header = new LinearLayout(getActivity());
		monthButton(header, "<", -1);
		title = addCell(header);
		((LinearLayout.LayoutParams) title.getLayoutParams()).weight = 5;
		monthButton(header, ">", 1);
		view.addView(header);

		LinearLayout weekdays = new LinearLayout(getActivity());
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < 7; i++) {
			// names[1] is Sunday, names[7] Saturday
			addCell(weekdays).setText(names[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
		}
		view.addView(weekdays);

		weeks = new LinearLayout(getActivity());
		weeks.setOrientation(LinearLayout.VERTICAL);
		view.addView(weeks, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		fillMonth();

		if (caldroidListener != null) {
			caldroidListener.onCaldroidViewCreated();
		}
		refreshView();
		return view;
	}

	/** One row per week, from the week's start day on or before the 1st; days of other months stay empty. */
	private void fillMonth() {
		title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
		weeks.removeAllViews();
		dayCells.clear();
		Calendar day = (Calendar) month.clone();
		day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
		do {
			LinearLayout week = new LinearLayout(getActivity());
			weeks.addView(week, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			for (int i = 0; i < 7; i++) {
				TextView cell = addCell(week);
				if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
					cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
					cell.setTag(day.getTime());
					cell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (caldroidListener != null) {
								caldroidListener.onSelectDate((Date) v.getTag(), v);
							}
						}
					});
					cell.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (caldroidListener != null) {
								caldroidListener.onLongClickDate((Date) v.getTag(), v);
							}
							return true;
						}
					});
					dayCells.add(cell);
				}
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		} while (sixWeeks ? weeks.getChildCount() < 6 : day.get(Calendar.MONTH) == month.get(Calendar.MONTH));
	}

	private void monthButton(LinearLayout header, String text, final int step) {
		TextView button = addCell(header);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, step);
				fillMonth();
				refreshView();
				if (caldroidListener != null) {
					caldroidListener.onChangeMonth(month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR));
				}
			}
		});
	}

	private TextView addCell(LinearLayout row) {
		TextView cell = new TextView(getActivity());
		cell.setGravity(Gravity.CENTER);
		cell.setTextColor(Color.BLACK);
		row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		return cell;
	}
}
