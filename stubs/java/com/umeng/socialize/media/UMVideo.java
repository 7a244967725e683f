/* Stand-in for a UMeng shared video, by URL or local file (not served; vendor cloud and other apps). */
package com.umeng.socialize.media;

import java.io.File;

public class UMVideo extends BaseMediaObject {
    final String url;
    final File file;

    public UMVideo(String url) {
        this.url = url;
        this.file = null;
    }

    public UMVideo(File file) {
        this.url = null;
        this.file = file;
    }
}
