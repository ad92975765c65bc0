/*
 * Drives the training-log screens through Robolectric against StandInServer, whose events table
 * holds each posted entry's JSON under its id. Each test logs in, either through the login and
 * home screens or by setting the user directly, then seeds entries through HalmstadGlobal and taps
 * views found by their text. It checks calendar markers, list rows, toasts and the JSON the server
 * holds. Server answers come asynchronously, so checks on the server wait with
 * TestSupport.waitFor, and refuseEvents replaces the events table to make posts fail for the retry
 * tests. The public static helpers at the end are shared with the summary's tests.
 */
package com.aldadex.halmstad.trainingLog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldadex.TestSupport;
import com.aldadex.halmstad.ActivityHalmstadLogin;
import com.aldadex.halmstad.HalmstadHomeActivity;
import com.aldadex.halmstad.HalmstadUser;
import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;
import com.aldadex.halmstad.ojbects.InjuryTypeBodyPart;
import com.aldadex.halmstad.ojbects.InjuryTypeTypeNew;
import com.aldadex.halmstad.ojbects.Training;
import com.aldadex.halmstad.ojbects.TrainingType;
import com.aldadex.halmstad.trainingLog.addInjury.ActivityAddInjury;
import com.aldadex.halmstad.trainingLog.addTraining.ActivityAddTraining;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The training log, from the home screen's button: the calendar, trainings and injuries added, edited, deleted, copied. */
@RunWith(RobolectricTestRunner.class)
public class TrainingLogTest {

	/**
	 * The server's events table, keyed by entry id as a string; it is fetched after the reset in
	 * setUp, so it holds only this test's posts.
	 */
	private Map<String, String> events;

	/**
	 * The server is started and then emptied before its table is fetched; clearing the logged-in
	 * user leaves each test to choose how it logs in.
	 */
	@Before
	public void setUp() {
		TestSupport.startServer();
		StandInServer.reset();
		events = StandInServer.table("halmstad_events");
		HalmstadGlobal.setLoggedInUser(null);
	}

	/** Lets this test's posts answer before the next test starts with no user logged in. */
	@After
	public void tearDown() throws Exception {
		// With no logged-in user nothing was posted, so there is nothing to wait for.
		if (HalmstadGlobal.getLoggedInUser() != null)
			TestSupport.waitFor(() -> {
				// Passes only once every stored training reports it was uploaded; an empty list
				// passes at once.
				for (Training t : ((HalmstadGlobal) RuntimeEnvironment.getApplication()).getTrainings())
					if (!t.isUploaded())
						return false;
				return true;
			});
	}

