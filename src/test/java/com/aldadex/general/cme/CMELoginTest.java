package com.aldadex.general.cme;

import android.app.Activity;
import android.content.Intent;

import com.aldadex.TestSupport;
import com.aldadex.general.R;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.cme.projects.CMEProjectsListView;
import com.aldadex.general.global.Global;
import com.aldadex.general.webBrowser.WebBrowser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.aldadex.general.cme.CMEScreens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CMELoginTest {

	@Before
	public void setUp() throws Exception {
		CMEScreens.openConference();
	}

	@After
	public void tearDown() throws Exception {
		CMEScreens.settle();
	}

	/** Known user: kept, restricted projects fetched, projects list opened; kept again at the next start, where the tile goes straight on. */
	@Test
	public void loginKeepsUserAndOpensProjects() throws Exception {
		Activity login = CMEScreens.login("lisa", "cme2025");
		assertTrue(login.isFinishing());
		// A successful login both finishes the login screen and starts the projects list.
		assertEquals(CMEProjectsListView.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Berg", Global.getLoggedInCMEUser().getLastName());
		// The restricted projects arrive asynchronously, so the test polls until all three are
		// stored.
		TestSupport.waitFor(() -> app().getCMEProjectsList("conference_demo").size() == 3);
		assertEquals(901, app().getCMEProjectsList("conference_demo").get(0).getId());

		// the next start of the app
		Global.setLoggedInCMEUser(null);
		app().onCreate();
		assertEquals("lisa", Global.getLoggedInCMEUser().getUsername());
		// With a user restored, the tile finishes this screen at once and goes straight to the
		// projects list.
		Activity again = CMEScreens.cmeTile();
		assertTrue(again.isFinishing());
		assertEquals(CMEProjectsListView.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** Points asked for lisa, who logs out before they arrive, are kept under lisa. */
	@Test
	public void pointsAskedForAUserAreKeptForThatUser() throws Exception {
		CMEScreens.login("lisa", "cme2025");
		CMEUser lisa = Global.getLoggedInCMEUser();
		// The fetch holds the user object it was given, so the reply is stored under that user
		// even though nobody is logged in when it arrives; 1.5 is the server's value for this
		// user.
		app().fetchCMEPoints(lisa);
		Global.setLoggedInCMEUser(null);
		TestSupport.waitFor(() -> app().getCMEPoints(lisa) == 1.5);
	}

	@Test
	public void wrongPasswordGivesItsMessage() throws Exception {
		Activity login = CMEScreens.login("lisa", "cme2024");
		assertEquals("Fel användarnamn/lösenord", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(Global.getLoggedInCMEUser());
		// A failed login must not leave the saved-user key in preferences, or the next start would
		// log that user in.
		assertFalse(app().getSharedPreferences().contains("ACTIVE_CME_USER"));
	}

	@Test
	public void forgotAndRegisterOpenTheirPages() throws Exception {
		Activity login = CMEScreens.cmeTile();
		login.findViewById(R.id.forgot_login_layout).performClick();
		// Each started intent is read right after its tap, so each one is taken before the next
		// tap starts another.
		Intent forgot = shadowOf(login).getNextStartedActivity();
		login.findViewById(R.id.create_login_layout).performClick();
		Intent register = shadowOf(login).getNextStartedActivity();
		assertEquals(WebBrowser.class.getName(), forgot.getComponent().getClassName());
		assertEquals("https://www.cme-portal.example/kas/CMEUserLogin?box_state=forgot", forgot.getStringExtra("url"));
		assertEquals("https://www.cme-portal.example/kas/CMEUserLogin?box_state=register", register.getStringExtra("url"));
	}
}
