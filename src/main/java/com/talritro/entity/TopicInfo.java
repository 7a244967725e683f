/*
 * Builds one topic or notice entry from a JSON object, copying its text fields and turning the
 * "userlist" array into Ranking entries.
 */
package com.talritro.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicInfo {
    private static final long serialVersionUID = -4716199379388923225L;
    public String messageid;
    public String nums;
    public String content;//话题 或 通知内容

    public List<Ranking> mUserList;//用户列表

    public TopicInfo(JSONObject obj) {
        try {
            if (!obj.isNull("messageid")) {
                messageid = obj.getString("messageid");
            }
            if (!obj.isNull("nums")) {
                nums = obj.getString("nums");
            }
            if (!obj.isNull("content")) {
                content = obj.getString("content");
            }
            // "message" is read after "content", so when both keys are present content ends up
            // holding the value of "message".
            if (!obj.isNull("message")) {
                content = obj.getString("message");
            }

            // "userlist" is read with getString and no isNull check, so an object without that key
            // throws JSONException here. The catch keeps the fields already set, and mUserList
            // stays null.
            String uids = obj.getString("userlist");

            if (uids != null && !uids.equals("") && uids.startsWith("[")) {
                JSONArray ja = obj.getJSONArray("userlist");
                // An empty array leaves mUserList null rather than empty.
                if (ja != null && ja.length() > 0) {
                    mUserList = new ArrayList<Ranking>();
                    for (int i = 0; i < ja.length(); i++) {
                        mUserList.add(new Ranking(ja.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
