/*
 * Stand-in for the JPush client (not served; vendor push cloud). setAlias records the alias, which
 * a run or test reads with getRecordedAlias; nothing is sent anywhere.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static String alias;

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static String getRecordedAlias() {
        return alias;
    }
}