	@Test
	public void selectingADayListsItsEntriesAndCopiesTheDayBeforesInjuries() throws Exception {
		// Seeds a match on day 2 and an injury on day 1 of the current month before the log opens,
		// so the first drawing of the calendar already shows them.
		Activity home = home();
		HalmstadGlobal app = (HalmstadGlobal) home.getApplication();
		app.addTraining(entry(1, day(2, 12), "Match", TrainingType.SOCCER_MATCH, null));
		app.addTraining(entry(2, day(1, 12), "Left knee", null, InjuryTypeTypeNew.FHInjuryTypeNewSprainLigamentInjury));
		ActivityTrainingLog log = open(home, button(home, "Training log"), ActivityTrainingLog.class).get();
		// A day with a training gets green_dark, a day with only an injury red_dot_white, and a
		// day with neither no background.
		assertEquals(R.color.green_dark, background(log, 2));
		assertEquals(R.drawable.red_dot_white, background(log, 1));
		assertEquals(0, background(log, 3));

		// a training the day before is nothing to copy
		cell(log, 3).performClick();
		assertEquals("Register injury\n", texts(log, R.id.training_log_injuries_layout));
		// Day 2 follows day 1's injury, so its injury list offers the copy above the register row.
		cell(log, 2).performClick();
		assertEquals("Match\nAdd activity\n", texts(log, R.id.training_log_activities_layout));
		// The pattern accepts day 1 with any month word and four-digit year, so the test passes in
		// any month.
		assertTrue(texts(log, R.id.training_log_injuries_layout).matches("Copy injuries from 1 \\w+ \\d{4}\nRegister injury\n"));
		// The selected day's number turns red; day 3, selected just before, must have lost it.
		int red = log.getResources().getColor(R.color.red);
		assertEquals(red, cell(log, 2).getCurrentTextColor());
		assertNotEquals(red, cell(log, 3).getCurrentTextColor());

		row(log, "Copy injuries from").performClick();
		// Cancelling copies nothing: day 2 still holds only the match.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, app.getTrainingsForDate(day(2, 0)).size());
		row(log, "Copy injuries from").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to copy the injuries from the day before?", shadowOf(dialog).getMessage().toString());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("The injuries were copied", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(log, R.id.training_log_injuries_layout).startsWith("Left knee\n"));
		// Three events: the two seeded entries plus the one copy.
		TestSupport.waitFor(() -> events.size() == 3);
		// The copy follows the match in day 2's list, hence index 1.
		Training copy = app.getTrainingsForDate(day(2, 0)).get(1);
		assertEquals(InjuryTypeTypeNew.FHInjuryTypeNewSprainLigamentInjury, copy.getInjuryTypeNew());
		assertTrue(events.get("" + copy.getId()).contains("\"injuryTypeNew\":303"));
		// Copying leaves day 1's marker alone and gives day 2 one.
		assertEquals(R.drawable.red_dot_white, background(log, 1));
		assertNotEquals(0, background(log, 2));
	}

