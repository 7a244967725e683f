/*
 * The fields of one request to the chat server, in the order added, and the files to upload
 * (each sent as a multipart part named by TCMorePicture.key).
 */
package com.cynora.thinkchatsdk.net;

import com.cynora.thinkchatsdk.entity.TCMorePicture;

import java.util.ArrayList;
import java.util.List;

public class BaseParameters {
    final List<String> keys = new ArrayList<String>();
    final List<String> values = new ArrayList<String>();
    final List<TCMorePicture> files = new ArrayList<TCMorePicture>();

    /** a null value is left out */
    public void add(String key, String value) {
        if (value == null) {
            return;
        }
        keys.add(key);
        values.add(value);
    }

    /** key names the list on the caller's side; each file's own key is its part name */
    public void addPicture(String key, List<TCMorePicture> pictures) {
        files.addAll(pictures);
    }
}
