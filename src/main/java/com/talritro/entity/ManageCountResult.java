/*
 * Parses a reply of counters into four integers. Parsing stops after state unless its code is 0.
 * Each counter then reads its own key and stays 0 when that key is missing or null.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageCountResult implements Serializable {

	private static final long serialVersionUID = -5383960823357067535L;
	
	public int singleGroupCount = 0;
	public int applyGroupCount = 0;		//申请群条数
	public int applyVoterCount = 0;
	public int faceShowCount = 0;	//秀出来条数
	
	public AppState mState;
	
	public ManageCountResult() {
	
	}

	public ManageCountResult(String strResult) {
		try {
			JSONObject jsonObject = new JSONObject(strResult);

			if (!jsonObject.isNull("state")){
				mState = new AppState(jsonObject.getJSONObject("state"));
			}
			if (mState == null || mState.code != 0) {
				return;
			}
			if (!jsonObject.isNull("data")) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				if(dataObject != null){
					// The keys map as single to singleGroupCount, voter to applyVoterCount,
					// faceshow to faceShowCount and group to applyGroupCount. A value that getInt
					// cannot convert throws, so the counters after it in this order stay 0.
					if (!dataObject.isNull("single"))
					singleGroupCount = dataObject.getInt("single");
					if (!dataObject.isNull("voter"))
					applyVoterCount = dataObject.getInt("voter");
					if (!dataObject.isNull("faceshow"))
					faceShowCount = dataObject.getInt("faceshow");
					if (!dataObject.isNull("group"))
					applyGroupCount = dataObject.getInt("group");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
