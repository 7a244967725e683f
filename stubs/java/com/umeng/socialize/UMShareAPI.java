/*
 * Stand-in for the UMeng share manager (not served; vendor cloud and other apps). No share waits
 * on another app here, so an activity result completes nothing.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.utils.ContextUtil;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        ContextUtil.setContext(context);
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
