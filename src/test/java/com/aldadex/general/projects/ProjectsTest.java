/*
 * Tests the Meetings screens, where the portal page of all meetings and the page of downloaded
 * ones are each a PortalProjectsFragment told apart by its downloaded_view argument. Tests open
 * the screen from the home activity, either with its Meetings button or through homeButtonOnClick
 * with a method name. They then read titles from the page's list, tap rows, and drive refreshes,
 * password and add-by-code dialogs, deletion with undo, download cancellation and leaving during a
 * refresh. The DataDirectory shadow points the data partition at the app's root storage for every
 * test here. Membership in the downloaded list is checked with a fresh Project that has only its
 * name set.
 */
package com.aldadex.general.projects;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.TestSupport;
import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.projects.slideFragments.PortalProjectsFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static com.aldadex.general.ConferenceDemo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11, job 3: the meetings of the portal (the root project's projects.plist) and the downloaded ones. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProjectsTest.DataDirectory.class)
public class ProjectsTest {

	/** The device's data partition (Global.getFreeAppSpace) is the app's own folder here, not the host's /data. */
	@Implements(Environment.class)
	public static class DataDirectory extends ShadowEnvironment {
		@Implementation
		protected static File getDataDirectory() {
			return new File(app().getRootStoragePath());
		}
	}

	/**
	 * Home screen of the demo conference. Every test opens the Meetings screen from it.
	 */
	private Activity home;

	/**
	 * Each test gets a new home screen and an empty toast record, so any toast wait sees only that
	 * test's toasts.
	 */
	@Before
	public void setUp() throws Exception {
		home = home();
		ShadowToast.reset();
	}

	/**
	 * The projects screen holds both pages as fragments. Passing true returns the downloaded page,
	 * false the portal page, and the test fails with "no page" if neither matches.
	 */
	private PortalProjectsFragment page(Activity projects, boolean downloaded) {
		for (Fragment f : ((FragmentActivity) projects).getSupportFragmentManager().getFragments())
			if (f.getArguments().getBoolean("downloaded_view") == downloaded)
				return (PortalProjectsFragment) f;
		throw new AssertionError("no page");
	}

	/** The titles in the page's list. */
	private static String text(PortalProjectsFragment page) {
		// Reads only the rows currently laid out, each title followed by a comma. Two rows give
		// "A,B," and an empty list gives "".
		StringBuilder sb = new StringBuilder();
		ListView list = (ListView) page.getView().findViewById(R.id.dynamiclistview);
		for (int i = 0; i < list.getChildCount(); i++)
			sb.append(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText()).append(',');
		return sb.toString();
	}

	/**
	 * Climbs from the matched text to the list's direct child and clicks it. It then runs pending
	 * main-looper tasks so dialogs or started screens exist before the caller checks them.
	 */
	private static void tap(PortalProjectsFragment page, String title) {
		ListView list = (ListView) page.getView().findViewById(R.id.dynamiclistview);
		View row = find(list, title);
		while (row.getParent() != list)
			row = (View) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listedRefreshedDownloadedAndOpened() throws Exception {
		click(home, "Meetings");
		final Activity projects = next(home);
		final PortalProjectsFragment all = page(projects, false);
		// Before any refresh, only the demo conference is listed.
		assertEquals("Demo Conference 2025,", text(all));

		// the pull calls its OnRefreshListener, the page
		all.onRefresh();
		// The first refresh adds Code Demo Meeting. A second refresh that finds nothing new shows
		// the up_to_date toast.
		TestSupport.waitFor(() -> text(all).contains("Code Demo Meeting"));
		all.onRefresh();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app().getString(R.string.up_to_date), ShadowToast.getTextOfLatestToast());

		// A meeting not yet downloaded asks for a password. After "letmein" is saved, the test
		// waits until code_demo is in the downloaded list and its home_config.plist is on disk.
		tap(all, "Code Demo Meeting");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_password_edit_text)).setText("letmein");
		dialog.findViewById(R.id.dialog_password_save).performClick();
		final Project code = new Project();
		code.setName("code_demo");
		TestSupport.waitFor(() -> app().getDownloadedProjectsList(app().getRootProjectName()).contains(code));
		assertTrue(new File(app().getStoragePath("code_demo"), "home_config.plist").exists());

		// After a restart the meeting opens at once
		app().resetAllFields();
		// After cached fields are reset, the same tap starts ConferenceHomeActivity directly with
		// the meeting's title, with no dialog, and makes code_demo the inner project.
		click(home, "Meetings");
		Activity again = next(home);
		tap(page(again, false), "Code Demo Meeting");
		Intent open = shadowOf(again).getNextStartedActivity();
		assertEquals(ConferenceHomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Code Demo Meeting", open.getStringExtra("title"));
		assertEquals("code_demo", app().getInnerProject().getName());
	}

	/** The projects screen of a home button, as Global.homeButtonOnClick opens it. */
	private Activity projects(String method) throws Exception {
		// A HomeButton carrying only a method name, run as the home screen's button handler would
		// run it. Requires home to be a SlidingMenuActivity. Returns the screen it starts.
		HomeButton hb = new HomeButton();
		hb.setMethod(method);
		app().homeButtonOnClick(hb, null, (SlidingMenuActivity) home, Global.GAClickName.HOME);
		return next(home);
	}

	/**
	 * Opens the add-project menu item's code dialog, types the code and saves. Toasts are reset
	 * first so a later wait sees only this answer. The dialog is returned so callers can wait for
	 * it to close.
	 */
	private static AlertDialog addByCode(Activity projects, String code) throws Exception {
		ShadowToast.reset();
		shadowOf(projects).clickMenuItem(R.id.action_add_project);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_password_edit_text)).setText(code);
		dialog.findViewById(R.id.dialog_password_save).performClick();
		return dialog;
	}

	@Test
	public void addByCodeShowsInTheDownloadedPageAfterAMeetingWasOpened() throws Exception {
		Activity projects = projects("projectsWithSideImageButtonOnClick");
		((ViewPager) projects.findViewById(R.id.projects_pager)).setCurrentItem(1);
		// Pager item 1 is the downloaded page. Opening the demo conference from it comes before
		// the codes are tried.
		final PortalProjectsFragment downloaded = page(projects, true);
		tap(downloaded, "Demo Conference 2025");
		assertEquals(ConferenceHomeActivity.class.getName(), shadowOf(projects).getNextStartedActivity().getComponent().getClassName());

		// demo124 is refused with wrong_credentials. demo123 then closes its dialog, and Code Demo
		// Meeting joins the downloaded page after the demo conference.
		addByCode(projects, "demo124");
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app().getString(R.string.wrong_credentials), ShadowToast.getTextOfLatestToast());

		final AlertDialog dialog = addByCode(projects, "demo123");
		TestSupport.waitFor(() -> !dialog.isShowing());
		assertEquals("Demo Conference 2025,Code Demo Meeting,", text(downloaded));
	}

	@Test
	public void downloadedDeletesWithUndoWithinItsTime() throws Exception {
		Activity projects = projects("downloadedProjectsButtonOnClick");
		PortalProjectsFragment downloaded = page(projects, true);
		shadowOf(projects).clickMenuItem(R.id.action_edit_downloaded_projects);
		tap(downloaded, "Demo Conference 2025");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(projects, "\u00c5ngra");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("Demo Conference 2025,", text(downloaded));

		// Tapped again and left for five seconds, the deletion goes through: the row and the
		// project folder are gone, and the list is still empty when read after a reset.
		tap(downloaded, "Demo Conference 2025");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("", text(downloaded));
		assertFalse(new File(app().getStoragePath("conference_demo")).exists());
		app().resetAllFields();
		assertTrue(app().getDownloadedProjectsList(app().getRootProjectName()).isEmpty());
	}

	/** Low on space, a downloaded meeting still opens, and in edit mode still deletes. */
	@Test
	public void lowSpaceStillOpensAndDeletesADownloadedMeeting() throws Exception {
		Activity projects = projects("downloadedProjectsButtonOnClick");
		PortalProjectsFragment downloaded = page(projects, true);
		// A zip size of 1e12 is set on the listed meeting, far above what the data folder can
		// hold. Opening and then deleting must still work.
		app().getDownloadedProjectsList(app().getRootProjectName()).get(0).setZipFileSize(1e12);
		tap(downloaded, "Demo Conference 2025");
		assertEquals(ConferenceHomeActivity.class.getName(), shadowOf(projects).getNextStartedActivity().getComponent().getClassName());
		shadowOf(projects).clickMenuItem(R.id.action_edit_downloaded_projects);
		tap(downloaded, "Demo Conference 2025");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("", text(downloaded));
	}

	/** Of two meetings downloading, a tap cancels its own, and only its own: the other still arrives. */
	@Test
	public void tapCancelsOnlyItsOwnDownload() throws Exception {
		click(home, "Meetings");
		final PortalProjectsFragment all = page(next(home), false);
		all.onRefresh();
		TestSupport.waitFor(() -> text(all).contains("Code Demo Meeting"));
		// A value is stored under the code_demo password key, and conference_demo is taken off the
		// downloaded list. This lets taps on both rows send download requests without a password
		// dialog.
		app().getSharedPreferences().edit().putString("INNER_PROJECT_PASSWORD_code_demo", "b7884e696fb8fcfc62301a484389b6348c05c428").commit();
		app().removeDownloadedProjectFromList("conference_demo");
		// loopj cancels from a thread of its own: the downloads are held until the tap's cancel has landed
		final List<AsyncHttpRequest> sent = new CopyOnWriteArrayList<AsyncHttpRequest>();
		// A latch of one, counted down once below. Until then, each pool thread waits in
		// beforeExecute before running its request.
		final CountDownLatch held = new CountDownLatch(1);
		// mClient is private, so reflection reaches the fragment's AsyncHttpClient to swap its
		// thread pool.
		Field client = PortalProjectsFragment.class.getDeclaredField("mClient");
		client.setAccessible(true);
		((AsyncHttpClient) client.get(all)).setThreadPool(new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
			@Override
			public Future<?> submit(Runnable request) {
				sent.add((AsyncHttpRequest) request);
				return super.submit(request);
			}

			@Override
			protected void beforeExecute(Thread t, Runnable r) {
				try {
					held.await();
				} catch (InterruptedException e) {
					// Keeps the thread's interrupt flag. The request then runs without waiting for
					// the latch.
					t.interrupt();
				}
			}
		});
		ListView list = (ListView) all.getView().findViewById(R.id.dynamiclistview);
		for (int position : new int[] {1, 0, 0}) // code_demo, then conference_demo, which the third tap cancels
			list.performItemClick(list.getChildAt(position), position, 0);
		// Needs exactly two sent requests, with the second one cancelled, before both workers are
		// released.
		TestSupport.waitFor(() -> sent.size() == 2 && sent.get(1).isCancelled());
		held.countDown();
		final Project code = new Project();
		code.setName("code_demo");
		TestSupport.waitFor(() -> app().getDownloadedProjectsList(app().getRootProjectName()).contains(code));
		// The pause and the idle give the cancelled download time to deliver any result. Exactly
		// one project must remain listed.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, app().getDownloadedProjectsList(app().getRootProjectName()).size());
	}

	/** The refreshed list reaches the adapter on the main thread only: until then the list shows what its adapter holds. */
	@Test
	public void refreshChangesTheListOnTheMainThread() throws Exception {
		click(home, "Meetings");
		PortalProjectsFragment all = page(next(home), false);
		ListView list = (ListView) all.getView().findViewById(R.id.dynamiclistview);
		all.onRefresh();
		// Polls for up to 20 s until Global holds two projects and a main-looper task is pending.
		// Until that task runs, the ListView's count must match its adapter's.
		long end = System.currentTimeMillis() + 20000;
		while ((app().getProjectsList().size() < 2 || shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// Running the posted task puts both meetings on screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Demo Conference 2025,Code Demo Meeting,", text(all));
	}

	/** Leaving the screen while a pulled refresh runs: its time-out, ten seconds on, shows nothing and throws nothing. */
	@Test
	public void leavingDuringARefreshThrowsNothing() throws Exception {
		click(home, "Meetings");
		Intent intent = shadowOf(home).getNextStartedActivity();
		// Builds the started screen from its intent so the test holds the controller that later
		// takes it through pause, stop and destroy.
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		PortalProjectsFragment all = page(screen.get(), false);
		((SwipeRefreshLayout) all.getView().findViewById(R.id.swipe_container)).setRefreshing(true);
		synchronized (app()) { // the answer, which sets the list in Global, waits until the screen is left
			all.onRefresh();
			screen.pause().stop().destroy();
		}
		// Once the screen is gone, the answer sets two projects. The sleep and eleven seconds of
		// looper time then carry past the ten-second time-out, which must show no toast.
		TestSupport.waitFor(() -> app().getProjectsList().size() == 2);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertNull(ShadowToast.getLatestToast());
	}
}
