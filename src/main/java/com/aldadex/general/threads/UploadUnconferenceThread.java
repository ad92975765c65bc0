/*
 * Sends the project name, the unconference id and the register flag in one synchronous POST,
 * blocking this thread until the server answers. On failure the id stays in Global's list of
 * pending uploads and only the status is logged.
 */
package com.aldadex.general.threads;

import android.util.Log;

import com.aldadex.general.global.Global;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

/**
 * Posts one registration (or its withdrawal) to an unconference. Once the server has it, it is
 * removed from Global's list of registrations not yet uploaded.
 */
public class UploadUnconferenceThread extends Thread {

	private static final String TAG = "UploadUnconference";
	private String id;
	private Global appState;
	private Boolean register;

	public UploadUnconferenceThread(String id, Global appState, Boolean register) {
		this.id = id;
		this.appState = appState;
		this.register = register;
	}

	@Override
	public void run() {
		RequestParams params = new RequestParams();
		params.put("project", appState.getProjectName());
		params.put("id", id);
		// Sent as the text of the flag, so one thread posts both a registration and its
		// withdrawal.
		params.put("register", String.valueOf(register));

		new SyncHttpClient().post("http://www.eventapp.example/kas/UnconferenceServlet", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				Log.d(TAG, "Unconference uploaded: " + id);
				appState.removeUploadToUnconference(id);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
				Log.d(TAG, "Unconference not uploaded: " + id + ", status: " + statusCode);
			}
		});
	}
}
