/*
 * Parses a reply that lists user ids, taking the uid of each element in the data array once state
 * reports code 0. Null or empty input skips parsing and leaves both fields null. A JSON error is
 * printed, and whatever was set before it is kept.
 */
package com.talritro.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationResult {
	 
	public AppState mState;
	public List<String> mUid;

	public LocationResult(String strResult) {
		if(strResult != null && !strResult.equals("")){
			try {
				JSONObject resultObj =  new JSONObject(strResult);
				initCompent(resultObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Elements without a uid are skipped, so mUid can be shorter than the array: three elements
	 * with one uid missing give two ids, and a non-empty array with no uids gives an empty list.
	 */
	private void initCompent(JSONObject resultObj) throws JSONException{
		if(resultObj != null && !resultObj.equals("")){
			if (!resultObj.isNull("state")) {
				mState = new AppState(resultObj.getJSONObject("state"));
			}
			if (mState != null && mState.code == 0) {
				if (!resultObj.isNull("data")) {
					Object data = resultObj.get("data");
					if (data != null && data instanceof JSONArray) {
						JSONArray array = (JSONArray) data;
						if (array != null
								&& array.length() != 0) {
							mUid = new ArrayList<String>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								if(!jsonObject.isNull("uid")){
									String uid = jsonObject.getString("uid");
									mUid.add(uid);
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public String toString() {
		return "LocationResult{" +
				"mState=" + mState +
				", mUid=" + mUid +
				'}';
	}
}
