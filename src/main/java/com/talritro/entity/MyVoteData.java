/*
 * Builds a vote record from one JSON object, copying each key that is present and non-null and
 * leaving the field at its default otherwise. A JSONException stops parsing at the failing key, so
 * fields read before it keep their parsed values and later ones stay default; the exception is
 * printed, not rethrown.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVoteData implements Serializable {

    private static final long serialVersionUID = -7200228166878810689L;
    public String voteID = "";
    public String fuid = "";
    public int count = 0;
    public long createtime = 0;
    public int type = 0;
    public User mUser;
    public User mFUser;

    public MyVoteData() {

    }

    /**
     * The "fuser" object is parsed into mUser and the "user" object into mFUser, and getInt and
     * getLong throw when count, type or createtime cannot be read as numbers.
     */
    public MyVoteData(JSONObject jsonObject) {
        try {
            if (!jsonObject.isNull("voteid")) {
                voteID = jsonObject.getString("voteid");
            }
            if (!jsonObject.isNull("fuid")) {
                fuid = jsonObject.getString("fuid");
            }
            if (!jsonObject.isNull("count")) {
                count = jsonObject.getInt("count");
            }
            if (!jsonObject.isNull("fuser")) {
                mUser = new User(jsonObject.getJSONObject("fuser"));
            }
            if (!jsonObject.isNull("user")) {
                mFUser = new User(jsonObject.getJSONObject("user"));
            }
            if (!jsonObject.isNull("type")) {
                type = jsonObject.getInt("type");
            }
            if (!jsonObject.isNull("createtime")) {
                createtime = jsonObject.getLong("createtime");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
