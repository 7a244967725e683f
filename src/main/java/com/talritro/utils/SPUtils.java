/*
 * The app's small settings store (e.g. whether the user agreed to the service terms), kept in the
 * application's shared preferences and written at once, so the values outlive the process.
 */
package com.talritro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talritro.UniversityApp;

public class SPUtils {

	private static final String NAME = "sp_utils";
	private static final SPUtils INSTANCE = new SPUtils();

	public static SPUtils getInstance() {
		return INSTANCE;
	}

	private SharedPreferences preferences() {
		return UniversityApp.appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void put(String key, boolean value) {
		preferences().edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences().getBoolean(key, defaultValue);
	}
}
