/*
 * Holds the logged-in user and the app's per-user local data, which is trainings, surveys waiting
 * for upload and ids of answered surveys, each stored as a Gson JSON string in shared preferences.
 * The user set through setLoggedInUser picks the storage keys, via HalmstadConstants, for every
 * read and write. Each change reads the whole collection, changes it, writes it back with commit
 * and then posts to the backend asynchronously. Success callbacks update the store again by
 * marking a training uploaded or dropping a pending survey. The class also schedules a daily
 * reminder, picks Swedish or default plist files by system language, and routes home-page button
 * clicks to activities.
 */
package com.aldadex.halmstad.global;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.global.Global;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.halmstad.ActivityHalmstadLogin;
import com.aldadex.halmstad.HalmstadConstants;
import com.aldadex.halmstad.HalmstadUser;
import com.aldadex.halmstad.info.HalmstadInfoListView;
import com.aldadex.halmstad.notification.AlarmReceiver;
import com.aldadex.halmstad.ojbects.Training;
import com.aldadex.halmstad.surveys.FormsListView;
import com.aldadex.halmstad.trainingLog.ActivityTrainingLog;
import com.aldadex.halmstad.trainingSummary.ActivityTrainingSummary;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HalmstadGlobal extends Global
{

	/**
	 * Shared by every storage method to build its preference key, so swapping it switches which
	 * user's trainings and surveys are read and written.
	 */
	private static HalmstadUser user;
	/**
	 * Two-letter language code compared with "sv" to choose Swedish plist files for the home
	 * config and the about page.
	 */
	public static String sDefSystemLanguage;
	
	
	public static HalmstadUser getLoggedInUser()
	{
		return user;
	}
	
	public static void setLoggedInUser(HalmstadUser userIn)
	{
		user = userIn;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Captured at startup so getHomeConfig and aboutButtonOnClick have a language to compare
		// before any configuration change arrives.
		sDefSystemLanguage = Locale.getDefault().getLanguage();
	}
	
	public void onConfigurationChanged (Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Keeps the language current after the system locale changes; a home config already cached
		// in hc is not parsed again, so only the about page follows the change.
		sDefSystemLanguage = newConfig.locale.getLanguage();
	}
	
	public void addTraining(Training training)
	{
		// The new training is appended without a duplicate check and the full list is rewritten;
		// its uploaded flag is only set later, by the success callback of the post started below.
		ArrayList<Training> trainings = getTrainings();
		trainings.add(training);

		SharedPreferences.Editor edit = getSharedPreferences().edit();
		String key = HalmstadConstants.getStorageActivitesName(user);
		edit.putString(key, new Gson().toJson(trainings));
		edit.commit();
		
		uploadTraining(training);
	}
	
	public boolean editTraining(Training training, boolean withSyncToServer)
	{
		boolean ret = false;
		ArrayList<Training> trainings = getTrainings();
		// indexOf finds the stored entry using Training's equals, so the argument only has to
		// match that entry, not be the same object.
		int index = trainings.indexOf(training);
		if(index >= 0) // found the training
		{
			ret = true;
			// An edit to be posted is not uploaded until its own post succeeds.
			if(withSyncToServer)
				training.setUploaded(false);
			// Replaces the stored entry in place, so the training keeps its position in the list.
			trainings.set(index, training); // exchange Training
			
			SharedPreferences.Editor edit = getSharedPreferences().edit();
			String key = HalmstadConstants.getStorageActivitesName(user);
			edit.putString(key, new Gson().toJson(trainings));
			edit.commit();
			
			// Callers pass false when only the local copy must change, as the upload success
			// callback does, so no new post is started.
			if(withSyncToServer)
				uploadTraining(training);
		}
		return ret;
	}
	
	public boolean deleteTraining(Training training)
	{
		boolean ret = false;
		ArrayList<Training> trainings = getTrainings();
		int index = trainings.indexOf(training);
		if(index >= 0) // found the training
		{
			ret = true;
			
			// Delete from shared prefs
			trainings.remove(index); 
			SharedPreferences.Editor edit = getSharedPreferences().edit();
			String key = HalmstadConstants.getStorageActivitesName(user);
			edit.putString(key, new Gson().toJson(trainings));
			edit.commit();
			
			// The delete request is sent by id and user id even if this training was never
			// uploaded; a failed delete is only printed and is not retried.
			deleteUploadedTraining(training.getId(), training.getUserId());
		}
		return ret;
	}
	
	
	private void uploadTraining(final Training training) 
	{
		String url = "https://www.backend.example/kas/HalmstadEventReceive";
		AsyncHttpClient client = new AsyncHttpClient();

		final GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.setDateFormat("yyyy-MM-dd HH:mm").create();
		
		RequestParams params = new RequestParams();
		// The training's own JSON form is sent as the "event" form field.
		params.put("event", training.toJSON().toString());

		// The post runs asynchronously, so the caller returns before the response; both callbacks
		// run later and read the current stored list.
		client.post(url, params, new AsyncHttpResponseHandler() 
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) 
			{
				System.out.println("Event uploaded succesfully");
				System.out.println("Response: " + new String(response));
				// Passing false stores the uploaded flag without posting again, so a successful
				// upload does not start another request. The flag is set on the stored entry, which
				// may hold an edit made since this post. If the training was deleted before the
				// response arrived, no matching entry is found and nothing is written.
				ArrayList<Training> trainings = getTrainings();
				int index = trainings.indexOf(training);
				if(index >= 0)
				{
					trainings.get(index).setUploaded(true);
					editTraining(trainings.get(index), false);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] e, Throwable throwable) 
			{
				// A failed post leaves the stored training marked not uploaded, so
				// uploadTrainingsNotUploaded posts it again later.
				System.out.println("OnFail: " + statusCode + ", Throw: " + throwable);
			}
		});
	}
	
	private void deleteUploadedTraining(long id, int userId)
	{
		String url = "https://www.backend.example/kas/HalmstadEventReceive";
		AsyncHttpClient client = new AsyncHttpClient();

		JSONObject json = new JSONObject();
		try 
		{
			// A JSONException is only printed, and the request below is still sent with whatever
			// fields were added.
			json.put("id", id);
			json.put("userId", userId);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		RequestParams params = new RequestParams();
		// Deletion goes to the same endpoint as uploads and is told apart by the "delete_event"
		// field name.
		params.put("delete_event", json.toString());

		client.post(url, params, new AsyncHttpResponseHandler() 
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) 
			{
				System.out.println("Event deleted succesfully");
				System.out.println("Response: " + new String(response));
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] e, Throwable throwable) 
			{
				System.out.println("OnFail: " + statusCode + ", Throw: " + throwable);
			}
		});
	}
	

	public ArrayList<Training> getTrainings()
	{
		// An empty list is returned when nothing is stored yet, so callers can add to the result
		// without a null check.
		ArrayList<Training> trainings = new ArrayList<Training>();
		SharedPreferences pref = getSharedPreferences();
		
		String key = HalmstadConstants.getStorageActivitesName(user);
		if(pref.contains(HalmstadConstants.getStorageActivitesName(user)))
		{
			Type type = new TypeToken<ArrayList<Training>>(){}.getType();
			// Each call deserializes a fresh list, so changes to the result persist only when
			// written back under the same key.
			trainings = new Gson().fromJson(pref.getString(key, ""), type);
		}	
	
		return trainings;
	}
	
	public ArrayList<Training> getTrainingsForDate(Date date)
	{
		ArrayList<Training> trainings = getTrainings();
		ArrayList<Training> ret = new ArrayList<Training>();
		
		// Matches by calendar day in the default time zone: trainings at 08:00 and 23:59 on the
		// same day both match a date at noon that day, whatever the time of day. Trainings with no
		// date are skipped.
		Calendar calIn = Calendar.getInstance();
		calIn.setTime(date);
		
		for(Training tr : trainings)
		{
			Date d = tr.getDate();
			if(d!=null)
			{
				Calendar calCurr = Calendar.getInstance();
				calCurr.setTime(d);
				
				if(calIn.get(Calendar.YEAR) == calCurr.get(Calendar.YEAR) && 
						calIn.get(Calendar.MONTH) == calCurr.get(Calendar.MONTH) &&
						calIn.get(Calendar.DAY_OF_MONTH) == calCurr.get(Calendar.DAY_OF_MONTH))
					ret.add(tr);
			}
		}
		return ret;
	}

	public void uploadTrainingsNotUploaded()
	{
		Log.d(getClass().getSimpleName(), "uploadTrainingsNotUploaded()");
		ArrayList<Training> trainings = getTrainings();
		int not = 0;
		for(Training tr : trainings)
		{
			if(!tr.isUploaded())
			{
				// Each unsent training gets its own post; calling this again before the responses
				// arrive posts the same trainings a second time.
				uploadTraining(tr);
				not++;
			}
		}
		Log.d(getClass().getSimpleName(), "Trainings not uploaded: " + not);
	}
	
	
	// Not uploaded surveys helpers
	public void addNotUploadedSurvey(String formId, RequestParams params)
	{
		Log.d(getClass().getSimpleName(), "addNotUploadedSurvey()");
		// Pending surveys are keyed by form id, so a second unsent answer to the same form
		// replaces the earlier params.
		HashMap<String, RequestParams> formIds = getNotUploadedForms();
		
		formIds.put(formId, params);
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		String key = HalmstadConstants.getSurveysNotUploadedName(user);
		edit.putString(key, new Gson().toJson(formIds));
		edit.commit();
	}
	
	public void removeNotUploadedSurvey(String formId)
	{
		Log.d(getClass().getSimpleName(), "removeNotUploadedSurvey()");
		HashMap<String, RequestParams> formIds = getNotUploadedForms();

		// Removing an id that is not present still rewrites the unchanged map.
		formIds.remove(formId);
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		String key = HalmstadConstants.getSurveysNotUploadedName(user);
		edit.putString(key, new Gson().toJson(formIds));
		edit.commit();
	}
	
	public HashMap<String, RequestParams> getNotUploadedForms()
	{
		Log.d(getClass().getSimpleName(), "getNotUploadedForms()");
		HashMap<String, RequestParams> formIds = new HashMap<String, RequestParams>();
		
		SharedPreferences pref = getSharedPreferences();
		String key = HalmstadConstants.getSurveysNotUploadedName(user);
		
		if(pref.contains(key))
			formIds = new Gson().fromJson(pref.getString(key, ""), new TypeToken<HashMap<String, RequestParams>>(){}.getType());
		
		return formIds;
	}
	
	public void uploadSurveysNotUploaded()
	{
		Log.d(getClass().getSimpleName(), "uploadSurveyNotUploaded()");
		HashMap<String, RequestParams> formIds = getNotUploadedForms();
		int not = 0;
		// Every pending survey is posted; the counter counts attempts, and an entry leaves the map
		// only when its own post succeeds.
		for(String formId : formIds.keySet())
		{
			uploadSurvey(formIds.get(formId), formId);
			not ++;
		}
		Log.d(getClass().getSimpleName(), "Surveys not uploaded: " + not);
	}
	
	private void uploadSurvey(RequestParams params, final String formId)
	{
		Log.d(getClass().getSimpleName(), "uploadSurvey()");
		String url = "https://www.backend.example/kas/HalmstadFormReceive";
		AsyncHttpClient client = new AsyncHttpClient();
		
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				System.out.println("Upload succesfull");
				System.out.println("Response: " + new String(response));
				// Removal happens only here, so a survey stays pending until the server accepts
				// it.
				removeNotUploadedSurvey(formId);
			}

			// Nothing is done on failure, leaving the survey in the pending map for the next
			// uploadSurveysNotUploaded call.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] e, Throwable error) {
			}
		});
	}
		
	
	// Helper funcs
	public HashSet<String> getAnsweredSurveyIds()
	{
		Log.d(getClass().getSimpleName(), "getAnsweredSurveyIds()");
		// Answered ids are a set, so answering the same form twice stores its id once.
		HashSet<String> surveyIds = new HashSet<String>();
		
		SharedPreferences pref = getSharedPreferences();
		String key = HalmstadConstants.getAnsweredSurveysName(user);
		
		if(pref.contains(key))
			surveyIds = new Gson().fromJson(pref.getString(key, ""), new TypeToken<HashSet<String>>(){}.getType());
		
		return surveyIds;
	}
	
	public void addAnsweredSurvey(String formId)
	{
		Log.d(getClass().getSimpleName(), "addAnsweredSurvey()");
		HashSet<String> surveyIds = getAnsweredSurveyIds();
		
		surveyIds.add(formId);
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		String key = HalmstadConstants.getAnsweredSurveysName(user);
		edit.putString(key, new Gson().toJson(surveyIds));
		edit.commit();
	}
	
	public void initiateReminders()
	{
		Log.d(getClass().getSimpleName(), "initiateReminders()");
		Intent alarmIntent = new Intent(this, AlarmReceiver.class);
		// The same request code and intent give the same PendingIntent on every call, so a repeat
		// call replaces the earlier alarm instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
		AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
			
		Calendar cal = Calendar.getInstance();
		// The first trigger is 10:00 today; for example, called at 09:00 it first fires around
		// 10:00 and then roughly daily, as inexact repeats allow the system to shift delivery.
		cal.set(Calendar.HOUR_OF_DAY, 10);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		
		Log.d(getClass().getSimpleName(), "Daily reminder at: " + cal);
		manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}
	
	@Override
	public synchronized HomeConfig getHomeConfig(String name)
	{			
		// Parsing happens only while no config is cached in hc, and synchronized keeps two
		// concurrent first calls from both parsing; the method returns whatever hc holds
		// afterwards.
		if(hc == null)
		{
			// Only the source file depends on the language; the second argument is the same in
			// both branches.
			if(sDefSystemLanguage.equals("sv"))
			{
				PlistHelper.parseFile("home_config_sv.plist", "home_config.plist", name, this);
			}
			else
			{
				PlistHelper.parseFile("home_config.plist", "home_config.plist", name, this);
			}	
		}  
	    return hc;
	}
	
	
	
	/** 
	 * Handle button clicks on home page	 
	 */
	@Override
	public void homeButtonOnClick(HomeButton hb, View v, SlidingMenuActivity act, GAClickName clickName)
	{
		// Dispatch is by the button's method string; names not handled here fall through to
		// Global's handling.
		String method = hb.getMethod();
		if(method.equals("logOutButtonOnClick"))
			logOutButtonOnClick(method, act);
		else if (method.equals("FHFormButtonOnClick"))
			formButtonOnClick(method, act);
		else if (method.equals("workoutCalendarButtonOnClick"))
			workOutButtonOnClick(method, act);
		else if (method.equals("workoutSummaryButtonOnClick"))
			workoutSummaryButtonOnClick(method, act);
		else if (method.equals("aboutButtonOnClick") || method.equals("infoWithFileButtonOnClick"))
			aboutButtonOnClick(method, hb, act);
		else
			super.homeButtonOnClick(hb, v, act, clickName);
	}	
	
	private void logOutButtonOnClick(String method, Activity act)
	{			
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		// Only the stored "active_user" entry is removed; the static user field keeps its value
		// until setLoggedInUser is called again.
		edit.remove("active_user");
		edit.commit();
		
		Intent intent = new Intent(this, ActivityHalmstadLogin.class); 
		// The current activity is finished before the login screen starts, so it is not left
		// underneath the login screen.
		act.finish(); 
		act.startActivity(intent);		
	}

	private void formButtonOnClick(String method, Activity act)
	{	
		Intent intent = new Intent(this, FormsListView.class); 
		act.startActivity(intent);		
	}
	
	private void workOutButtonOnClick(String method, Activity act)
	{	
		System.out.println("workOutButtonOnClick()");
		Intent intent = new Intent(this, ActivityTrainingLog.class); 
		act.startActivity(intent);		
	}
	
	private void workoutSummaryButtonOnClick(String method, Activity act)
	{	
		System.out.println("workoutSummaryButtonOnClick()");
		Intent intent = new Intent(this, ActivityTrainingSummary.class); 
		act.startActivity(intent);		
	}
	
	private void aboutButtonOnClick(String method, HomeButton hb, Activity act)
	{			
		System.out.println("Language: "+sDefSystemLanguage);
		Intent intent = new Intent(this, HalmstadInfoListView.class); 
		intent.putExtra("type", "aldadex");
		intent.putExtra("use_only_list", true);
		// A non-empty button object names the plist to show; a leading slash is stripped, so
		// "/about_x.plist" becomes "about_x.plist".
		if(hb.getObject().length() > 0)
		{
			String filename = hb.getObject();
			if(filename.startsWith("/"))
				filename = filename.substring(1);
			
			intent.putExtra("list", getAboutInfoList(filename, getProjectName()));
		}
		else
		{
			// With no file named on the button, the language picks between the Swedish and the
			// default about plist.
			if(sDefSystemLanguage.equals("sv"))
			{
				intent.putExtra("list", getAboutInfoList("about_sv.plist", getProjectName()));
			}
			else
			{
				intent.putExtra("list", getAboutInfoList("about.plist", getProjectName()));
			}
		}
		
		act.startActivity(intent);		
	}	
	
}
