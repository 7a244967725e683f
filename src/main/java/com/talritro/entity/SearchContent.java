/*
 * Parses a paged search response: the "data" array becomes ChildSearch entries, then state and
 * pageInfo are read. Null or empty input text skips parsing and leaves every field null.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchContent implements Serializable {

	private static final long serialVersionUID = 1L;
	// 搜索结果
	public List<ChildSearch> searchList;

	public AppState state;
	public PageInfo mPageInfo;

	public SearchContent() {

	}

	public SearchContent(String json) {
		if (json != null && !json.equals("")) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				this.init(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void init(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return;
		}
		if (!jsonObject.isNull("data")) {
			String str = jsonObject.getString("data");
			// Data whose text does not start with "[" is ignored without error, and an empty array
			// leaves searchList null. An element that is not an object throws, which also skips
			// state and pageInfo.
			if (null != str && !str.equals("") && str.startsWith("[")) {
				JSONArray jsonarr = jsonObject.getJSONArray("data");
				if (null != jsonarr && jsonarr.length() > 0) {
					searchList = new ArrayList<ChildSearch>();
					for (int i = 0; i < jsonarr.length(); i++) {
						ChildSearch result = new ChildSearch(
								jsonarr.getJSONObject(i));
						searchList.add(result);
					}
				}
			}
		}

		if (!jsonObject.isNull("state")) {
			this.state = new AppState(jsonObject.getJSONObject("state"));
		}
		if (!jsonObject.isNull("pageInfo")) {
			this.mPageInfo=new PageInfo(jsonObject.getJSONObject("pageInfo"));
		}
	}
}
