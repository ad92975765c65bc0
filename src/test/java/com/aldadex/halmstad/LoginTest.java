/*
 * Tests the launcher's login path against StandInServer and supplies helpers that other tests
 * reuse. logIn fills the two fields, clicks, and waits for one of three outcomes: the activity
 * finishes, a toast appears, or an activity is started for a result. A known user ends on the home
 * screen with profile answers stored and a push id registered. A wrong password or an unreachable
 * server keeps the login open with its message. A kept active_user skips the login on restart. A
 * user without a profile goes through form_start.plist, whose result the login screen must receive
 * before it goes home.
 */
package com.aldadex.halmstad;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.aldadex.TestSupport;
import com.aldadex.halmstad.global.HalmstadGlobal;
import com.aldadex.halmstad.surveys.scrollView.HalmstadFormScrollViewActivity;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, jobs 1-3: log in, restart, first login with the profile form. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		StandInServer.reset();
		HalmstadGlobal.setLoggedInUser(null);
	}

	static HalmstadGlobal app() {
		// The application Robolectric runs here is the app's HalmstadGlobal. The cast gives access
		// to its preferences and its stores of answers.
		return (HalmstadGlobal) RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher, logs in as a user would and waits until it leaves or shows a toast. */
	static Activity logIn(String user, String password) throws Exception {
		final Activity login = Robolectric.buildActivity(ActivityHalmstadLogin.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_login_layout).performClick();
		// The third condition only peeks, so firstLogin can still take that same intent with
		// getNextStartedActivityForResult.
		TestSupport.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null
				|| shadowOf(login).peekNextStartedActivityForResult() != null);
		return login;
	}

	static String activeUser() {
		// Returns "" when no user is kept. Otherwise it returns the user as JSON, which tests
		// parse with Gson into HalmstadUser.
		return app().getSharedPreferences().getString(HalmstadConstants.STORAGE_ACTIVE_USER, "");
	}

	@Test
	public void knownUserReachesHomeKeptWithProfilePrefilled() throws Exception {
		Activity login = logIn("anna", "anna2025");
		// push registration ran at the screen's start and handed its id to the app's GCMIntentService, which the system runs
		final String pushId = GCMRegistrar.getRegistrationId(login);
		assertTrue(pushId.startsWith("YOUR_GCM_SENDER_ID"));
		// GCM registration queued a start of GCMIntentService, and Robolectric does not run it by
		// itself. The test builds the service and calls startCommand, then waits until the id
		// shows up as push_id in the root preferences.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
		TestSupport.waitFor(() -> pushId.equals(app().getSharedPreferencesRoot().getString("push_id", "")));
		assertTrue(login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(HalmstadHomeActivity.class.getName(), next.getComponent().getClassName());
		// the home registers that id for push at the server
		Robolectric.buildActivity(HalmstadHomeActivity.class, next).setup();
		// Building the home is what registers the push id: the server's push table gains
		// "halmstad_" followed by that id.
		TestSupport.waitFor(() -> StandInServer.table("push").containsKey("halmstad_" + pushId));
		assertEquals(1, HalmstadGlobal.getLoggedInUser().getId());
		assertEquals(1, new Gson().fromJson(activeUser(), HalmstadUser.class).getId());
		// Profile answers from the server are stored under the prefix "formStart_1_", which
		// carries user id 1. The injury answer is kept as the app's own yes string, not as a
		// boolean.
		assertEquals("1996", app().getFormAnswer("formStart_1_", "born"));
		assertEquals("68", app().getFormAnswer("formStart_1_", "weight"));
		assertEquals(login.getString(R.string.yes), app().getFormAnswer("formStart_1_", "injury_bool"));
		assertEquals("U23", app().getFormAnswer("formStart_1_", "national_team"));
	}

	@Test
	public void wrongPasswordAndUnreachableServerShowTheirMessages() throws Exception {
		Activity login = logIn("anna", "wrong");
		assertEquals(login.getString(R.string.wrong_credentials), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		// Clearing the earlier wrong-credentials toast lets the wait below react only to the toast
		// of the second attempt.
		ShadowToast.reset();
		// nothing listens where the JVM's SOCKS proxy setting points, so no connection is made
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("socksProxyHost", "127.0.0.1");
		System.setProperty("socksProxyPort", "" + closed.getLocalPort());
		try {
			login.findViewById(R.id.login_login_layout).performClick();
			TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		} finally {
			System.clearProperty("socksProxyHost");
			System.clearProperty("socksProxyPort");
		}
		assertEquals(login.getString(R.string.could_not_login), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A failed connection keeps no user, so active_user stays "".
		assertEquals("", activeUser());
	}

	@Test
	public void restartWithKeptUserGoesStraightHome() throws Exception {
		logIn("anna", "anna2025");
		// Only the static user is cleared; active_user stays in preferences. The launcher then
		// finishes at once, starts the home, and restores user 1 from what was kept.
		HalmstadGlobal.setLoggedInUser(null);	// the process ended
		Activity login = Robolectric.buildActivity(ActivityHalmstadLogin.class).setup().get();
		assertTrue(login.isFinishing());
		assertEquals(HalmstadHomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, HalmstadGlobal.getLoggedInUser().getId());
	}

	/** Logs in as bella (weight 0), fills the profile form that opens and sends it; gives the login screen. */
	public static Activity firstLogin(boolean serverKnowsUser) throws Exception {
		Activity login = logIn("bella", "bella2025");
		// This user's profile is not complete, so logIn ended with the profile form started for a
		// result, not the home screen.
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(HalmstadFormScrollViewActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("form_start.plist", started.intent.getStringExtra("form_name"));
		final Activity form = Robolectric.buildActivity(HalmstadFormScrollViewActivity.class, started.intent).setup().get();
		ArrayList<View> inputs = new ArrayList<View>();
		collectInputs(form.findViewById(R.id.form_scroll_view_fields), inputs);
		// born, weight, length, position, injury_bool, injury, national_team_bool, national_team
		String[] answers = { "1999", "72", "175", "Defender", "No", "", "Yes", "U19" };
		// collectInputs returns fields in layout order, which must match the eight answers.
		// Checking the count makes a changed form fail here instead of filling the wrong fields.
		assertEquals(answers.length, inputs.size());
		for (int i = 0; i < answers.length; i++) {
			if (inputs.get(i) instanceof EditText)
				((EditText) inputs.get(i)).setText(answers[i]);
			else
				for (int j = 0; j < ((RadioGroup) inputs.get(i)).getChildCount(); j++) {
					RadioButton b = (RadioButton) ((RadioGroup) inputs.get(i)).getChildAt(j);
					// A radio question is answered by clicking the button whose text equals the
					// answer. An EditText with "" is left blank.
					if (b.getText().toString().equals(answers[i]))
						b.performClick();
				}
		}
		if (!serverKnowsUser)
			StandInServer.table("halmstad_users").remove("bella");
		form.findViewById(R.id.form_scroll_view_send).performClick();
		TestSupport.waitFor(() -> form.isFinishing());
		assertFalse(login.isFinishing());
		// Robolectric does not deliver the form's result to the login by itself. The test passes
		// on the form's result code and intent, and only then does the login finish and start the
		// home.
		shadowOf(login).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertTrue(login.isFinishing());
		// The intent is peeked, not taken, so callers such as InfoTest can still build the home
		// from it.
		assertEquals(HalmstadHomeActivity.class.getName(), shadowOf(login).peekNextStartedActivity().getComponent().getClassName());
		return login;
	}

	private static void collectInputs(View v, ArrayList<View> inputs) {
		// The walk is depth-first. An EditText or RadioGroup is taken whole without looking inside
		// it, so the buttons of a RadioGroup never count as separate inputs.
		if (v instanceof EditText || v instanceof RadioGroup)
			inputs.add(v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectInputs(((ViewGroup) v).getChildAt(i), inputs);
	}

	@Test
	public void firstLoginSendsProfileAndGoesHomeWithUserKept() throws Exception {
		firstLogin(true);
		JsonObject held = JsonParser.parseString(StandInServer.table("halmstad_users").get("bella")).getAsJsonObject().getAsJsonObject("user");
		assertEquals(72, held.get("weight").getAsInt());
		assertEquals(175, held.get("length").getAsInt());
		// born is checked only as starting with "1999", since the server keeps it as a longer date
		// string.
		assertTrue(held.get("born").getAsString().startsWith("1999"));
		assertEquals("Defender", held.get("position").getAsString());
		// "No" for injury becomes false, and "Yes" for national team becomes true, with U19 as its
		// type.
		assertFalse(held.get("injuryLastSeason").getAsBoolean());
		assertTrue(held.get("natTeam").getAsBoolean());
		assertEquals("U19", held.get("natTeamType").getAsString());
		HalmstadUser kept = new Gson().fromJson(activeUser(), HalmstadUser.class);
		assertEquals(2, kept.getId());
		// The kept user has the form's weight 72, not the 0 the server first gave, and id 2.
		assertEquals(72, kept.getWeight());
	}

	@Test
	public void failedProfilePostStillKeepsTheUserAndHomeWorks() throws Exception {
		Activity login = firstLogin(false);
		assertEquals(login.getString(R.string.send_unsuccessful), ShadowToast.getTextOfLatestToast());
		assertEquals(2, new Gson().fromJson(activeUser(), HalmstadUser.class).getId());
		// the home screen's delayed uploads read the user's trainings
		Robolectric.buildActivity(HalmstadHomeActivity.class).setup();
		// Even when the profile post failed, the home's delayed work after three seconds still
		// finds the kept user 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(2, HalmstadGlobal.getLoggedInUser().getId());
	}
}
