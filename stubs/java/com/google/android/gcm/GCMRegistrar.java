package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's GCMRegistrar. There is no push service here: register
 * makes a registration id for the sender, keeps it on the device (SharedPreferences) and hands
 * it to the app's GCMIntentService; getRegistrationId gives it back ("" when not registered) and
 * unregister forgets it.
 */
public final class GCMRegistrar {

	private static final String PREFS = "GCMRegistrar";
	private static final String REGISTRATION_ID = "registration_id";

	private GCMRegistrar() {
	}

	/** Any device can register with this stand-in. */
	public static void checkDevice(Context context) {
	}

	/** This stand-in checks nothing; the app declares its GCMIntentService in the manifest. */
	public static void checkManifest(Context context) {
	}

	/** Keeps the id it makes and, as the library does, hands it to the app's GCMIntentService. */
	public static void register(Context context, String senderId) {
		String id = senderId + ":" + UUID.randomUUID();
		prefs(context).edit().putString(REGISTRATION_ID, id).commit();
		context.startService(new Intent().setClassName(context, context.getPackageName() + ".GCMIntentService")
				.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, id));
	}

	public static void unregister(Context context) {
		prefs(context).edit().remove(REGISTRATION_ID).commit();
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REGISTRATION_ID, "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
