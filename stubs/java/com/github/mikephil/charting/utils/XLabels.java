package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's XLabels: where a LineChart draws its x labels (at the top unless
 * BOTTOM), whether each is centred between its point and the next, and the space, in
 * characters, kept free between two labels (labels that would crowd are left out).
 */
public class XLabels {

	public enum XLabelPosition {
		BOTTOM
	}

	private XLabelPosition position;
	private boolean centerXLabelText;
	private int spaceBetweenLabels;

	public XLabelPosition getPosition() {
		return position;
	}

	public void setPosition(XLabelPosition position) {
		this.position = position;
	}

	public boolean isCenterXLabelText() {
		return centerXLabelText;
	}

	public void setCenterXLabelText(boolean centerXLabelText) {
		this.centerXLabelText = centerXLabelText;
	}

	public int getSpaceBetweenLabels() {
		return spaceBetweenLabels;
	}

	public void setSpaceBetweenLabels(int spaceBetweenLabels) {
		this.spaceBetweenLabels = spaceBetweenLabels;
	}
}
