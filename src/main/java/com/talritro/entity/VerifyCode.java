/*
 * Parses a verification code reply. The code text comes from data.code and defaults to an empty
 * string, and the state code does not gate reading the data.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCode implements Serializable{
	private static final long serialVersionUID = -1178979876454L;
	
	public String mVerifyCode = "";
	public AppState mState;

	public VerifyCode() {

	}

	public VerifyCode(String json) {
		try {
			final JSONObject jo = new JSONObject(json);
			
			if (!jo.isNull("data")) {
				final JSONObject jodata = jo.getJSONObject("data");
				if (!jodata.isNull("code")) {
					mVerifyCode = jodata.getString("code");
				}
			}
			// A JSONException while reading data skips this step and leaves mState null.
			if (!jo.isNull("state")) {
				mState = new AppState(jo.getJSONObject("state"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
