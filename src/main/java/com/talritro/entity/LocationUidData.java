/*
 * Holds one uid read from a JSON object. getUid returns an empty string instead of null when the
 * key was absent or null, and the constructor passes JSON errors on to its caller.
 */
package com.talritro.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationUidData {

	private String uid;
	
	 public String getUid() {
		 	return uid == null ? "" : uid;
	 }

	public void setUid(String uid) {
		 this.uid = uid;
	 }

	 public LocationUidData(JSONObject jsonObject) throws JSONException {
		 if (!jsonObject.isNull("uid")) {
				uid = jsonObject.getString("uid");
			}
	 }

	@Override
	public String toString() {
		return "LocationUidData{" +
				"uid='" + uid + '\'' +
				'}';
	}
}
