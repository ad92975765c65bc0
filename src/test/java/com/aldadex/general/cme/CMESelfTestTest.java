/*
 * Robolectric tests of CME self tests: the list screen with its answered marks and
 * case-insensitive search, and the test screen's answering, refusal and posting. They also cover
 * points and survival of leaving early, the thumbnail of an answered test, and the login prompt
 * when nobody is logged in. selfTests logs in, waits for the server's points and answers, and
 * opens the first project's list. mark reads which icon a row ends in, and answer fills and sends
 * a test. tearDown waits for outstanding HTTP requests so their callbacks stay within the test
 * that made them.
 */
package com.aldadex.general.cme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aldadex.TestSupport;
import com.aldadex.general.R;
import com.aldadex.general.cme.selfTest.CMESelfTestView;
import com.aldadex.general.cme.selfTestList.CMESelfTestListView;
import com.aldadex.general.global.Global;
import com.aldadex.general.plist.PlistHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.aldadex.general.cme.CMEScreens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CMESelfTestTest {

	@Before
	public void setUp() throws Exception {
		CMEScreens.openConference();
	}

	@After
	public void tearDown() throws Exception {
		CMEScreens.settle();
	}

	/** Lisa's self tests of the first project, once the server's points and answers have arrived. */
	private static Activity selfTests() throws Exception {
		final Activity projects = CMEScreens.projects();
		// The points text shows that the server's replies have arrived; the mark on the answered
		// test is then awaited as well, because the list fills in its marks separately.
		TestSupport.waitFor(() -> TestSupport.screenText(projects).contains("1.5 CME-poäng"));
		CMEScreens.click(projects, "Cardiology update 2025");
		final Activity list = CMEScreens.next(projects);
		TestSupport.waitFor(() -> mark(list, "Atrial fibrillation in practice").contains("icon_check_green"));
		return list;
	}

	/** The icon at the end of the row titled title. */
	private static String mark(Activity list, String title) {
		// Only rows currently laid out are scanned, since getChildCount counts visible children,
		// not adapter items.
		ListView lv = (ListView) list.findViewById(R.id.cme_projects_list_view_list);
		for (int i = 0; i < lv.getChildCount(); i++)
			if (title.contentEquals(((TextView) lv.getChildAt(i).findViewById(R.id.cme_cell_title)).getText()))
				return shadowOf(((BitmapDrawable) ((ImageView) lv.getChildAt(i).findViewById(R.id.cme_cell_disclosure_arrow)).getDrawable()).getBitmap()).getDescription();
		// A text naming the missing row makes a contains check fail with a readable message
		// instead of throwing.
		return "no row " + title;
	}

	/**
	 * q1 and q2 are the ids of the option to tap for the first and second question.
	 */
	private static void answer(Activity test, int q1, int q2) {
		test.findViewById(q1).performClick();
		test.findViewById(q2).performClick();
		((RatingBar) test.findViewById(R.id.self_test_rating_bar_1)).setRating(4);
		((RatingBar) test.findViewById(R.id.self_test_rating_bar_2)).setRating(5);
		test.findViewById(R.id.self_test_send_answers).performClick();
	}

	/** The tests with their presenter and statistics, the answered one marked; a search finds by title whatever the case. */
	@Test
	public void selfTestsMarkAnsweredAndSearchAnyCase() throws Exception {
		Activity list = selfTests();
		// Each row shows the title, presenter, date and statistics lines; the answered test comes
		// first.
		assertTrue(TestSupport.screenText(list).startsWith("Atrial fibrillation in practice\nAnders Holm\n14 March 2025\nLärandemål: 4.5 av 5\n"));
		// An unanswered test ends in the arrow icon instead of the green check.
		assertTrue(mark(list, "Heart failure with preserved ejection fraction").contains("icon_arrow_right_trim"));

		// what the search view sends to the list screen when its query is submitted
		list.startActivity(new Intent(Intent.ACTION_SEARCH).setClass(list, CMESelfTestListView.class).putExtra(SearchManager.QUERY, "Heart FAILURE"));
		String found = TestSupport.screenText(CMEScreens.next(list));
		assertTrue(found, found.startsWith("Heart failure with preserved ejection fraction\n"));
		assertFalse(found, found.contains("Atrial"));
	}

	/** A search finds the tests by their learning text whatever the case. */
	@Test
	public void searchFindsLearningTextAnyCase() throws Exception {
		Activity list = selfTests();
		// Both tests contain this phrase in their learning text, so both appear in the results.
		list.startActivity(new Intent(Intent.ACTION_SEARCH).setClass(list, CMESelfTestListView.class).putExtra(SearchManager.QUERY, "What you will learn"));
		String found = TestSupport.screenText(CMEScreens.next(list));
		assertTrue(found, found.contains("Atrial fibrillation in practice\n") && found.contains("Heart failure with preserved ejection fraction\n"));
	}

	/** An answer saved after the test was left is kept with its points. */
	@Test
	public void answerSavedAfterTheTestWasLeftIsKept() throws Exception {
		Activity list = selfTests();
		CMEScreens.click(list, "Heart failure with preserved ejection fraction");
		Activity test = CMEScreens.next(list);
		answer(test, R.id.self_test_q1_a4, R.id.self_test_q2_a1);
		// left (back) before the server's answer is handled
		getInstrumentation().callActivityOnPause(test);
		getInstrumentation().callActivityOnStop(test);
		getInstrumentation().callActivityOnDestroy(test);
		// Lets the pending reply run after the screen is gone; the toast and points show it was
		// still handled.
		CMEScreens.settle();
		assertEquals("Ditt svar sparades", ShadowToast.getTextOfLatestToast());
		// The points were 1.5 before answering, so 2.5 means this test added 1.0.
		assertEquals(2.5, app().getCMEPoints(Global.getLoggedInCMEUser()), 0.001);
	}

	/** An answer list the app cannot read (an answer without a number as its test's id) keeps the answers stored here. */
	@Test
	public void unreadableAnswersKeepTheStoredOnes() throws Exception {
		Activity list = selfTests();
		// The unreadable record is added after the list has loaded, so the next fetch of answers
		// meets it.
		StandInServer.table("cme_answers").put("conference_demo_lisa_x", "{\"client\":\"conference_demo\",\"username\":\"lisa\",\"selfTestId\":\"x\"}");
		list.startActivity(new Intent(Intent.ACTION_SEARCH).setClass(list, CMESelfTestListView.class).putExtra(SearchManager.QUERY, "atrial"));
		Activity found = CMEScreens.next(list);
		// Lets the new answers request finish before the mark is read.
		CMEScreens.settle();
		assertTrue(mark(found, "Atrial fibrillation in practice").contains("icon_check_green"));
	}

	/** A right answer is posted with the ratings, adds the test's points, closes the test and marks it on the list. */
	@Test
	public void answerIsPostedAndMarked() throws Exception {
		Activity list = selfTests();
		CMEScreens.click(list, "Heart failure with preserved ejection fraction");
		final Activity test = CMEScreens.next(list);
		String text = TestSupport.screenText(test);
		// Title, presenter, the two rating averages and two counts, in that order.
		assertTrue(text, text.startsWith("Heart failure with preserved ejection fraction\nAnders Holm\n3.5 av 5\n4.5 av 5\n5\n64\n"));
		// An unanswered test hides its video block.
		assertEquals(View.GONE, test.findViewById(R.id.self_test_video_holder).getVisibility());
		answer(test, R.id.self_test_q1_a4, R.id.self_test_q2_a1);
		TestSupport.waitFor(test::isFinishing);

		assertEquals("Ditt svar sparades", ShadowToast.getTextOfLatestToast());
		// The key is client, username and test id, so test 12's answer is held under the logged-in
		// user.
		String held = StandInServer.table("cme_answers").get("conference_demo_lisa_12");
		assertTrue(held, held.contains("\"presenter_rating\":{\"presenter_id\":1,\"q1\":4,\"q2\":5}"));
		assertEquals(2.5, app().getCMEPoints(Global.getLoggedInCMEUser()), 0.001);
		// Resuming the list makes it load its marks again, and idling runs what that posted.
		getInstrumentation().callActivityOnResume(list);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mark(list, "Heart failure with preserved ejection fraction").contains("icon_check_green"));
	}

	@Test
	public void wrongAnswerIsRefused() throws Exception {
		Activity list = selfTests();
		CMEScreens.click(list, "Heart failure with preserved ejection fraction");
		Activity test = CMEScreens.next(list);
		answer(test, R.id.self_test_q1_a1, R.id.self_test_q2_a1);
		// A wrong option for the first question is refused on the device with this message, before
		// anything is sent.
		assertEquals("Du svarade tyvärr fel på första frågan", ShadowToast.getTextOfLatestToast());
		assertFalse(test.isFinishing());
		// Nothing was stored for the test on the server.
		assertNull(StandInServer.table("cme_answers").get("conference_demo_lisa_12"));
	}

	/** An answered test shows its video's thumbnail and no questions. */
	@Test
	public void answeredTestShowsThumbnailWithoutQuestions() throws Exception {
		Activity list = selfTests();
		CMEScreens.click(list, "Atrial fibrillation in practice");
		final Activity test = CMEScreens.next(list);
		final ImageView thumbnail = (ImageView) test.findViewById(R.id.self_test_video_image);
		// The thumbnail loads asynchronously, so the test polls for its drawable.
		TestSupport.waitFor(() -> thumbnail.getDrawable() != null);
		assertEquals(View.VISIBLE, test.findViewById(R.id.self_test_video_holder).getVisibility());
		assertEquals(View.GONE, test.findViewById(R.id.self_test_q1_holder).getVisibility());
		assertEquals(View.GONE, test.findViewById(R.id.self_test_send_holder).getVisibility());
	}

	/** Logged out, the test asks for the login; logging in from there comes back to it. */
	@Test
	public void loggedOutAsksForLogin() throws Exception {
		// No user is logged in after setUp, so building the screen directly with the project's
		// second self test makes it ask for a login.
		Intent intent = new Intent().putExtra("self_test", PlistHelper.parseSelfTestList("cme_self_tests_801.plist", "conference_demo", app()).get(1));
		Activity test = Robolectric.buildActivity(CMESelfTestView.class, intent).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(test).getNextStartedActivity();
		// The flag tells the login screen that it was opened from another screen and should return
		// to it.
		assertTrue(login.getBooleanExtra("from_schedule", false));

		final Activity screen = Robolectric.buildActivity(CMELoginActivity.class, login).setup().get();
		((TextView) screen.findViewById(R.id.login_username)).setText("olof");
		((TextView) screen.findViewById(R.id.login_password)).setText("cme2025");
		screen.findViewById(R.id.login_login_layout).performClick();
		TestSupport.waitFor(screen::isFinishing);
		assertEquals("Du är nu inloggad", ShadowToast.getTextOfLatestToast());
		// After logging in, the screen only finishes and starts nothing, so the user lands back on
		// the self test underneath.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
