package com.aldadex.general.global;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.View;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.authorView.AuthorListView;
import com.aldadex.general.cme.CMELoginActivity;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.mapView.mapChooser.MapChooseListView;
import com.aldadex.general.myEventView.MyEventListView;
import com.aldadex.general.noteView.FavoriteNotesListView;
import com.aldadex.general.noteView.NoteView;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.operation.calculator.CPUPCalculator;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.projects.ProjectsActivity;
import com.aldadex.general.push.PushListView;
import com.aldadex.general.scheduleView.GraphicalSchedule;
import com.aldadex.general.scheduleView.GraphicalScheduleRotate;
import com.aldadex.general.scheduleView.program.ProgramListView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Application subclass that holds shared state and turns home and menu button presses into screen
 * launches. Because it extends MultiDexApplication, it must be the app's application class for
 * multidex to be set up on older platforms.
 */
public class Global extends MultiDexApplication {

	private Bitmap map;
	private ArrayList<Note> noteList;
	private ArrayList<MapObject> mapList;
	
	/**
	 * Analytics names for tracked clicks. toString returns the display label, not the constant
	 * name, so MY_EVENT shows as "My Meeting" wherever it is turned into a string.
	 */
	public static enum GAClickName {
		
		HOME("Home"),
		PROGRAM("Program"),
		INFO("Info"),
		EXHIBITOR("Exhibitor"),
		MY_EVENT("My Meeting"),
		MAP("Map"),
		CME("CME"),
		SPEAKER("Speakers"),
		ABSTRACTS("Abstracts"),
		ATTENDERS("Attenders"),
		SPLASH("Splash"),
		BECAME_ACTIVE("Became Active"),
		SLIDING_MENU("Sliding Menu"),
		PROJECT("Project"),
		SPONSOR("Sponsor"),
		CPUP("CPUP"),
		ACTA("ACTA");
		
		private final String text;
		private GAClickName(String text) {
			this.text = text;
		}
		@Override
		public String toString() {
			return text;
		}
	}
	
