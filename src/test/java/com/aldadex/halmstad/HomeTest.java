/*
 * Drives the home screen under Robolectric after a login made through LoginTest.logIn against
 * StandInServer. home() builds HalmstadHomeActivity from the intent that the login left queued,
 * and button() finds a grid tile by its tag. One test checks that each tile starts its screen. It
 * also checks that a training and a survey answer stored as not yet sent reach the server after
 * the home's delayed work, and that one daily reminder alarm is set. The other test checks that
 * log out drops the kept user and brings back a working login screen.
 */
package com.aldadex.halmstad;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.aldadex.TestSupport;
import com.aldadex.halmstad.global.HalmstadGlobal;
import com.aldadex.halmstad.info.HalmstadInfoListView;
import com.aldadex.halmstad.notification.AlarmReceiver;
import com.aldadex.halmstad.ojbects.Training;
import com.aldadex.halmstad.ojbects.TrainingType;
import com.aldadex.halmstad.surveys.FormsListView;
import com.aldadex.halmstad.surveys.scrollView.HalmstadFormAnswer;
import com.aldadex.halmstad.trainingLog.ActivityTrainingLog;
import com.aldadex.halmstad.trainingSummary.ActivityTrainingSummary;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, jobs 4 and 12: the home screen and log out. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		// The server tables and the static logged-in user both outlive a single test in this JVM.
		// Resetting them here keeps one test's login and uploads from showing up in the next.
		TestSupport.startServer();
		StandInServer.reset();
		HalmstadGlobal.setLoggedInUser(null);
	}

	/** Logs in as anna and opens the home screen the login started. */
	private static Activity home() throws Exception {
		Activity login = LoginTest.logIn("anna", "anna2025");
		// getNextStartedActivity removes the intent from the queue. The home is built from it, so
		// the home gets the extras the login sent.
		Intent next = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(HalmstadHomeActivity.class, next).setup().get();
	}

	private static View button(Activity home, String text) {
		// Tiles are matched by a tag equal to their shown text, such as "Training log". A missing
		// tile fails with the whole screen text, so a renamed tile shows what was there instead.
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.win8_gridlayout);
		for (int i = 0; i < grid.getChildCount(); i++)
			if (text.equals(grid.getChildAt(i).getTag()))
				return grid.getChildAt(i);
		throw new AssertionError("no button " + text + " in " + TestSupport.screenText(home));
	}

	@Test
	public void buttonsOpenTheirScreensAndPendingUploadsAndReminderFollow() throws Exception {
		final HalmstadGlobal app = LoginTest.app();
		Activity home = home();
		// a training and a survey answer that could not be sent before
		Training training = new Training();
		training.setDate(new Date());
		training.setDuration(45);
		training.setTraining(TrainingType.GYM);
		training.setStressed(4);
		training.setFreshness(6);
		ArrayList<Training> trainings = new ArrayList<Training>();
		trainings.add(training);
		// The training list is stored as JSON under the per-user key, the same place the app's
		// getTrainings reads. The later wait expects this entry to turn uploaded.
		app.getSharedPreferences().edit().putString(HalmstadConstants.getStorageActivitesName(HalmstadGlobal.getLoggedInUser()), new Gson().toJson(trainings)).commit();
		HalmstadFormAnswer answer = new HalmstadFormAnswer();
		answer.setUserId(1);
		answer.setYear(2025);
		answer.setWeek(10);
		answer.addAnswer(1, 3);
		RequestParams params = new RequestParams();
		params.put("answer", new Gson().toJson(answer));
		params.put("form", "restq");
		// This answer is for form restq, user 1, year 2025 and week 10. Once sent, the server
		// holds it under "restq_1_2025_10" (form, user, year, week), which is the key checked
		// below.
		app.addNotUploadedSurvey("2025_10_restq", params);

		// texts and screens are parallel arrays: tile texts[i] must start screens[i]. The Info
		// screen must also receive a non-empty "list" extra.
		String[] texts = { "Training log", "Summary", "Surveys", "Info" };
		Class<?>[] screens = { ActivityTrainingLog.class, ActivityTrainingSummary.class, FormsListView.class, HalmstadInfoListView.class };
		for (int i = 0; i < texts.length; i++) {
			button(home, texts[i]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			if (screens[i] == HalmstadInfoListView.class)
				assertFalse(((ArrayList<?>) started.getSerializableExtra("list")).isEmpty());
		}
		assertFalse(home.isFinishing());

		// Before the looper is advanced, the server has no event under the training's id. This
		// shows the upload does not happen at once when the home starts.
		final String id = "" + training.getId();
		assertFalse(StandInServer.table("halmstad_events").containsKey(id));
		// Advancing the main looper by three seconds runs the home's delayed posts, which start
		// the uploads. waitFor then covers the network replies.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TestSupport.waitFor(() -> app.getTrainings().get(0).isUploaded() && app.getNotUploadedForms().isEmpty());
		// The 45 set as the duration comes back as durationInSeconds 45 in the stored event.
		assertEquals(45, new org.json.JSONObject(StandInServer.table("halmstad_events").get(id)).getInt("durationInSeconds"));
		assertTrue(StandInServer.table("halmstad_answers").containsKey("restq_1_2025_10"));

		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		// The first trigger falls on today's date at 10:00, even when the test runs after 10:00,
		// with a repeat of one day.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void logOutRemovesUserAndShowsLogin() throws Exception {
		Activity home = home();
		button(home, "Log out").performClick();
		// After log out, the home finishes and active_user reads "", the default activeUser gives
		// when the key is gone.
		assertTrue(home.isFinishing());
		assertEquals("", LoginTest.activeUser());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityHalmstadLogin.class.getName(), next.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(ActivityHalmstadLogin.class, next).setup().get();
		// Unlike a restart with a kept user, the new login screen stays open and shows its login
		// button.
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.login_login_layout).isShown());
	}
}
