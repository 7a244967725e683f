/*
 * Common part of every message body: the body-level extend, kept both as JSON text and as a map.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;
import java.util.HashMap;

public class BaseMessageBody implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mExtendStr = "";
    private HashMap<String, String> mExtendMap = new HashMap<String, String>();

    public String getExtendStr() {
        return mExtendStr;
    }

    public void setExtendStr(String extend) {
        mExtendStr = extend;
    }

    public HashMap<String, String> getExtendMap() {
        return mExtendMap;
    }

    public void setExtendMap(HashMap<String, String> extend) {
        mExtendMap = extend;
    }
}
