package com.aldadex.general.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.global.Global;
import com.aldadex.general.notifyer.Notifyer;
import com.aldadex.general.operation.Operation;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.plist.PListHandler;
import com.aldadex.general.plist.PlistHelper;
import com.dd.plist.NSDictionary;

import org.joda.time.DateTime;

public class PatientHelper {

	/**
	 * The operation plan of the plist file (the project's storage folder first, then the raw
	 * resource), or null when there is none.
	 */
	public static OperationConfig getOperationConfig(String file, String projectName, Global appState) {
		PListHandler pHandler = PlistHelper.getHandler(file, projectName, appState);
		if (pHandler == null || pHandler.getRootNode() == null) {
			return null;
		}
		return new OperationConfig((NSDictionary) pHandler.getRootNode());
	}

	/**
	 * Reminds of the step op on its day counted from the operation, through an AlarmManager entry
	 * that Notifyer shows. A day already passed gets no reminder.
	 */
	public static void addReminder(DateTime operationDate, OperationConfig oc, Operation op, Global appState) {
		long time = operationDate.plusDays(op.getDays()).getMillis();
		if (time <= System.currentTimeMillis()) {
			return;
		}

		Intent intent = new Intent(appState, Notifyer.class);
		intent.putExtra(ConferenceHomeActivity.NOTIFICATION_TITLE, oc.getTitle());
		intent.putExtra(ConferenceHomeActivity.NOTIFICATION_MESSAGE, op.getTitle());
		intent.putExtra(ConferenceHomeActivity.NOTIFICATION_PROJECT, appState.getProjectName());
		int requestCode = (oc.getTitle() + "_" + op.getTitle()).hashCode();
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appState, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager manager = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
		manager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
	}
}
