package com.aldadex.general.threads;

import com.aldadex.general.global.Global;
import com.aldadex.general.plist.PlistHelper;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

/**
 * Parses one plist of the project in the background; the result goes to Global's setter for it.
 */
public class ParseJob extends Job {

	private String filename;
	private String projectName;
	private Global appState;

	public ParseJob(String filename, String projectName, Global appState) {
		super(new Params(1));
		this.filename = filename;
		this.projectName = projectName;
		this.appState = appState;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		PlistHelper.parseFile(filename, filename, projectName, appState);
	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
}
