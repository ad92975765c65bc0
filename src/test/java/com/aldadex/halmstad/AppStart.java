package com.aldadex.halmstad;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.aldadex.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the stand-in server and the launcher under Robolectric, with the app's own application class.
 * Prints the texts on screen and writes a PNG of each screen under target/. Given -Duser and -Dpassword,
 * it logs in as a user would and shows the screen that follows the same way. Not part of the test run:
 * mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Duser=anna -Dpassword=anna2025]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		final Activity login = Robolectric.buildActivity(ActivityHalmstadLogin.class).setup().get();
		show("login", login);
		String user = System.getProperty("user"), password = System.getProperty("password");
		if (user == null || password == null)
			return;
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_login_layout).performClick();
		TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		if (ShadowToast.getLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(login).getNextStartedActivity();
		if (next != null)
			show("next", Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
	}

	private static void show(String name, Activity activity) throws Exception {
		File png = new File("target/screen-" + name + ".png");
		TestSupport.snapshot(activity, png);
		System.out.println("=== " + activity.getClass().getSimpleName() + " (" + png + ")\n" + TestSupport.screenText(activity));
	}
}
