/*
 * Mutable holder with one setter per setting, so a parser fills it field by field. Until it is
 * set, each number is 0, each flag false, borderColor empty, poweredBy null and buttons an empty
 * list.
 */
package com.aldadex.general.config;

import java.util.ArrayList;

/**
 * The home screen's grid from home_config.plist, filled by PListHandler.parseHomeConfigList.
 */
public class HomeConfig {
	
	private double buttonXOffset;
	private double buttonYOffset;
	private boolean useButtons;
	private boolean clearBackground;
	private boolean skipColorOverlay;
	private boolean versal;
	private int nbrOfRows;
	private int nbrOfColoumns;
	private int borderWidth;
	private int cornerRadius;
	/**
	 * Starts as an empty string, so getBorderColor returns "" rather than null until another value
	 * is set.
	 */
	private String borderColor = "";
	/**
	 * Stays null when no powered-by button is set.
	 */
	private HomeButton poweredBy;
	/**
	 * Starts empty. getButtons returns this list itself, so adding to it changes this config.
	 * setButtons replaces the list.
	 */
	private ArrayList<HomeButton> buttons = new ArrayList<HomeButton>();
	
	public double getButtonXOffset() {
		return buttonXOffset;
	}
	
	public void setButtonXOffset(double buttonXOffset) {
		this.buttonXOffset = buttonXOffset;
	}
	
	public double getButtonYOffset() {
		return buttonYOffset;
	}
	
	public void setButtonYOffset(double buttonYOffset) {
		this.buttonYOffset = buttonYOffset;
	}
	
	public boolean isUseButtons() {
		return useButtons;
	}
	
	public void setUseButtons(boolean useButtons) {
		this.useButtons = useButtons;
	}
	
	public void setClearBackground(boolean clearBackground) {
		this.clearBackground = clearBackground;
	}
	
	public boolean isSkipColorOverlay() {
		return skipColorOverlay;
	}
	
	public void setSkipColorOverlay(boolean skipColorOverlay) {
		this.skipColorOverlay = skipColorOverlay;
	}
	
	public boolean isVersal() {
		return versal;
	}
	
	public void setVersal(boolean versal) {
		this.versal = versal;
	}
	
	public int getNbrOfRows() {
		return nbrOfRows;
	}
	
	/**
	 * No range check: any int, negative included, is stored as given.
	 */
	public void setNbrOfRows(int nbrOfRows) {
		this.nbrOfRows = nbrOfRows;
	}
	
	public int getNbrOfColoumns() {
		return nbrOfColoumns;
	}
	
	public void setNbrOfColoumns(int nbrOfColoumns) {
		this.nbrOfColoumns = nbrOfColoumns;
	}
	
	public int getBorderWidth() {
		return borderWidth;
	}
	
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}
	
	public int getCornerRadius() {
		return cornerRadius;
	}
	
	/**
	 * Stored as given, with no check.
	 */
	public void setCornerRadius(int cornerRadius) {
		this.cornerRadius = cornerRadius;
	}
	
	public String getBorderColor() {
		return borderColor;
	}
	
	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}
	
	public HomeButton getPoweredBy() {
		return poweredBy;
	}
	
	public void setPoweredBy(HomeButton poweredBy) {
		this.poweredBy = poweredBy;
	}
	
	public ArrayList<HomeButton> getButtons() {
		return buttons;
	}
	
	public void setButtons(ArrayList<HomeButton> buttons) {
		this.buttons = buttons;
	}
}
