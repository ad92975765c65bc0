package com.aldadex.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.GridLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.aldadex.TestSupport;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.login.LoginActivity;
import com.aldadex.general.myEventView.MyEventListView;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.projects.Project;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10, job 1: the home screen of a conference project (conference_demo of the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class HomeGridTest {

	public static final File SERVER_FILES = new File("stubs/server/data/servers/conference_demo");

	private Global app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		StandInServer.reset();
		app = (Global) RuntimeEnvironment.getApplication();
		Global.setLoggedInAppUser(null);
		Global.setLoggedInCMEUser(null);
	}

	/**
	 * Unpacks conference_demo's files where its download puts them and opens it as the projects screen
	 * does; files maps a name to the text that replaces the server's file.
	 */
	public static Intent openConferenceDemo(Global app, String... files) throws Exception {
		File dir = new File(app.getStoragePath("conference_demo"));
		dir.mkdirs();
		for (File f : SERVER_FILES.listFiles())
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		for (int i = 0; i < files.length; i += 2)
			Files.write(new File(dir, files[i]).toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
		Project p = new Project();
		p.setName("conference_demo");
		p.setTitle("Demo Conference 2025");
		app.resetAllFields();
		app.setInnerProject(p);
		Intent intent = new Intent(app, ConferenceHomeActivity.class);
		intent.putExtra("show_actionbar", true);
		intent.putExtra("title", p.getTitle());
		return intent;
	}

	public static ActivityController<ConferenceHomeActivity> home(Intent intent) {
		ActivityController<ConferenceHomeActivity> c = Robolectric.buildActivity(ConferenceHomeActivity.class, intent).setup();
		// the grid is filled on its first layout
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** The started screen (or action), then its extras sorted by key; lists by their size. */
	public static String describe(Intent intent) {
		if (intent == null)
			return "nothing";
		StringBuilder sb = new StringBuilder(intent.getComponent() != null ? intent.getComponent().getShortClassName().replaceAll(".*\\.", "") : intent.getAction());
		Bundle b = intent.getExtras();
		if (b != null)
			for (String k : new TreeSet<String>(b.keySet())) {
				Object v = b.get(k);
				sb.append(' ').append(k).append('=').append(v instanceof Collection ? "[" + ((Collection<?>) v).size() + "]"
						: v == null || v instanceof String || v instanceof Boolean || v instanceof Number || v instanceof Enum ? v : v.getClass().getSimpleName());
			}
		return sb.toString();
	}

	/**
	 * Builds the screen the intent names, with that intent, and gives it once it shows text; with
	 * "a > b" a tap on its list's first row then opens a screen that shows b.
	 */
	public static Activity shows(Intent intent, String text) throws Exception {
		final Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		final String[] texts = text.split(" > ");
		try {
			TestSupport.waitFor(() -> Arrays.asList(shown(a).split("\n")).contains(texts[0]));
		} catch (AssertionError e) {
			throw new AssertionError(describe(intent) + " shows no " + texts[0] + " but\n" + shown(a));
		}
		if (texts.length > 1) {
			ListView list = (ListView) a.findViewById(R.id.list);
			int row = list.getHeaderViewsCount();
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
			shows(shadowOf(a).getNextStartedActivity(), texts[1]);
		}
		return a;
	}

	/** Its texts, one a line, then the file of a player's video or a browser's page, or "image" for an image screen's picture. */
	static String shown(Activity a) {
		View v = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		return TestSupport.screenText(a) + (v instanceof VideoView ? Uri.parse(shadowOf((VideoView) v).getVideoPath()).getLastPathSegment()
				: v instanceof WebView ? Uri.parse(shadowOf((WebView) v).getLastLoadedUrl()).getLastPathSegment() : v instanceof ImageView && ((ImageView) v).getDrawable() != null ? "image" : "");
	}

	/** A barcode scanner app on the device. */
	public static void installScanner(Global app) throws Exception {
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(scanner);
		IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
		scan.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(scanner, scan);
	}

	static View tile(ConferenceHomeActivity home, String text) {
		GridLayout grid = (GridLayout) home.findViewById(R.id.win8_gridlayout);
		for (int i = 0; i < grid.getChildCount(); i++)
			if (text.equals(grid.getChildAt(i).getTag()))
				return grid.getChildAt(i);
		throw new AssertionError("no tile " + text);
	}

	static int color(View v) {
		return ((GradientDrawable) v.getBackground().getCurrent()).getColor().getDefaultColor();
	}

	@Test
	public void gridOfTheHomeConfigAndATapOpensItsScreen() throws Exception {
		ConferenceHomeActivity home = home(openConferenceDemo(app)).get();
		GridLayout grid = (GridLayout) home.findViewById(R.id.win8_gridlayout);
		String[] texts = new String[grid.getChildCount()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = (String) grid.getChildAt(i).getTag();
		assertEquals("[Program, Abstracts, Authors, Exhibitors, My event, Info, Map, Attendees, CME, Meetings]", Arrays.toString(texts));
		View program = tile(home, "Program"), meetings = tile(home, "Meetings");
		// 3 columns, 4 rows; Meetings spans the 3 columns of the last row
		assertEquals(grid.getWidth() / 3, program.getWidth(), 1);
		assertEquals(3 * program.getWidth(), meetings.getWidth(), 1);
		assertEquals(3 * program.getHeight(), meetings.getTop());
		assertEquals(0xFF1F3A5F, color(program.findViewById(R.id.win8_button_inner_layout)));
		assertEquals(0xFFFFFFFF, ((TextView) program.findViewById(R.id.win8_button_text)).getCurrentTextColor());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) program.getBackground()).getColor());
		assertEquals(View.GONE, home.findViewById(R.id.win8_powered_by_layout).getVisibility());

		program.performClick();
		assertEquals("ProgramListView listType=SCHEDULE", describe(shadowOf(home).getNextStartedActivity()));
	}

	/** A home config with exhibitors, schedule, my event and news tiles (their badges) and a powered-by bar. */
	private static String badgeConfig() {
		String button = "<dict><key>Controller</key><string>%s</string><key>Selector</key><string>%s</string>"
				+ "<key>ImageName</key><string>info_icon</string><key>Color</key><string>2E7D32</string>"
				+ "<key>row</key><integer>%d</integer><key>col</key><integer>%d</integer><key>rowspan</key><integer>%d</integer></dict>";
		return "<plist><dict><key>Others</key><dict><key>poweredBy</key><dict><key>ImageName</key><string>home_logo</string>"
				+ "<key>Color</key><string>#112233</string><key>Selector</key><string>poweredByOnClick</string><key>Object</key><string>www.example.org</string></dict></dict>"
				+ "<key>Config</key><array>" + String.format(button, "Exhibitors", "exhibitorsButtonOnClick", 0, 0, 2)
				+ String.format(button, "Schedule", "scheduleButtonOnClick", 0, 1, 1) + String.format(button, "Mine", "personalButtonOnClick", 0, 2, 1)
				+ String.format(button, "News", "PUSH", 1, 1, 1) + "</array></dict></plist>";
	}

	/** The server's file of that name, changed from to to. */
	private static String serverFile(String name, String from, String to) throws Exception {
		String s = new String(Files.readAllBytes(new File(SERVER_FILES, name).toPath()), StandardCharsets.UTF_8);
		assertTrue(s.contains(from));
		return s.replace(from, to);
	}

	/** conference_demo's settings with the powered-by bar and the counts of updates on. */
	private static String settingsWithUpdates() throws Exception {
		return serverFile("settings.plist", "<key>usePoweredBy</key>\n\t\t<false/>", "<key>usePoweredBy</key><true/><key>useUpdatedNotifications</key><true/>");
	}

	@Test
	public void defaultSizesPoweredByBarAndBadgeCounts() throws Exception {
		Intent intent = openConferenceDemo(app, "home_config.plist", badgeConfig(), "settings.plist", settingsWithUpdates(),
				"push.plist", "<plist><array><dict><key>id</key><integer>1</integer></dict><dict/><dict/></array></plist>");
		// what an earlier update found changed: two events and an exhibitor without logo; one push read
		save("updatedSchemeIDs.txt", new HashSet<Integer>(Arrays.asList(1002, 1003)));
		save("updatedExhibitorIDs.txt", new HashSet<String>(Arrays.asList("e1")));
		app.getSharedPreferences().edit().putStringSet("read_pushes", new HashSet<String>(Arrays.asList("1"))).commit();
		ActivityController<ConferenceHomeActivity> c = home(intent);
		ConferenceHomeActivity home = c.get();
		GridLayout grid = (GridLayout) home.findViewById(R.id.win8_gridlayout);
		View bar = home.findViewById(R.id.win8_powered_by_layout);
		View exhibitors = tile(home, "Exhibitors"), schedule = tile(home, "Schedule");
		// the badges show when the home opens
		assertEquals("2", badge(schedule));
		assertEquals("3", badge(tile(home, "Mine")));
		assertEquals("2", badge(tile(home, "News")));
		assertEquals(View.INVISIBLE, exhibitors.findViewById(R.id.win8_button_badge).getVisibility());
		// no sizes in the config: 4 rows of 3 columns above the bar
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(bar.getTop(), grid.getBottom());
		assertEquals(grid.getWidth() / 3, schedule.getWidth(), 1);
		assertEquals(grid.getHeight() / 4, schedule.getHeight(), 2);
		assertEquals(2 * schedule.getHeight(), exhibitors.getHeight());
		assertEquals(0xFF2E7D32, color(schedule.findViewById(R.id.win8_button_inner_layout)));
		assertEquals(0xFF112233, ((ColorDrawable) bar.getBackground()).getColor());
		bar.performClick();
		assertEquals("WebBrowser title= url=http://www.example.org", describe(shadowOf(home).getNextStartedActivity()));
	}

	/**
	 * A starred event and exhibitor, changed on the server (the local copies are older, with the event's earlier title and
	 * the exhibitor's earlier booth): the update after a long pause fetches them, the project opened again parses them, and
	 * the home's badges and My event's rows count them, and not a starred event that did not change.
	 */
	@Test
	public void changedFavouritesAreCountedOnTheBadgesOnceParsed() throws Exception {
		Intent intent = openConferenceDemo(app, "home_config.plist", badgeConfig(), "settings.plist", settingsWithUpdates(),
				"scheme.plist", serverFile("scheme.plist", "Heart failure: what is new", "Heart failure: news"),
				"exhibitors.plist", serverFile("exhibitors.plist", "Booth 20", "Booth 19"));
		final File scheme = new File(app.getStoragePath("conference_demo"), "scheme.plist");
		final File exhibitors = new File(app.getStoragePath("conference_demo"), "exhibitors.plist");
		scheme.setLastModified(1000);
		exhibitors.setLastModified(1000);
		for (PdfObject pdf : app.getAbstractList("conference_demo"))
			// the opening session is starred too but is the same on the server
			if (pdf.getTitle().equals("Heart failure: news") || pdf.getTitle().equals("Opening session"))
				app.addOrDeletePdfToFavorites(pdf, "conference_demo");
		for (ExhibitorObject eo : app.getExhibitorList("conference_demo"))
			if (eo.getTitle().equals("NeuroMed"))
				app.addOrDeleteExhibitorToExhibitorFavorites(eo);
		ActivityController<ConferenceHomeActivity> c = home(intent);
		TestSupport.waitFor(() -> new File(app.getStoragePath("conference_demo"), "downloadable_files.plist").isFile());
		c.pause();
		app.setLatestPause(0);
		c.resume();
		TestSupport.waitFor(() -> scheme.lastModified() > 1000 && exhibitors.lastModified() > 1000);

		app.resetAllFields();
		app.setLatestPause(0);
		final ConferenceHomeActivity home = home(intent).get();
		// the schedule and the exhibitors are parsed one after the other; Mine counts both only once both are
		TestSupport.waitFor(() -> badge(tile(home, "Mine")).equals("2"));
		assertEquals("1", badge(tile(home, "Schedule")));
		assertEquals("2", badge(tile(home, "Mine")));
		tile(home, "Mine").performClick();
		Activity myEvent = shows(shadowOf(home).getNextStartedActivity(), "My schedule");
		ListView list = (ListView) myEvent.findViewById(R.id.list);
		// My schedule and My exhibitors
		for (int i = 0; i < 2; i++)
			assertEquals("1", badgeText((TextView) list.getChildAt(i).findViewById(R.id.my_event_cell_badge)));
	}

	/** A starred author whose details changed on the server is marked by the author's id once the schedule is parsed. */
	@Test
	public void aChangedFavouriteAuthorIsMarkedByItsOwnId() throws Exception {
		openConferenceDemo(app, "settings.plist", settingsWithUpdates());
		app.addOrDeleteNameObjectToAuthorFavorites(app.getNameObject(2));
		Files.write(new File(app.getStoragePath("conference_demo"), "name_objects.plist").toPath(),
				serverFile("name_objects.plist", "Karolinska Institutet", "Karolinska Universitetssjukhuset").getBytes(StandardCharsets.UTF_8));
		app.resetAllFields();
		PlistHelper.parseFile("scheme.plist", "scheme.plist", "conference_demo", app);
		assertEquals(new HashSet<Integer>(Arrays.asList(2)), app.getUpdatedAuthorIDs());
	}

	private void save(String name, Object o) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(app.getStoragePath("conference_demo"), name)));
		out.writeObject(o);
		out.close();
	}

	private static String badge(View tile) {
		return badgeText((TextView) tile.findViewById(R.id.win8_button_badge));
	}

	private static String badgeText(TextView badge) {
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "hidden";
	}

	/** Each selector starts its screen with its extras; the screen of a row's first selector, built with that intent, shows them. */
	@Test
	public void everySelectorOpensItsScreenWithItsExtras() throws Exception {
		String myEvent = "<dict><key>Controller</key><string>%s</string><key>Title</key><string>%s</string></dict>";
		ConferenceHomeActivity home = home(openConferenceDemo(app, "push.plist",
				"<plist><array><dict><key>id</key><integer>1</integer><key>title</key><string>Lunch</string></dict></array></plist>", "my_event_config.plist",
				"<plist><array>" + String.format(myEvent, "myfiles", "My files") + String.format(myEvent, "myphotos", "My photos") + "</array></plist>")).get();
		installScanner(app);
		ExhibitorObject web = null;
		for (ExhibitorObject eo : PlistHelper.parseAboutList("about.plist", "conference_demo", app))
			if (eo.getType().equals("WWW"))
				web = eo;
		// selectors, what they start, what that screen shows (a line; "a > b": its first row opens a screen showing b), if built here
		String[] table = {
				"EXHIBITORS EXHIBITOR exhibitorsButtonOnClick exhibitorsWaterfallButtonOnClick", "ExhibitorListView listType=EXHIBITORS",
				"NeuroMed > Devices for cardiac monitoring.",
				"PEOPLE_AUTHOR_ALL authorButtonOnClick authorScheduleButtonOnClick authorScheduleWaterfallButtonOnClick",
				"AuthorListView guest_speakers=false just_authors_and_moderators=false listType=AUTHORS title=T", "Maria Ek",
				"PEOPLE_GUEST", "AuthorListView guest_speakers=true just_authors_and_moderators=false listType=AUTHORS title=T", "Anders Holm",
				"PEOPLE_AUTHOR_SCHEDULE PEOPLE_SCHEDULE", "AuthorListView guest_speakers=false just_authors_and_moderators=true listType=AUTHORS title=T", "Johan Sand",
				"PROGRAM scheduleButtonOnClick listScheduleButtonOnClick programButtonOnClick", "ProgramListView listType=SCHEDULE", "Heart failure: what is new",
				"MY_EVENT personalButtonOnClick", "MyEventListView title=T", "My photos",
				"PROGRAM_ABSTRACT abstractButtonOnClick abstractProgramButtonOnClick", "AbstractListView listType=ABSTRACTS", "Stroke care pathways > Opening session",
				"INFO infoButtonOnClick infoWaterfallButtonOnClick infoWithFileWaterfallButtonOnClick aboutWaterfallButtonOnClick", "InfoListView list=[5] title=T type=aldadex", "",
				"infoWithFileAndSideImageButtonOnClick", "InfoListView imageOnSide=side.png list=[5] title=T type=aldadex", "",
				// one map, with its image
				"MAP mapButtonOnClick", "MapMain map_object=MapObject title=T", "image",
				// (the walk's object is no people file: the attendees of the home's own tile are shown in PeopleTest)
				"PEOPLE peopleButtonOnClick peopleWaterfallButtonOnClick", "AttendersListView Object=about.plist listType=ATTENDERS title=T", "",
				"pdfButtonOnClick", "android.intent.action.VIEW", "",
				"personalReplicaButtonOnClick", "InfoListView list=null title=T", "",
				"breakoutSessionsButtonOnClick workshopSessionsButtonOnClick", "GraphicalSchedule currentDay=0 listType=BREAKOUT_SESSIONS noAnimationOnBack=true workshopType=about.plist",
				"Wednesday, 10 Sep",
				"PROGRAM_GRAPH graphicalScheduleButtonOnClick PROGRAM_GRAPH_FLIPPED", "GraphicalScheduleRotate listType=SCHEDULE noAnimationOnBack=true", "Opening session",
				"WWW OPEN_CONTACT openContactButtonOnClick", "WebBrowser title=T url=http://about.plist", "",
				"poweredByOnClick", "WebBrowser title= url=http://about.plist", "",
				"chatButtonOnClick", "nothing", "",
				"QR qrButtonOnClick", "com.google.zxing.client.android.SCAN SCAN_FORMATS=QR_CODE", "",
				"NOTE generalNoteButtonOnClick", "NoteView from=true note=Note title=T type=author", "T",
				"projectsWithSideImageButtonOnClick", "ProjectsActivity show_side_image=true", "Demo Conference 2025",
				"allProjectsButtonOnClick PROJECTS_ALL", "ProjectsActivity only_projects=true show_side_image=true title=T", "T",
				"downloadedProjectsButtonOnClick", "ProjectsActivity only_downloaded=true show_side_image=true", "Downloaded",
				"MY_NOTES myNotesButtonOnClick", "FavoriteNotesListView title=T", "T > General note",
				"MY_PROGRAM", "ProgramListView listType=SCHEDULE_FAVORITES title=T", "T",
				"cme_main CME_MAIN", "CMELoginActivity title=T", "",
				"INFO_INNER", "WebBrowser title=" + web.getTitle() + " url=" + web.getRoom(), "",
				"SHOW_HOME", "ConferenceHomeActivity", "",
				"CPUP_CALCULATOR", "CPUPCalculator", "CPUP",
				"PUSH push", "PushListView title=T", "Lunch",
				// (its Monitor is the Bone Support project's: opened in InfoListTest)
				"TIMER_BS", "BoneSupportTimer title=T", "",
				// the app's own (HalmstadGlobal) take these two
				"aboutButtonOnClick infoWithFileButtonOnClick", "HalmstadInfoListView list=[5] type=aldadex use_only_list=true", ""};
		HashMap<String, Activity> screens = new HashMap<String, Activity>();
		for (int i = 0; i < table.length; i += 3)
			for (String selector : table[i].split(" ")) {
				HomeButton hb = new HomeButton();
				hb.setMethod(selector);
				hb.setLocalizedText("T");
				hb.setObject("about.plist");
				hb.setSecondaryObject("side.png");
				hb.setInfoObject(web);
				app.homeButtonOnClick(hb, null, home, Global.GAClickName.HOME);
				Intent started = shadowOf(home).getNextStartedActivity();
				assertEquals(selector, table[i + 1], describe(started));
				if (table[i].startsWith(selector) && !table[i + 2].isEmpty())
					screens.put(selector, shows(started, table[i + 2]));
			}
		// My event's rows of files and photos open their screens under the rows' titles
		MyEventListView myEventList = (MyEventListView) screens.get("MY_EVENT");
		String[] rows = {"My files", "My photos"};
		for (int i = 0; i < rows.length; i++) {
			myEventList.cellOnClick(((ListView) myEventList.findViewById(R.id.list)).getChildAt(i));
			shows(shadowOf(myEventList).getNextStartedActivity(), rows[i]);
		}
	}

	/** The CME portal's log-in link resolves to the home, which logs the CME user in. */
	@Test
	public void deepLinkLogsTheCMEUserIn() throws Exception {
		openConferenceDemo(app);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cme-portal.example/kas/CMEUserLogin?username=olof&password="
				+ DigestUtils.sha1Hex("cme2025"))).addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo resolved = app.getPackageManager().resolveActivity(link, 0);
		assertEquals(ConferenceHomeActivity.class.getName(), resolved.activityInfo.name);
		home(link.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name));
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Du loggades in som CME-användare.", ShadowToast.getTextOfLatestToast());
		assertEquals("olof", Global.getLoggedInCMEUser().getUsername());
		assertTrue(app.getSharedPreferences().getString("ACTIVE_CME_USER", "").contains("\"olof\""));
	}

	/** The log-in link's user name and password, and the answer that holds the password, stay out of the log. */
	@Test
	public void deepLinkLoginLogsNoCredentials() throws Exception {
		openConferenceDemo(app);
		String password = DigestUtils.sha1Hex("cme2025");
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cme-portal.example/kas/CMEUserLogin?username=olof&password=" + password));
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(log, true));
		try {
			home(link.setClass(app, ConferenceHomeActivity.class));
			TestSupport.waitFor(() -> Global.getLoggedInCMEUser() != null);
		} finally {
			System.setOut(out);
		}
		assertFalse(log.toString(), log.toString().contains(password) || log.toString().contains("olof"));
	}

	/** With the powered-by bar on, its 40 dp come off the grid's layout height once. */
	@Test
	public void poweredByBarTakesItsHeightOffTheGridOnce() throws Exception {
		View grid = home(openConferenceDemo(app, "home_config.plist", badgeConfig(), "settings.plist", settingsWithUpdates())).get().findViewById(R.id.win8_gridlayout);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT - app.getDip(40), grid.getLayoutParams().height);
	}

	@Test
	public void notificationExtrasShowThePushMessageAndItsInfo() throws Exception {
		Intent intent = openConferenceDemo(app, "news.plist", "<plist><array><dict><key>id</key><string>7</string><key>type</key><string>WWW</string>"
				+ "<key>title</key><string>Lunch menu</string><key>room</key><string>www.example.org/lunch</string></dict></array></plist>");
		intent.putExtra(ConferenceHomeActivity.NOTIFICATION_TITLE, "Lunch");
		intent.putExtra(ConferenceHomeActivity.NOTIFICATION_MESSAGE, "Served in the main hall");
		intent.putExtra(ConferenceHomeActivity.NOTIFICATION_PROJECT, "conference_demo");
		intent.putExtra(ConferenceHomeActivity.NOTIFICATION_INFO_LIST, "news.plist");
		intent.putExtra(ConferenceHomeActivity.NOTIFICATION_INFO_ID, 7);
		ConferenceHomeActivity home = home(intent).get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Lunch", shadowOf(dialog).getTitle());
		assertEquals("Served in the main hall", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("WebBrowser title=Lunch menu url=http://www.example.org/lunch", describe(shadowOf(home).getNextStartedActivity()));

		// a message for another project is not shown here
		ShadowAlertDialog.reset();
		intent.putExtra(ConferenceHomeActivity.NOTIFICATION_PROJECT, "other_project");
		home(intent);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void loggedInUserLogsOutToTheLogin() throws Exception {
		Intent intent = openConferenceDemo(app);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "erik", "conf2025");
		TestSupport.waitFor(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals("ConferenceHomeActivity", describe(next));
		assertEquals("conference_demo", Global.getLoggedInAppUser().getProjectStr());

		ConferenceHomeActivity home = home(next).get();
		Menu menu = shadowOf(home).getOptionsMenu();
		assertFalse(menu.findItem(R.id.action_log_out).isVisible());
		assertFalse(menu.findItem(R.id.action_edit_credentials).isVisible());
		assertTrue(menu.findItem(R.id.action_burger_menu).isVisible());
		home.findViewById(R.id.actionbarTitle).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Vill du verkligen logga ut?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent loginAgain = shadowOf(home).getNextStartedActivity();
		assertEquals("LoginActivity", describe(loginAgain));
		assertTrue(home.isFinishing());
		assertNull(app.getInnerProject());
		// the login stays for the next user; the same user logs in again there, from the app's own project
		final LoginActivity again = Robolectric.buildActivity(LoginActivity.class, loginAgain).setup().get();
		assertFalse(again.isFinishing());
		ShadowToast.reset();
		logIn(again, "erik", "conf2024");
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.wrong_credentials), ShadowToast.getTextOfLatestToast());
		logIn(again, "erik", "conf2025");
		TestSupport.waitFor(() -> again.isFinishing());
		assertEquals("conference_demo", app.getInnerProject().getName());
		assertTrue(app.getSharedPreferencesRoot().getString("ACTIVE_APP_USER", "").contains("\"erik\""));
		assertTrue(TestSupport.screenText(home(shadowOf(again).getNextStartedActivity()).get()).contains("Attendees"));
	}

	/** Types the user name and password on the conference login and taps log in. */
	private static void logIn(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_login_layout).performClick();
	}
}
