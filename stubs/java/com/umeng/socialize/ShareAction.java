/*
 * Stand-in for the UMeng share request (not served; vendor cloud and other apps). Every platform
 * the app offers shares through that platform's app, and no other app is installed here, so
 * share() reports onStart, then onError saying the platform's app is not installed, both on the
 * calling thread. Where a test installs the apps (appsInstalled), the share goes through: onResult.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.utils.ContextUtil;

public class ShareAction {
    public static boolean appsInstalled;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        ContextUtil.setContext(activity);
    }

    public ShareAction withMedia(BaseMediaObject media) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (callback != null) {
            callback.onStart(platform);
            if (appsInstalled) callback.onResult(platform);
            else callback.onError(platform, new Throwable(platform + " app is not installed"));
        }
    }
}
