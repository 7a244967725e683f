/*
 * Parses a seat response with state read first. mSeatNums is built only when the state code is 0
 * and the data object carries a non-null id, so it stays null otherwise.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SeatNumsResult implements Serializable {

    private static final long serialVersionUID = -8766782983618811322L;
    public AppState mState;
    public SeatNums mSeatNums;

    public SeatNumsResult() {

    }

    public SeatNumsResult(String arg0) {
        try {
            JSONObject rootjsonObject = new JSONObject(arg0);

            if (!rootjsonObject.isNull("state")) {
                this.mState = new AppState(rootjsonObject.getJSONObject("state"));
            }

            if (null != mState && mState.code == 0) {
                if (!rootjsonObject.isNull("data")) {
                    // getJSONObject throws if data is not an object; the exception is printed and
                    // mState keeps its parsed value.
                    JSONObject jsonObject = rootjsonObject.getJSONObject("data");
                    if (!jsonObject.isNull("id")) {
                        this.mSeatNums = new SeatNums(jsonObject);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
