package com.aldadex.general.helper;

import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameHolder;
import com.aldadex.general.objects.NameObject;

import java.util.ArrayList;

public class Helper {

	/**
	 * The person with this id in the project's name_objects.plist, or null.
	 */
	public static NameObject getNameObjectWithId(int id) {
		return Global.getAppState().getNameObject(id);
	}

	/**
	 * The people the holders point at. Ids without a person are left out.
	 */
	public static ArrayList<NameObject> convertHolderToNameObjectsArray(ArrayList<NameHolder> holders) {
		ArrayList<NameObject> list = new ArrayList<NameObject>();
		for (NameHolder nh : holders) {
			NameObject no = getNameObjectWithId(nh.getId());
			if (no != null) {
				list.add(no);
			}
		}
		return list;
	}

	/**
	 * The Google Play package of a free reader for the file's type (by its ending).
	 */
	public static String getPackageNameFromFilename(String filename) {
		String name = filename.toLowerCase();
		if (name.endsWith(".doc") || name.endsWith(".docx")) {
			return "com.microsoft.office.word";
		} else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
			return "com.microsoft.office.excel";
		} else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
			return "com.microsoft.office.powerpoint";
		}
		return "com.adobe.reader";
	}
}
