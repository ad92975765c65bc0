package com.aldadex.general.splashScreen;

import java.util.ArrayList;

/**
 * The splash images of a project, each with its share of the starts.
 */
public class SplashConfig {
	
	private ArrayList<SplashEntry> splashEntries = new ArrayList<SplashEntry>();
	
	public ArrayList<SplashEntry> getSplashEntries() {
		return splashEntries;
	}
	
	public void addSplashEntry(SplashEntry entry) {
		splashEntries.add(entry);
	}
}