	/** The markers go by calendar day: two injuries alone are red_dot_white; a training added on the preselected day (now) and an injury at that day's start are red_dot_green. */
	@Test
	public void dayMarkersGoByCalendarDay() throws Exception {
		Activity home = home();
		HalmstadGlobal app = (HalmstadGlobal) home.getApplication();
		// other is never today. For example, on the 1st it is the 2nd; on any other day it is the
		// 1st.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH), other = today == 1 ? 2 : 1;
		app.addTraining(entry(1, day(other, 9), "Ankle", null, InjuryTypeTypeNew.FHInjuryTypeNewSprainLigamentInjury));
		app.addTraining(entry(2, day(other, 18), "Knee", null, InjuryTypeTypeNew.FHInjuryTypeNewSprainLigamentInjury));
		// This injury sits at today's 00:00, the day's first instant, and must still count for
		// today.
		app.addTraining(entry(3, day(today, 0), "Hamstring", null, InjuryTypeTypeNew.FHInjuryTypeNewSprainLigamentInjury));
		ActivityController<ActivityTrainingLog> logControl = open(home, button(home, "Training log"), ActivityTrainingLog.class);
		ActivityTrainingLog log = logControl.get();
		ActivityAddTraining add = open(log, row(log, "Add activity"), ActivityAddTraining.class).get();
		choose(add, R.id.add_training_minute_spinner, 3);
		choose(add, R.id.add_training_stressed_spinner, 5);
		choose(add, R.id.add_training_freshness_spinner, 5);
		shadowOf(add).clickMenuItem(R.id.action_save_injury);
		assertEquals("The training was added", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the log before the markers are read lets it pick up the training
		// saved on the other screen.
		logControl.pause().resume();
		assertEquals(R.drawable.red_dot_white, background(log, other));
		assertEquals(R.drawable.red_dot_green, background(log, today));
	}

	@Test
	public void dislocationAndOtherBoneInjuryReachTheServerAsTwoTypes() throws Exception {
		// Only the posts matter here, so the user is set directly and no screen is opened.
		loggedIn();
		HalmstadGlobal app = (HalmstadGlobal) RuntimeEnvironment.getApplication();
		app.addTraining(entry(1, day(1, 9), "Shoulder", null, InjuryTypeTypeNew.FHInjuryTypeNewDislocationSubluxation));
		app.addTraining(entry(2, day(1, 10), "Rib", null, InjuryTypeTypeNew.FHInjuryTypeNewOtherBoneInjury));
		TestSupport.waitFor(() -> events.size() == 2);
		// The two types must reach the server as different injuryTypeNew numbers, and the test
		// holds each to a fixed value.
		assertEquals(315, event(1).get("injuryTypeNew").getAsInt());
		assertEquals(302, event(2).get("injuryTypeNew").getAsInt());
	}

	/** Two injuries the day before are copied with an id each; copies whose post failed are posted again later. */
	@Test
	public void copiedInjuriesGetAnIdEachAndArePostedAgainAfterAFailure() throws Exception {
		Activity home = home();
		HalmstadGlobal app = (HalmstadGlobal) home.getApplication();
		app.addTraining(entry(1, day(1, 9), "Ankle", null, InjuryTypeTypeNew.FHInjuryTypeNewSprainLigamentInjury));
		app.addTraining(entry(2, day(1, 18), "Knee", null, InjuryTypeTypeNew.FHInjuryTypeNewSprainLigamentInjury));
		// Both originals are uploaded before the refusal starts, so the refused posts can only be
		// the copies'.
		TestSupport.waitFor(() -> app.getTrainings().get(0).isUploaded() && app.getTrainings().get(1).isUploaded());
		ActivityTrainingLog log = open(home, button(home, "Training log"), ActivityTrainingLog.class).get();
		// Example: with n of 2 the copies' two posts throw and count 1 and 2; the retry's posts
		// count 3 and 4 and are stored.
		AtomicInteger refused = refuseEvents(2);
		cell(log, 2).performClick();
		row(log, "Copy injuries from").performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		List<Training> copies = app.getTrainingsForDate(day(2, 0));
		assertEquals(2, copies.size());
		// The events table is keyed by id, so equal ids would leave a single row at the server.
		assertNotEquals(copies.get(0).getId(), copies.get(1).getId());
		TestSupport.waitFor(() -> refused.get() == 2);
		// The retry is triggered directly, once both refusals have been counted.
		app.uploadTrainingsNotUploaded();
		TestSupport.waitFor(() -> app.getTrainingsForDate(day(2, 0)).get(0).isUploaded() && app.getTrainingsForDate(day(2, 0)).get(1).isUploaded());
		// The table is fetched anew because refuseEvents put a fresh map into the server state
		// after events was taken; that map started empty, so the 2 are the copies alone.
		assertEquals(2, StandInServer.table("halmstad_events").size());
	}

	@Test
	public void anEditWhosePostFailedIsPostedAgainLater() throws Exception {
		Activity home = home();
		HalmstadGlobal app = (HalmstadGlobal) home.getApplication();
		// Today's date, so the match is listed on the day the log preselects.
		app.addTraining(entry(1, new Date(), "Match", TrainingType.SOCCER_MATCH, null));
		TestSupport.waitFor(() -> app.getTrainings().get(0).isUploaded());
		ActivityTrainingLog log = open(home, button(home, "Training log"), ActivityTrainingLog.class).get();
		// Refuses the single post the edit makes.
		AtomicInteger refused = refuseEvents(1);
		ActivityAddTraining edit = open(log, row(log, "Match"), ActivityAddTraining.class).get();
		// Minute position 9 with the hour left unchosen; the server must end up holding
		// durationInSeconds 45.
		choose(edit, R.id.add_training_minute_spinner, 9);
		shadowOf(edit).clickMenuItem(R.id.action_save_injury);
		TestSupport.waitFor(() -> refused.get() == 1);
		app.uploadTrainingsNotUploaded();
		TestSupport.waitFor(() -> app.getTrainings().get(0).isUploaded());
		// Key "1" is the match's id.
		String held = StandInServer.table("halmstad_events").get("1");
		assertTrue("server holds " + held, held != null && held.contains("\"durationInSeconds\":45"));
	}

	@Test
	public void aDatePickedAfterARotationIsShown() throws Exception {
		loggedIn();
		// The screen is built on its own with today in its "date" extra.
		ActivityController<ActivityAddTraining> control = Robolectric.buildActivity(ActivityAddTraining.class, new Intent().putExtra("date", new Date())).setup();
		// Clicking this layout opens the date picker; idling the main looper lets the dialog
		// fragment show before the activity is rebuilt.
		control.get().findViewById(R.id.activity_edit_user_information_birthday_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// recreate rebuilds the activity as a rotation would, and the picker fragment comes back
		// under the tag "datePicker".
		ActivityAddTraining add = control.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) add.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
		// DatePickerDialog counts months from 0, so 0 is January and the text must read
		// 2030-01-15.
		picker.updateDate(2030, 0, 15);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// The positive click's result reaches the rebuilt activity only after the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2030-01-15", ((TextView) add.findViewById(R.id.add_training_date_text)).getText().toString());
	}

	@Test
	public void aDistanceThatIsNoNumberIsRefusedWithItsMessage() throws Exception {
		loggedIn();
		ActivityAddTraining add = Robolectric.buildActivity(ActivityAddTraining.class, new Intent().putExtra("date", new Date())).setup().get();
		choose(add, R.id.add_training_minute_spinner, 3);
		choose(add, R.id.add_training_stressed_spinner, 5);
		choose(add, R.id.add_training_freshness_spinner, 5);
		((EditText) add.findViewById(R.id.add_training_distance)).setText(".");
		shadowOf(add).clickMenuItem(R.id.action_save_injury);
		assertEquals("Please enter the distance as a number", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.add_training_distance)).setText("5.5");
		shadowOf(add).clickMenuItem(R.id.action_save_injury);
		assertEquals("The training was added", ShadowToast.getTextOfLatestToast());
		// Delta 0: the stored distance must be exactly 5.5.
		assertEquals(5.5, ((HalmstadGlobal) add.getApplication()).getTrainings().get(0).getDistance(), 0);
	}

