package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's GCMBaseIntentService. There is no push service here:
 * GCMRegistrar.register starts the app's <package>.GCMIntentService with the registration id it
 * made, and this service hands that id to onRegistered.
 */
public abstract class GCMBaseIntentService extends IntentService {

	static final String EXTRA_REGISTRATION_ID = "registration_id";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
		if (registrationId != null) {
			onRegistered(this, registrationId);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);
}
