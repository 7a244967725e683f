/*
 * Parses a reply that holds a list of universities plus a status. Each array element goes through
 * University's object constructor.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniversityResult implements Serializable{
	private static final long serialVersionUID = 1L;

	public AppState state;
	public List<University> universityList;//大学列表
	
	public UniversityResult() {}
	
	public UniversityResult(String json) {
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
		if (jo == null) {
			return;
		}
		if (!jo.isNull("data")) {
			String data = jo.getString("data");
			// "data" is read as text and parsed as an array only when it starts with "[". Any
			// other value, or an empty array, leaves universityList null.
			if (data != null && !data.equals("") && data.startsWith("[")) {
				JSONArray ja = jo.getJSONArray("data");
				if (ja != null && ja.length() > 0) {
					universityList = new ArrayList<University>();
					for (int i = 0; i < ja.length(); i++) {
						universityList.add(new University(ja.getJSONObject(i)));
					}
				}
			}
		}
		// State is read last, so a JSONException while building the list leaves state null as
		// well. Its code is never checked before the list is built.
		if (!jo.isNull("state")) {
			state = new AppState(jo.getJSONObject("state"));
		}
	}
}
