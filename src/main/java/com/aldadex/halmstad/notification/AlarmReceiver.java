/*
 * When the alarm broadcast arrives, this receiver restores the stored user from JSON in shared
 * preferences and loads the form weeks from a plist. It then looks for the first unanswered week
 * that opens today, closes in two days or closes today. It builds one notification for that week
 * and posts it so that tapping it opens the forms list on top of a synthetic back stack. With no
 * stored user, or no matching week, nothing is posted.
 */
package com.aldadex.halmstad.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.aldadex.halmstad.ActivityHalmstadLogin;
import com.aldadex.halmstad.HalmstadUser;
import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;
import com.aldadex.halmstad.ojbects.FormWeek;
import com.aldadex.halmstad.plist.HalmstadPlistHelper;
import com.aldadex.halmstad.surveys.FormsListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class AlarmReceiver extends BroadcastReceiver {
	

	public static final int NOTIFICATION_ID = 100;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(getClass().getSimpleName(), "onReceive()");
		
		// This stays null unless a form week matches, and null skips the whole posting step below.
		NotificationCompat.Builder mBuilder = null;
        
        HalmstadGlobal hAppState = ((HalmstadGlobal) context.getApplicationContext()); 
        SharedPreferences pref = hAppState.getSharedPreferences(); 
        // The empty default means no user has been stored, and then the form week scan is skipped
        // entirely.
        String json = pref.getString("active_user", "");
        Log.d(getClass().getSimpleName(), "json: " + json);
        if(json.length() > 0) {
        	// Date fields in the stored JSON are parsed with the yyyy-MM-dd pattern, so they must
        	// have been written in that form.
        	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            HalmstadUser user = gson.fromJson(json, HalmstadUser.class); 
            // The user is restored into global state here because the receiver can run with no
            // screen of the app open.
            HalmstadGlobal.setLoggedInUser(user);
            
            ArrayList<FormWeek> formWeeks = HalmstadPlistHelper.parseFormWeekList("form_objects.plist", hAppState);
            
	        final Date now = new Date();
	        final Calendar calNow = Calendar.getInstance();
	        calNow.setTime(now);
            // A week whose ID is in this set never triggers any of the three notifications.
            HashSet<String> answeredIds = hAppState.getAnsweredSurveyIds();
            
            // The first unanswered form week that opens today, closes in two days or closes today gets a notification
            for(FormWeek formWeek : formWeeks) {
            	final Calendar fwCalStart = Calendar.getInstance();
            	fwCalStart.setTime(formWeek.getStartDate());
            	final Calendar fwCalEnd = Calendar.getInstance();
            	fwCalEnd.setTime(formWeek.getEndDate());
            	// Two calendar days before the end, in the old year when the end is on 1 or 2 January.
            	final Calendar fwCalTwoDaysLeft = (Calendar) fwCalEnd.clone();
            	fwCalTwoDaysLeft.add(Calendar.DAY_OF_YEAR, -2);
	            
            	// Year and day of year are compared as a pair, so the same day of year in a
            	// different year does not count as a match.
            	final int year = calNow.get(Calendar.YEAR);
            	final int dayOfYear = calNow.get(Calendar.DAY_OF_YEAR);
            	Log.d(getClass().getSimpleName(), "FW starts: " + formWeek.getStartDate() + ", ends: " + formWeek.getEndDate() + ", answered: " + answeredIds.contains(formWeek.getId())); 
	        
            	Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            
            // The start check runs first, so a week that opens today gets the opening message even
            // if it also closes today or in two days.
            if(fwCalStart.get(Calendar.YEAR) == year && fwCalStart.get(Calendar.DAY_OF_YEAR) == dayOfYear && !answeredIds.contains(formWeek.getId())) {
            	Log.d(getClass().getSimpleName(), "Show starts notification for fw.year: " + formWeek.getYear() + ", week: " + formWeek.getWeek() + ", id: " + formWeek.getId()); 
            	mBuilder = new NotificationCompat.Builder(context)
				    	.setSmallIcon(R.drawable.icon_114)
				    	.setSound(alarmSound)
				        .setContentTitle(context.getString(R.string.app_name))
				        .setContentText(context.getString(R.string.survey_opens_today_start) + " " + formWeek.getWeek() + " " + context.getString(R.string.survey_opens_today_end));
            	// Breaking on the first match means at most one notification per alarm, chosen by
            	// the week's order in the plist.
            	break;
            }
            else if(fwCalTwoDaysLeft.get(Calendar.YEAR) == year && fwCalTwoDaysLeft.get(Calendar.DAY_OF_YEAR) == dayOfYear&& !answeredIds.contains(formWeek.getId())) {
            	Log.d(getClass().getSimpleName(), "Show ends in 2 days notification for fw.year: " + formWeek.getYear() + ", week: " + formWeek.getWeek() + ", id: " + formWeek.getId()); 
            	mBuilder = new NotificationCompat.Builder(context)
				    	.setSmallIcon(R.drawable.icon_114)
				    	.setSound(alarmSound)
				        .setContentTitle(context.getString(R.string.app_name))
				        .setContentText(context.getString(R.string.survey_closes_2_days_start) + " " + formWeek.getWeek() + " " + context.getString(R.string.survey_closes_2_days_end));
            	break;
	        }
            else if(fwCalEnd.get(Calendar.YEAR) == year && fwCalEnd.get(Calendar.DAY_OF_YEAR) == dayOfYear && !answeredIds.contains(formWeek.getId())) {
            	Log.d(getClass().getSimpleName(), "Show ends notification for fw.year: " + formWeek.getYear() + ", week: " + formWeek.getWeek() + ", id: " + formWeek.getId()); 
            	mBuilder = new NotificationCompat.Builder(context)
            			.setSmallIcon(R.drawable.icon_114)
            			.setSound(alarmSound)
            			.setContentTitle(context.getString(R.string.app_name))
            			.setContentText(context.getString(R.string.survey_closes_today_start) + " " + formWeek.getWeek() + " " + context.getString(R.string.survey_closes_today_end));
            	break;
            }
	        }
        }
        Log.d(getClass().getSimpleName(), "mBuilder: " + mBuilder);
        
        if(mBuilder != null) {
	        Intent resultIntent;
	        if(json.length() > 0) {
	        	resultIntent = new Intent(context, FormsListView.class);
	        	// The flag tells the forms list that it was opened from this notification.
	        	resultIntent.putExtra("from_notification", true);
	        } else {
	        	resultIntent = new Intent(context, ActivityHalmstadLogin.class);
	        }
	        // With a synthetic back stack, pressing Back from the opened screen goes through the
	        // parents declared for FormsListView instead of leaving the app.
	        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	        // Adds the back stack for the Intent
	        stackBuilder.addParentStack(FormsListView.class);
	        // Adds the Intent to the top of the stack
	        stackBuilder.addNextIntent(resultIntent);
	        // With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent is reused
	        // and its extras are replaced by this intent's extras.
	        PendingIntent resultPendingIntent =
	                stackBuilder.getPendingIntent(
	                    0,
	                    PendingIntent.FLAG_UPDATE_CURRENT
	                );
	        mBuilder.setContentIntent(resultPendingIntent);
	        NotificationManager mNotificationManager =
	                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        // A fixed ID makes a later notification replace this one.
	        mNotificationManager.notify(AlarmReceiver.NOTIFICATION_ID, mBuilder.build());
        }
	}
}
