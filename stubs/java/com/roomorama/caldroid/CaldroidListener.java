package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for the Caldroid library's listener: what a CaldroidFragment tells its host.
 */
public abstract class CaldroidListener {

	/** A day cell was tapped; date is that day at midnight. */
	public abstract void onSelectDate(Date date, View view);

	/** Another month is shown; month is 1 to 12. */
	public abstract void onChangeMonth(int month, int year);

	public abstract void onLongClickDate(Date date, View view);

	/** The month grid exists. */
	public abstract void onCaldroidViewCreated();
}
