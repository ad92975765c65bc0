/*
 * Lists nine training kinds, each holding a value from 1 to 9. localized() chooses the matching
 * string resource for a given context. toString calls localized() with Global's shared context, so
 * that context must be set before these values are printed.
 */
package com.aldadex.halmstad.ojbects;

import android.content.Context;

import com.aldadex.general.global.Global;
import com.aldadex.halmstad.R;

public enum TrainingType
{
	SOCCER_TRAINING(1),
	SOCCER_MATCH(2),
	GYM(3),
	RUNNING(4),
	CORE(5),
	REHAB(6),
	CYCLING(7),
	SWIMMING(8),
	OTHER(9);

	private int value = -1;

	private TrainingType(int value)
	{
		this.value = value;
	}

	/**
	 * Each of the nine constants has a case, so the empty start value is never returned.
	 */
	public String localized(Context ctx)
	{
		String result = "";

		switch (this)
		{
		case SOCCER_TRAINING:
			result = ctx.getString(R.string.soccer_training);
			break;
		case SOCCER_MATCH:
			result = ctx.getString(R.string.soccer_match);
			break;
		case GYM:
			result = ctx.getString(R.string.gym);
			break;
		case RUNNING:
			result = ctx.getString(R.string.running);
			break;
		case CORE:
			result = ctx.getString(R.string.core);
			break;
		case REHAB:
			result = ctx.getString(R.string.rehab);
			break;
		case CYCLING:
			result = ctx.getString(R.string.cycling);
			break;
		case SWIMMING:
			result = ctx.getString(R.string.swimming);
			break;
		case OTHER:
			result = ctx.getString(R.string.other);
			break;
		}

		return result;
	}

	@Override
	public String toString()
	{
		return this.localized(Global.getContext());
	}
}
