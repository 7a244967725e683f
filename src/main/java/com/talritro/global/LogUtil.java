/*
 * Error-level logging under one app tag.
 */
package com.talritro.global;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "University";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
