/*
 * One self test built from a plist dictionary. The constructor reads every field except the
 * grades, views and ratings. Those start at zero and are filled later through their setters. All
 * other fields have only getters, so they keep their plist values. The class is Serializable, so a
 * test can travel inside an intent's extras.
 */
package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.Date;

/**
 * One self test of cme_self_tests_<project id>.plist: a talk (its video and learning goals) with
 * two questions of four alternatives (A to D) and their right answers, its presenter, keywords and
 * the points it gives. The grades, views and ratings come from cme_statistics.plist. The plist
 * keys are named after the fields.
 */
public class CMESelfTest extends PlistObject implements Serializable {
	
	/**
	 * The key CMEBalanceListView looks up in the statistics map.
	 */
	private int id;
	private int presenterId;
	private String title;
	private String learning;
	private String video;
	private String question1;
	private String qA;
	private String qB;
	private String qC;
	private String qD;
	private String question2;
	private String q2A;
	private String q2B;
	private String q2C;
	private String q2D;
	private String correct1;
	private String correct2;
	private String dateSpan;
	private String keyword1;
	private String keyword2;
	private String keyword3;
	/**
	 * Read as a double, so fractional points are kept.
	 */
	private double points;
	/**
	 * getStarts returns this stored Date itself, so a change to the returned object changes this
	 * test.
	 */
	private Date starts;
	/**
	 * This and the three fields below are not read by the constructor; they stay 0 until their
	 * setters are called.
	 */
	private double grade1;
	private double grade2;
	private int youtubeViews;
	private int nbrOfRatings;
	
	public CMESelfTest(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		presenterId = getIntegerFromDic("presenterId", dic);
		title = getStringFromDic("title", dic);
		learning = getStringFromDic("learning", dic);
		video = getStringFromDic("video", dic);
		question1 = getStringFromDic("question1", dic);
		qA = getStringFromDic("qA", dic);
		qB = getStringFromDic("qB", dic);
		qC = getStringFromDic("qC", dic);
		qD = getStringFromDic("qD", dic);
		question2 = getStringFromDic("question2", dic);
		q2A = getStringFromDic("q2A", dic);
		q2B = getStringFromDic("q2B", dic);
		q2C = getStringFromDic("q2C", dic);
		q2D = getStringFromDic("q2D", dic);
		correct1 = getStringFromDic("correct1", dic);
		correct2 = getStringFromDic("correct2", dic);
		dateSpan = getStringFromDic("dateSpan", dic);
		keyword1 = getStringFromDic("keyword1", dic);
		keyword2 = getStringFromDic("keyword2", dic);
		keyword3 = getStringFromDic("keyword3", dic);
		// getDoubleFromDic keeps any fraction of the plist value.
		points = getDoubleFromDic("points", dic);
		starts = getDateFromDic("starts", dic);
	}
	
	public int getId() {
		return id;
	}
	
	public int getPresenterId() {
		return presenterId;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getLearning() {
		return learning;
	}
	
	public String getVideo() {
		return video;
	}
	
	public String getQuestion1() {
		return question1;
	}
	
	public String getQA() {
		return qA;
	}
	
	public String getQB() {
		return qB;
	}
	
	public String getQC() {
		return qC;
	}
	
	public String getQD() {
		return qD;
	}
	
	public String getQuestion2() {
		return question2;
	}
	
	public String getQ2A() {
		return q2A;
	}
	
	public String getQ2B() {
		return q2B;
	}
	
	public String getQ2C() {
		return q2C;
	}
	
	public String getQ2D() {
		return q2D;
	}
	
	public String getCorrect1() {
		return correct1;
	}
	
	public String getCorrect2() {
		return correct2;
	}
	
	public String getDateSpan() {
		return dateSpan;
	}
	
	public String getKeyword1() {
		return keyword1;
	}
	
	public String getKeyword2() {
		return keyword2;
	}
	
	public String getKeyword3() {
		return keyword3;
	}
	
	public double getPoints() {
		return points;
	}
	
	public Date getStarts() {
		return starts;
	}
	
	public double getGrade1() {
		return grade1;
	}
	
	/**
	 * Set from outside; nothing in the constructor fills it.
	 */
	public void setGrade1(double grade1) {
		this.grade1 = grade1;
	}
	
	public double getGrade2() {
		return grade2;
	}
	
	public void setGrade2(double grade2) {
		this.grade2 = grade2;
	}
	
	public int getYoutubeViews() {
		return youtubeViews;
	}
	
	/**
	 * Like the grades, filled only through this setter after construction.
	 */
	public void setYoutubeViews(int youtubeViews) {
		this.youtubeViews = youtubeViews;
	}
	
	public int getNbrOfRatings() {
		return nbrOfRatings;
	}
	
	/**
	 * Filled only through this setter after construction, like the other statistics fields.
	 */
	public void setNbrOfRatings(int nbrOfRatings) {
		this.nbrOfRatings = nbrOfRatings;
	}
}
