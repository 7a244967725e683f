/*
 * Image message body: small and large image addresses (a local path before sending) and the small
 * image's size as text.
 */
package com.cynora.thinkchatsdk.entity;

public class ImageMessageBody extends BaseMessageBody {
    private static final long serialVersionUID = 1L;
    private String mImageUrlS = "";
    private String mImageUrlL = "";
    private String mWidth = "0";
    private String mHeight = "0";

    public ImageMessageBody() {
    }

    /** an image to send, from a local file */
    public ImageMessageBody(String path) {
        mImageUrlS = path;
        mImageUrlL = path;
    }

    public String getImageUrlS() {
        return mImageUrlS;
    }

    public void setImageUrlS(String url) {
        mImageUrlS = url;
    }

    public String getImageUrlL() {
        return mImageUrlL;
    }

    public void setImageUrlL(String url) {
        mImageUrlL = url;
    }

    public String getImageSWidth() {
        return mWidth;
    }

    public void setImageSWidth(String width) {
        mWidth = width;
    }

    public String getImageSHeight() {
        return mHeight;
    }

    public void setImageSHeight(String height) {
        mHeight = height;
    }
}
