/*
 * One file of an SDK upload: the form part name and the local file path.
 */
package com.cynora.thinkchatsdk.entity;

public class TCMorePicture {
    public String key;
    public String filePath;

    public TCMorePicture(String key, String filePath) {
        this.key = key;
        this.filePath = filePath;
    }
}
