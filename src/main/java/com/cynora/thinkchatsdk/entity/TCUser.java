/*
 * A user as the chat server sends it (member lists, notifications): uid, name, head and the
 * "extend" object as JSON text.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class TCUser implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mUid = "";
    private String mName = "";
    private String mHead = "";
    private String mExtendStr = "";

    /**
     * Leaves every field "" for the setters to fill.
     */
    public TCUser() {
    }

    /**
     * Keys that are absent give "" through optString. A missing or empty "extend" object leaves
     * mExtendStr as "". Unlike TCGroup, no extend map is built.
     */
    public TCUser(JSONObject json) {
        mUid = json.optString("uid");
        mName = json.optString("name");
        mHead = json.optString("head");
        JSONObject extend = json.optJSONObject("extend");
        if (extend != null && extend.length() > 0) {
            mExtendStr = extend.toString();
        }
    }

    public String getUserID() {
        return mUid;
    }

    public void setUserID(String uid) {
        mUid = uid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getHead() {
        return mHead;
    }

    public void setHead(String head) {
        mHead = head;
    }

    public String getExtendStr() {
        return mExtendStr;
    }

    /**
     * The text is not checked as JSON and is returned exactly as set.
     */
    public void setExtendStr(String extend) {
        mExtendStr = extend;
    }
}
