/*
 * Drives the training summary screen under Robolectric: trainings go in through the application
 * object, the screen opens from the home screen's Summary button, and the chart's day labels and
 * per-day minute entries are read back before a tap on the first point must fill the day list. A
 * second case checks the toast shown when only an injury is logged.
 */
package com.aldadex.halmstad.trainingSummary;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.aldadex.TestSupport;
import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;
import com.aldadex.halmstad.ojbects.InjuryTypeTypeNew;
import com.aldadex.halmstad.ojbects.TrainingType;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import standin.server.StandInServer;

import static com.aldadex.halmstad.trainingLog.TrainingLogTest.*;
import static org.junit.Assert.*;

/** The training summary, from the home screen's button: minutes per day, and a day's trainings on a tap. */
@RunWith(RobolectricTestRunner.class)
public class TrainingSummaryTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		// Server state and the logged-in user are cleared so each test starts from the same point.
		StandInServer.reset();
		HalmstadGlobal.setLoggedInUser(null);
	}

	@Test
	public void theChartSumsMinutesPerDayAndATapListsThatDaysTrainings() throws Exception {
		Activity home = home();
		HalmstadGlobal app = (HalmstadGlobal) home.getApplication();
		// added out of order; the injury is no training and stays out
		app.addTraining(entry(5, day(5, 18), "Match", TrainingType.SOCCER_MATCH, null));
		app.addTraining(entry(2, day(4, 9), "Gym", TrainingType.GYM, null));
		app.addTraining(entry(1, day(4, 17), "", TrainingType.RUNNING, null));
		app.addTraining(entry(4, day(5, 10), "Ankle", null, InjuryTypeTypeNew.FHInjuryTypeNewConcussion));
		ActivityTrainingSummary summary = open(home, button(home, "Summary"), ActivityTrainingSummary.class).get();

		LineChart chart = (LineChart) summary.findViewById(R.id.training_summary_chart);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// X labels are whole days in yyyy-MM-dd, in ascending order although the Match on day 5
		// was added first.
		assertEquals(f.format(day(4, 0)), chart.getXValue(0));
		assertEquals(f.format(day(5, 0)), chart.getXValue(1));
		// The chart keeps its LineData in a private field with no getter, so reflection reads it.
		Field data = LineChart.class.getDeclaredField("data");
		data.setAccessible(true);
		ArrayList<Entry> minutes = ((LineData) data.get(chart)).getDataSets().get(0).getEntries();
		assertEquals(2, minutes.size());
		// Day 4 sums Gym's 60 and Running's 30 minutes to 90; day 5 holds only the Match, as the
		// injury adds nothing.
		assertEquals(90f, minutes.get(0).getVal(), 0);
		assertEquals(150f, minutes.get(1).getVal(), 0);
		assertEquals(1, minutes.get(1).getXIndex());

		tapFirstPoint(chart, (LinearLayout) summary.findViewById(R.id.training_summary_trainings_layout));
		// Only day 4's trainings are listed, each as day, minutes and name.
		assertEquals(" " + f.format(day(4, 0)) + ": 60' - Gym\n " + f.format(day(4, 0)) + ": 30' - Running\n",
				texts(summary, R.id.training_summary_trainings_layout));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void withoutTrainingsItSaysSo() throws Exception {
		loggedIn();
		// an injury alone is no workout
		((HalmstadGlobal) RuntimeEnvironment.getApplication()).addTraining(entry(1, new Date(), "Knee", null, InjuryTypeTypeNew.FHInjuryTypeNewFracture));
		// setup runs the activity through create, start and resume, where the empty-summary toast
		// is expected.
		Robolectric.buildActivity(ActivityTrainingSummary.class).setup();
		assertEquals("You do not have any workouts", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the chart from its left edge on until a point answers with its day's list. */
	private static void tapFirstPoint(LineChart chart, LinearLayout list) {
		// A 10-pixel grid of ACTION_UP events; the chart reports the nearest entry within 24 dp,
		// and both loops stop once the list gets a row.
		for (int x = 0; x < chart.getWidth() && list.getChildCount() == 0; x += 10)
			for (int y = 0; y < chart.getHeight() && list.getChildCount() == 0; y += 10)
				chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue("no point answered", list.getChildCount() > 0);
	}
}
