package com.aldadex.halmstad.plist;

import com.aldadex.halmstad.global.HalmstadGlobal;
import com.aldadex.halmstad.ojbects.FormWeek;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class HalmstadPlistHelper 
{	
    /**
     * A file in storage takes precedence over the bundled raw resource with the same name.
     */
    public static ArrayList<FormWeek> parseFormWeekList(String fileName, HalmstadGlobal appState)
	{	
    	System.out.println("fileName: " + fileName);
		File f = new File(appState.getStoragePath(), fileName);
		HalmstadPlistHandler pHandler = null;
		
		if (f.exists()) 
		{
			pHandler = new HalmstadPlistHandler(f, appState);
		}
		else 
		{
			int id = appState.getResourceIDFromRaw(fileName);
			System.out.println("id: " + id);
			
			// A resource id of 0 means no such raw resource, so an empty list is returned.
			if (id != 0) 
			{
				InputStream stream = appState.getResources().openRawResource(id);
				pHandler = new HalmstadPlistHandler(stream, appState);
			}
			else 
			{
				return new ArrayList<FormWeek>();
			}
		}

		// The handler gives null when it has no root node (the file did not parse); that reads as
		// no weeks, as a missing file does.
		ArrayList<FormWeek> formWeeks = pHandler.parseFormWeekList();
		return formWeeks != null ? formWeeks : new ArrayList<FormWeek>();
	}
}
