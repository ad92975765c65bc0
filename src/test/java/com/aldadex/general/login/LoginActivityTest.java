/*
 * Tests LoginActivity end to end. Each test types a user name and password and taps the login row,
 * then checks the logged-in user in Global, the app's inner project and the screen that follows.
 * setUp opens the demo conference and clears the logged-in user and all recorded toasts, so each
 * test starts logged out and sees only its own toast.
 */
package com.aldadex.general.login;

import android.app.Activity;
import android.widget.EditText;

import com.aldadex.TestSupport;
import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.projects.Project;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import static com.aldadex.general.ConferenceDemo.*;
import static org.junit.Assert.*;

/** Issue 11, job 2: the conference login, against AppUserServlet of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		open();
		Global.setLoggedInAppUser(null);
		ShadowToast.reset();
	}

	/**
	 * Returns the activity whatever the outcome. Callers tell success from failure by
	 * isFinishing() or by the toast text.
	 */
	private static Activity login(String user, String password) throws Exception {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_login_layout).performClick();
		// The login answer arrives asynchronously, so the test polls until the screen finishes
		// (accepted) or a toast appears (refused). Without this wait, the asserts would run before
		// the answer.
		TestSupport.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return login;
	}

	@Test
	public void userKeptAcrossRestartWithItsProjectHome() throws Exception {
		Activity home = next(login("erik", "conf2025"));
		assertTrue(TestSupport.screenText(home).contains("Attendees"));
		assertEquals("conference_demo", app().getInnerProject().getName());

		// The next start of the app restores the user, and the login screen goes straight on
		Global.setLoggedInAppUser(null);
		// Running the application's onCreate again, with no user in Global, acts as a fresh start.
		// The next assert passes only if onCreate brings the user back together with its project.
		app().onCreate();
		assertEquals("conference_demo", Global.getLoggedInAppUser().getProject().getName());
		// Once a user is restored, a newly built login screen finishes during setup instead of
		// asking for credentials.
		assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
	}

	@Test
	public void wrongPasswordIsTold() throws Exception {
		// conf2024 is not the accepted conf2025, so the screen stays open, the wrong_credentials
		// toast shows and no user is set.
		assertFalse(login("erik", "conf2024").isFinishing());
		assertEquals(app().getString(R.string.wrong_credentials), ShadowToast.getTextOfLatestToast());
		assertNull(Global.getLoggedInAppUser());
	}

	/** A client app (isClient) fetches the user's project, unpacks it, lists it as downloaded and opens it. */
	@Test
	public void clientAppDownloadsTheUsersProject() throws Exception {
		// Writes a settings.plist for client_demo whose Booleans dict sets isClient to true and
		// whose DownloadThis array is empty. client_demo then becomes the inner project on freshly
		// reset fields.
		File client = new File(app().getStoragePath("client_demo"));
		client.mkdirs();
		FileWriter settings = new FileWriter(new File(client, "settings.plist"));
		settings.write("<plist version=\"1.0\"><dict><key>Booleans</key><dict><key>isClient</key><true/></dict><key>DownloadThis</key><array/></dict></plist>");
		settings.close();
		Project p = new Project();
		p.setName("client_demo");
		app().resetAllFields();
		app().setInnerProject(p);

		// klara's project is code_demo: after login it becomes the inner project, and its home
		// screen shows.
		Activity home = next(login("klara", "client2025"));
		assertTrue(TestSupport.screenText(home).contains("Home"));
		assertEquals("code_demo", app().getInnerProject().getName());
		// The downloaded list is checked after a reset, so code_demo must still be listed once
		// cached fields are cleared.
		app().resetAllFields();
		Project code = new Project();
		code.setName("code_demo");
		// The test relies on a Project with only its name set matching the stored entry.
		assertTrue(app().getDownloadedProjectsList(app().getRootProjectName()).contains(code));
	}
}
