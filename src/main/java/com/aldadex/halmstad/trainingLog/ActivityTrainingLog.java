/*
 * Shows a month calendar of the training and injury log held in the application object, and lists
 * the entries of the picked day below it. onCreate builds the Caldroid fragment, and its listener
 * sets chosenDate and calls fillEventsForDate. That method rebuilds the injury and activity lists
 * with rows that open the add screens, plus a row that copies the previous day's injuries to this
 * day when there are any. paintDates marks the calendar days that have trainings or injuries.
 * onResume runs both again, so changes made in the add screens show on return, and chosenDate is
 * the state that the listener, onResume and the add rows share.
 */
package com.aldadex.halmstad.trainingLog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;
import com.aldadex.halmstad.ojbects.InjuryTypeTypeNew;
import com.aldadex.halmstad.ojbects.Training;
import com.aldadex.halmstad.trainingLog.addInjury.ActivityAddInjury;
import com.aldadex.halmstad.trainingLog.addTraining.ActivityAddTraining;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.time.DateUtils;

public class ActivityTrainingLog extends ActionBarActivity {

	private static final String TAG = "ActivityTrainingLog";

	private LinearLayout injuriesLayout;
	private LinearLayout activitiesLayout;
	private LinearLayout caldroidLayout;

	private CaldroidFragment caldroidFragment;

	private FrameLayout loginLayout;

	private HalmstadGlobal appState;
	private SimpleDateFormat dateFormatter;

	/**
	 * Null until the calendar view is created or a day is tapped, so onResume skips the refill
	 * while it is null. The two add rows pass it as the "date" extra when they are clicked.
	 */
	private Date chosenDate;

	private LinearLayout lastDrawable;
	private View lastDateView;
	private Drawable lastDateViewDrawable;

	public ActivityTrainingLog() {

		// Used only to print the day in the log line of fillEventsForDate.
		dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_training_log);

		appState = (HalmstadGlobal) getApplicationContext();

		// Setup the Action Bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);

		injuriesLayout = (LinearLayout) findViewById(R.id.training_log_injuries_layout);
		activitiesLayout = (LinearLayout) findViewById(R.id.training_log_activities_layout);
		caldroidLayout = (LinearLayout) findViewById(R.id.training_log_calendar_layout);

		lastDrawable = (LinearLayout) findViewById(R.id.training_log_last_drawable);

		caldroidFragment = new CaldroidFragment();
		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();

		// Calendar.MONTH counts from 0, so adding 1 turns January's 0 into 1.
		args.putInt("month", cal.get(Calendar.MONTH) + 1);
		args.putInt("year", cal.get(Calendar.YEAR));
		args.putInt("startDayOfWeek", CaldroidFragment.MONDAY);
		args.putBoolean("sixWeeksInCalendar", false);

