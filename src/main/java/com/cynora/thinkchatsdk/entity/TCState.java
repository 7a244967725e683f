/*
 * Reads a server reply's "state" object into a code, a message and a debug message, and leaves -1
 * and empty strings for any key that is absent.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误类
 */
public class TCState implements Serializable {

	private static final long serialVersionUID = 149681634654564865L;
	public int code = -1;
	public String errorMsg = "";
	public String debugMsg = "";
	public TCState mState;

	public TCState() {

	}

	/**
	 * Only mState gets filled here; this object's own fields keep their defaults, and bad JSON
	 * just prints a stack trace and leaves mState null.
	 */
	public TCState(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			if (!obj.isNull("state")) {
				mState = new TCState(obj.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public TCState(JSONObject obj) {
		try {
			if (!obj.isNull("code")) {
				code = obj.getInt("code");
			}

			if (!obj.isNull("msg")) {
				errorMsg = obj.getString("msg");
			}

			if (!obj.isNull("debugMsg")) {
				debugMsg = obj.getString("debugMsg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the string constructor this throws on bad JSON, and it returns the parsed object so
	 * callers can read other keys.
	 */
	protected JSONObject init_state(String result) throws JSONException {
		JSONObject obj = new JSONObject(result);
		if (!obj.isNull("state")) {
			mState = new TCState(obj.getJSONObject("state"));
		}

		return obj;
	}
}
