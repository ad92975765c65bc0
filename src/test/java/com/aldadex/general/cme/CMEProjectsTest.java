/*
 * Robolectric tests of the CME projects screen that a successful login opens. These tests cover
 * the projects and points that arrive asynchronously, a project's self tests, tolerance of an
 * unreadable answer record on the server, and the balance and about-CME screens. Each test logs in
 * through CMEScreens.projects after setUp has reset the server and copied the public project
 * files. titles reads the self-test list that the last tap handed to the next screen.
 */
package com.aldadex.general.cme;

import android.app.Activity;
import android.content.Intent;

import com.aldadex.TestSupport;
import com.aldadex.general.R;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import standin.server.StandInServer;

import static com.aldadex.general.cme.CMEScreens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CMEProjectsTest {

	@Before
	public void setUp() throws Exception {
		CMEScreens.openConference();
	}

	@After
	public void tearDown() throws Exception {
		CMEScreens.settle();
	}

	/** The user's projects and, once fetched, the restricted one and the points; a project opens its self tests, the restricted one those it downloaded. */
	@Test
	public void projectsShowPointsAndOpenSelfTests() throws Exception {
		final Activity projects = CMEScreens.projects();
		String text = TestSupport.screenText(projects);
		// The user's full name heads the screen, and the projects follow with their dates.
		assertTrue(text, text.startsWith("Lisa Berg\n"));
		assertTrue(text, text.contains("Stroke day 2025\n2 April 2025\nCardiology update 2025\n14-15 March 2025\n"));
		// The points line and the restricted project appear only after their requests return, so
		// both are polled for.
		TestSupport.waitFor(() -> TestSupport.screenText(projects).contains("1.5 CME-poäng. Klicka här för att se saldo.")
				&& TestSupport.screenText(projects).contains("Cardiomyopathy case reviews (members)\n1 May 2025\n"));

		CMEScreens.click(projects, "Cardiology update 2025");
		assertEquals("[Atrial fibrillation in practice, Heart failure with preserved ejection fraction]", titles(projects));

		// openConference copies every file except this one, so its appearance shows that the app
		// downloaded the restricted project's self tests.
		TestSupport.waitFor(() -> new File(app().getStoragePath("conference_demo"), "cme_self_tests_901.plist").exists());
		CMEScreens.click(projects, "Cardiomyopathy case reviews (members)");
		assertEquals("[Restricted case review: cardiomyopathy]", titles(projects));
	}

	/** An answer list the app cannot read (an answer without a number as its test's id) keeps the projects and points on screen. */
	@Test
	public void unreadableAnswersKeepTheProjects() throws Exception {
		// The key joins client, username and test id; "x" is not a number, so the app cannot read
		// this answer record.
		StandInServer.table("cme_answers").put("conference_demo_lisa_x", "{\"client\":\"conference_demo\",\"username\":\"lisa\",\"selfTestId\":\"x\"}");
		final Activity projects = CMEScreens.projects();
		// Lets the answers request and its callback finish before the screen is read.
		CMEScreens.settle();
		String text = TestSupport.screenText(projects);
		assertTrue(text, text.contains("1.5 CME-poäng") && text.contains("Cardiology update 2025"));
	}

	/** The balance lists the statistics of the self tests. */
	@Test
	public void balanceListsStatistics() throws Exception {
		Activity projects = CMEScreens.projects();
		// Tapping the user header opens the balance screen, whose text is built from each self
		// test's statistics.
		projects.findViewById(R.id.cme_user_holder).performClick();
		String text = TestSupport.screenText(CMEScreens.next(projects));
		assertTrue(text, text.contains("Atrial fibrillation in practice\nLärandemål: 4.5 av 5\nFramförande: 4 av 5\nAntal röster: 8\nYoutube-visningar: 120\n"));
		assertTrue(text, text.contains("Thrombolysis time windows\nLärandemål: 4 av 5\nFramförande: 3 av 5\nAntal röster: 2\n"));

		// the menu's about CME shows the project's cme_info.html
		shadowOf(projects).clickMenuItem(R.id.action_about_cme);
		Intent about = shadowOf(projects).getNextStartedActivity();
		assertEquals(ExhibitorInner.class.getName(), about.getComponent().getClassName());
		assertTrue(((ExhibitorObject) about.getSerializableExtra("exh")).getE_info().contains("<h2>About CME</h2>"));
	}

	/**
	 * getSerializableExtra returns a Serializable, so the cast to the list type cannot be checked.
	 */
	@SuppressWarnings("unchecked")
	private static String titles(Activity projects) {
		ArrayList<String> titles = new ArrayList<String>();
		// Consumes the next started intent; the result uses ArrayList.toString, e.g. "[A, B]".
		for (CMESelfTest st : (ArrayList<CMESelfTest>) shadowOf(projects).getNextStartedActivity().getSerializableExtra("self_test_list"))
			titles.add(st.getTitle());
		return titles.toString();
	}
}
