/*
 * The SDK's own shared preferences file, also used by the app for small counters and caches.
 */
package com.cynora.thinkchatsdk;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedStorage {
    public static final String CORE_PREFERENCES = "thinkchat_core";

    public static SharedPreferences getCoreSharedPreferences(Context context) {
        return context.getSharedPreferences(CORE_PREFERENCES, Context.MODE_PRIVATE);
    }
}
