/*
 * Holds one splash image's settings as the parser fills them in through setters; of these, only
 * the file name and the interval bounds are read back. SplashScreen.pickEntry draws a random
 * number below the last entry's intervalEnd. It returns the entry whose half-open range contains
 * that number. A number that falls in no range falls back to the first entry, so the ranges need
 * to follow one another without gaps in list order.
 */
package com.aldadex.general.splashScreen;

import com.aldadex.general.global.Global;

import java.util.ArrayList;
import java.util.Date;

/**
 * One splash image: its file, sponsor, colours and place on the screen, the period it is shown in,
 * its tappable areas, and its slice [intervalStart, intervalEnd) of the summed ratios.
 */
public class SplashEntry {
	
	private Global appState;
	/**
	 * This image's share of the starts; the pick reads the interval bounds, not this value.
	 */
	private int ratio;
	private String filename;
	private String sponsor;
	/**
	 * Inclusive start and exclusive end of this entry's slice. With ratios 3 and 1 the slices are
	 * [0,3) and [3,4), so picks 0, 1 and 2 choose the first image and 3 the second, a 3:1 share.
	 */
	private int intervalStart;
	private int intervalEnd;
	private String background;
	private String backgroundStart;
	private String backgroundEnd;
	private String colorContinue;
	private String colorSpinner;
	private String backgroundImage;
	private double left;
	private double top;
	private double width;
	private double height;
	private Date datePeriodStart;
	private Date datePeriodEnd;
	/**
	 * One SplashClick per tappable area, in the order addClick receives them.
	 */
	private ArrayList<SplashClick> clicks = new ArrayList<SplashClick>();
	
	public SplashEntry(Global appState) {
		this.appState = appState;
	}
	
	public void setRatio(int ratio) {
		this.ratio = ratio;
	}
	
	public String getFilename() {
		return filename;
	}
	
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}
	
	public int getIntervalStart() {
		return intervalStart;
	}
	
	public void setIntervalStart(int intervalStart) {
		this.intervalStart = intervalStart;
	}
	
	public int getIntervalEnd() {
		return intervalEnd;
	}
	
	public void setIntervalEnd(int intervalEnd) {
		this.intervalEnd = intervalEnd;
	}
	
	public void setBackground(String background) {
		this.background = background;
	}
	
	public void setBackgroundStart(String backgroundStart) {
		this.backgroundStart = backgroundStart;
	}
	
	public void setBackgroundEnd(String backgroundEnd) {
		this.backgroundEnd = backgroundEnd;
	}
	
	public void setColorContinue(String colorContinue) {
		this.colorContinue = colorContinue;
	}
	
	public void setColorSpinner(String colorSpinner) {
		this.colorSpinner = colorSpinner;
	}
	
	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}
	
	public void setLeft(double left) {
		this.left = left;
	}
	
	public void setTop(double top) {
		this.top = top;
	}
	
	public void setWidth(double width) {
		this.width = width;
	}
	
	public void setHeight(double height) {
		this.height = height;
	}
	
	public void setDatePeriodStart(Date datePeriodStart) {
		this.datePeriodStart = datePeriodStart;
	}
	
	public void setDatePeriodEnd(Date datePeriodEnd) {
		this.datePeriodEnd = datePeriodEnd;
	}
	
	public void addClick(SplashClick click) {
		clicks.add(click);
	}
}
