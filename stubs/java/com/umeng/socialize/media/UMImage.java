/* Stand-in for a UMeng shared image, by URL or resource (not served; vendor cloud and other apps). */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    final String url;
    final int resourceId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resourceId = 0;
    }

    public UMImage(Context context, int resourceId) {
        this.url = null;
        this.resourceId = resourceId;
    }
}
