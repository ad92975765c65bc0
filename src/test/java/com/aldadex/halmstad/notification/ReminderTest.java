/*
 * Checks the daily survey reminder. setUp fixes the time zone and computes today's local midnight,
 * so the week bounds given to SurveysTest.writeWeeks are relative to today. One test logs in and
 * lets the home set the alarm, then fires it and follows the notification's tap into FormsListView
 * after the static user is gone. Another runs AlarmReceiver.onReceive directly through remind() to
 * see which week's text wins. The last shows that a tap with no kept user leads to the login
 * screen.
 */
package com.aldadex.halmstad.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.aldadex.TestSupport;
import com.aldadex.halmstad.ActivityHalmstadLogin;
import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;
import com.aldadex.halmstad.surveys.FormsListView;
import com.aldadex.halmstad.surveys.SurveysTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily survey reminder: set at home start, shown by AlarmReceiver, its tap opening the surveys. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	/**
	 * One day is 24 × 3600 × 1000 = 86,400,000 ms. The L suffix keeps multiples like 8 * DAY in
	 * long range.
	 */
	static final long DAY = 24 * 3600 * 1000L;
	private HalmstadGlobal app;
	private long midnight;

	@Before
	public void setUp() {
		// The zone is fixed so that midnight, the 10:00 trigger and the week dates are all judged
		// in one zone, whatever the machine uses.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Stockholm"));
		TestSupport.startServer();
		StandInServer.reset();
		HalmstadGlobal.setLoggedInUser(null);
		app = (HalmstadGlobal) RuntimeEnvironment.getApplication();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// For example, a run at 15:42:10.500 gives today at 00:00:00.000 local time.
		midnight = c.getTimeInMillis();
	}

	@Test
	public void aWeekOpeningTodayIsRemindedAndTheTapOpensTheSurveysAfterTheAppClosed() throws Exception {
		// w_old ends one second before midnight and w_new starts at midnight, so only w_new opens
		// today.
		SurveysTest.writeWeeks(app, "w_old", midnight - 7 * DAY, midnight - 1000, "w_new", midnight, midnight + 7 * DAY - 1000);
		SurveysTest.login("anna", "anna2025");
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// Sending the alarm's PendingIntent imitates the alarm firing. idle() then runs the
		// receiver's work on the main looper.
		alarm.operation.send();
		shadowOf(getMainLooper()).idle();

		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(AlarmReceiver.NOTIFICATION_ID);
		// The 2 is the week number of w_new. writeWeeks numbers weeks i / 3 + 1, and w_new is the
		// second week written.
		assertEquals(app.getString(R.string.survey_opens_today_start) + " 2 " + app.getString(R.string.survey_opens_today_end), text(n));
		Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
		// The tap carries a stack of intents, and the last one is the screen shown on top.
		Intent tap = stack[stack.length - 1];
		assertEquals(FormsListView.class.getName(), tap.getComponent().getClassName());

		// the app was closed: only active_user is left
		HalmstadGlobal.setLoggedInUser(null);
		Activity weeks = Robolectric.buildActivity(FormsListView.class, tap).setup().get();
		shadowOf(getMainLooper()).idle();
		assertEquals(1, HalmstadGlobal.getLoggedInUser().getId());
		// With only active_user left, FormsListView restores user 1 and lists both written weeks.
		assertEquals(2, ((ListView) weeks.findViewById(R.id.form_weeks_listview)).getChildCount());
	}

	@Test
	public void theFirstUnansweredWeekOpeningOrClosingTodayWins() throws Exception {
		SurveysTest.login("anna", "anna2025");
		app.addAnsweredSurvey("w_answered");
		// w_answered opens today but is already answered, and w_later opens tomorrow. w_closing
		// ends one second before tomorrow's midnight, so it closes today. As the third week, its
		// number is 3.
		SurveysTest.writeWeeks(app, "w_answered", midnight, midnight + 7 * DAY - 1000, "w_later", midnight + DAY, midnight + 8 * DAY,
				"w_closing", midnight - 6 * DAY, midnight + DAY - 1000);
		assertEquals(app.getString(R.string.survey_closes_today_start) + " 3 " + app.getString(R.string.survey_closes_today_end), remind());

		app.addAnsweredSurvey("w_closing");
		assertNull(remind());

		// logged out: no reminder at all
		app.getSharedPreferences().edit().remove("active_user").commit();
		SurveysTest.writeWeeks(app, "w_new", midnight, midnight + 7 * DAY - 1000);
		assertNull(remind());
	}

	@Test
	public void aTapWithNoUserKeptOpensTheLogin() {
		Intent tap = new Intent(app, FormsListView.class).putExtra(FormsListView.FROM_NOTIFICATION, true);
		Activity weeks = Robolectric.buildActivity(FormsListView.class, tap).create().get();
		assertTrue(weeks.isFinishing());
		assertEquals(ActivityHalmstadLogin.class.getName(), shadowOf(weeks).getNextStartedActivity().getComponent().getClassName());
	}

	/** Runs the receiver as the alarm does and gives the reminder's text, null when none is shown. */
	private String remind() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling first means that a notification found afterwards came from this call alone.
		nm.cancelAll();
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
		Notification n = shadowOf(nm).getNotification(AlarmReceiver.NOTIFICATION_ID);
		return n == null ? null : text(n);
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}
}
