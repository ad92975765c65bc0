/*
 * Runs as a job-queue job that builds a URL from the file name and fetches it with a shared
 * synchronous HTTP client into a temporary file. The download is then checked against the
 * Content-Length and Last-Modified headers before it is copied into the project folder. The
 * optional listener is told whether the file was downloaded, was already the latest, or failed. A
 * job that throws is not run again.
 */
package com.aldadex.general.threads;

import android.util.Log;

import com.aldadex.general.global.Global;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.http.client.utils.DateUtils;

/**
 * Fetches one file of a project from the file server into the project's storage folder. The
 * file is kept only when it came complete, and stamped with the server's modification date; a
 * local copy as new as the server's is left alone unless the job is forced.
 */
public class DownloadJob extends Job {

	private static final String TAG = "DownloadJob";

	/**
	 * One synchronous client is shared by every job. Its get blocks the job's thread until the
	 * handler has run, so onRun returns only after the file has been handled.
	 */
	private static SyncHttpClient client = new SyncHttpClient();

	public interface OnDownloadListener {
		void onDownloaded();
		void onAlreadyLatestVersion();
		void onDownloadFailed();
	}

	private String filename;
	private String projectName;
	private boolean forced;
	private Global appState;
	private OnDownloadListener odl;

	public DownloadJob(String filename, String projectName, Global appState, OnDownloadListener odl) {
		this(filename, projectName, false, appState, odl);
	}

	public DownloadJob(String filename, String projectName, boolean forced, Global appState, OnDownloadListener odl) {
		// Params(1) gives the job priority 1 in the queue.
		super(new Params(1));
		this.filename = filename;
		this.projectName = projectName;
		this.forced = forced;
		this.appState = appState;
		this.odl = odl;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		// A full url is fetched as it is, a path from the project's folder on the file server
		String url;
		if (filename.startsWith("http")) {
			url = filename;
		} else {
			url = "http://files.example/servers/" + projectName + (filename.startsWith("/") ? "" : "/") + filename;
		}
		// Only the part after the last slash names the saved file, so "docs/a.pdf" is saved as
		// a.pdf in the project folder. A name without a slash is kept whole, since lastIndexOf
		// returns -1.
		final File saveFile = new File(appState.getStoragePath(projectName), filename.substring(filename.lastIndexOf("/") + 1));
		String root = new File(appState.getRootStoragePath()).getCanonicalPath() + File.separator;
		// The canonical path, with ".." and links resolved, must begin with the root storage
		// folder plus a separator. Otherwise the listener hears of failure and nothing is fetched.
		if (!saveFile.getCanonicalPath().startsWith(root)) {
			Log.d(TAG, "File not saved, outside storage: " + filename);
			failed();
			return;
		}

		Log.d(TAG, "onRun, url: " + url);
		client.get(url, new FileAsyncHttpResponseHandler(appState) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, File response) {
				int onlineSize = -1;
				Date onlineDate = null;
				// Header names are matched without regard to case. A missing Content-Length leaves
				// -1, which no file length equals, and a missing Last-Modified leaves null, so
				// either counts as incomplete.
				for (Header h : headers) {
					if (h.getName().equalsIgnoreCase("content-length")) {
						onlineSize = Integer.parseInt(h.getValue());
					} else if (h.getName().equalsIgnoreCase("last-modified")) {
						onlineDate = DateUtils.parseDate(h.getValue());
					}
				}

				if (response.length() != onlineSize || onlineDate == null) {
					Log.d(TAG, "Incomplete download: " + filename + ", size: " + response.length() + " of " + onlineSize);
					failed();
				} else if (!forced && saveFile.exists() && saveFile.lastModified() >= onlineDate.getTime()) {
					Log.d(TAG, "Already latest version: " + saveFile);
					if (odl != null) {
						odl.onAlreadyLatestVersion();
					}
				} else {
					try {
						// Parent folders are created first so the copy can write into a project
						// folder that does not exist yet.
						saveFile.getParentFile().mkdirs();
						appState.copyFile(response, saveFile);
						saveFile.setLastModified(onlineDate.getTime());
						Log.d(TAG, "Downloaded and saved: " + saveFile);
						if (odl != null) {
							odl.onDownloaded();
						}
					} catch (IOException e) {
						e.printStackTrace();
						failed();
					}
				}
				// The temporary response file is deleted after it has been copied or rejected.
				response.delete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				Log.d(TAG, "Download failed: " + filename + ", status: " + statusCode);
				file.delete();
				failed();
			}
		});
	}

	private void failed() {
		if (odl != null) {
			odl.onDownloadFailed();
		}
	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// A throw from onRun is not retried.
		return false;
	}
}
