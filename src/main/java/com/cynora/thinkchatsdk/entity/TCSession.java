/*
 * One row of the conversation list: whom it is with (id, name, head, extend), its chat type, the
 * last message and its time, and the unread count.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

/**
 * A plain holder with no constructor and no parsing: each field keeps its default ("" or 0,
 * mMessage null) until a setter fills it.
 */
public class TCSession implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mFromId = "";
    private String mSessionName = "";
    private String mSessionHead = "";
    private String mSessionExtendStr = "";
    private int mChatType;
    private int mUnreadCount;
    /**
     * Held apart from mMessage, so it can have a value while mMessage is null; nothing in this
     * class keeps the two in step.
     */
    private long mLastMessageTime;
    /**
     * Null until setTCMessage is called, so callers of getTCMessage must allow for null.
     */
    private TCMessage mMessage;

    public String getFromId() {
        return mFromId;
    }

    public void setFromId(String id) {
        mFromId = id;
    }

    public String getSessionName() {
        return mSessionName;
    }

    public void setSessionName(String name) {
        mSessionName = name;
    }

    public String getSessionHead() {
        return mSessionHead;
    }

    public void setSessionHead(String head) {
        mSessionHead = head;
    }

    public String getSessionExtendStr() {
        return mSessionExtendStr;
    }

    public void setSessionExtendStr(String extend) {
        mSessionExtendStr = extend;
    }

    public int getChatType() {
        return mChatType;
    }

    public void setChatType(int type) {
        mChatType = type;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public void setUnreadCount(int count) {
        // No range check: any int, including a negative one, is stored as given.
        mUnreadCount = count;
    }

    public long getLastMessageTime() {
        return mLastMessageTime;
    }

    public void setLastMessageTime(long time) {
        mLastMessageTime = time;
    }

    public TCMessage getTCMessage() {
        return mMessage;
    }

    public void setTCMessage(TCMessage message) {
        mMessage = message;
    }
}
