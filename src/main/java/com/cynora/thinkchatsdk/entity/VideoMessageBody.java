/*
 * Holds a video message's address, length, thumbnail address and thumbnail size as plain fields
 * with getters and setters; it does no parsing or checking of its own.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

/**
 * 视频消息体
 *
 */
public class VideoMessageBody extends BaseMessageBody implements Serializable {
    private static final long serialVersionUID = -1245454654652L;
    //视频时间
    private long mVideoTime = 0;
    //视频地址
    private String mVideoUrl = "";
    //视频缩略图
    private String mVideoThumbUrl = "";
    //缩略图宽度
    private String imgWidth;
    //缩略图高度
    private String imgHeight;

    public VideoMessageBody() {
    }

    /**
     * videoLen is an int widened into the long mVideoTime; thumbnail width and height stay null
     * until their setters run.
     */
    public VideoMessageBody(String videoUrl, int videoLen, String videoThumbUrl) {
        mVideoUrl = videoUrl;
        mVideoTime = videoLen;
        mVideoThumbUrl = videoThumbUrl;
    }

    /**
     * Prints null for a thumbnail width or height never set, while the other three fields show
     * their defaults of 0 or empty.
     */
    @Override
    public String toString() {
        return "VideoMessageBody{" +
                "mVideoTime=" + mVideoTime +
                ", mVideoUrl='" + mVideoUrl + '\'' +
                ", mVideoThumbUrl='" + mVideoThumbUrl + '\'' +
                ", imgWidth='" + imgWidth + '\'' +
                ", imgHeight='" + imgHeight + '\'' +
                '}';
    }

    public void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
    }

    /**
     * Pairs with setVideoUrl: both read and write mVideoUrl.
     */
    public String getFileUrl() {
        return mVideoUrl;
    }

    public void setVideoThumbUrl(String videoThumbUrl) {
        mVideoThumbUrl = videoThumbUrl;
    }

    public String getVideoThumbUrl() {
        return mVideoThumbUrl;
    }

    public void setVideoLen(long videoLen) {
        mVideoTime = videoLen;
    }

    public long getVideoLen() {
        return mVideoTime;
    }

    /**
     * Width and height are kept as strings, not numbers, so callers that need numbers must parse
     * them.
     */
    public void setThumbWidth(String thumbWidth) {
        this.imgWidth = thumbWidth;
    }

    public String getThumbWidth() {
        return imgWidth;
    }

    public void setThumbHeight(String thumbHeight) {
        this.imgHeight = thumbHeight;
    }

    public String getThumbHeight() {
        return imgHeight;
    }

}
