/*
 * Looks up texts in the language the user chose on the language screen (Common.getLanguage:
 * "zh", "en", or the device language when none was chosen), whatever the system locale is.
 * setLanguage also switches the application's own resources, so context.getString follows.
 */
package com.talritro.global;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.talritro.UniversityApp;

import java.util.Locale;

public class Strings {
	private static String sLanguage;
	private static Resources sResources;

	public static String getString(int id) {
		return resources().getString(id);
	}

	public static String[] getStringArray(int id) {
		return resources().getStringArray(id);
	}

	/** type is the stored choice of the language screen: "chinese" or "english" */
	public static void setLanguage(Context context, String type) {
		Resources res = context.getApplicationContext().getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale("chinese".equals(type) ? Locale.CHINESE : Locale.ENGLISH);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	private static synchronized Resources resources() {
		String language = Common.getLanguage();
		if (sResources == null || !language.equals(sLanguage)) {
			Context app = UniversityApp.appContext;
			Configuration config = new Configuration(app.getResources().getConfiguration());
			config.setLocale(new Locale(language));
			sResources = app.createConfigurationContext(config).getResources();
			sLanguage = language;
		}
		return sResources;
	}
}
