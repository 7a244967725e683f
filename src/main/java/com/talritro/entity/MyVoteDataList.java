/*
 * Parses a JSON response whose "state" object is read first, and whose "data" array becomes a list
 * of MyVoteData only when that state reports code 0. Any JSONException, including malformed text,
 * is printed and leaves the fields as far as parsing got.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVoteDataList implements Serializable {

    private static final long serialVersionUID = 6365532820024036988L;

    public List<MyVoteData> mList;

    public AppState mState;

    public MyVoteDataList() {

    }

    public MyVoteDataList(String arg0) {
        try {
            JSONObject rootjsonObject = new JSONObject(arg0);
            if (!rootjsonObject.isNull("state")) {
                mState = new AppState(rootjsonObject.getJSONObject("state"));
            }

            // mList stays null when state is missing, code is non-zero, data is absent, data is
            // not an array, or the array is empty, so callers must null-check rather than expect
            // an empty list.
            if (null != mState && mState.code == 0 && !rootjsonObject.isNull("data")) {
                Object o1 = rootjsonObject.get("data");
                if (o1 instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) o1;
                    if (jsonArray != null && jsonArray.length() != 0) {
                        mList = new ArrayList<MyVoteData>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mList.add(new MyVoteData(jsonArray.getJSONObject(i)));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
