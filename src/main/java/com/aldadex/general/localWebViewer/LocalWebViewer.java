package com.aldadex.general.localWebViewer;

import android.os.Bundle;
import android.webkit.WebView;

import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.io.File;

/**
 * An HTML page ("url") downloaded into the project folder, under its title.
 */
public class LocalWebViewer extends SlidingMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global appState = (Global) getApplicationContext();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle(getIntent().getStringExtra("title"));

		// Downloads keep only the part of the name after the last "/"
		String url = getIntent().getStringExtra("url");
		File file = appState.getFile(url.substring(url.lastIndexOf("/") + 1), appState.getProjectName());

		WebView webView = new WebView(this);
		webView.loadUrl("file://" + file.getAbsolutePath());
		setContentView(webView);
	}
}
