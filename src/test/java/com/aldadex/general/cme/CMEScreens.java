package com.aldadex.general.cme;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldadex.TestSupport;
import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.projects.Project;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** The CME tests' way in: the conference project opened as the app opens it, its home's CME tile, the login. */
class CMEScreens {

	static Global app() {
		return (Global) RuntimeEnvironment.getApplication();
	}

	/** Server as its data holds it, nobody logged in, the conference project's files (the public ones) in its folder and opened. */
	static void openConference() throws Exception {
		TestSupport.startServer();
		StandInServer.reset();
		Global.setLoggedInCMEUser(null);
		File dir = new File(app().getStoragePath("conference_demo"));
		dir.mkdirs();
		for (File f : new File("stubs/server/data/servers/conference_demo").listFiles())
			if (!f.getName().equals("cme_self_tests_901.plist"))
				Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		Project p = new Project();
		p.setName("conference_demo");
		p.setTitle("Conference demo");
		app().resetAllFields();
		app().setInnerProject(p);
	}

	/** Lets the requests still out come back and their answers run in the test that made them, not in the next one. */
	static void settle() throws Exception {
		TestSupport.waitFor(() -> {
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
				for (StackTraceElement e : stack)
					if (e.getClassName().equals("com.loopj.android.http.AsyncHttpRequest"))
						return false;
			return true;
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The conference home's CME tile, tapped: the screen it starts. */
	static Activity cmeTile() {
		Activity home = Robolectric.buildActivity(ConferenceHomeActivity.class).setup().get();
		click(home, "CME");
		return next(home);
	}

	/** Logs in from the CME tile; answers the login screen once it has finished or told something. */
	static Activity login(String user, String password) throws Exception {
		final Activity login = cmeTile();
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		ShadowToast.reset();
		login.findViewById(R.id.login_login_layout).performClick();
		TestSupport.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return login;
	}

	/** Lisa's CME projects, as her login opens them. */
	static Activity projects() throws Exception {
		return next(login("lisa", "cme2025"));
	}

	/** Builds the screen that activity started last. */
	static Activity next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the row or tile that shows text, as a user does. */
	static void click(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}
}
