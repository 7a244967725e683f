/*
 * A chat group as the server sends it: id, name, logos, description, member count, the caller's
 * role, join and message-receiving states, creator uid, and the "extend" object kept as JSON text
 * and as a string map (each value as text, nested objects as their JSON). The fields carry the
 * JSON key names and the map is named "extend", so a group read with Gson by field name
 * (group/api/groupone) gets them too; there only the map is filled, not the JSON text.
 */
package com.cynora.thinkchatsdk.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TCGroup implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id = "";
    private String name = "";
    private String logosmall = "";
    private String logolarge = "";
    private String description = "";
    private int count;
    private int role;
    private int isjoin;
    private int getmsg;
    private String uid = "";
    private String mExtendStr = "";
    @SerializedName("extend")
    private HashMap<String, String> mExtendMap = new HashMap<String, String>();

    public TCGroup() {
    }

    public TCGroup(JSONObject json) {
        try {
            id = json.optString("id");
            name = json.optString("name");
            logosmall = json.optString("logosmall");
            logolarge = json.optString("logolarge");
            description = json.optString("description");
            count = json.optInt("count");
            role = json.optInt("role");
            isjoin = json.optInt("isjoin");
            getmsg = json.optInt("getmsg");
            uid = json.optString("uid");
            JSONObject extend = json.optJSONObject("extend");
            if (extend != null && extend.length() > 0) {
                mExtendStr = extend.toString();
                Iterator<String> it = extend.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    mExtendMap.put(key, extend.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getGroupID() {
        return id;
    }

    public void setGroupID(String id) {
        this.id = id;
    }

    public String getGroupName() {
        return name;
    }

    public void setGroupName(String name) {
        this.name = name;
    }

    public String getGroupLogoSmall() {
        return logosmall;
    }

    public void setGroupLogoSmall(String logo) {
        logosmall = logo;
    }

    public String getGroupLogoLarge() {
        return logolarge;
    }

    public void setGroupLogoLarge(String logo) {
        logolarge = logo;
    }

    public String getGroupDescription() {
        return description;
    }

    public void setGroupDescription(String description) {
        this.description = description;
    }

    public int getGroupMenberCount() {
        return count;
    }

    public void setGroupMenberCount(int count) {
        this.count = count;
    }

    public int getGroupRole() {
        return role;
    }

    public void setGroupRole(int role) {
        this.role = role;
    }

    public int getGroupIsJoin() {
        return isjoin;
    }

    public void setGroupIsJoin(int isJoin) {
        isjoin = isJoin;
    }

    public int getGroupGetMsg() {
        return getmsg;
    }

    public void setGroupGetMsg(int getMsg) {
        getmsg = getMsg;
    }

    public String getCreatorID() {
        return uid;
    }

    public void setCreatorID(String uid) {
        this.uid = uid;
    }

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
