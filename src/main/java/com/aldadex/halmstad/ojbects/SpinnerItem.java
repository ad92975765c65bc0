/*
 * Pairs an int value with a title: toString gives the title, getValue the value.
 */
package com.aldadex.halmstad.ojbects;

public class SpinnerItem
{
	private int mValue;
	private String mTitle;
	
	public SpinnerItem(int value, String title)
	{
		mValue = value;
		mTitle = title;
	}
	
	public int getValue()
	{
		return mValue;
	}

	public String toString()
	{
		return mTitle;
	}
}
