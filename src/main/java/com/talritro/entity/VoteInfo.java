/*
 * Parses a reply holding a single vote item together with its status.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public VoteItem voteItem;
	public AppState state;
	
	public VoteInfo() {}
	
	public VoteInfo(String json) {
		// A null or empty string returns at once and leaves both fields null.
		if (json == null || json.equals("")) {
			return;
		}
		try {
			init(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void init(JSONObject jo) throws JSONException {
		if (jo == null || jo.equals("")) {
			return;
		}

		if (!jo.isNull("data")) {
			String data = jo.getString("data");
			// "data" is read as text, and only a value starting with "{" is passed as text to
			// VoteItem's string constructor. Any other value leaves voteItem null.
			if (data != null && !data.equals("") && data.startsWith("{")) {
				voteItem = new VoteItem(data);
			}
		}

		if (!jo.isNull("state")) {
			state = new AppState(jo.getJSONObject("state"));
		}
	}
}