	/**
	 * Dispatches on the button's method string. Several aliases lead to the same screen, for
	 * example "PROGRAM" and "listScheduleButtonOnClick". An unrecognised method launches nothing,
	 * but the analytics event below has already been recorded. Most checks are case-sensitive;
	 * only "cme_main", "INFO_INNER", "SHOW_HOME", "CPUP_CALCULATOR" and "PUSH" also match other
	 * casings.
	 */
	public void homeButtonOnClick(HomeButton hb, View v, SlidingMenuActivity act, GAClickName clickName) {
		String method = hb.getMethod();
		System.out.println("buttonOnClick(): "+hb.getMethod());
		
		// The event is logged before dispatch, so every press is counted. Its label is the
		// localized text, or the method name when that text is empty. getLocalizedText() must not
		// return null here.
		addEvent(clickName, "buttonOnClick", hb.getLocalizedText().length() > 0? hb.getLocalizedText() : method);
		
		if(method.equals("EXHIBITORS") || method.equals("EXHIBITOR") || method.equals("exhibitorsButtonOnClick") || method.equals("exhibitorsWaterfallButtonOnClick")) {
			exhibitorsButtonOnClick(method, act);
		}

		else if(method.equals("PEOPLE_AUTHOR_ALL") || method.equals("authorButtonOnClick") || method.equals("authorScheduleButtonOnClick") || method.equals("authorScheduleWaterfallButtonOnClick")) {
			authorButtonOnClick(v, hb, act, false, false);
		}
		else if(method.equals("PEOPLE_GUEST")) {
			authorButtonOnClick(v, hb, act, true, false);
		}
		else if(method.equals("PEOPLE_AUTHOR_SCHEDULE") || method.equals("PEOPLE_SCHEDULE")) {
			authorButtonOnClick(v, hb, act, false, true);
		}
		
		else if(method.equals("PROGRAM") || method.equals("scheduleButtonOnClick") || method.equals("listScheduleButtonOnClick") || method.equals("programButtonOnClick")) {
			scheduleButtonOnClick(method, act);
		}
		else if(method.equals("MY_EVENT") || method.equals("personalButtonOnClick")) {
			myEventButtonOnClick(v, method, hb, act);
		}

		else if(method.equals("PROGRAM_ABSTRACT") || method.equals("abstractButtonOnClick") || method.equals("abstractProgramButtonOnClick")) {
			abstractButtonOnClick(method, act);
		}

		else if(method.equals("INFO") || method.equals("aboutButtonOnClick") || method.equals("infoWithFileButtonOnClick") || method.equals("infoButtonOnClick") || method.equals("infoWaterfallButtonOnClick") || method.equals("infoWithFileWaterfallButtonOnClick") || method.equals("aboutWaterfallButtonOnClick")) {
			aboutButtonOnClick(v, method, hb, false, act);
		}

		else if(method.equals("infoWithFileAndSideImageButtonOnClick")) {
			aboutButtonOnClick(v, method, hb, true, act);
		}
		
		else if(method.equals("MAP") || method.equals("mapButtonOnClick")) {
			mapButtonOnClick(v, hb, act);
		}
		
		else if(method.equals("PEOPLE") || method.equals("peopleButtonOnClick") || method.equals("peopleWaterfallButtonOnClick")) {
			peopleButtonOnClick(v, hb, act);
		}
		
		else if(method.equals("pdfButtonOnClick")) {
			pdfButtonOnClick(v, hb, act);
		}
		
		else if(method.equals("personalReplicaButtonOnClick")) {
			personalReplicaButtonOnClick(v, method, hb, act);
		}
		
		else if(method.equals("breakoutSessionsButtonOnClick")) {
			breakoutSessionsButtonOnClick(method, hb, act);
		}

		else if(method.equals("workshopSessionsButtonOnClick")) {
			breakoutSessionsButtonOnClick(method, hb, act);
		}
		
		else if(method.equals("PROGRAM_GRAPH") || method.equals("graphicalScheduleButtonOnClick")) {
			// Both "PROGRAM_GRAPH" and "PROGRAM_GRAPH_FLIPPED" open the rotating graphical
			// schedule.
			graphicalScheduleRotateButtonOnClick(method, act);
		}

		else if(method.equals("PROGRAM_GRAPH_FLIPPED")) {
			graphicalScheduleRotateButtonOnClick(method, act);
		}

		else if(method.equals("WWW") || method.equals("OPEN_CONTACT") || method.equals("openContactButtonOnClick")) {
			contactButtonOnClick(v, hb, act);
		}

		else if(method.equals("poweredByOnClick")) {
			poweredByButtonOnClick(v, hb, act);
		}
		
		else if(method.equals("chatButtonOnClick")) {
			chatButtonOnClick(v, hb);
		}

		else if(method.equals("QR") || method.equals("qrButtonOnClick")) {
			QRButtonOnClick(hb, act);
		}

		else if(method.equals("NOTE") || method.equals("generalNoteButtonOnClick")) {
			generalNoteButtonOnClick(v, method, hb, act);
		}

		else if(method.equals("projectsWithSideImageButtonOnClick")) {
			projectsButtonOnClick(hb, act);
		}

		else if(method.equals("allProjectsButtonOnClick") || method.equals("PROJECTS_ALL")) {
			allProjectsButtonOnClick(hb, act);
		}

		else if(method.equals("downloadedProjectsButtonOnClick")) {
			downloadedProjectsButtonOnClick(hb, act);
		}

		else if(method.equals("MY_NOTES") || method.equals("myNotesButtonOnClick")) {
			myNotesButtonOnClick(v, method, hb, act);
		}
		
		else if(method.equals("MY_PROGRAM")) {
			myScheduleButtonOnClick(v, method, hb, act);
		}
		else if(method.equalsIgnoreCase("cme_main")) {
			cmeMainButtonOnClick(v, method, hb, act);
		}
		
		else if(method.equalsIgnoreCase("INFO_INNER")) {
			pushInfoObject(hb.getInfoObject(), act, false);
		}

		else if(method.equalsIgnoreCase("SHOW_HOME")) {
			showHomeOnClick(hb, act);
		}

		else if(method.equalsIgnoreCase("CPUP_CALCULATOR")) {
			cpupCalculatorButtonOnClick(v, method, hb, act);
		}

		else if(method.equalsIgnoreCase("PUSH")) {
			pushButtonOnClick(v, method, hb, act);
		}
		else if(method.equals("TIMER_BS")) {
			boneSupportTimerButtonOnClick(v, hb.getMethod(), hb, act);
		}
	}
	
