/*
 * Parses a login reply into a User taken from data and an AppState taken from state. The fields
 * named data and state are separate from these: the string constructor never fills them, so they
 * hold values only when set through their setters or assigned directly.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName："LoginResult"
 * Function:登录返回值
 *
 */
public class LoginResult implements Serializable {

	private static final long serialVersionUID = 113454353454L;
	public User mUser;
	public AppState mState;	
	public UserNewBean data;
	public AppState state;
	public LoginResult(){
		
	}

	public LoginResult(String strResult) {
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			if (!jsonObject.isNull("data")){				
				mUser = new User(jsonObject.getJSONObject("data"));				
			}
			if (!jsonObject.isNull("state")){
				mState = new AppState(jsonObject.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public UserNewBean getData() {
		return data;
	}

	public void setData(UserNewBean data) {
		this.data = data;
	}

	public AppState getState() {
		return state;
	}

	public void setState(AppState state) {
		this.state = state;
	}
}
