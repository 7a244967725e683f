/*
 * A notification pushed by the chat server (no "typechat" key): id, type, content, time (ms),
 * the user and room it is about, processed and read states, and the "extend" object as JSON text.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TCNotifyVo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mNotifyID = "";
    private int mType;
    private String mContent = "";
    private long mTime;
    private String mUserId = "";
    /**
     * Stays null unless the JSON had a "user" object; mUserId is read separately from "userid", so
     * it can be set while this is null.
     */
    private TCUser mUser;
    private String mRoomID = "";
    private TCGroup mRoom;
    private int mProcessed;
    private int mReadState;
    private String mExtendStr = "";

    public TCNotifyVo() {
    }

    /**
     * Keys that are absent give "" or 0 through optString, optInt and optLong. "processed" and the
     * read state are not read from the JSON, so they stay 0 until set. If str is not valid JSON,
     * the error is printed and every field keeps its default.
     */
    public TCNotifyVo(String str) {
        try {
            JSONObject json = new JSONObject(str);
            mNotifyID = json.optString("id");
            mType = json.optInt("type");
            mContent = json.optString("content");
            mTime = json.optLong("time");
            mUserId = json.optString("userid");
            mRoomID = json.optString("roomid");
            // Checking with optJSONObject first means a missing or non-object "user" leaves mUser
            // null instead of making getJSONObject throw; "room" below works the same way.
            if (json.optJSONObject("user") != null) {
                mUser = new TCUser(json.getJSONObject("user"));
            }
            if (json.optJSONObject("room") != null) {
                mRoom = new TCGroup(json.getJSONObject("room"));
            }
            // An empty extend object is treated like a missing one: mExtendStr stays "" and
            // getExtendMap then returns an empty map.
            JSONObject extend = json.optJSONObject("extend");
            if (extend != null && extend.length() > 0) {
                mExtendStr = extend.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getNotifyID() {
        return mNotifyID;
    }

    public void setNotifyID(String id) {
        mNotifyID = id;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String id) {
        mUserId = id;
    }

    public TCUser getUser() {
        return mUser;
    }

    public void setUser(TCUser user) {
        mUser = user;
    }

    public String getRoomID() {
        return mRoomID;
    }

    public void setRoomID(String id) {
        mRoomID = id;
    }

    public TCGroup getRoom() {
        return mRoom;
    }

    public void setRoom(TCGroup room) {
        mRoom = room;
    }

    public int getProcessed() {
        return mProcessed;
    }

    public void setProcessed(int processed) {
        mProcessed = processed;
    }

    public int getNotifyReadState() {
        return mReadState;
    }

    public void setNotifyReadState(int state) {
        mReadState = state;
    }

    public String getExtendStr() {
        return mExtendStr;
    }

    public void setExtendStr(String extend) {
        mExtendStr = extend;
    }

    /** the extend object's values as text, read from the extend JSON text */
    public HashMap<String, String> getExtendMap() {
        // A new map is built on each call, so changing it does not change mExtendStr; use
        // setExtendStr for that.
        HashMap<String, String> map = new HashMap<String, String>();
        // The "{" check skips parsing for null or "", for example when the notification came
        // without an extend object.
        if (mExtendStr != null && mExtendStr.startsWith("{")) {
            try {
                JSONObject extend = new JSONObject(mExtendStr);
                Iterator<String> it = extend.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // getString gives each value as text, for example {"n":5} gives "n" mapped to
                    // "5", and nested objects come back as their JSON text.
                    map.put(key, extend.getString(key));
                }
            } catch (JSONException e) {
                // On a parse failure the error is printed, and the map is returned empty or
                // holding the keys read before the failure.
                e.printStackTrace();
            }
        }
        return map;
    }
}
