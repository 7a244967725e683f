/*
 * Keeps the chat service's last lifecycle change ("xsstart", "xsstop") in the SDK's shared
 * preferences.
 */
package com.cynora.thinkchatsdk.service.type;

import android.content.Context;

import com.cynora.thinkchatsdk.SharedStorage;

public class XmppTypeManager {
    public static final String KEY_XMPP_TYPE = "xmpp_type";

    private Context mContext;

    public XmppTypeManager(Context context) {
        mContext = context;
    }

    public void saveXmppType(String type) {
        SharedStorage.getCoreSharedPreferences(mContext).edit().putString(KEY_XMPP_TYPE, type).apply();
    }
}