	private void showHomeOnClick(HomeButton hb, Activity act) {
		Intent intent = new Intent(act, ConferenceHomeActivity.class);
		// With CLEAR_TOP, an existing home screen in the task is brought forward and the
		// activities above it are finished, instead of stacking a second home screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		act.startActivity(intent);
	}

	private void projectsButtonOnClick(HomeButton hb, Activity act) {
		Intent intent = new Intent(act, ProjectsActivity.class);
		// A non-empty object on the button turns on the side image. The object's value itself is
		// not passed on, and getObject() must not be null.
		if (hb.getObject().length() > 0) {
			intent.putExtra("show_side_image", true);
		}
		else {
			intent.putExtra("show_side_image", false);
		}
			
		act.startActivity(intent);
	}
	private void allProjectsButtonOnClick(HomeButton hb, Activity act) {
		Intent intent = new Intent(act, ProjectsActivity.class);
		intent.putExtra("title", hb.getLocalizedText());
		intent.putExtra("only_projects", true);
		if (hb.getObject().length() > 0) {
			intent.putExtra("show_side_image", true);
		}
		else {
			intent.putExtra("show_side_image", false);
		}

		act.startActivity(intent);
	}
	private void downloadedProjectsButtonOnClick(HomeButton hb, Activity act) {
		Intent intent = new Intent(act, ProjectsActivity.class);
		intent.putExtra("only_downloaded", true);
		if (hb.getObject().length() > 0) {
			intent.putExtra("show_side_image", true);
		}
		else {
			intent.putExtra("show_side_image", false);
		}

		act.startActivity(intent);
	}

	private void abstractButtonOnClick(String method, Activity act) {
		Intent intent = new Intent(act, AbstractListView.class);
		intent.putExtra("listType", ListType.ABSTRACTS);
		act.startActivity(intent);
	}
	
	public void exhibitorsButtonOnClick(String method, Activity act) {
		Intent intent = new Intent(act, ExhibitorListView.class);
		intent.putExtra("listType", ListType.EXHIBITORS);
		act.startActivity(intent);
	}

	private void authorButtonOnClick(View v, HomeButton hb,	Activity act, boolean onlyGuestSpeakers, boolean justAuthAndMod) {
		String title = hb.getLocalizedText();
		Intent intent = new Intent(act, AuthorListView.class);
		intent.putExtra("listType", ListType.AUTHORS);
		intent.putExtra("title", title);
		intent.putExtra("guest_speakers", onlyGuestSpeakers);
		intent.putExtra("just_authors_and_moderators", justAuthAndMod);
		act.startActivity(intent);
	}
	private void scheduleButtonOnClick(String method, Activity act) {
		Intent intent = new Intent(act, ProgramListView.class);
		intent.putExtra("listType", ListType.SCHEDULE);
		act.startActivity(intent);
	}
	private void graphicalScheduleButtonOnClick(String method, Activity act) {
		Intent intent = new Intent(act, GraphicalSchedule.class);
		intent.putExtra("listType", ListType.SCHEDULE);
		intent.putExtra("noAnimationOnBack", true);
		act.startActivity(intent);
	}
	private void graphicalScheduleRotateButtonOnClick(String method, Activity act) {
		Intent intent = new Intent(act, GraphicalScheduleRotate.class);
		intent.putExtra("listType", ListType.SCHEDULE);
		intent.putExtra("noAnimationOnBack", true);
		act.startActivity(intent);
	}
	private void QRButtonOnClick(HomeButton hb, Activity act) {
		// Starts a ZXing QR scan. The scan result comes back through the calling activity's
		// onActivityResult, not through this class.
		IntentIntegrator integrator = new IntentIntegrator(act);
		integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
	}
	
