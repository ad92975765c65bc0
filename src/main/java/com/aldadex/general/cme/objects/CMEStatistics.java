package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

/**
 * The ratings and views of one self test, from cme_statistics.plist; its id is the self test's.
 * The plist keys are named after the fields.
 */
public class CMEStatistics extends PlistObject {
	
	private int id;
	private double grade1;
	private double grade2;
	private int youtubeViews;
	private int nbrOfVotes;
	
	public CMEStatistics(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		grade1 = getDoubleFromDic("grade1", dic);
		grade2 = getDoubleFromDic("grade2", dic);
		youtubeViews = getIntegerFromDic("youtubeViews", dic);
		nbrOfVotes = getIntegerFromDic("nbrOfVotes", dic);
	}
	
	public int getId() {
		return id;
	}
	
	public double getGrade1() {
		return grade1;
	}
	
	public double getGrade2() {
		return grade2;
	}
	
	public int getYoutubeViews() {
		return youtubeViews;
	}
	
	public int getNbrOfVotes() {
		return nbrOfVotes;
	}
}
