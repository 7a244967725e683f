/*
 * Reply to a sent chat message: the state object and, in "data", the message as the server
 * stored it.
 */
package com.cynora.thinkchatsdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class TCMessageResult {
    public TCState mState;
    public TCMessage mMessageInfo;

    public TCMessageResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (!json.isNull("state")) {
                mState = new TCState(json.getJSONObject("state"));
            }
            if (json.optJSONObject("data") != null) {
                mMessageInfo = new TCMessage(json.getJSONObject("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