	private void breakoutSessionsButtonOnClick(String method, HomeButton hb, Activity act) {
		Intent intent = new Intent(act, GraphicalSchedule.class);
		intent.putExtra("listType", ListType.BREAKOUT_SESSIONS);
		intent.putExtra("noAnimationOnBack", true);
		intent.putExtra("workshopType", hb.getObject());
		// The breakout or workshop schedule always opens on the day at index 0.
		intent.putExtra("currentDay", 0);
		act.startActivity(intent);
		
	}
	
	private void myEventButtonOnClick(View v, String method, HomeButton hb, Activity act) {
		String title = hb.getLocalizedText();
		Intent intent = new Intent(act, MyEventListView.class);
		intent.putExtra("title", title);
		act.startActivity(intent);
	}
	private void myNotesButtonOnClick(View v, String method, HomeButton hb, Activity act) {

		Intent intent = new Intent(act, FavoriteNotesListView.class);
		intent.putExtra("title", hb.getLocalizedText());
		act.startActivity(intent);
	}
	private void myScheduleButtonOnClick(View v, String method,	HomeButton hb, Activity act) {
		Intent intent = new Intent(act, ProgramListView.class);
		intent.putExtra("listType", ListType.SCHEDULE_FAVORITES);
		intent.putExtra("title", hb.getLocalizedText());
		act.startActivity(intent);
	}
	private void aboutButtonOnClick(View v, String method, HomeButton hb, boolean imageOnSide, Activity act) {
		Intent intent = new Intent(act, InfoListView.class);
		intent.putExtra("type", "aldadex");

		Log.d("Global", "aboutButtonOnClick() - 1");
		
		if(hb.getObject().length() > 0) {
			String filename = hb.getObject();
			// Only one leading slash is removed, so "/about.plist" becomes "about.plist".
			if(filename.startsWith("/"))
				
				filename = filename.substring(1);
			ArrayList<ExhibitorObject> list = getAboutInfoList(filename, getProjectName());
			// Large lists are passed by file name instead of their contents
			if(list != null && list.size() > 30) {
				intent.putExtra("list", filename);
			}
			else
				intent.putExtra("list", getAboutInfoList(filename, getProjectName()));

		}
		else
			intent.putExtra("list", getAboutInfoList(getProjectName()));
	
		Log.d("Global", "aboutButtonOnClick() - 2");
		
		intent.putExtra("title", hb.getLocalizedText());
		if(imageOnSide) {
			intent.putExtra("imageOnSide", hb.getSecondaryObject());
		}
		// The "ngf" root project also gets use_only_list.
		if(getRootProjectName().equals("ngf")) {
			intent.putExtra("use_only_list", true);
		}
		act.startActivity(intent);
	}

	private void mapButtonOnClick(View v, HomeButton hb, SlidingMenuActivity act) {
		String title = hb.getLocalizedText();
		boolean mapExists;
		try {
			// The map image counts as present if "map.png" exists as a file, or if
			// getResourceIDFromFile returns a non-zero id for it.
			File map = getFile("map.png");
			if (map.exists() && map.isFile())
				mapExists = true;
			else
				mapExists = false;
		} catch (FileNotFoundException e) {
			mapExists = false;
			e.printStackTrace();
		}
		System.out.println("mapButtonOnClick, fileExists: "+mapExists);

		if(!mapExists) {
			if (getResourceIDFromFile("map.png") != 0)
				mapExists = true;
			else
				mapExists = false;
			System.out.println("rawID: "+getResourceIDFromFile("map.png"));
		}
		
		System.out.println("mapButtonOnClick, raw fileExists: "+mapExists);
		
		ArrayList<MapObject> mapList = getMapList(getProjectName());
		System.out.println("mapList.size(): "+mapList.size());

		for(MapObject mo : mapList)
			System.out.println("Mo: "+mo.getId()+", "+mo.getTitle());
			
		// The outcomes are: zero or one map plus an image opens MapMain, passing the single
		// MapObject when there is exactly one. More than one map opens the chooser whether or not
		// the image exists. Zero or one map without an image shows the file-missing message. For
		// example, one map and no map.png gives the message.
		if (mapList.size() <= 1 && mapExists) {
			Intent intent = new Intent(act, MapMain.class);
			if (mapList.size() == 1) {
				MapObject mo = mapList.get(0);
				intent.putExtra("map_object", mo);
			}
			Log.d("Global", "Title: "+title);
			intent.putExtra("title", title);
			act.startActivity(intent);
		} else if(getMapList(getProjectName()).size() > 1) {
			Intent intent = new Intent(act, MapChooseListView.class);
			intent.putExtra("title", title);
			act.startActivity(intent);
		} else {
			showPushMessage(getString(R.string.file_missing), getString(R.string.check_back_later), "", -1, act);
		}
	}


