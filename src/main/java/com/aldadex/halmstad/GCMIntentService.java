package com.aldadex.halmstad;

import android.content.Context;

import com.aldadex.general.global.Global;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the app's push registration id and keeps it as "push_id" in the root preferences,
 * where Global.registerAppForPush and UploadCategoriesThread read it.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onRegistered(Context context, String registrationId) {
		((Global) context.getApplicationContext()).getSharedPreferencesRoot().edit().putString("push_id", registrationId).commit();
	}
}
