/*
 * One comment on a gallery picture: id, text, time (epoch seconds) and the commenting user.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryComment implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id = "";
	public String content = "";
	public long createtime;
	public User user;

	public GalleryComment(JSONObject json) {
		try {
			id = json.optString("id");
			content = json.optString("content");
			createtime = json.optLong("createtime");
			if (!json.isNull("user")) {
				user = new User(json.getJSONObject("user"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
