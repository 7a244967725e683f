/*
 * Parses a titled group of users from one JSON object: first title, then the "list" array turned
 * into User entries, then type. A JSONException, such as a list that is not an array or an element
 * that is not an object, is printed and leaves later fields, including type, at their defaults.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SameLabel implements Serializable {

    private static final long serialVersionUID = -6989880276892042381L;
    public String title; //	标题[字符串]
    public List<User> mUserList;
    public int type = 0;

    public SameLabel() {

    }

    public SameLabel(JSONObject jsonObj) {
        try {
            if (!jsonObj.isNull("title")) {
                title = jsonObj.getString("title");
            }
            if (!jsonObj.isNull("list")) {
                JSONArray jsonArray = jsonObj.getJSONArray("list");
                // An empty list leaves mUserList null, not an empty list.
                if (jsonArray != null && jsonArray.length() != 0) {
                    mUserList = new ArrayList<User>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mUserList.add(new User(jsonArray.getJSONObject(i)));
                    }
                }
            }

            if (!jsonObj.isNull("type")) {
                type = jsonObj.getInt("type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
