/*
 * Parses a single-picture response. The "state" object is read first, and the "data" object
 * becomes mPicture only when state is present with code 0, so mPicture is null for any other
 * status. A JSONException is printed and stops parsing.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureResult implements Serializable {
    private static final long serialVersionUID = -4115920091663466624L;
    public AppState mState;
    public Picture mPicture;

    public PictureResult() {

    }

    public PictureResult(String arg0) {
        try {
            JSONObject rootjsonObject = new JSONObject(arg0);
            if (!rootjsonObject.isNull("state")) {
                this.mState = new AppState(rootjsonObject.getJSONObject("state"));
            }
            if (null != mState && mState.code == 0) {
                if (!rootjsonObject.isNull("data")) {
                    this.mPicture = new Picture(rootjsonObject.getJSONObject("data"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
