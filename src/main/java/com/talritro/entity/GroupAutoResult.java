/*
 * Parses a server reply into one Group and a status: the group comes from the first element of the
 * data array and the status from the state object. A JSON error is printed, and any field not yet
 * reached stays null.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupAutoResult implements Serializable {

	private static final long serialVersionUID = -69395187583798801L;
	
	public Group mGroup;
	public AppState mState;
	
	public GroupAutoResult(){
		
	}

	public GroupAutoResult(String strResult) {
		try {			
			JSONObject jsonObject = new JSONObject(strResult);
			
			if (!jsonObject.isNull("data")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// Only index 0 is used, so extra elements are ignored and an empty array leaves
				// mGroup null.
				if (jsonArray != null && jsonArray.length() > 0) {
					JSONObject jsonGroup = (JSONObject) jsonArray.get(0);
					mGroup = new Group(jsonGroup);
				}
			}

			if (!jsonObject.isNull("state")) {
				mState = new AppState(jsonObject.getJSONObject("state"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "GroupResult{" +
				"mGroup=" + mGroup +
				", mState=" + mState +
				'}';
	}
}
