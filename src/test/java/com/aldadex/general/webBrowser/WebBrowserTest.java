package com.aldadex.general.webBrowser;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldadex.TestSupport;
import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.infoView.InfoListTest;
import com.aldadex.general.movement.MovementCredentialsActivity;
import com.aldadex.general.projects.Project;
import com.aldadex.general.threads.UpdateTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser (WebBrowser) of the conference project. */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {

	/**
	 * A link ending in .pdf, which the web view client intercepts instead of loading it as a page.
	 */
	private static final String PDF = "http://www.conference-server.example/servers/conference_demo/program.pdf";

	private Global app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = (Global) RuntimeEnvironment.getApplication();
		// Opening the project before each test gives the browser its project and storage folder.
		UpdateTest.openConferenceDemo(app);
	}

	private WebBrowser browse(String url, String title) {
		Intent intent = new Intent(app, WebBrowser.class).putExtra(WebBrowser.URL, url).putExtra(WebBrowser.TITLE, title);
		// setup() takes the activity through create, start and resume, and the idle afterwards
		// runs any load it posted.
		WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return browser;
	}

	/** Plays the system's DownloadManager: fetches the last request into its destination and reports it done. */
	private File completeDownload() throws Exception {
		ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		// Request ids count from 0 in the shadow, so the last request has id count - 1. For
		// example, after two PDF taps the count is 2 and id 1 is the second download.
		long id = dm.getRequestCount() - 1;
		DownloadManager.Request request = dm.getRequest(id);
		File file = new File(shadowOf(request).getDestination().getPath());
		URLConnection c = new URL(shadowOf(request).getUri().toString()).openConnection();
		// Copies the app's request headers onto the real fetch, so the server sees the same
		// request the app queued.
		for (android.util.Pair<String, String> h : shadowOf(request).getRequestHeaders())
			c.setRequestProperty(h.first, h.second);
		InputStream in = c.getInputStream();
		// Replaces an existing file because a second download in the same test writes to the same
		// destination.
		Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
		// Marks the download successful, then broadcasts completion with its id; the idle lets the
		// app's receiver act on it.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		return file;
	}

	@Test
	public void infoWebRowLoadsItsPageUnderItsTitle() {
		// Tapping the info row returns the intent the info list would start, which carries the URL
		// and title.
		Intent row = InfoListTest.tap(InfoListTest.openInfo(app), "Conference web page");
		WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, row).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.web_viewer_web_view);
		assertEquals("http://www.conference-server.example/servers/conference_demo/welcome.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(TestSupport.screenText(browser).contains("Conference web page"));

		// a link handed without its scheme (an RSS item's, say) gets http://
		web = (WebView) browse("www.conference-server.example/servers/conference_demo/welcome.html", "").findViewById(R.id.web_viewer_web_view);
		assertEquals("http://www.conference-server.example/servers/conference_demo/welcome.html", shadowOf(web).getLastLoadedUrl());
	}

	/** A plain .pdf link: saved as program.pdf (not "null") and opened as a PDF; with no reader, the dialog's OK opens the store. */
	@Test
	public void pdfLinkDownloadsAndOpensOrOffersTheStore() throws Exception {
		// Granting storage up front lets the download start without a permission screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		WebBrowser browser = browse("http://www.conference-server.example/servers/conference_demo/welcome.html", "Conference web page");
		WebView web = (WebView) browser.findViewById(R.id.web_viewer_web_view);
		// True means the client handled the link itself by queuing a download instead of letting
		// the web view load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PDF));
		File pdf = completeDownload();
		assertEquals("program.pdf", pdf.getName());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/servers/conference_demo/program.pdf").toPath()), Files.readAllBytes(pdf.toPath()));
		Intent view = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(pdf), view.getData());
		assertEquals("application/pdf", view.getType());

		// no app reads PDFs: the store is offered
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader"));
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "com.android.vending";
		storeApp.activityInfo.name = "Store";
		// Only the store intent is given a resolving app, so the dialog's OK can start it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PDF);
		completeDownload();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(store.getData(), shadowOf(browser).getNextStartedActivity().getData());
	}

	/**
	 * The project the code gives Medinet (project_155_2015_06_08): credentials saved in its form, its
	 * home screen logs in at schema.medinet.se (fetchMedinetCookie), and a Medinet page opens with
	 * that session cookie.
	 */
	@Test
	public void medinetPageGetsTheSessionCookie() {
		Project p = new Project();
		p.setName("project_155_2015_06_08");
		// Fields are reset before the project is switched, so no lists from the demo project
		// remain.
		app.resetAllFields();
		app.setInnerProject(p);
		MovementCredentialsActivity form = Robolectric.buildActivity(MovementCredentialsActivity.class).setup().get();
		ArrayList<EditText> fields = new ArrayList<EditText>();
		// Edit texts are collected depth-first in layout order; indices 2 and 3 are the second
		// pair of user and password fields.
		editTexts(form.getWindow().getDecorView(), fields);
		// Centuri user and password, then Medinet's
		fields.get(2).setText("doktor");
		fields.get(3).setText("medinet2025");
		InfoListTest.withText(form.getWindow().getDecorView(), form.getString(R.string.ok)).performClick();

		// the project's home screen, started again, logs in at Medinet
		Robolectric.buildActivity(ConferenceHomeActivity.class).setup();
		String cookie = app.getMedinetCookie();
		// The cookie is passed as the assert message so that a failure shows its value; the check
		// rejects the cookie that contains "=xxxxx;".
		assertTrue(cookie, cookie.startsWith("d-schema.medinet.se-medinet-session-id=") && !cookie.contains("=xxxxx;"));
		String url = "https://schema.medinet.se/cgi-bin/doctor.pl?action=schedule";
		WebView web = (WebView) browse(url, "Schema").findViewById(R.id.web_viewer_web_view);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// CookieManager returns only name=value pairs, so the saved cookie is cut at its first ';'
		// before the two are compared.
		assertEquals(cookie.substring(0, cookie.indexOf(';')), CookieManager.getInstance().getCookie("https://schema.medinet.se"));
	}

	private static void editTexts(View v, ArrayList<EditText> found) {
		// Walks the view tree recursively, adding each EditText before it descends into child
		// views.
		if (v instanceof EditText)
			found.add((EditText) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				editTexts(((ViewGroup) v).getChildAt(i), found);
	}

	/** An image of the page that fails to load leaves the page shown. */
	@Test
	public void failedImageLeavesThePageShown() {
		WebView web = (WebView) browse("http://www.conference-server.example/servers/conference_demo/welcome.html", "").findViewById(R.id.web_viewer_web_view);
		// The error itself is null; only the request matters, and it is not for the main frame.
		shadowOf(web).getWebViewClient().onReceivedError(web, subresource(), null);
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	private static WebResourceRequest subresource() {
		// A GET for an image whose isForMainFrame is false, so the client treats the failure as a
		// subresource error rather than a page error.
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse("http://www.conference-server.example/x.png"); }
			public boolean isForMainFrame() { return false; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return null; }
		};
	}
}
