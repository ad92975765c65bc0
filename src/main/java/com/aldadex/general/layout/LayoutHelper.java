/*
 * Converts a dp length to whole screen pixels with the display density, rounded to nearest: 7 dp
 * at density 1.5 gives (int) 11.0 = 11.
 */
package com.aldadex.general.layout;

import com.aldadex.general.global.Global;

public class LayoutHelper {

	public static int converFromDpToPixels(int dp, Global appState) {
		float density = appState.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
