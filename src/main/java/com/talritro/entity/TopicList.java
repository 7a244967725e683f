/*
 * Parses a topic list reply. The status block is read first, and only a state code of 0 lets the
 * "data" array be turned into VoteItem entries.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicList implements Serializable {
    private static final long serialVersionUID = -1891205090188723401L;

    public AppState mState;
    public List<VoteItem> mVoteList;

    public TopicList() {

    }

    public TopicList(String json) {
        try {
            final JSONObject jo = new JSONObject(json);

            if (!jo.isNull("state")) {
                mState = new AppState(jo.getJSONObject("state"));
            }

            if (mState != null && mState.code == 0) {
                if (!jo.isNull("data")) {
                    Object data = jo.get("data");

                    // A "data" value that is not an array, such as an object or a string, is
                    // skipped without error and leaves mVoteList null.
                    if (data instanceof JSONArray) {
                        final JSONArray ja = (JSONArray) data;
                        // An empty array also leaves mVoteList null, so callers get null both when
                        // the request fails and when there are no topics.
                        if (ja != null && ja.length() != 0) {
                            mVoteList = new ArrayList<VoteItem>();
                            for (int i = 0; i < ja.length(); i++) {
                                mVoteList.add(new VoteItem(ja.getJSONObject(i)));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
