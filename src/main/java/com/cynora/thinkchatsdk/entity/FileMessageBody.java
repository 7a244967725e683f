/*
 * File message body: file name, size in bytes, address (a local path before sending) and the
 * upload progress in percent while it is being sent.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.File;

public class FileMessageBody extends BaseMessageBody {
    private static final long serialVersionUID = 1L;
    private String mFileName = "";
    private long mFileLen;
    private String mFileUrl = "";
    private int mUploadProgress;

    public FileMessageBody() {
    }

    /** a file to send, from a local path */
    public FileMessageBody(String path) {
        File file = new File(path);
        mFileUrl = path;
        mFileName = file.getName();
        mFileLen = file.length();
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String name) {
        mFileName = name;
    }

    public long getFileLen() {
        return mFileLen;
    }

    public void setFileLen(long len) {
        mFileLen = len;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String url) {
        mFileUrl = url;
    }

    public int getUploadProgress() {
        return mUploadProgress;
    }

    public void setUploadProgress(int progress) {
        mUploadProgress = progress;
    }
}
