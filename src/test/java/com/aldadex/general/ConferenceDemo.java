package com.aldadex.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldadex.TestSupport;
import com.aldadex.general.global.Global;
import com.aldadex.general.projects.Project;
import com.aldadex.general.threads.BackgroundThread;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** The way in of issue 11's tests: the stand-in's conference_demo, downloaded and opened as the projects list opens it. */
public class ConferenceDemo {

	public static Global app() {
		return (Global) RuntimeEnvironment.getApplication();
	}

	/** Its files unpacked where its download puts them, then opened as PortalProjectsFragment.openProject opens it. */
	public static void open() throws Exception {
		TestSupport.startServer();
		StandInServer.reset();
		new File(app().getStoragePath(app().getRootProjectName())).mkdirs();
		File dir = new File(app().getStoragePath("conference_demo"));
		dir.mkdirs();
		for (File f : new File("stubs/server/data/servers/conference_demo").listFiles())
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		Project p = new Project();
		p.setName("conference_demo");
		p.setTitle("Demo Conference 2025");
		p.setStarts(new SimpleDateFormat("yyyy-MM-dd").parse("2025-09-10"));
		app().resetAllFields();
		app().setInnerProject(p);
		BackgroundThread.checkFavoriteFilesAndNotes(app());
		app().addDownloadedProjectToList(p);
	}

	/** Its home screen, opened. */
	public static Activity home() throws Exception {
		open();
		return Robolectric.buildActivity(ConferenceHomeActivity.class).setup().get();
	}

	/** Clicks the view showing text (or the nearest parent that takes clicks). */
	public static void click(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("no " + text + " in\n" + TestSupport.screenText(activity));
		while (!v.hasOnClickListeners() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Builds the screen that activity started last. */
	public static Activity next(Activity activity) throws Exception {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}
}
