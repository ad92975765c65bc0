package com.aldadex.general.actionBar;

import android.app.Activity;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import com.aldadex.general.R;

import java.lang.reflect.Field;

public class ActionBarHelper {

	private static final String TAG = "ActionBarHelper";

	/**
	 * Shows the overflow (drop-down) menu in the action bar also on devices with a hardware menu key.
	 */
	public static void setDropMenu(Activity act) {
		try {
			ViewConfiguration config = ViewConfiguration.get(act);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			Log.d(TAG, "setDropMenu: " + e);
		}
	}

	/**
	 * Tints every menu icon with navigationButtonFront, keeping its alpha.
	 */
	public static void setImageFilter(Menu menu, Activity act) {
		int color = act.getResources().getColor(R.color.navigationButtonFront);
		LightingColorFilter lc = new LightingColorFilter(0, color);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			Drawable d = item.getIcon();
			if (d != null) {
				d.mutate().setColorFilter(lc);
				item.setIcon(d);
			}
		}
	}
}
