/*
 * Covers the weekly surveys list and form. setUp writes form_objects.plist with a closed, an open
 * and a future week around now, so list rows 0, 1 and 2 are those three weeks. Tests answer the
 * open week and check that two records, restq and ghq12, reach StandInServer under keys built from
 * form, user id, year 2030 and week 2. They also check that posts which fail are kept and sent
 * again when the home starts, and how closed, future and unparsable week lists behave. The static
 * helpers login, start, started, views and writeWeeks are also used by InfoTest and ReminderTest.
 */
package com.aldadex.halmstad.surveys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.aldadex.TestSupport;
import com.aldadex.halmstad.ActivityHalmstadLogin;
import com.aldadex.halmstad.HalmstadHomeActivity;
import com.aldadex.halmstad.HalmstadUser;
import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;
import com.aldadex.halmstad.surveys.scrollView.HalmstadFormScrollViewActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Surveys: the weeks of form_objects.plist, the weekly form and its two posts, the retry at home start. */
@RunWith(RobolectricTestRunner.class)
public class SurveysTest {
	static final long DAY = 24 * 3600 * 1000L;
	private HalmstadGlobal app;

	@Before
	public void setUp() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Stockholm"));
		TestSupport.startServer();
		StandInServer.reset();
		HalmstadGlobal.setLoggedInUser(null);
		app = (HalmstadGlobal) RuntimeEnvironment.getApplication();
		// w_closed ends one day ago and w_open runs from then until five days ahead. w_future
		// starts where w_open ends, so exactly one week is open now.
		long now = System.currentTimeMillis();
		// a closed, an open and a future week (the storage copy takes precedence over res/raw)
		writeWeeks(app, "w_closed", now - 8 * DAY, now - DAY, "w_open", now - DAY, now + 5 * DAY, "w_future", now + 5 * DAY, now + 12 * DAY);
	}

	@Test
	public void anOpenWeekIsAnsweredFromHomeAndBothFormsReachTheServer() throws Exception {
		Activity home = login("anna", "anna2025");
		home.getWindow().getDecorView().findViewWithTag("Surveys").performClick();
		ActivityController<? extends Activity> list = started(home);
		Activity weeks = list.get();
		assertTrue(weeks instanceof FormsListView);
		// Row 1 is w_open. It shows the orange ball before it is answered and the green one after.
		assertEquals(R.drawable.cell_ball_orange, ball(weeks, 1));

		row(weeks, 1).performClick();
		Activity form = start(weeks);
		assertTrue(form instanceof HalmstadFormScrollViewActivity);
		answerAll(form, 3);
		form.findViewById(R.id.form_scroll_view_send).performClick();
		TestSupport.waitFor(() -> form.isFinishing());
		assertEquals(app.getString(R.string.send_successful), ShadowToast.getTextOfLatestToast());

		// "restq_1_2030_2" is made of form restq, user 1, year 2030 and week 2. w_open is the
		// second week written. restq has 6 answers and ghq12 has 12.
		JsonObject restq = answer("restq_1_2030_2"), ghq12 = answer("ghq12_1_2030_2");
		assertEquals(6, restq.getAsJsonObject("answers").size());
		assertEquals(12, ghq12.getAsJsonObject("answers").size());
		assertEquals(3, ghq12.getAsJsonObject("answers").get("12").getAsInt());

		// back on the list, the week shows answered
		list.pause().resume();
		shadowOf(getMainLooper()).idle();
		assertEquals(R.drawable.cell_ball_green, ball(weeks, 1));
	}

	@Test
	public void closedAndFutureWeeksOnlyToastTheirDates() throws Exception {
		HalmstadGlobal.setLoggedInUser(new Gson().fromJson("{\"id\":1}", HalmstadUser.class));
		Activity weeks = Robolectric.buildActivity(FormsListView.class).setup().get();
		shadowOf(getMainLooper()).idle();
		assertEquals(R.drawable.cell_ball_red_transparent, ball(weeks, 0));
		assertEquals(R.drawable.cell_ball_orange_transparent, ball(weeks, 2));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		long now = System.currentTimeMillis();

		row(weeks, 0).performClick();
		// A closed week's toast shows its end day and a future week's toast shows its start day,
		// both as yyyy-MM-dd in local time.
		assertEquals(app.getString(R.string.survey_did_close) + " " + day.format(new Date(now - DAY)), ShadowToast.getTextOfLatestToast());
		row(weeks, 2).performClick();
		assertEquals(app.getString(R.string.survey_will_open) + " " + day.format(new Date(now + 5 * DAY)), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(weeks).getNextStartedActivity());
	}

	@Test
	public void answersWhosePostFailsAreKeptAndPostedAtTheNextHomeStart() throws Exception {
		HalmstadGlobal.setLoggedInUser(new Gson().fromJson("{\"id\":1}", HalmstadUser.class));
		Activity weeks = Robolectric.buildActivity(FormsListView.class).setup().get();
		shadowOf(getMainLooper()).idle();
		row(weeks, 1).performClick();
		Activity form = start(weeks);
		answerAll(form, 2);
		serverRefusesAnswers();
		form.findViewById(R.id.form_scroll_view_send).performClick();
		TestSupport.waitFor(() -> form.isFinishing());
		assertEquals(app.getString(R.string.send_unsuccessful), ShadowToast.getTextOfLatestToast());
		// Failed posts are kept under the week id plus the form name, and the week still counts as
		// answered locally.
		assertEquals(new HashSet<String>(Arrays.asList("w_open_restq", "w_open_ghq12")), app.getNotUploadedForms().keySet());
		assertTrue(app.getAnsweredSurveyIds().contains("w_open"));

		// reset() restores a normal answers table. A new home, run for three seconds, then sends
		// the kept answers again.
		StandInServer.reset();
		Robolectric.buildActivity(HalmstadHomeActivity.class).setup();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		TestSupport.waitFor(() -> app.getNotUploadedForms().isEmpty());
		assertEquals(2, answer("restq_1_2030_2").getAsJsonObject("answers").get("1").getAsInt());
		assertEquals(2, answer("ghq12_1_2030_2").getAsJsonObject("answers").get("12").getAsInt());
	}

	@Test
	public void aWeekListThatDoesNotParseShowsNoWeeks() throws Exception {
		HalmstadGlobal.setLoggedInUser(new Gson().fromJson("{\"id\":1}", HalmstadUser.class));
		FileOutputStream out = new FileOutputStream(new File(app.getStoragePath(), "form_objects.plist"));
		// A plist cut off after <array> gives an empty list instead of any rows.
		out.write("<plist><array>".getBytes("UTF-8"));
		out.close();
		Activity weeks = Robolectric.buildActivity(FormsListView.class).setup().get();
		shadowOf(getMainLooper()).idle();
		assertEquals(0, ((ListView) weeks.findViewById(R.id.form_weeks_listview)).getCount());
	}

	@Test
	public void anOpenWeekOpensForAUserIdOfFiveDigits() throws Exception {
		// User id 30000 has five digits, and the open week must still start its form.
		HalmstadGlobal.setLoggedInUser(new Gson().fromJson("{\"id\":30000}", HalmstadUser.class));
		Activity weeks = Robolectric.buildActivity(FormsListView.class).setup().get();
		shadowOf(getMainLooper()).idle();
		row(weeks, 1).performClick();
		assertTrue(start(weeks) instanceof HalmstadFormScrollViewActivity);
	}

	@Test
	public void answersThatArriveAfterTheFormWasLeftAreShown() throws Exception {
		HalmstadGlobal.setLoggedInUser(new Gson().fromJson("{\"id\":1}", HalmstadUser.class));
		Activity weeks = Robolectric.buildActivity(FormsListView.class).setup().get();
		shadowOf(getMainLooper()).idle();
		row(weeks, 1).performClick();
		ActivityController<? extends Activity> form = started(weeks);
		answerAll(form.get(), 3);
		form.get().findViewById(R.id.form_scroll_view_send).performClick();
		// The form is destroyed before its post completes. The success toast and the stored record
		// must still appear.
		form.pause().stop().destroy();
		TestSupport.waitFor(() -> app.getString(R.string.send_successful).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, answer("ghq12_1_2030_2").getAsJsonObject("answers").get("12").getAsInt());
	}

	/** Logs in on the launcher as a user would and gives the home screen. */
	public static Activity login(String user, String password) throws Exception {
		final Activity login = Robolectric.buildActivity(ActivityHalmstadLogin.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_login_layout).performClick();
		// Unlike LoginTest.logIn, this waits only for the login to finish, so it suits credentials
		// that lead straight to the home.
		TestSupport.waitFor(() -> login.isFinishing());
		return start(login);
	}

	/** Builds the activity that the given one started last. */
	public static Activity start(Activity from) throws Exception {
		return started(from).get();
	}

	public static ActivityController<? extends Activity> started(Activity from) throws Exception {
		// Each call takes one intent off the queue. The class named in the intent is loaded and
		// built with setup(), and idle() runs the work it posted.
		Intent next = shadowOf(from).getNextStartedActivity();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		shadowOf(getMainLooper()).idle();
		return c;
	}

	static View row(Activity weeks, int i) {
		// getChildAt counts only the rows on screen, so an index equals a week's position only
		// while the list is not scrolled.
		return ((ListView) weeks.findViewById(R.id.form_weeks_listview)).getChildAt(i);
	}

	static int ball(Activity weeks, int i) {
		// getCreatedFromResId reports which drawable resource the ball was made from, which is
		// what the tests compare.
		return shadowOf(((ImageView) row(weeks, i).findViewById(R.id.cell_form_week_image_ball)).getDrawable()).getCreatedFromResId();
	}

	/** Picks the choice with the given text in every single-choice question of the form. */
	static void answerAll(Activity form, int choice) {
		// Only buttons whose text is exactly the choice, such as "3", are clicked. A question
		// without such a choice stays unanswered.
		for (RadioButton b : views(form.getWindow().getDecorView(), RadioButton.class))
			if (b.getText().toString().equals(String.valueOf(choice)))
				b.performClick();
	}

	/** The views of that kind under root, in layout order. */
	public static <T extends View> List<T> views(View root, Class<T> kind) {
		// The order is pre-order: the root comes first, then each child's subtree in child order.
		List<T> found = new ArrayList<T>();
		if (kind.isInstance(root))
			found.add(kind.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), kind));
		return found;
	}

	static JsonObject answer(String key) {
		String record = StandInServer.table("halmstad_answers").get(key);
		assertTrue("server holds " + key, record != null);
		// Only the record's "answer" object is returned, which holds the "answers" map keyed by
		// question number.
		return new JsonParser().parse(record).getAsJsonObject().getAsJsonObject("answer");
	}

	/** Writes form_objects.plist into the project's storage folder: id, start and end (ms) per week, weeks 1.. of 2030. */
	public static void writeWeeks(HalmstadGlobal app, Object... weeks) {
		// Dates are written in UTC with a literal Z, so the plist's times match the given
		// milliseconds exactly.
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><array>\n");
		// Arguments come in threes: id, start in ms as a Long, end in ms as a Long. Arguments 0 to
		// 2 make week 1 and 3 to 5 make week 2, each with a matching title.
		for (int i = 0; i < weeks.length; i += 3)
			sb.append("<dict><key>id</key><string>").append(weeks[i]).append("</string><key>title</key><string>Week ").append(i / 3 + 1)
					.append("</string><key>startDate</key><date>").append(iso.format(new Date((Long) weeks[i + 1])))
					.append("</date><key>endDate</key><date>").append(iso.format(new Date((Long) weeks[i + 2])))
					.append("</date><key>year</key><integer>2030</integer><key>week</key><integer>").append(i / 3 + 1).append("</integer></dict>\n");
		sb.append("</array></plist>\n");
		try {
			File dir = new File(app.getStoragePath());
			// The storage folder may not exist yet in a fresh test, so it is created before
			// writing.
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, "form_objects.plist"));
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			// Failures are wrapped so callers such as setUp need not declare IOException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Makes the stand-in server answer 400 to every form post until StandInServer.reset(): its answers table (kept in the
	 * JVM's properties, see StandInServer) is swapped for one that refuses to store.
	 */
	@SuppressWarnings("unchecked")
	static void serverRefusesAnswers() {
		((Map<String, Map<String, String>>) System.getProperties().get("standin.server.state")).put("halmstad_answers", new ConcurrentHashMap<String, String>() {
			@Override
			public String put(String key, String value) {
				throw new IllegalStateException("answers refused");
			}
		});
	}
}
