/*
 * Holds the backend base URL and the shared-preference keys. Per-user keys append the user's id to
 * a prefix, so id 7 gives "activites_7", which keeps each user's stored activities and surveys
 * separate.
 */
package com.aldadex.halmstad;

public class HalmstadConstants {

	/**
	 * Servlet names are appended directly to this URL, so it must end with "/".
	 */
	public static final String baseUrl = "http://www.backend.example/kas/";
	
	public static final String STORAGE_ACTIVE_USER = "active_user";
	public static final String STORAGE_ACTIVITES_PREFIX = "activites_";
	public static final String STORAGE_SURVEYS_ANSWERED_PREFIX = "surveys_answered_";
	public static final String STORAGE_SURVEYS_NOT_UPLOADED_PREFIX = "surveys_not_uploaded_";
	
	public static String getStorageActivitesName(HalmstadUser user)
	{
		return STORAGE_ACTIVITES_PREFIX + user.getId();
	}
	
	public static String getSurveysNotUploadedName(HalmstadUser user)
	{
		return STORAGE_SURVEYS_NOT_UPLOADED_PREFIX + user.getId();
	}
	
	public static String getAnsweredSurveysName(HalmstadUser user)
	{
		return STORAGE_SURVEYS_ANSWERED_PREFIX + user.getId();
	}
}
