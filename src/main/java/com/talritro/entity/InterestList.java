/*
 * Parses a reply holding a flat array of interests. Parsing stops right after state when state is
 * missing or its code is not 0, which leaves mInterestList null. Otherwise each array element
 * becomes an Interest, which in turn parses its own options; a non-array data value or an empty
 * array also leaves the list null.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestList implements Serializable {

	private static final long serialVersionUID = -590492017415116169L;
	public AppState mState;
	public List<Interest> mInterestList;
	
	public InterestList(){
		
	}

	public InterestList(String strResult) {
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			
			if (!jsonObject.isNull("state")){
				mState = new AppState(jsonObject.getJSONObject("state"));
			}
			if (mState == null || mState.code != 0) {
				return;
			}
			if (!jsonObject.isNull("data")){
				Object obj = jsonObject.get("data");
				if (obj != null && obj instanceof JSONArray) {
					JSONArray jsonArray = (JSONArray) obj;
					if (jsonArray != null && jsonArray.length() != 0) {
						mInterestList = new ArrayList<Interest>();
						for (int i = 0; i < jsonArray.length(); i++) {
							mInterestList.add(new Interest(jsonArray.getJSONObject(i)));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
