package com.aldadex.general.infoView;

import android.Manifest;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.aldadex.TestSupport;
import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.scrollView.FormScrollViewActivity;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.movement.MovementCredentialsActivity;
import com.aldadex.general.projects.Project;
import com.aldadex.general.threads.UpdateTest;
import com.aldadex.general.webBrowser.WebBrowser;
import com.dd.plist.NSDictionary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static com.aldadex.general.HomeGridTest.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The info list (InfoListView) of the conference project, reached from its home screen's Info tile. */
@RunWith(RobolectricTestRunner.class)
public class InfoListTest {

	private Global app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = (Global) RuntimeEnvironment.getApplication();
		UpdateTest.openConferenceDemo(app);
	}

	/** The home screen's Info tile of the open project: its list screen. */
	public static InfoListView openInfo(Global app) {
		ConferenceHomeActivity home = Robolectric.buildActivity(ConferenceHomeActivity.class, new Intent(app, ConferenceHomeActivity.class)).setup().get();
		View tile = withText(home.getWindow().getDecorView(), "Info");
		while (!tile.hasOnClickListeners())
			tile = (View) tile.getParent();
		tile.performClick();
		return open(InfoListView.class, shadowOf(home).getNextStartedActivity());
	}

	static <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return a;
	}

	/** Runs the main looper past the next frame (layout). */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Taps the row with this title and gives what it started. The cells' android:onClick reaches the
	 * activity on a device; under Robolectric the adapter's inflater (made from getBaseContext())
	 * holds the application instead, so the tap is handed to cellOnClick as the device does.
	 */
	public static Intent tap(InfoListView info, String title) {
		GridView grid = (GridView) info.findViewById(R.id.info_list_grid_view);
		View cell = withText(grid, title);
		while (cell.getParent() != grid)
			cell = (View) cell.getParent();
		info.cellOnClick(cell);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(info).getNextStartedActivity();
	}

	static String[] rows(InfoListView info) {
		ArrayList<String> titles = new ArrayList<String>();
		GridView grid = (GridView) info.findViewById(R.id.info_list_grid_view);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			titles.add(info.aboutInfoList.get(i).getTitle());
		for (String t : titles)
			assertTrue(t, TestSupport.screenText(info).contains(t));
		return titles.toArray(new String[0]);
	}

	public static View withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static ExhibitorObject row(String type, String title, String room) {
		NSDictionary dic = new NSDictionary();
		dic.put("id", title);
		dic.put("type", type);
		dic.put("title", title);
		dic.put("room", room);
		return new ExhibitorObject(dic);
	}

	@Test
	public void infoTileShowsAboutRowsAndEachOpensItsScreen() throws Exception {
		InfoListView info = openInfo(app);
		assertArrayEquals(new String[] {"Welcome", "Conference web page", "The venue", "Map", "Attendees"}, rows(info));

		Intent web = tap(info, "Conference web page");
		assertEquals(WebBrowser.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.conference-server.example/servers/conference_demo/welcome.html", web.getStringExtra("url"));

		InfoListView venue = open(InfoListView.class, tap(info, "The venue"));
		assertArrayEquals(new String[] {"Getting there", "Wifi"}, rows(venue));

		Intent welcome = tap(info, "Welcome");
		assertEquals(ExhibitorInner.class.getName(), welcome.getComponent().getClassName());
		assertEquals("Welcome", ((ExhibitorObject) welcome.getSerializableExtra("exh")).getTitle());
		shows(welcome, "Welcome to the Demo Conference 2025 in Gothenburg, 10-12 September.");

		Intent map = tap(info, "Map");
		assertEquals(MapMain.class.getName(), map.getComponent().getClassName());
		shows(map, "image");
		Intent people = tap(info, "Attendees");
		assertEquals(AttendersListView.class.getName(), people.getComponent().getClassName());
		assertEquals("people.plist", people.getStringExtra("Object"));
		shows(people, "Karin Nord");
	}

	/** The other row types, from a list handed as the list extra, through Global.pushInfoObject; the screens it starts show what the rows name. */
	@Test
	public void rowTypesOpenWhatPushInfoObjectGives() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// two maps: the chooser
		Files.write(new File(app.getStoragePath(), "map_config.plist").toPath(), ("<plist><array><dict><key>title</key><string>Congress centre, floor 1</string></dict>"
				+ "<dict><key>title</key><string>Congress centre, floor 2</string></dict></array></plist>").getBytes());
		ArrayList<ExhibitorObject> list = new ArrayList<ExhibitorObject>();
		list.add(row("F", "Feedback", "feedback.plist"));
		list.add(row("Quiz", "Quiz", "quiz.plist"));
		list.add(row("PDF", "Programme", "/program.pdf"));
		list.add(row("REG", "Register", "www.conference-server.example/register"));
		InfoListView info = open(InfoListView.class, new Intent(app, InfoListView.class).putExtra("list", list));

		Intent form = tap(info, "Feedback");
		assertEquals(FormScrollViewActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("feedback.plist", form.getStringExtra("form_name"));
		assertEquals(0, form.getIntExtra("form_type", -1));
		shows(form, "Was the conference useful?");
		assertEquals(1, tap(info, "Quiz").getIntExtra("form_type", -1));

		Intent pdf = tap(info, "Programme");
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("application/pdf", pdf.getType());
		assertArrayEquals(Files.readAllBytes(new File(app.getStoragePath(), "program.pdf").toPath()),
				Files.readAllBytes(new File(pdf.getData().getPath()).toPath()));

		assertEquals("http://www.conference-server.example/register", tap(info, "Register").getStringExtra("url"));

		// a row's type, title and room: a line the screen it opens shows ("a > b": its first row opens a screen showing b)
		String[] table = {
				"E", "CardioTech AB", "Booth 12", "Booth 12",
				"HTML", "Welcome page", "/welcome.html", "welcome.html",
				"RSS", "News", "http://www.conference-server.example/servers/conference_demo/news.xml", "Registration desk opens at 8:00",
				"SETTINGS", "", "", app.getString(R.string.settings),
				"useExhibitorQuiz", "", "", app.getString(R.string.email) + "*:",
				"DIAGNOSE", "Diagnoses", "/diagnoses.plist", "Ischaemic stroke",
				"DIAGNOSE_FAV", "My diagnoses", "", "My diagnoses",
				"VIDEO", "Talk", "/talk.mp4", "talk.mp4",
				"IMAGE", "Logo", "/home_logo.png", "image",
				"MY_OPERATION", "My operation", "", "Pacemaker implantation > Getting there",
				"M", "Maps", "", "Congress centre, floor 2 > Congress centre, floor 1"};
		for (int i = 0; i < table.length; i += 4) {
			app.pushInfoObject(row(table[i], table[i + 1], table[i + 2]), info, false);
			shows(shadowOf(info).getNextStartedActivity(), table[i + 3]);
		}

		// the timer counts with the Monitor that Global makes when the app starts in the Bone Support project
		Project boneSupport = new Project();
		boneSupport.setName("project_169_2015_09_29");
		app.setInnerProject(boneSupport);
		app.onCreate();
		app.pushInfoObject(row("TIMER_BS", "Timer", ""), info, false);
		shows(shadowOf(info).getNextStartedActivity(), "Timer");
	}

	/** Search where settings.plist allows it: the rows, and those of the lists they link, whose title holds the query in any case. */
	@Test
	public void searchFindsRowsOfLinkedListsWhereSettingsAllow() {
		InfoListView info = openInfo(app);
		assertTrue(shadowOf(info).getOptionsMenu().findItem(R.id.action_list_search).isVisible());

		// What the search view's submit delivers: the query, and the list it was given as app data
		Bundle appData = new Bundle();
		appData.putSerializable("list", info.aboutInfoList);
		Intent search = new Intent(app, InfoListView.class).setAction(Intent.ACTION_SEARCH)
				.putExtra(SearchManager.QUERY, "WIFI").putExtra(SearchManager.APP_DATA, appData);
		InfoListView results = open(InfoListView.class, search);
		assertArrayEquals(new String[] {"Wifi"}, rows(results));
		assertFalse(shadowOf(results).getOptionsMenu().findItem(R.id.action_list_search).isVisible());

		// The root project's settings leave search off
		app.resetAllFields();
		app.setInnerProject(null);
		Intent root = new Intent(app, InfoListView.class).putExtra("list", "about.plist");
		assertFalse(shadowOf(open(InfoListView.class, root)).getOptionsMenu().findItem(R.id.action_list_search).isVisible());
	}

	/** The menu: list or grid, kept for the next list; the credentials item opens MovementCredentialsActivity. */
	@Test
	public void menuSwitchesListAndGridAndOpensCredentials() {
		InfoListView info = openInfo(app);
		shadowOf(info).clickMenuItem(R.id.action_list_change);
		settle();
		assertEquals(1, ((GridView) info.findViewById(R.id.info_list_grid_view)).getNumColumns());
		InfoListView next = open(InfoListView.class, new Intent(app, InfoListView.class).putExtra("list", "about.plist"));
		assertEquals(1, ((GridView) next.findViewById(R.id.info_list_grid_view)).getNumColumns());
		assertEquals(info.getString(R.string.grid_view), shadowOf(next).getOptionsMenu().findItem(R.id.action_list_change).getTitle());

		shadowOf(next).clickMenuItem(R.id.action_list_edit_credentials);
		MovementCredentialsActivity credentials = open(MovementCredentialsActivity.class, shadowOf(next).getNextStartedActivity());
		assertTrue(TestSupport.screenText(credentials).contains(credentials.getString(R.string.ok)));
	}
}
