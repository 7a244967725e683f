/*
 * Parses a reply whose data object becomes a MyInterestData. As in the other gated results,
 * mMyInterestData stays null unless state is present with code 0. A data value that is not an
 * object throws, and the error is only printed.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInterestDataResult implements Serializable {

	private static final long serialVersionUID = -505882547212161066L;
	public AppState mState;
	public MyInterestData mMyInterestData;
	
	public MyInterestDataResult(){
		
	}

	public MyInterestDataResult(String strResult) {
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			
			if (!jsonObject.isNull("state")){
				mState = new AppState(jsonObject.getJSONObject("state"));
			}
			if (mState == null || mState.code != 0) {
				return;
			}
			if (!jsonObject.isNull("data")){
				mMyInterestData = new MyInterestData(jsonObject.getJSONObject("data"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