		caldroidFragment.setArguments(args);

		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.training_log_calendar_frame, caldroidFragment);
		t.commit();

		// Sets the frame height from the screen width, one seventh per day column times 6.9. For a
		// width of 700 this gives 100 × 6.9 = 690 pixels.
		findViewById(R.id.training_log_calendar_frame).getLayoutParams().height = (int) (appState.getScreenPixelsX() / 7 * 6.9);

		final CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				// Clears the red text of the day picked before, so only one day at a time is shown
				// in red.
				if (chosenDate != null) {
					caldroidFragment.clearTextColorForDate(chosenDate);
				}
				chosenDate = date;

				fillEventsForDate(date);

				// The log prints the resolved colour value, while setTextColorForDate below is
				// handed the resource id.
				Log.d(TAG, "onSelectDate, setTextColor: " + getResources().getColor(R.color.red) + ", for date: " + date);
				caldroidFragment.setTextColorForDate(R.color.red, date);
				// Without this redraw the new text colours would not show on the grid.
				caldroidFragment.refreshView();
			}

			@Override
			public void onChangeMonth(int month, int year) {
			}

			@Override
			public void onLongClickDate(Date date, View view) {
			}

			@Override
			public void onCaldroidViewCreated() {
				// Once the grid exists, the current moment becomes the chosen day, so today's
				// entries are listed on first display.
				chosenDate = new Date();
				caldroidFragment.setTextColorForDate(R.color.red, chosenDate);
				fillEventsForDate(chosenDate);
			}

		};
		caldroidFragment.setCaldroidListener(listener);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		System.out.println("onOptionsItemSelected()");
		boolean result = true;

		int id = item.getItemId();

		// The up arrow closes this screen, and every other item goes to the base class.
		if (id == android.R.id.home) {
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	protected void onResume() {
		super.onResume();

		// Rebuilds the list and markers on every return, so entries added or edited in
		// ActivityAddInjury or ActivityAddTraining appear.
		if (chosenDate != null) {
			fillEventsForDate(chosenDate);
		}

		paintDates();

		lastDateView = null;
	}

	/**
	 * Empties both lists and refills them. The injury list gets the day's injuries, then the copy
	 * row if the previous day had injuries, then the register row. The activity list gets the
	 * day's trainings, then the add row. An entry with both an injury type and a training is shown
	 * in both lists.
	 */
	private void fillEventsForDate(final Date date) {
		System.out.println("fillEventsForDate(): " + dateFormatter.format(date));
		injuriesLayout.removeAllViews();
		activitiesLayout.removeAllViews();

		// Fetched once and used for both the injury loop and the training loop.
		ArrayList<Training> trainings = appState.getTrainingsForDate(date);

		for (final Training training : trainings) {
			if (training.getInjuryTypeNew() != InjuryTypeTypeNew.FHInjuryTypeNewNotDefined) {
				RelativeLayout addInjury = (RelativeLayout) getLayoutInflater().inflate(R.layout.cell_injury, null);
				TextView injuryText = (TextView) addInjury.findViewById(R.id.text_view);
				injuryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				// The entry's own title wins, and an empty title falls back to the injury type's
				// title.
				injuryText.setText(training.getTitle().length() > 0 ? training.getTitle() : training.getInjuryTypeNew().getTitle());
				ImageView image = (ImageView) addInjury.findViewById(R.id.cell_injury_image);

				// Absent injuries get the same red_box that paintDates uses for their day.
				if (training.isAbsent()) {
					image.setImageResource(R.drawable.red_box);
				} else {
					image.setImageResource(R.drawable.injured);
				}

				addInjury.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(appState, ActivityAddInjury.class);
						// The clicked entry itself goes to the edit screen as the "injury" extra.
						intent.putExtra("injury", training);
						startActivity(intent);

					}
				});

				injuriesLayout.addView(addInjury);
			}
		}

		boolean hasInjuriesYesterday = false;

		// One calendar day earlier, so a day of 23 or 25 hours (daylight saving) still gives the day before.
		final Date yesterday = DateUtils.addDays(date, -1);

		// Stops at the first injury found; the copy row only needs to know that one exists.
		for (Training training : appState.getTrainingsForDate(yesterday)) {
			if (training.getInjuryTypeNew() != InjuryTypeTypeNew.FHInjuryTypeNewNotDefined) {
				hasInjuriesYesterday = true;
				break;
			}
		}

		if (hasInjuriesYesterday) {
			SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");
			RelativeLayout copyInjury = (RelativeLayout) getLayoutInflater().inflate(R.layout.cell_injury, null);
			TextView copyInjuryText = (TextView) copyInjury.findViewById(R.id.text_view);
			copyInjuryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			copyInjuryText.setText(getString(R.string.copy_injuries_from) + " " + sdf.format(yesterday));
			ImageView image = (ImageView) copyInjury.findViewById(R.id.cell_injury_image);
			image.setVisibility(View.INVISIBLE);
			copyInjury.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("copyInjury");

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityTrainingLog.this);
					// set title
					alertDialogBuilder.setTitle(getString(R.string.copy));
					// set dialog message
					alertDialogBuilder
							.setMessage(getString(R.string.do_you_really_copy_from_yesterday))
							.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									// Yesterday's entries are read again when Yes is pressed, not
									// when the row was built.
									ArrayList<Training> trainingsYesterday = appState.getTrainingsForDate(yesterday);
									// Copies made within one millisecond each get the next id.
									long copyId = System.currentTimeMillis();

									// For example, a clock reading of 5000 with three injuries
									// gives the copies the ids 5000, 5001 and 5002. Trainings
									// without an injury type are not copied.
									for (Training training : trainingsYesterday) {
										if (training.getInjuryTypeNew() != InjuryTypeTypeNew.FHInjuryTypeNewNotDefined) {
											// Cloned so that changing the id and date does not
											// alter yesterday's entry. The copy is not uploaded yet.
											Training copiedTraining = (Training) SerializationUtils.clone(training);
											copiedTraining.setId(copyId++);
											copiedTraining.setDate(date);
											copiedTraining.setUploaded(false);
											appState.addTraining(copiedTraining);
										}
									}

									Toast.makeText(ActivityTrainingLog.this, getString(R.string.message_injuries_copied), Toast.LENGTH_SHORT).show();
									// Repaints the calendar and rebuilds this day's rows so the
									// copies show at once.
									paintDates();
									fillEventsForDate(date);
								}
							});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			});


			injuriesLayout.addView(copyInjury);
		}

		RelativeLayout addInjury = (RelativeLayout) getLayoutInflater().inflate(R.layout.cell_injury, null);
		TextView addInjuryText = (TextView) addInjury.findViewById(R.id.text_view);
		addInjuryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		addInjuryText.setText(R.string.register_injury);
		ImageView image = (ImageView) addInjury.findViewById(R.id.cell_injury_image);
		image.setVisibility(View.INVISIBLE);
		addInjury.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("addInjury");
				Intent intent = new Intent(appState, ActivityAddInjury.class);
				// Reads chosenDate at click time rather than the date this list was built for.
				intent.putExtra("date", chosenDate);
				startActivity(intent);
			}
		});
		injuriesLayout.addView(addInjury);

		for (final Training training : trainings) {
			// Any entry with a training gets an activity row, whether or not it also carries an
			// injury.
			if (training.getTraining() != null) {

				RelativeLayout addTraining = (RelativeLayout) getLayoutInflater().inflate(R.layout.cell_injury, null);
				TextView trainingText = (TextView) addTraining.findViewById(R.id.text_view);
				trainingText.setText(training.getTitle().length() > 0 ? training.getTitle() : training.getTraining().localized(appState));
				trainingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				image = (ImageView) addTraining.findViewById(R.id.cell_injury_image);
				// The green matches the green_dark marker that paintDates gives days with a
				// training.
				image.setImageResource(R.color.green_dark);

				addTraining.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(appState, ActivityAddTraining.class);
						intent.putExtra("training", training);
						startActivity(intent);
					}
				});

				activitiesLayout.addView(addTraining);
			}
		}
		// Always the last row of the activity list, even when the day has no trainings.
		RelativeLayout addTraining = (RelativeLayout) getLayoutInflater().inflate(R.layout.cell_injury, null);
		TextView addActivityText = (TextView) addTraining.findViewById(R.id.text_view);
		addActivityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		addActivityText.setText(R.string.add_activity);
		image = (ImageView) addTraining.findViewById(R.id.cell_injury_image);
		image.setVisibility(View.INVISIBLE);
		addTraining.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(appState, ActivityAddTraining.class);
				intent.putExtra("date", chosenDate);
				startActivity(intent);
				System.out.println("addActivity");
			}
		});
		activitiesLayout.addView(addTraining);
	}

	/**
	 * Builds one marker per calendar day in three passes, each able to overwrite the one before.
	 * The order sets the priority: red_box over red_dot_green over red_dot_white over green.
	 */
	private void paintDates() {
		// Keys are the calendar days of the entries (midnight), so entries of one day share a
		// marker whatever their times. Values mix a colour id and drawable ids, all used as
		// background resources.
		HashMap<Date, Integer> dates = new HashMap<>();

		ArrayList<Training> trainings = appState.getTrainings();

		Calendar now = Calendar.getInstance();

		// First pass: every day with a training starts as plain green.
		for (Training train : trainings) {
			if (train.getTraining() != null) {
				dates.put(DateUtils.truncate(train.getDate(), Calendar.DATE), R.color.green_dark);
			}
		}
		for (Training train : trainings) {
			if (train.getInjuryTypeNew() != InjuryTypeTypeNew.FHInjuryTypeNewNotDefined) {
				Date day = DateUtils.truncate(train.getDate(), Calendar.DATE);
				// A day with a training (green, or red_dot_green from an earlier injury) gets
				// red_dot_green; a day with injuries only gets red_dot_white. Absent injuries are
				// left to the last pass.
				if (train.isAbsent() == false && dates.containsKey(day) && dates.get(day) != R.drawable.red_dot_white) {
					dates.put(day, R.drawable.red_dot_green);
				} else {
					if (train.isAbsent() == false) {
						dates.put(day, R.drawable.red_dot_white);
					}
				}
			}
		}
		// Last pass, so an absent injury gives its day red_box whatever the earlier passes set. A
		// day with a training, a present injury and an absent injury goes green, then
		// red_dot_green, then red_box.
		for (Training train : trainings) {
			if (train.getInjuryTypeNew() != InjuryTypeTypeNew.FHInjuryTypeNewNotDefined) {
				if (train.isAbsent()) {
					dates.put(DateUtils.truncate(train.getDate(), Calendar.DATE), R.drawable.red_box);
				}
			}
		}

		// The map only lists days with entries, and refreshView makes the new backgrounds visible.
		caldroidFragment.setBackgroundResourceForDates(dates);
		caldroidFragment.refreshView();
	}

}