	private void peopleButtonOnClick(View v, HomeButton hb,	Activity act) {
		// replaceFirst removes the first "/" wherever it appears, not only a leading one. For
		// example, "/a/b.plist" becomes "a/b.plist", and "a/b.plist" becomes "ab.plist".
		String filename = hb.getObject().replaceFirst("/", "");
		System.out.println("Filename: "+filename);
		String title = hb.getLocalizedText();
		Intent intent = new Intent(act, AttendersListView.class);
		intent.putExtra("listType", ListType.ATTENDERS);
		intent.putExtra("title", title);
		intent.putExtra("Object", filename);
		act.startActivity(intent);
	}
	private void pdfButtonOnClick(View v, HomeButton hb, SlidingMenuActivity act) {
		try {
			// A FileNotFoundException from getFile shows the file-missing message instead of
			// opening the PDF.
			File pdfFile = getFile(hb.getObject());
			openPDF(pdfFile, act);
		} catch (FileNotFoundException e) {
			showPushMessage(getString(R.string.file_missing), getString(R.string.check_back_later), "", -1, act);
			e.printStackTrace();
		}	
	}
	private void poweredByButtonOnClick(View v, HomeButton hb, Activity act) {
		openBrowser(hb.getObject(), "", act);
	}
	private void contactButtonOnClick(View v, HomeButton hb, Activity act) {
		openBrowser(hb.getObject(), hb.getLocalizedText(), act);
	}
	private void chatButtonOnClick(View v, HomeButton hb) {
	}
	
	private void personalReplicaButtonOnClick(View v, String method, HomeButton hb, Activity act) {
		// The intent is built with the application as its context, but it is started from act.
		Intent intent = new Intent(this, InfoListView.class);
			
		//Check for downloaded
		if(getHumorFoodList() == null) {
			String name = "/humor_outer.plist";

			if (name.startsWith("/")) {
				addDownloadJob(name, getProjectName(), null);
				name = name.substring(1);
			}
			intent.putExtra("list", PlistHelper.parseAboutList(name, getProjectName(), this));
		} else {
			intent.putExtra("list", getHumorFoodList());
		}

		String title = hb.getLocalizedText();
		intent.putExtra("title", title);				
		act.startActivity(intent);
	}
	
	private void generalNoteButtonOnClick(View v, String method, HomeButton hb, Activity act) {
		Intent intent = new Intent(act, NoteView.class);

		// The general note is looked up through indexOf with id "-1", so whether it is found
		// depends on Note.equals. If there is no match, the press opens nothing.
		Note generalNote = new Note("-1", "", getString(R.string.note_general));
		ArrayList<Note> noteList = getNoteList();
		int index = noteList.indexOf(generalNote); 
		if (index >= 0) {
			Note note = getNoteList().get(index);
			intent.putExtra("type", "author");
			intent.putExtra("note", note);	
			intent.putExtra("from", true);
			String title = hb.getLocalizedText();
			intent.putExtra("title", title);
			act.startActivity(intent);
		}
	}
	private void cmeMainButtonOnClick(View v, String method, HomeButton hb, Activity act) {
		Intent intent = new Intent(act, CMELoginActivity.class);
		intent.putExtra("title", hb.getLocalizedText());
		act.startActivity(intent);
	}
	
	private void cpupCalculatorButtonOnClick(View v, String method, HomeButton hb, Activity act) {
		Intent intent = new Intent(act, CPUPCalculator.class);
		act.startActivity(intent);
	}
	
	private void pushButtonOnClick(View v, String method, HomeButton hb, Activity act) {
		Intent intent = new Intent(act, PushListView.class);
		intent.putExtra("title", hb.getLocalizedText());
		act.startActivity(intent);
	}
}
