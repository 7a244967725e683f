/*
 * Parses a password-change reply: data.password goes into mPassword, which stays empty when
 * absent, and state becomes an AppState. Data is read before state, so a data value that is not an
 * object throws and leaves mState null.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName："ModifyPwd"
 * Function: ModifyPwd
 *
 */
public class ModifyPwd implements Serializable {
	
	private static final long serialVersionUID = -11789798764545L;
	public AppState mState;
	public String mPassword = "";
	
	public ModifyPwd(){
		
	}
	
	public ModifyPwd(String strResult){
		try {			
			JSONObject jsonObject = new JSONObject(strResult);
			
			if (!jsonObject.isNull("data")) {
				JSONObject json = jsonObject.getJSONObject("data");
				if (!json.isNull("password")) {
					mPassword = json.getString("password");
				}
			}
			
			if (!jsonObject.isNull("state")) {
				mState = new AppState(jsonObject.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
