/*
 * Runs on its own thread and reads the current project's selected category ids from Global. It
 * joins them with commas and posts them to the push server together with the project name, the
 * stored push id and the platform name. The synchronous client blocks this thread until the
 * response arrives. The result is only logged, and nothing is retried.
 */
package com.aldadex.general.threads;

import android.util.Log;

import com.aldadex.general.global.Global;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.HashSet;

/**
 * Posts the categories selected in the project to the push server, for this device's push id,
 * so that pushes can follow the selection.
 */
public class UploadCategoriesThread extends Thread {

	private static final String TAG = "UploadCategoriesThread";
	private Global appState;

	public UploadCategoriesThread(Global appState) {
		this.appState = appState;
	}

	@Override
	public void run() {
		String projectName = appState.getProjectName();
		HashSet<Integer> selected = appState.getSelectedCategoriesIdNew(projectName);
		// With no selected category the thread ends without sending any request.
		if (selected.isEmpty()) {
			return;
		}

		String categories = "";
		// Builds "3,7,12" for ids 3, 7 and 12, with a comma before every id but the first; a
		// HashSet gives the ids in no fixed order.
		for (Integer id : selected) {
			categories += (categories.length() > 0 ? "," : "") + id;
		}

		RequestParams params = new RequestParams();
		params.put("update_categories", "update_categories");
		params.put("project", projectName);
		params.put("id", appState.getSharedPreferencesRoot().getString("push_id", ""));
		params.put("categories", categories);
		params.put("operating", "android");

		new SyncHttpClient().post("http://www.eventapp.example/kas/PushDatabase", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				Log.d(TAG, "Categories uploaded: " + statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
				Log.d(TAG, "Categories not uploaded: " + statusCode);
			}
		});
	}
}
