/*
 * Parses an app version reply into a Version built from the "data" object and an AppState built
 * from "state". A failure while reading data leaves mState null.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本信息
 */
public class VersionInfo implements Serializable {
	private static final long serialVersionUID = -1157875456456L;
	
	public Version mVersion;
	public AppState mState;
	
	public VersionInfo() {

	}

	public VersionInfo(String json) {
		try {
			final JSONObject jo = new JSONObject(json);
			
			if (!jo.isNull("data")) {
				mVersion = new Version(jo.getJSONObject("data"));
			}
			if (!jo.isNull("state")) {
				mState = new AppState(jo.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
