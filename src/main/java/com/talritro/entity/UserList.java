/*
 * Parses a paged user list reply into User objects, the status block and page info. The state code
 * is never checked before the users are built.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserList implements Serializable {
    private static final long serialVersionUID = 1156435454541L;

    public AppState mState;
    public PageInfo mPageInfo;
    public List<User> mUserList;

    public UserList() {

    }

    public UserList(String json) {
        try {
            final JSONObject jo = new JSONObject(json);

            if (!jo.isNull("data")) {
                Object data = jo.get("data");
                if (data instanceof JSONArray) {
                    final JSONArray ja = (JSONArray) data;

                    // An empty array still yields an empty, non-null list. Only a missing or
                    // non-array "data" leaves mUserList null.
                    if (ja != null) {
                        mUserList = new ArrayList<User>();
                        for (int i = 0; i < ja.length(); i++) {
                            mUserList.add(new User(ja.getJSONObject(i)));
                        }
                    }
                }
            }
            // State and pageInfo are read after the list, so a JSONException while building users
            // leaves both null.
            if (!jo.isNull("state")) {
                mState = new AppState(jo.getJSONObject("state"));
            }
            if (!jo.isNull("pageInfo")) {
                mPageInfo = new PageInfo(jo.getJSONObject("pageInfo"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
