/*
 * Stand-in for the UMeng context holder (not served; vendor SDK). It keeps the application
 * context of the last UMShareAPI/ShareAction use or setContext call.
 */
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
    private static Context context;

    public static void setContext(Context given) {
        context = given.getApplicationContext();
    }

    public static String getPackageName() {
        return context == null ? null : context.getPackageName();
    }
}
