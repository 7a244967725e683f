/* Stand-in for a UMeng shared web link (not served; vendor cloud and other apps). */
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    final String url;

    public UMWeb(String url) {
        this.url = url;
    }
}