	@Test
	public void aTrainingIsAddedEditedAndDeletedHereAndAtTheServer() throws Exception {
		Activity home = home();
		ActivityController<ActivityTrainingLog> logControl = open(home, button(home, "Training log"), ActivityTrainingLog.class);
		ActivityTrainingLog log = logControl.get();
		HalmstadGlobal app = (HalmstadGlobal) log.getApplication();

		ActivityAddTraining add = open(log, row(log, "Add activity"), ActivityAddTraining.class).get();
		choose(add, R.id.add_training_spinner, 3); // running
		choose(add, R.id.add_training_hour_spinner, 1);
		// Hour position 1 with minute position 6 must give 90; the edit below moves the minute to
		// 9 and expects 105, 15 more.
		choose(add, R.id.add_training_minute_spinner, 6);
		choose(add, R.id.add_training_stressed_spinner, 4);
		choose(add, R.id.add_training_freshness_spinner, 7);
		((EditText) add.findViewById(R.id.add_training_title)).setText("Intervals");
		shadowOf(add).clickMenuItem(R.id.action_save_injury);
		assertEquals("The training was added", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		TestSupport.waitFor(() -> app.getTrainings().get(0).isUploaded());
		Training saved = app.getTrainings().get(0);
		assertEquals(TrainingType.RUNNING, saved.getTraining());
		assertEquals(90, saved.getDuration());
		// The server holds the entry under the same id the app gave it.
		JsonObject held = event(saved.getId());
		assertEquals(1, held.get("userId").getAsInt());
		assertEquals(90, held.get("durationInSeconds").getAsInt());
		assertEquals(4, held.get("stressed").getAsInt());
		assertEquals(7, held.get("freshness").getAsInt());

		// Resuming the log rebuilds its lists, so the new row can be found.
		logControl.pause().resume();
		ActivityAddTraining edit = open(log, row(log, "Intervals"), ActivityAddTraining.class).get();
		// The edit screen reopens with the saved hour restored.
		assertEquals(1, ((Spinner) edit.findViewById(R.id.add_training_hour_spinner)).getSelectedItem());
		choose(edit, R.id.add_training_minute_spinner, 9);
		shadowOf(edit).clickMenuItem(R.id.action_save_injury);
		assertEquals("The training was saved", ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor(() -> event(saved.getId()).get("durationInSeconds").getAsInt() == 105);
		// Still one event: the edit replaced the row at the server instead of adding one.
		assertEquals(1, events.size());
		assertEquals(105, app.getTrainings().get(0).getDuration());

		logControl.pause().resume();
		ActivityAddTraining delete = open(log, row(log, "Intervals"), ActivityAddTraining.class).get();
		shadowOf(delete).clickMenuItem(R.id.action_delete_injury);
		// Deleting asks first, and only the positive button removes the entry here and at the
		// server.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(delete.isFinishing());
		assertTrue(app.getTrainings().isEmpty());
		TestSupport.waitFor(() -> events.isEmpty());
		logControl.pause().resume();
		// With the day empty, the list holds only the add row.
		assertEquals("Add activity\n", texts(log, R.id.training_log_activities_layout));
	}

	@Test
	public void anInjuryIsAddedEditedAndDeletedHereAndAtTheServer() throws Exception {
		Activity home = home();
		ActivityController<ActivityTrainingLog> logControl = open(home, button(home, "Training log"), ActivityTrainingLog.class);
		ActivityTrainingLog log = logControl.get();
		HalmstadGlobal app = (HalmstadGlobal) log.getApplication();

		ActivityAddInjury add = open(log, row(log, "Register injury"), ActivityAddInjury.class).get();
		int[] choices = { R.id.injury_spinner_body_part, R.id.injury_spinner_side, R.id.injury_spinner_injury,
				R.id.injury_spinner_re_injury, R.id.injury_spinner_cause, R.id.injury_spinner_contact, R.id.injury_spinner_mechanism };
		// Position 2 in every spinner sets each field; the later change of side to position 1 must
		// show at the server as 201 becoming 200.
		for (int id : choices)
			choose(add, id, 2);
		((EditText) add.findViewById(R.id.add_activity_title)).setText("Stiff neck");
		shadowOf(add).clickMenuItem(R.id.action_save_injury);
		assertEquals("The injury was added", ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor(() -> app.getTrainings().get(0).isUploaded());
		Training saved = app.getTrainings().get(0);
		assertEquals(InjuryTypeBodyPart.FHInjuryBodyPartTypeNeckCervicalSpine, saved.getInjuryBodyPart());
		// An entry without a training type is an injury.
		assertNull(saved.getTraining());
		JsonObject held = event(saved.getId());
		assertEquals(101, held.get("injuryBodyPart").getAsInt());
		assertEquals(201, held.get("injurySide").getAsInt());
		assertEquals(401, held.get("injuryReInjury").getAsInt());
		assertEquals(701, held.get("injuryMechanism").getAsInt());

		logControl.pause().resume();
		// An injury's row must show the injured image.
		assertEquals(R.drawable.injured, shadowOf(((android.widget.ImageView) row(log, "Stiff neck")
				.findViewById(R.id.cell_injury_image)).getDrawable()).getCreatedFromResId());
		ActivityAddInjury edit = open(log, row(log, "Stiff neck"), ActivityAddInjury.class).get();
		assertEquals(InjuryTypeBodyPart.FHInjuryBodyPartTypeNeckCervicalSpine,
				((Spinner) edit.findViewById(R.id.injury_spinner_body_part)).getSelectedItem());
		choose(edit, R.id.injury_spinner_side, 1);
		shadowOf(edit).clickMenuItem(R.id.action_save_injury);
		assertEquals("The injury was saved", ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor(() -> event(saved.getId()).get("injurySide").getAsInt() == 200);
		// The edit kept a single event.
		assertEquals(1, events.size());

		logControl.pause().resume();
		ActivityAddInjury delete = open(log, row(log, "Stiff neck"), ActivityAddInjury.class).get();
		shadowOf(delete).clickMenuItem(R.id.action_delete_injury);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.getTrainings().isEmpty());
		TestSupport.waitFor(() -> events.isEmpty());
	}

	@Test
	public void incompleteEntriesAreRefusedWithTheirMessage() throws Exception {
		loggedIn();
		Intent intent = new Intent().putExtra("date", new Date());
		ActivityAddTraining training = Robolectric.buildActivity(ActivityAddTraining.class, intent).setup().get();
		// With nothing chosen, the first check to fail is the duration.
		shadowOf(training).clickMenuItem(R.id.action_save_injury);
		assertEquals("The duration is too short", ShadowToast.getTextOfLatestToast());
		// Each save after one more choice reports the next missing field, in the order duration,
		// stressed, freshness.
		choose(training, R.id.add_training_minute_spinner, 3);
		shadowOf(training).clickMenuItem(R.id.action_save_injury);
		assertEquals("Please choose how stressed you are", ShadowToast.getTextOfLatestToast());
		choose(training, R.id.add_training_stressed_spinner, 5);
		shadowOf(training).clickMenuItem(R.id.action_save_injury);
		assertEquals("Please choose how fresh you are", ShadowToast.getTextOfLatestToast());
		assertFalse(training.isFinishing());

		// six of the seven injury choices made: still refused
		ActivityAddInjury injury = Robolectric.buildActivity(ActivityAddInjury.class, intent).setup().get();
		int[] six = { R.id.injury_spinner_body_part, R.id.injury_spinner_side, R.id.injury_spinner_injury,
				R.id.injury_spinner_re_injury, R.id.injury_spinner_cause, R.id.injury_spinner_contact };
		for (int id : six)
			choose(injury, id, 1);
		// The mechanism spinner was left unchosen.
		shadowOf(injury).clickMenuItem(R.id.action_save_injury);
		assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
		assertFalse(injury.isFinishing());
		// The refused injury was not stored.
		assertTrue(((HalmstadGlobal) injury.getApplication()).getTrainings().isEmpty());
	}

	// ---- shared with the summary's tests

	/** Logs anna in on the login screen, as the launcher shows it, and returns the home screen that follows. */
	public static Activity home() throws Exception {
		// The login screen is built and set up as a launch would.
		final ActivityHalmstadLogin login = Robolectric.buildActivity(ActivityHalmstadLogin.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText("anna");
		((EditText) login.findViewById(R.id.login_password)).setText("anna2025");
		// Tapping this layout starts the login; the login activity finishes once the server has
		// answered, which arrives asynchronously and so is awaited.
		login.findViewById(R.id.login_login_layout).performClick();
		TestSupport.waitFor(() -> login.isFinishing());
		// The home screen is built from the intent the login started, so it gets whatever extras
		// the login passed.
		return Robolectric.buildActivity(HalmstadHomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** anna as the logged-in user, for a screen started on its own. */
	public static void loggedIn() {
		// Only the id is set; every other user field keeps Gson's default.
		HalmstadGlobal.setLoggedInUser(new Gson().fromJson("{\"id\":1}", HalmstadUser.class));
	}

	/** The home screen's button of that title. */
	public static View button(Activity home, String title) {
		// Home's buttons carry their title as view tag; null when none does.
		return home.getWindow().getDecorView().findViewWithTag(title);
	}

	/** Taps the view and starts the screen it asks for, which must be cls. */
	public static <T extends Activity> ActivityController<T> open(Activity from, View tap, Class<T> cls) {
		tap.performClick();
		// The last activity started from the given screen must be cls, or the test fails before
		// anything is built.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// setup takes the new activity through create, start and resume with that intent.
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** A stored entry: a training when type is set, an injury when injury is. */
	public static Training entry(long id, Date date, String title, TrainingType type, InjuryTypeTypeNew injury) {
		Training t = new Training();
		t.setId(id);
		t.setDate(date);
		t.setTitle(title);
		if (type != null) {
			t.setTraining(type);
			// Duration is 30 times the id: id 1 gives 30, id 2 gives 60.
			t.setDuration(30 * (int) id);
			t.setStressed(5);
			t.setFreshness(5);
		} else
			t.setInjuryTypeNew(injury);
		return t;
	}

	/** That day of the current month at that hour. */
	public static Date day(int dayOfMonth, int hour) {
		// Year and month stay the current ones, and seconds and milliseconds stay as now. For
		// example, day(2, 12) is the 2nd of this month at 12:00.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		return cal.getTime();
	}

	/** The texts of the cells in a list layout, one a line. */
	public static String texts(Activity a, int layout) {
		StringBuilder sb = new StringBuilder();
		// Every child row must hold a TextView with id text_view, or the cast fails.
		LinearLayout l = (LinearLayout) a.findViewById(layout);
		for (int i = 0; i < l.getChildCount(); i++)
			sb.append(((TextView) l.getChildAt(i).findViewById(R.id.text_view)).getText()).append('\n');
		return sb.toString();
	}

	private static void press(AlertDialog dialog, int button) {
		// Idling runs the work the click posted, such as the dialog's handler, before the test
		// checks its results.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void choose(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
	}

	/** Makes the stand-in server refuse the next n event posts (its events table swapped, as SurveysTest does for answers); counts the posts. */
	@SuppressWarnings("unchecked")
	private static AtomicInteger refuseEvents(final int n) {
		final AtomicInteger posts = new AtomicInteger();
		((Map<String, Map<String, String>>) System.getProperties().get("standin.server.state")).put("halmstad_events", new ConcurrentHashMap<String, String>() {
			@Override
			public String put(String key, String value) {
				// The counter counts every put, refused or stored.
				if (posts.incrementAndGet() <= n)
					throw new IllegalStateException("events refused");
				return super.put(key, value);
			}
		});
		return posts;
	}

	private JsonObject event(long id) {
		// Parses the JSON the server stored under that id.
		return new JsonParser().parse(events.get("" + id)).getAsJsonObject();
	}

	private static TextView cell(Activity log, int dayOfMonth) {
		// An exact match, so day 1 never finds 10 through 19.
		return (TextView) find(log.findViewById(R.id.training_log_calendar_frame), "" + dayOfMonth, false);
	}

	/** The resource behind a calendar day's background, 0 for none. */
	private static int background(Activity log, int dayOfMonth) {
		View cell = cell(log, dayOfMonth);
		// getCreatedFromResId tells which resource the drawable was loaded from.
		return cell.getBackground() == null ? 0 : shadowOf(cell.getBackground()).getCreatedFromResId();
	}

	/** The list row (a cell_injury) whose text starts with text. */
	private static View row(Activity a, String text) {
		// Matches by prefix and returns the text's parent, the row; the first match in the view
		// tree wins.
		return (View) find(a.getWindow().getDecorView(), text, true).getParent();
	}

	/**
	 * Searches depth-first, children in order, and returns the first TextView whose text matches;
	 * null when none does.
	 */
	private static View find(View v, String text, boolean prefix) {
		if (v instanceof TextView && (prefix ? ((TextView) v).getText().toString().startsWith(text) : ((TextView) v).getText().toString().equals(text)))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text, prefix);
				if (f != null)
					return f;
			}
		return null;
	}
}
