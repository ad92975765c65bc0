package com.aldadex.general.objects.reminderService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.global.Global;
import com.aldadex.general.notifyer.Notifyer;
import com.aldadex.general.objects.PdfObject;

/**
 * Reminders of a favourite event: one before it starts, and one when it ends to fill in its
 * form. Each is an AlarmManager entry that Notifyer shows as a notification.
 */
public class Helper {

	// Minutes before the start that the event reminder comes
	private static final int MINUTES_BEFORE = 15;

	public static void addReminderPdf(Global appState, PdfObject pdf) {
		long time = pdf.getStart().getTime() - MINUTES_BEFORE * 60 * 1000;
		setAlarm(appState, time, getIntent(appState, pdf, pdf.getId() * 2,
				pdf.getTitle(), "B\u00f6rjar om " + MINUTES_BEFORE + " minuter"));
	}

	public static void addReminderPdfForm(Global appState, PdfObject pdf) {
		setAlarm(appState, pdf.getEnd().getTime(), getIntent(appState, pdf, pdf.getId() * 2 + 1,
				pdf.getTitle(), "Fyll g\u00e4rna i utv\u00e4rderingen"));
	}

	public static void removeReminder(Global appState, PdfObject pdf) {
		cancelAlarm(appState, getIntent(appState, pdf, pdf.getId() * 2, null, null));
	}

	public static void removeReminderForm(Global appState, PdfObject pdf) {
		cancelAlarm(appState, getIntent(appState, pdf, pdf.getId() * 2 + 1, null, null));
	}

	/**
	 * The same requestCode gives the same PendingIntent, so a reminder set again replaces the old
	 * one and can be cancelled without its texts.
	 */
	private static PendingIntent getIntent(Global appState, PdfObject pdf, int requestCode, String title, String message) {
		Intent intent = new Intent(appState, Notifyer.class);
		intent.putExtra(ConferenceHomeActivity.NOTIFICATION_TITLE, title);
		intent.putExtra(ConferenceHomeActivity.NOTIFICATION_MESSAGE, message);
		intent.putExtra(ConferenceHomeActivity.NOTIFICATION_PROJECT, appState.getProjectName());
		return PendingIntent.getBroadcast(appState, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	// A time already passed sets no reminder
	private static void setAlarm(Global appState, long time, PendingIntent pendingIntent) {
		if (time > System.currentTimeMillis()) {
			AlarmManager manager = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
			manager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
		}
	}

	private static void cancelAlarm(Global appState, PendingIntent pendingIntent) {
		AlarmManager manager = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(pendingIntent);
		pendingIntent.cancel();
	}
}
