package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's GCMRegistrar. There is no push service here: register
 * makes a registration id for the sender and keeps it on the device (SharedPreferences),
 * getRegistrationId gives it back ("" when not registered) and unregister forgets it.
 */
public final class GCMRegistrar {

	private static final String PREFS = "GCMRegistrar";
	private static final String REGISTRATION_ID = "registration_id";

	private GCMRegistrar() {
	}

	/** Any device can register with this stand-in. */
	public static void checkDevice(Context context) {
	}

	/** This stand-in needs nothing declared in the manifest. */
	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String senderId) {
		prefs(context).edit().putString(REGISTRATION_ID, senderId + ":" + UUID.randomUUID()).commit();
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
