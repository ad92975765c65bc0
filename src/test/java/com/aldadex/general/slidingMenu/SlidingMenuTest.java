/*
 * Robolectric tests that drive the demo project's conference home screen. The burger action item
 * toggles a sliding list menu whose rows start other screens, and back presses close an open menu
 * before they finish the activity. Runtime permission requests are answered by playing the
 * system's permission screen, and codes handed back by a scanner app lead to an attender dialog, a
 * mail chooser, a dialer, the in-app browser or a toast. Each test starts from setUp's freshly
 * opened home activity. Helpers idle the main looper after each click so that posted work has run
 * before anything is asserted.
 */
package com.aldadex.general.slidingMenu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.TestSupport;
import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.HomeGridTest;
import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.permissions.PermissionCallback;
import com.aldadex.general.plist.PlistHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static com.aldadex.general.HomeGridTest.describe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10, jobs 2-4: the sliding menu, runtime permissions and QR scans, on conference_demo's home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // all rows of the menu in view
public class SlidingMenuTest {

	private Global app;
	private ConferenceHomeActivity home;
	/**
	 * Shadow of the home activity; each getNextStartedActivity call takes one intent off its
	 * queue, so the asserts depend on the order in which they read it.
	 */
	private ShadowActivity screen;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = (Global) RuntimeEnvironment.getApplication();
		// Global keeps the logged-in user statically, so it is cleared here to stop a user from an
		// earlier test carrying over.
		Global.setLoggedInAppUser(null);
		home = HomeGridTest.home(HomeGridTest.openConferenceDemo(app)).get();
		screen = shadowOf(home);
	}

	/**
	 * Runs the main-looper tasks due within one second of simulated time, so posted or delayed
	 * work after a click is done before the next check.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private ListView menu() {
		// Looked up through the window's decor view on each call, because the menu list hangs in
		// the activity's window rather than being held as a field.
		return (ListView) home.getWindow().getDecorView().findViewById(R.id.sliding_menu_list_view);
	}

	/**
	 * Compares each title's text exactly and searches only the rows that are currently laid out as
	 * children of the list. Throwing AssertionError makes a missing row fail the test with the
	 * row's name.
	 */
	private View row(String text) {
		for (int i = 0; i < menu().getChildCount(); i++)
			if (((TextView) menu().getChildAt(i).findViewById(R.id.slide_option_cell_title)).getText().toString().equals(text))
				return menu().getChildAt(i);
		throw new AssertionError("no row " + text);
	}

	/**
	 * Clicks the action item as a tap would and then idles; the same call opens a closed menu and
	 * closes an open one.
	 */
	private void burger() {
		screen.clickMenuItem(R.id.action_burger_menu);
		idle();
	}

	@Test
	public void burgerOpensTheMenuItsRowsDispatchAndBackClosesItFirst() throws Exception {
		assertFalse(menu().isShown());
		burger();
		assertTrue(menu().isShown());
		// Joining the titles with ';' checks both the order and the number of rows in a single
		// assert.
		String rows = "";
		for (int i = 0; i < menu().getChildCount(); i++)
			rows += ((TextView) menu().getChildAt(i).findViewById(R.id.slide_option_cell_title)).getText() + ";";
		assertEquals("My event;My notes;Program;Authors;Exhibitors;Info;Scan a badge;", rows);
		// a main row returns to the home screen, then opens its screen
		row("Program").performClick();
		// One click queues two intents: the row's screen first, then the home activity with
		// CLEAR_TOP, so the order of these reads matters.
		assertEquals("ProgramListView listType=SCHEDULE", describe(screen.getNextStartedActivity()));
		Intent back = screen.getNextStartedActivity();
		assertEquals("ConferenceHomeActivity", describe(back));
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// a my-event row opens its screen from here
		row("My event").performClick();
		assertEquals("MyEventListView title=My event", describe(screen.getNextStartedActivity()));
		// The queue is now empty, so this row started exactly one screen.
		assertEquals("nothing", describe(screen.getNextStartedActivity()));
		// The menu stayed open after the row clicks, so this tap closes it.
		burger();
		assertFalse(menu().isShown());

		// Reopened so that the first back press has a menu to close; only the second back press
		// finishes the activity.
		burger();
		home.onBackPressed();
		idle();
		assertFalse(menu().isShown());
		assertFalse(home.isFinishing());
		assertNotNull("closing the menu keeps the project", app.getInnerProject());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	/** A PDF of the project's info, as an info row or a push message's button opens it. */
	private void openPdf() throws Exception {
		// The PDF and its list are written into the project's storage folder, and the entry's room
		// value names the file's path inside it.
		File dir = new File(app.getStoragePath("conference_demo"));
		Files.write(new File(dir, "guide.pdf").toPath(), "%PDF-1.4".getBytes());
		Files.write(new File(dir, "docs.plist").toPath(), ("<plist><array><dict><key>id</key><string>1</string><key>type</key><string>PDF</string>"
				+ "<key>title</key><string>Guide</string><key>room</key><string>/guide.pdf</string></dict></array></plist>").getBytes());
		ExhibitorObject pdf = PlistHelper.parseAboutList("docs.plist", "conference_demo", app).get(0);
		// Opening the PDF first requests storage permission, which answer() then deals with.
		app.pushInfoObject(pdf, home, false);
	}

	/** The system's permission screen, if one was asked for: grants the given permissions, refuses the rest; gives what was asked. */
	private String answer(String... grant) {
		// Robolectric records a permission request as an activity started for a result, and this
		// returns null when no such activity was started.
		ShadowActivity.IntentForResult asked = screen.getNextStartedActivityForResult();
		if (asked == null)
			return "nothing asked";
		String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		// New int arrays hold 0, which is PERMISSION_GRANTED, so only the refused entries need
		// setting. For example, granting CAMERA out of CAMERA and RECORD_AUDIO gives [0, -1].
		int[] results = new int[names.length];
		for (int i = 0; i < names.length; i++)
			if (Arrays.asList(grant).contains(names[i]))
				shadowOf(app).grantPermissions(names[i]);
			else
				results[i] = PackageManager.PERMISSION_DENIED;
		// Delivered to the activity with the same extra keys the platform's permission screen uses
		// for the names and results.
		screen.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
		return Arrays.toString(names);
	}

	@Test
	public void aScreenAsksForItsPermissionAndGoesOnWhenGranted() throws Exception {
		openPdf();
		// Granting storage lets the PDF open, so a view intent follows.
		assertEquals("[" + Manifest.permission.WRITE_EXTERNAL_STORAGE + "]", answer(Manifest.permission.WRITE_EXTERNAL_STORAGE));
		Intent view = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
	}

	@Test
	public void refusedPermissionsAreNamedOfferTheSettingsAndAreAskedAgainOnlyWhenAllowed() throws Exception {
		// Registered labels let the refusal dialog name each permission by its label instead of
		// its constant.
		label(Manifest.permission.CAMERA, "Kamera");
		label(Manifest.permission.RECORD_AUDIO, "Mikrofon");
		final String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
		final StringBuilder answers = new StringBuilder();
		PermissionCallback pc = new PermissionCallback() {
			public void permissionGranted() {
				answers.append("granted;");
			}

			public void permissionNotGranted() {
				answers.append("refused;");
			}
		};
		// Request code 7; the callback appends one word each time a request is answered.
		home.requestPerms(perms, 7, pc);
		// refused for good: no rationale to show
		assertEquals(Arrays.toString(perms), answer());
		assertEquals("refused;", answers.toString());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog lists the refused permissions by the labels set above, in the order they were
		// asked.
		assertEquals("För att använda den här funktionen måste du tillåta följande rättigheter: Kamera, Mikrofon", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The dialog's positive button opens this package's app details settings, started for a
		// result.
		Intent settings = screen.getNextStartedActivityForResult().intent;
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());

		// asked before: not asked again, but told so, until allowed to ask again
		home.requestPerms(perms, 7, pc);
		// The repeated request starts no permission screen and leaves the callback untouched; a
		// dialog counting the earlier refusals appears instead.
		assertEquals("nothing asked", answer());
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("2 rättigheter var tidigare nekade", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// After that dialog's OK, a request with code 8 reaches the permission screen again, and
		// granting both adds "granted;".
		home.requestPerms(perms, 8, pc);
		assertEquals(Arrays.toString(perms), answer(perms));
		assertEquals("refused;granted;", answers.toString());
	}

	private void label(String name, String label) {
		// Puts a permission with a non-localized label into the shadow package manager, which is
		// where the app looks up the names it shows.
		PermissionInfo pi = new PermissionInfo();
		pi.name = name;
		pi.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).addPermissionInfo(pi);
	}

	/** Taps the menu's scan row and hands back what the scanner app read. */
	private void scan(int result, String contents) throws Exception {
		// Installs a scanner app so that the scan row has something to start.
		HomeGridTest.installScanner(app);
		burger();
		row("Scan a badge").performClick();
		Intent scanIntent = screen.getNextStartedActivityForResult().intent;
		// Takes the next plain started activity off the queue and drops it, so the asserts after a
		// scan read only what the scan result started.
		screen.getNextStartedActivity();
		// A null contents hands back no data Intent, which is what a cancelled scan returns.
		screen.receiveResult(scanIntent, result, contents == null ? null : new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
	}

	private static String attenderShown() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Joins the latest dialog's title and message with a newline; the message itself ends in a
		// newline, as the expected strings show.
		return ((TextView) dialog.findViewById(R.id.dialog_attender_title)).getText() + "\n" + ((TextView) dialog.findViewById(R.id.dialog_attender_message)).getText();
	}

	@Test
	public void anAttenderCodeShowsTheAttenderAndKeepsTheScan() throws Exception {
		scan(Activity.RESULT_OK, "AIM:101:badge");
		assertEquals("Karin Nord\nRegion Halland\n+46 35 000 44\nkarin.nord@example.org\n", attenderShown());
		NameObject karin = app.getAttendersList("people.plist", "conference_demo").get(0);
		// An attender scanned by code is added to the qr_scans list.
		assertTrue(app.attenderIsInAttenderList(karin, "qr_scans"));
		// a second scan keeps it
		scan(Activity.RESULT_OK, "AIM:101:badge");
		// Scanning the same attender a second time leaves them in the list.
		assertTrue(app.attenderIsInAttenderList(karin, "qr_scans"));
	}

	@Test
	public void anAttenderCodeWithoutTrailingColonShowsTheAttenderAndOneWithLettersIsIgnored() throws Exception {
		scan(Activity.RESULT_OK, "AIM:101");
		assertEquals("Karin Nord\nRegion Halland\n+46 35 000 44\nkarin.nord@example.org\n", attenderShown());
		// Reset so that the dialog left by the first scan cannot satisfy the null check below.
		ShadowAlertDialog.reset();
		scan(Activity.RESULT_OK, "AIM:badge:101");
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aVCardAddsItsPersonAndOtherContentsOpenWhatTheyName() throws Exception {
		// The vCard's FN, ORG, TEL and EMAIL fields fill the dialog's four lines.
		scan(Activity.RESULT_OK, "BEGIN:VCARD\nVERSION:3.0\nN:Berg;Ulla\nFN:Ulla Berg\nORG:Sahlgrenska\nTEL:+46 31 000 66\nEMAIL:ulla@example.org\nEND:VCARD");
		assertEquals("Ulla Berg\nSahlgrenska\n+46 31 000 66\nulla@example.org\n", attenderShown());

		scan(Activity.RESULT_OK, "ulla@example.org");
		// A mail address goes through a chooser, so the SENDTO intent is carried in the chooser's
		// EXTRA_INTENT.
		Intent chooser = screen.getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO + " mailto:ulla@example.org", mail.getAction() + " mailto:" + mail.getData().getSchemeSpecificPart());
		scan(Activity.RESULT_OK, "tel:+4631000");
		Intent call = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:+4631000", call.getAction() + " " + call.getDataString());
		scan(Activity.RESULT_OK, "www.example.org");
		assertEquals("WebBrowser title= url=http://www.example.org", describe(screen.getNextStartedActivity()));
		scan(Activity.RESULT_CANCELED, null);
		// A cancelled scan shows only a toast.
		assertEquals("Inget resultat", ShadowToast.getTextOfLatestToast());
	}
}
