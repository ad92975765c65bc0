package com.aldadex.general.notifyer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.global.Global;

/**
 * Shows a reminder set with AlarmManager as a notification. The alarm's Intent carries
 * ConferenceHomeActivity's NOTIFICATION_* extras, and a tap opens the home screen with them, which
 * shows the message.
 */
public class Notifyer extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra(ConferenceHomeActivity.NOTIFICATION_TITLE);
		String message = intent.getStringExtra(ConferenceHomeActivity.NOTIFICATION_MESSAGE);
		int id = (title + message).hashCode();

		Intent resultIntent = new Intent(context, ConferenceHomeActivity.class);
		resultIntent.putExtras(intent);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon_144)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, builder.build());
	}

	/**
	 * Whether a message for project belongs here: the open project or the app's own.
	 */
	public static boolean hasProjectName(String project, Context context) {
		Global appState = (Global) context.getApplicationContext();
		return project != null && (project.equals(appState.getProjectName()) || project.equals(appState.getRootProjectName()));
	}
}
