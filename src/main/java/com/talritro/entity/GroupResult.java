/*
 * Parses a single-group reply: the data object becomes a Group and the state object an AppState,
 * whatever the state code is. A JSONException, for example when data is an array, is printed and
 * stops parsing before state is read.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupResult implements Serializable {

	private static final long serialVersionUID = -69395187583798801L;
	
	public Group mGroup;
	public AppState mState;
	
	public GroupResult(){
		
	}

	public GroupResult(String strResult) {
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			if (!jsonObject.isNull("data")){
				mGroup = new Group(jsonObject.getJSONObject("data"));
			}
			if (!jsonObject.isNull("state")){
				mState = new AppState(jsonObject.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
