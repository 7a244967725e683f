/*
 * Parses a server reply into a status and, on success, a seat-number record. A missing state or a
 * nonzero code leaves mSeatNums null, so callers should check both fields.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StationNumsResult implements Serializable {
    private static final long serialVersionUID = -8766782983618811322L;

    public AppState mState;
    public StationNums mSeatNums;

    public StationNumsResult() {
    }

    public StationNumsResult(String json) {
        try {
            final JSONObject jo = new JSONObject(json);

            if (!jo.isNull("state")) {
                mState = new AppState(jo.getJSONObject("state"));
            }

            // The data block is read only when the state parsed and its code is 0. A data object
            // without an "id" key also leaves mSeatNums null.
            if (mState != null && mState.code == 0) {
                if (!jo.isNull("data")) {
                    final JSONObject joData = jo.getJSONObject("data");

                    if (!joData.isNull("id")) {
                        mSeatNums = new StationNums(joData);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
