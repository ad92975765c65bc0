/*
 * Turns a parsed property list into FormWeek objects, taking its input from a file or a stream
 * through the PListHandler constructors. The root must be an array of dictionaries, and each
 * dictionary becomes one FormWeek, kept in array order. Without a root node the handler returns
 * null rather than an empty list.
 */
package com.aldadex.halmstad.plist;

import com.aldadex.general.global.Global;
import com.aldadex.general.plist.PListHandler;
import com.aldadex.halmstad.ojbects.FormWeek;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class HalmstadPlistHandler extends PListHandler
{
	public HalmstadPlistHandler(File f, Global appState) 
	{
		super(f, appState);
	}

	public HalmstadPlistHandler(InputStream inputStream, Global appState) 
	{
		super(inputStream, appState);
	}
	
	public ArrayList<FormWeek> parseFormWeekList()
	{
		if (this.rootNode == null)
		{
			System.out.println("parseFormWeekList() - was null");
			return null;
		}
		else
		{
			try
			{
				this.rootArray = (NSArray) this.rootNode;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			ArrayList<FormWeek> result = new ArrayList<FormWeek>();

			for (int i=0; i<this.rootArray.count(); i++)
			{
				// An element that is not an NSDictionary throws a ClassCastException out of this
				// method.
				NSDictionary dic = (NSDictionary) this.rootArray.objectAtIndex(i);
				FormWeek fw = new FormWeek(dic);
				result.add(fw);
			}

			return result;
		}
	}

}
