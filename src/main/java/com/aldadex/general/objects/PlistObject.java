package com.aldadex.general.objects;

import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import java.util.Date;

/**
 * Base of the objects built from a plist dictionary. The helpers read one key each, with the same
 * defaults as PListHandler's own: "", -1, 0, false and the current time for an absent key.
 */
public class PlistObject {
	
	protected String getStringFromDic( String key, NSDictionary dic) {
		return ( dic != null && dic.objectForKey(key) != null )? dic.objectForKey(key).toString() : "";
	}
	
	protected boolean getBooleanFromDic( String key, NSDictionary dic) {
		return ( dic != null && dic.objectForKey(key) != null )? ( ( NSNumber )dic.objectForKey(key) ).boolValue() : false;
	}
	
	protected int getIntegerFromDic( String key, NSDictionary dic) {
		return ( dic != null && dic.objectForKey(key) != null )? ( ( NSNumber )dic.objectForKey(key) ).intValue() : -1;
	}
	
	protected double getDoubleFromDic( String key, NSDictionary dic) {
		return ( dic != null && dic.objectForKey(key) != null )? ( ( NSNumber )dic.objectForKey(key) ).doubleValue() : 0;
	}
	
	protected Date getDateFromDic( String key, NSDictionary dic) {
		return ( dic != null && dic.objectForKey(key) != null )? ( ( NSDate )dic.objectForKey(key) ).getDate() : new Date();
	}
}
