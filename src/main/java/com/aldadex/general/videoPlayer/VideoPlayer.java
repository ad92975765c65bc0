/*
 * Builds a VideoView with playback controls in code and points it at the named file in the current
 * project's folder, found through Global. The view becomes the whole content of the screen, and
 * playback starts at once.
 */
package com.aldadex.general.videoPlayer;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

/**
 * Plays a video file (FILE_NAME) of the project folder.
 */
public class VideoPlayer extends SlidingMenuActivity {
	public static final String FILE_NAME = "file_name";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global appState = (Global) getApplicationContext();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);

		// Downloads keep only the part of the name after the last "/"
		String fileName = getIntent().getStringExtra(FILE_NAME);
		// "videos/intro.mp4" becomes "intro.mp4"; a name without a slash stays whole because
		// lastIndexOf returns -1.
		fileName = fileName.substring(fileName.lastIndexOf("/") + 1);

		VideoView video = new VideoView(this);
		video.setMediaController(new MediaController(this));
		video.setVideoPath(appState.getFile(fileName, appState.getProjectName()).getAbsolutePath());
		setContentView(video);
		video.start();
	}
}
