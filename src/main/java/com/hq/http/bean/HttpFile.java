/*
 * Pairs a key with a file path. mType defaults to 0 and is set only by the three-argument
 * constructor.
 */
package com.hq.http.bean;

public class HttpFile {
    public int mType = 0;
    public String key;
    public String filePath;

    public HttpFile() {
    }

    public HttpFile(String key, String filePath) {
        this.key = key;
        this.filePath = filePath;
    }

    public HttpFile(String key, String filePath, int mType) {
        this.key = key;
        this.filePath = filePath;
        this.mType = mType;
    }
}
