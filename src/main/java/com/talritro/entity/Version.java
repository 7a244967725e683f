/*
 * The "data" of version/api/update: updateType (0 no update, 1 optional, 2 forced), description
 * and downloadUrl. A new version is on offer when updateType is not 0.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class Version implements Serializable {
	private static final long serialVersionUID = 1L;
	public int updateType;
	public String description = "";
	public String downloadUrl = "";
	public boolean mHasNewVersion;

	public Version(JSONObject json) {
		updateType = json.optInt("updateType");
		description = json.optString("description");
		downloadUrl = json.optString("downloadUrl");
		mHasNewVersion = updateType != 0;
	}
}
