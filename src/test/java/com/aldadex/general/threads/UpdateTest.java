package com.aldadex.general.threads;

import android.content.Intent;
import android.os.Looper;

import com.aldadex.TestSupport;
import com.aldadex.general.global.Global;
import com.aldadex.general.infoView.InfoListTest;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.projects.Project;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.zipper.Decompress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update after a long pause (BackgroundThread, SplashScreen) and the unpacking of zips (Decompress). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private static final File SERVER = new File("stubs/server/data/servers/conference_demo");

	private Global app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = (Global) RuntimeEnvironment.getApplication();
	}

	/**
	 * Opens conference_demo as the projects screen does: its zip fetched from the stand-in server
	 * and unpacked with Decompress into the project's folder, then set as the inner project.
	 */
	public static void openConferenceDemo(Global app) throws Exception {
		String name = "conference_demo";
		File zip = new File(app.getRootStoragePath(), name + ".zip");
		InputStream in = new URL("http://www.portal-server.example/servers/" + name + "/" + name + ".zip").openStream();
		Files.copy(in, zip.toPath());
		in.close();
		final boolean[] done = new boolean[1];
		new Decompress(zip.getPath(), app.getRootStoragePath() + "/" + name + "/", app, true, true, new Decompress.DecompressListener() {
			public void onDecompressCompleted() {
				done[0] = true;
			}

			public void onDecompressFailed() {
			}
		}).run();
		assertTrue(done[0]);
		Project p = new Project();
		p.setName(name);
		p.setTitle("Demo Conference 2025");
		app.resetAllFields();
		app.setInnerProject(p);
	}

	/** Pauses the screen, as if it had been away longer than the splash time, and brings it back. */
	private void longPause(ActivityController<?> screen) {
		screen.pause();
		app.setLatestPause(System.currentTimeMillis() - app.getSplashTime() - 1000);
		screen.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * conference_demo (useSplash off): the info list, back after a long pause, runs the
	 * BackgroundThread, which fetches the files of downloadable_files.plist newer on the server (only
	 * those), unpacks the bundled zips and queues the parse of the lists not loaded.
	 */
	@Test
	public void longPauseFetchesNewerFilesUnpacksAndParses() throws Exception {
		openConferenceDemo(app);
		File storage = new File(app.getStoragePath());
		assertTrue(new File(storage, "program.pdf").isFile());
		assertFalse(new File(app.getRootStoragePath(), "conference_demo.zip").exists());
		// an old local about.plist, and a people.plist newer than the server's
		final File about = new File(storage, "about.plist");
		about.setLastModified(1000);
		File people = new File(storage, "people.plist");
		long peopleTime = new File(SERVER, "people.plist").lastModified() + 86400000L;
		people.setLastModified(peopleTime);

		app.setLatestPause(System.currentTimeMillis());
		ActivityController<InfoListView> screen = Robolectric.buildActivity(InfoListView.class,
				new Intent(app, InfoListView.class).putExtra("list", "about.plist")).setup();
		// reading the settings (useImprovedDownload) asks for the server's list of files
		final File list = new File(storage, "downloadable_files.plist");
		TestSupport.waitFor(() -> list.isFile());
		assertEquals(1000, about.lastModified());

		longPause(screen);
		TestSupport.waitFor(() -> about.lastModified() / 1000 == new File(SERVER, "about.plist").lastModified() / 1000);
		assertEquals(peopleTime, people.lastModified());
		TestSupport.waitFor(() -> new File(storage, "abstracts_placeholder.txt").isFile() && !app.isExhibitorListNull() && !app.isMapListNull());
		assertFalse(app.getExhibitorList("conference_demo").isEmpty());
	}

	/** A short pause starts nothing; a long one starts SplashScreen where useSplash is on, which updates and returns; the return from a web row skips it once. */
	@Test
	public void splashAfterLongPauseOnlyWhereSettingsSayAndNotAfterAWebRow() throws Exception {
		openConferenceDemo(app);
		app.setLatestPause(System.currentTimeMillis());
		ActivityController<InfoListView> screen = Robolectric.buildActivity(InfoListView.class,
				new Intent(app, InfoListView.class).putExtra("list", "about.plist")).setup();
		app.getSL().setUseSplash(true);
		screen.pause().resume();
		assertNull(shadowOf(screen.get()).getNextStartedActivity());

		InfoListTest.tap(screen.get(), "Conference web page");
		longPause(screen);
		assertNull(shadowOf(screen.get()).getNextStartedActivity());

		longPause(screen);
		Intent splash = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
		final SplashScreen shown = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
		TestSupport.waitFor(() -> shown.isFinishing());
		assertTrue(new File(app.getStoragePath(), "abstracts_placeholder.txt").isFile());
	}

	/** Decompress: run() (unzip2) unpacks a zip that holds folders, skips __MACOSX, keeps the entries' times; unzip3 unpacks it too; an entry reaching outside fails. */
	@Test
	public void decompressUnpacksFoldersAndRefusesEntriesOutside() throws Exception {
		File zip = new File(app.getRootStoragePath(), "nested.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String name : new String[] {"images/", "images/logos/", "images/logos/a.png", "docs/b.txt", "__MACOSX/x", "c.txt"}) {
			ZipEntry e = new ZipEntry(name);
			e.setTime(1500000000000L);
			out.putNextEntry(e);
			if (!name.endsWith("/"))
				out.write(name.getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();

		String to = app.getRootStoragePath() + "/unzip2/";
		final int[] result = new int[2];
		Decompress.DecompressListener listener = new Decompress.DecompressListener() {
			public void onDecompressCompleted() {
				result[0]++;
			}

			public void onDecompressFailed() {
				result[1]++;
			}
		};
		new Decompress(zip.getPath(), to, app, false, true, listener).run();
		assertEquals("images/logos/a.png", new String(Files.readAllBytes(new File(to, "images/logos/a.png").toPath()), "UTF-8"));
		assertTrue(new File(to, "docs/b.txt").isFile());
		assertEquals(1500000000000L, new File(to, "c.txt").lastModified());
		assertFalse(new File(to, "__MACOSX").exists());

		String to3 = app.getRootStoragePath() + "/unzip3/";
		new Decompress(zip.getPath(), to3, app, true, false, listener).unzip3();
		assertTrue(new File(to3, "images/logos/a.png").isFile());
		assertFalse(zip.exists());
		assertEquals(2, result[0]);

		out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("../outside.txt"));
		out.closeEntry();
		out.close();
		new Decompress(zip.getPath(), to, app, false, false, listener).run();
		assertEquals(1, result[1]);
		assertFalse(new File(app.getRootStoragePath(), "outside.txt").exists());
	}

	/** unzip() unpacks folders and files inside them also to a location given without a closing "/". */
	@Test
	public void unzipMakesFoldersUnderALocationWithoutSlash() throws Exception {
		File zip = new File(app.getRootStoragePath(), "folders.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String name : new String[] {"images/", "images/a.png", "docs/b.txt"}) {
			out.putNextEntry(new ZipEntry(name));
			out.closeEntry();
		}
		out.close();
		String to = app.getRootStoragePath() + "/unzip1";
		final boolean[] done = new boolean[1];
		new Decompress(zip.getPath(), to, app, false, false, new Decompress.DecompressListener() {
			public void onDecompressCompleted() {
				done[0] = true;
			}

			public void onDecompressFailed() {
			}
		}).unzip();
		assertTrue(done[0]);
		assertTrue(new File(to, "images/a.png").isFile() && new File(to, "docs/b.txt").isFile());
		assertFalse(new File(to + "images").exists());
	}

	/** A settings plist without DownloadThis, with useImprovedDownload off, is read whole. */
	@Test
	public void settingsWithoutDownloadThisAreRead() throws Exception {
		File dir = new File(app.getStoragePath("plain_demo"));
		dir.mkdirs();
		Files.write(new File(dir, "settings.plist").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>Conference</key><dict><key>Title</key><string>Plain</string></dict></dict></plist>").getBytes("UTF-8"));
		app.resetAllFields();
		assertEquals("Plain", app.getSL("plain_demo").getTitle());
	}
}
