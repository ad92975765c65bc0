package com.aldadex.general.global;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;
import com.aldadex.general.R;
import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMERestrictedProjectFetchListener;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.objects.Holder;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.reminderService.Helper;
import com.aldadex.general.plist.PListHandler;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.projects.Project;
import com.aldadex.general.push.SentPush;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Global extends MultiDexApplication {

	private Bitmap map;

	private ArrayList<Holder> favoritesList;

	private ArrayList<NameObject> authorsFavoriteList;

	private HashMap<Integer, NameObject> nameObjectsList;

	private HashMap<String, ArrayList<NameObject>> attendersList;

	private ArrayList<Project> projectList;

	private HashMap<String, ArrayList<NameObject>> attendersFavoriteMap;

	private ArrayList<MapRoomObject> mapRoomList;
	
	private ArrayList<ExhibitorObject> exhibitorList;

	private ArrayList<MapObject> mapList;

	private ArrayList<PdfObject> abstractList;
	
	private HashSet<String> mapRoomIds;
	
	private HashSet<String> exhibitorQuizCompanyIds;

	protected Gson gson;

	/**
	 * The list of presenters for CME projects.
	 */
	private ArrayList<CMEPresenter> cmePresentersList;

	/**
	 * The list of CME projects.
	 */
	private ArrayList<CMEProject> cmeProjectsList;
	
	/**
	 * Restricted CME projects fetched for the logged-in user.
	 */
	private ArrayList<CMEProject> cmeProjectsRestrictedList;

	/**
	 * The statistics map for CME projects.
	 */
	private HashMap<Integer, CMEStatistics> cmeStatisticsList;

	/**
	 * The client for performing REST calls to the CME backend.
	 */
	protected static AsyncHttpClient client = new AsyncHttpClient();

	public synchronized void removeDownloadedProjectFromList(String projectName) {
		ArrayList<Project> list = getDownloadedProjectsList(getRootProjectName());
		for (int i = 0; i < list.size(); i++) {
			Project proj = list.get(i);
			if (proj.getName().equals(projectName)) {
				list.remove(i);
				break;
			}
		}

		String dirPath = getRootStoragePath() + "/" + projectName;
		File dir = new File(dirPath);
		if(dir != null) {
			String[] children = dir.list();
			if(children != null) {
				for (String s : children) {
					File currentFile = new File(dir.getPath(), s);
					currentFile.delete();
				}
			}
			dir.delete();
		}

		saveFileToDisk("downloadedProjects.txt", list);
	}

	public synchronized ArrayList<SentPush> getPushList() {
		ArrayList<SentPush> list = PlistHelper.parsePushList("push.plist", getProjectName(), this);
		if (list == null) {
			list = new ArrayList<>();
		}
		return list;
	}

	public synchronized HashSet<Integer> getReadPushIds() {
		Set<String> idStr = getSharedPreferences().getStringSet("read_pushes", null);
		HashSet<Integer> ids = new HashSet<>();
		if (idStr != null) {
			for (String str : idStr) {
				int id = Integer.parseInt(str);
				ids.add(id);
			}
		}

		return ids;
	}

	public synchronized int getNbrOfNotReadPush() {
		ArrayList<SentPush> list = getPushList();
		HashSet<Integer> ids = getReadPushIds();
		return list.size() - ids.size();
	}

	public synchronized HashSet<Integer> addReadPushId(int pushId) {
		HashSet<Integer> ids = getReadPushIds();
		ids.add(pushId);

		HashSet<String> idStr = new HashSet<>();
		for(int id: ids) {
			idStr.add(id + "");
		}

		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putStringSet("read_pushes", idStr);
		edit.commit();

		return ids;
	}

	public void registerAppForPush(String projectName) {
		String pushId = getSharedPreferencesRoot().getString("push_id", "");
		System.out.println("registerAppForPush(): " + projectName + ", pushId: " + pushId);
		final AsyncHttpClient client = new AsyncHttpClient();
		final String targetURL = "http://www.eventapp.example/kas/PushDatabase";
		final RequestParams params = new RequestParams();
		params.put("project", projectName);
		params.put("id", pushId);
		params.put("register", "true");
		params.put("operating", "android");
		System.out.println("targetURL: " + targetURL);
		client.post(targetURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				System.out.println("onSuccess() - push uploaded");
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				System.out.println("onFailure() - push not uploaded");
			}

		});

	}
	
	public synchronized ArrayList<NameObject> getAttendersList(String filename, String projectName) {

		if(attendersList.get(filename) == null) {
			PlistHelper.parseFile(filename, "people.plist", projectName, this);
		}
		return attendersList.get(filename) == null ? new ArrayList<NameObject>() : attendersList.get(filename);
	}

	public synchronized void setAttendersList(String name, ArrayList<NameObject> list) {
		attendersList.put(name, list);
	}

	public synchronized ArrayList<CMEPresenter> getCMEPresentersList(String projectName) {
		if (cmePresentersList == null) {
			PlistHelper.parseFile("cme_presenters.plist", "cme_presenters.plist", projectName, this);
		}

		return cmePresentersList == null ? new ArrayList<CMEPresenter>() : cmePresentersList;
	}

	public synchronized void setCMEPresentersList(ArrayList<CMEPresenter> list) {
		this.cmePresentersList = list;
	}

	public synchronized ArrayList<CMEProject> getCMEProjectsList(String projectName) {
		if (cmeProjectsList == null) {
			PlistHelper.parseFile("cme_projects.plist", "cme_projects.plist", projectName, this);
		}
		
		ArrayList<CMEProject> list;
		if (cmeProjectsList == null) {
			list = new ArrayList<>();
		} else if (cmeProjectsRestrictedList != null && cmeProjectsRestrictedList.size() > 0) {
			list = new ArrayList<>();
			list.addAll(cmeProjectsRestrictedList);
			list.addAll(cmeProjectsList);
		} else {
			list = cmeProjectsList;
		}

		return list;
	}

	public synchronized void setCMEProjectsList(ArrayList<CMEProject> list) {
		cmeProjectsList = list;
	}
	
	public synchronized HashMap<Integer, CMEStatistics> getCMEStatisticsMap(String projectName) {
		if (cmeStatisticsList == null) {
			PlistHelper.parseFile("cme_statistics.plist", "cme_statistics.plist", projectName, this);
		}

		return cmeStatisticsList == null ? new HashMap<Integer, CMEStatistics>() : cmeStatisticsList;
	}

	public synchronized void setCMEStatisticsMap(HashMap<Integer, CMEStatistics> map) {
		cmeStatisticsList = map;
	}

	public synchronized void fetchCMEUserInfo(final CMEUser user) {


		final String url = "https://www.eventapp.example/kas/CMEAppUser";
		final RequestParams rp = new RequestParams();
		rp.put("login", "login");
		rp.put("username", user.getUsername());
		rp.put("password", user.getPassword());

		client.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				System.out.println("fetch succesfull");
				System.out.println("Response, status code: " + statusCode + ", resp: " + new String(response));
				if (statusCode == 200) {
					CMEUser user = gson.fromJson(new String(response), CMEUser.class);
					setLoggedInCMEUser(user);

					SharedPreferences.Editor edit = getSharedPreferences().edit();
					edit.putString("ACTIVE_CME_USER", gson.toJson(user));
					edit.commit();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
				System.out.println("OnFail: " + statusCode + ", Throw: " + e);
			}

		});

	}

	private ArrayList<CMERestrictedProjectFetchListener> cmeFethedListener;

	public synchronized void fetchCMERestrictedProjects(final CMEUser user) {
		RequestParams rp = new RequestParams();
		rp.add("get_restricted_projects", "get_restricted_projects");
		rp.add("username", user.getUsername());
		rp.add("client", user.getClient());
		client.post("http://www.eventapp.example/kas/CMEAppUser", rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int status, Header[] header, byte[] data) {
				try {
					String json = new String(data, "utf-8");
					System.out.println("------ fetch restricted projects ans: " + json);
					Type listType = new TypeToken<ArrayList<CMEProject>>(){}.getType();
					cmeProjectsRestrictedList = gson.fromJson(json, listType);

					for (CMEProject proj: cmeProjectsRestrictedList) {
						System.out.println("addDownloadJob: " + "/cme_self_tests_" + proj.getId() + ".plist, project: " + proj.getClient());
						addDownloadJob("/cme_self_tests_" + proj.getId() + ".plist", proj.getClient(), null);
					}

					notifyCMERestrictedProjectFetched();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int status, Header[] header, byte[] data, Throwable e) {
				System.out.println("------ fetch restricted projects error");
				e.printStackTrace();
			}
		});
	}

	public synchronized void notifyCMERestrictedProjectFetched() {
		if (cmeFethedListener == null) {
			cmeFethedListener = new ArrayList<>();
		}

		for (CMERestrictedProjectFetchListener listener: cmeFethedListener) {
			listener.projectFetched();
		}
	}

	public synchronized void registerForCMERestrictedProjectFetched(CMERestrictedProjectFetchListener listener) {
		if (cmeFethedListener == null) {
			cmeFethedListener = new ArrayList<>();
		}

		cmeFethedListener.add(listener);
	}

	public synchronized HashSet<String> getExhibitorQuizCompanyIds() {
		return exhibitorQuizCompanyIds;
	}

	public synchronized void setExhibitorQuizCompanyIds(HashSet<String> ids) {
		exhibitorQuizCompanyIds = ids;
	}

	public synchronized ArrayList<MapRoomObject> getMapRoomList(String mapId, String projectName) {
		if (mapRoomList == null) {
			PlistHelper.parseFile("map_info.plist", "map_info.plist", projectName, this);
		}

		ArrayList<MapRoomObject> list;
		if(mapRoomList == null) {
			list = new ArrayList<>();
		} else {
			list = new ArrayList<>();

			for(MapRoomObject mro: mapRoomList) {
				if(mro.getMapId().equals(mapId) || mapId.equals("all")) {
					list.add(mro);
				}
			}

		}

		return list;
	}

	public synchronized ArrayList<MapObject> getMapList(String projectName) {

		if (mapList == null) {
			PlistHelper.parseFile("map_config.plist", "map_config.plist", projectName, this);
		}

		return mapList == null ? new ArrayList<MapObject>() : mapList;

	}

	public synchronized Bitmap getMap(String mapName) {
		Runtime rt = Runtime.getRuntime();
		long maxMemory = rt.maxMemory() / 1024 / 1024;

		int drawId = getResourceIDFromFile(mapName);

		if(drawId == 0) {
			drawId = R.drawable.map;
		}

		Bitmap bm;
		if(maxMemory <= 50)
			bm = ImageHelper.loadImage(mapName, "" , drawId, 1000, 1000, this);
		else
			bm = ImageHelper.loadImage(mapName, "" , drawId, 2000, 2000, this);

		return bm;
	}

	public HashSet<String> getMapRoomIds() {
		if (mapRoomIds == null) {
			mapRoomIds = new HashSet<>();
		}
		return mapRoomIds;
	}

	public void setMapRoomIds(HashSet<String> mapRoomIds) {
		this.mapRoomIds = mapRoomIds;
	}

	public synchronized void setBitmap(Bitmap map) {
	}
	
	public synchronized void clearMapImage() {
		map = null;
		System.gc();
	}
	
	public synchronized MapRoomObject getRoomFromCoordinate(int x, int y) {

		MapRoomObject ret = new MapRoomObject();

		return ret;
	}

	public synchronized ExhibitorObject getExhibitorFromRoom(MapRoomObject mapObj) {
		for(ExhibitorObject object : exhibitorList) {
			if(object.getRoom().equals(mapObj.getRoomFull())) {
				return object;
			}
		}
		return null;
	}

	public synchronized int[] getCoordinatesForRoom(String room) {
		int[] ret = new int[2];
		for(MapRoomObject m : mapRoomList) {
			if(m.getRoom().equals(room))
				return ret;
		}
		// Rooms that are not on the map get -1000 as marker
		ret[0] = -1000;
		ret[1] = -1000;
		return ret;
	}

	public synchronized void setAbstractList(ArrayList<PdfObject> al) {
		abstractList = al;
	}

	public synchronized void setNameObjectsMap(
			HashMap<Integer, NameObject> map) {
		this.nameObjectsList = map;
	}
	


	public synchronized void setProjectsList(ArrayList<Project> projects) {
		this.projectList = projects;
	}
	

	public synchronized void setMapRoomList(ArrayList<MapRoomObject> mapList) {
		this.mapRoomList = mapList;
	}

	private ArrayList<FormSectionObject> formList;

	public synchronized ArrayList<FormSectionObject> getFormList(String filename, String projectName) {
		ArrayList<FormSectionObject> list;
		ArrayList<FormSectionObject> retList = new ArrayList<>();
		if (filename == null && formList == null) {
			PlistHelper.parseFile("form.plist", "form.plist", projectName, this);
		}

		if(filename == null && formList != null) {
			list = formList;
		} else {
			if(filename != null) {
				PListHandler pHandler;
				File f = new File(getStoragePath(), filename.replaceFirst("/", ""));
				if (f.exists()) {
					pHandler = new PListHandler(f, this);
				} else {
					int id = getResourceIDFromRaw(filename.replaceFirst("/", ""));
					InputStream is = getResources().openRawResource(id);
					pHandler = new PListHandler(is, this);
				}

				retList = pHandler.parseFormList(projectName);
			}
			if (retList == null) {
				retList = new ArrayList<>();
			}
			list = retList;
		}

		return list;

	}

	public synchronized void setFormList(ArrayList<FormSectionObject> formList) {
		this.formList = formList;
	}

	public synchronized void setFormAnswer(String formId, String questionId, String answer) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		String key = "form_answer_" + formId + "_" + questionId;
		editor.putString(key, answer);
		editor.commit();
	}

	public synchronized String getFormAnswer(String formId, String questionId) {
		SharedPreferences prefs = getSharedPreferences();
		String key = "form_answer_" + formId + "_" + questionId;
		return prefs.getString(key, "");
	}

	public synchronized void addOrDeletePdfToFavorites(PdfObject pdf, String projectName) {
		loadFavoritesList();

		Holder holder = new Holder(pdf.getId(), System.currentTimeMillis(), true, pdf);
		int index = favoritesList.indexOf(holder);
		if(index != -1 && favoritesList.get(index).isAdded()) {
			Holder h = favoritesList.get(index);
			h.setAdded(false);
			h.setTime(System.currentTimeMillis());
			favoritesList.set(index, h);

			Helper.removeReminder(this, pdf);
			Helper.removeReminderForm(this, pdf);
		} else {
			if(index != -1) {
				favoritesList.set(index, holder);
			} else {
				favoritesList.add(holder);
			}

			if(getSL(projectName).isUseInternalPushForEvent() && getUseLocalPush()) {
				Helper.addReminderPdf(this, pdf);
			}

			SharedPreferences preferences = getSharedPreferences();
			boolean formUploaded = preferences.getBoolean("form_uploaded_form_event_" + pdf.getId(), false);
			if(!formUploaded && getSL(projectName).isUseInternalPushForEventForm()) {
				Helper.addReminderPdfForm(this, pdf);
			}
		}

		writeFavoritesList();

	}

	public synchronized void addOrDeleteNameObjectToAuthorFavorites(NameObject no) {
		String fn = "authorFavorites.txt";

		ArrayList<NameObject> localFavoritesList = null;

		try {
			FileInputStream fis = getFileInputStream(fn);

			ObjectInputStream in = new ObjectInputStream(fis);
			localFavoritesList = (ArrayList<NameObject>) in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		if(authorIsInAuthorList(no)) {
			localFavoritesList.remove(no);
		} else {
			localFavoritesList.add(no);
		}

		authorsFavoriteList = localFavoritesList;
		try {
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(localFavoritesList);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
	}

	public synchronized void addOrDeleteNameObjectToAttenderFavorites(NameObject no, String name) {
		System.out.println("addOrDeleteNameObjectToAttenderFavorites(): " + name);
		String fn = "attenderFavorites.txt";

		HashMap<String, ArrayList<NameObject>> localFavoritesMap = null;

		try {
			FileInputStream fis = getFileInputStream(fn);

			ObjectInputStream in = new ObjectInputStream(fis);
			localFavoritesMap = (HashMap<String, ArrayList<NameObject>>) in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		ArrayList<NameObject> list = localFavoritesMap.get(name);
		if(list == null) {
			list = new ArrayList<>();
		}

		if(attenderIsInAttenderList(no, name)) {
			list.remove(no);
		} else {
			list.add(no);
		}

		localFavoritesMap.put(name, list);

		attendersFavoriteMap = localFavoritesMap;
		try {
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(attendersFavoriteMap);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
	}

	public synchronized void addNameObjectToQRScans(NameObject no) {

		if(!attenderIsInAttenderList(no, "qr_scans")) {
			addOrDeleteNameObjectToAttenderFavorites(no, "qr_scans");
		}
	}

}
