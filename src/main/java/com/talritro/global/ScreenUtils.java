/*
 * The screen's width in pixels, for screens that split it into tab or grid cells.
 */
package com.talritro.global;

import android.content.Context;

public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
