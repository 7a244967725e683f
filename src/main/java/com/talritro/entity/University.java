/*
 * Holds one university node with its id, name and child Group list. The string constructor reads
 * the top level directly, while the object constructor first looks for a "data" wrapper.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class University implements Serializable {
	private static final long serialVersionUID = -1704431263744888992L;

	public String id = "";
	public String name = "";
	public List<Group> childList;//由大学、学院、专业组成的列表

	public University() {
	}

	/**
	 * A null or empty string returns at once, leaving id and name as empty strings and childList
	 * null.
	 */
	public University(String json) {
		if (json == null || json.equals("")) {
			return;
		}
		try {
			init(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public University(JSONObject jo) {
		if (jo == null) {
			return;
		}
		try {
			initCompent(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initCompent(JSONObject jo) throws JSONException {
		if (jo == null || jo.equals("")) {
			return;
		}

		// When "data" is present, only an object value is parsed, and an array or plain value
		// keeps the defaults. Without "data", the object itself is taken as the university.
		if (!jo.isNull("data")) {
			String data = jo.getString("data");

			// 只有 data 为对象时才解析
			if (data != null && !data.equals("") && data.startsWith("{")) {
				init(jo.getJSONObject("data"));
			}
		} else {
			init(jo);
		}
	}


	private void init(JSONObject jo) throws JSONException {
		if (jo == null || jo.equals("")) {
			return;
		}

		// "id" and "name" are required. A missing key throws JSONException, which the constructors
		// catch, and the list is then never read.
		id = jo.getString("id");
		name = jo.getString("name");

		if (!jo.isNull("list")) {
			JSONArray ja = jo.getJSONArray("list");
			if (ja != null && ja.length() != 0) {
				childList = new ArrayList<Group>();
				for (int i = 0; i < ja.length(); i++) {
					childList.add(new Group(ja.getJSONObject(i)));
				}
			}
		}
	}
}
