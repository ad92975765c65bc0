/*
 * Turns a plist into the objects Global holds. The file is looked up first in the project's
 * storage folder and then among the raw resources. parseFile picks the parser from the kind name
 * and passes a non-null result to the matching Global setter. The parseAboutList, parsePushList
 * and parseSelfTestList helpers instead return the result to their caller. Every entry point goes
 * through getHandler, and a null from it means the name was found in neither place.
 */
package com.aldadex.general.plist;

import android.util.Log;

import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.projects.Project;
import com.aldadex.general.push.SentPush;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finds a plist and runs the PListHandler parser for its kind. A file in the project's storage
 * folder takes precedence over the bundled raw resource with the same name.
 */
public class PlistHelper {

	private static final String TAG = "PlistHelper";

	/**
	 * Parses file, or the kind file when there is no file of that name, with the parser for kind
	 * and hands the result to Global's setter for it.
	 */
	public static void parseFile(String file, String kind, String projectName, Global appState) {
		// The given name is tried first and the generic kind name second. For example, file
		// "a.plist" of kind "scheme.plist", found nowhere, makes a second lookup for
		// "scheme.plist" itself.
		PListHandler pHandler = getHandler(file, projectName, appState);
		if (pHandler == null) {
			pHandler = getHandler(kind, projectName, appState);
		}
		if (pHandler == null) {
			Log.d(TAG, "parseFile, not found: " + file + ", kind: " + kind + ", project: " + projectName);
			return;
		}

		// The kind, not the file name, chooses the parser, so a differently named file is read as
		// its kind. Names are compared exactly, and a kind not listed only logs. In each branch a
		// null result skips the setter, so Global keeps what it held before.
		if (kind.equals("settings.plist")) {
			SettingsList sl = pHandler.parseSettings(projectName);
			if (sl != null) appState.setSettingsList(sl);
		} else if (kind.equals("config.plist")) {
			ConfigList cl = pHandler.parseConfig(projectName);
			if (cl != null) appState.setConfigList(cl);
		} else if (kind.equals("home_config.plist")) {
			HomeConfig hc = pHandler.parseHomeConfigList(projectName);
			if (hc != null) appState.setHomeConfig(hc);
		} else if (kind.equals("sliding_menu.plist")) {
			SlideMenuConfig smc = pHandler.parseSlideMenuConfigList(projectName);
			if (smc != null) appState.setSlideMenuConfig(smc);
		} else if (kind.equals("scheme.plist")) {
			ArrayList<PdfObject> list = pHandler.parseAbstractList(projectName);
			if (list != null) {
				appState.setAbstractList(list);
				// Favourites that changed in the new list are counted for the badges
				appState.checkScheduleFavorites(projectName);
			}
		} else if (kind.equals("name_objects.plist")) {
			HashMap<Integer, NameObject> map = pHandler.parseNameObjectsList(projectName);
			if (map != null) appState.setNameObjectsMap(map);
		} else if (kind.equals("projects.plist")) {
			// Projects and attendees are parsed without the project name, unlike most kinds.
			ArrayList<Project> list = pHandler.parseProjectList();
			if (list != null) appState.setProjectsList(list);
		} else if (kind.equals("people.plist")) {
			ArrayList<NameObject> list = pHandler.parseAttendersList();
			// This setter also gets the file name, not only the list.
			if (list != null) appState.setAttendersList(file, list);
		} else if (kind.equals("exhibitors.plist")) {
			ArrayList<ExhibitorObject> list = pHandler.parseExhibitorList(projectName);
			if (list != null) {
				appState.setExhibitorList(list);
				appState.checkExhibitorFavorites(projectName);
			}
		} else if (kind.equals("about.plist")) {
			ArrayList<ExhibitorObject> list = pHandler.parseAboutInfoList(projectName);
			// The about list is stored together with its project name.
			if (list != null) appState.setAboutInfoList(list, projectName);
		} else if (kind.equals("my_event_config.plist")) {
			ArrayList<MyEventObject> list = pHandler.parseMyEventList();
			if (list != null) appState.setMyEventList(list);
		} else if (kind.equals("map_info.plist")) {
			ArrayList<MapRoomObject> list = pHandler.parseMapRoomList();
			if (list != null) appState.setMapRoomList(list);
		} else if (kind.equals("map_config.plist")) {
			ArrayList<MapObject> list = pHandler.parseMapList(projectName);
			if (list != null) appState.setMapList(list);
		} else if (kind.equals("unconference.plist")) {
			HashMap<String, Integer> map = pHandler.parseUnconferenceList();
			if (map != null) appState.setUnconferenceMap(map);
		} else if (kind.equals("form.plist")) {
			ArrayList<FormSectionObject> list = pHandler.parseFormList(projectName);
			if (list != null) appState.setFormList(list);
		} else if (kind.equals("downloadable_files.plist")) {
			// Fetches the listed files that are newer on the server
			ArrayList<DownloadableFile> list = pHandler.parseDownloadableFiles();
			if (list != null) appState.downloadFiles(list, projectName);
		} else if (kind.equals("cme_projects.plist")) {
			ArrayList<CMEProject> list = pHandler.parseCMEProjectsList();
			if (list != null) appState.setCMEProjectsList(list);
		} else if (kind.equals("cme_presenters.plist")) {
			ArrayList<CMEPresenter> list = pHandler.parseCMEPresentersList();
			if (list != null) appState.setCMEPresentersList(list);
		} else if (kind.equals("cme_statistics.plist")) {
			// Keyed by the id of the self test the statistics belong to
			ArrayList<CMEStatistics> list = pHandler.parseCMEStatisticsList();
			if (list != null) {
				// When two entries share an id, the later one replaces the earlier in the map.
				HashMap<Integer, CMEStatistics> map = new HashMap<Integer, CMEStatistics>();
				for (CMEStatistics stat : list) {
					map.put(stat.getId(), stat);
				}
				appState.setCMEStatisticsMap(map);
			}
		} else {
			Log.d(TAG, "parseFile, no parser for: " + kind);
		}
	}

	/**
	 * Unlike parseFile, this and the two helpers below use only the given name, with no fallback
	 * to a kind name, and return null when getHandler finds nothing.
	 */
	public static ArrayList<ExhibitorObject> parseAboutList(String file, String projectName, Global appState) {
		PListHandler pHandler = getHandler(file, projectName, appState);
		return pHandler != null ? pHandler.parseAboutInfoList(projectName) : null;
	}

	public static ArrayList<SentPush> parsePushList(String file, String projectName, Global appState) {
		PListHandler pHandler = getHandler(file, projectName, appState);
		return pHandler != null ? pHandler.parsePushList() : null;
	}

	/**
	 * Returns null when there is no such file.
	 */
	public static ArrayList<CMESelfTest> parseSelfTestList(String file, String projectName, Global appState) {
		PListHandler pHandler = getHandler(file, projectName, appState);
		return pHandler != null ? pHandler.parseCMESelfTestList() : null;
	}

	/**
	 * A handler on the file in the project's storage folder, else on the raw resource of that
	 * name, else null.
	 */
	public static PListHandler getHandler(String file, String projectName, Global appState) {
		// The folder depends on the project, so each project's own downloaded plists take
		// precedence over the bundled copies.
		File f = new File(appState.getStoragePath(projectName), file);
		if (f.exists()) {
			return new PListHandler(f, appState);
		}

		// An id of 0 is taken to mean there is no raw resource with this name.
		int id = appState.getResourceIDFromRaw(file);
		if (id != 0) {
			InputStream stream = appState.getResources().openRawResource(id);
			return new PListHandler(stream, appState);
		}
		return null;
	}
}
