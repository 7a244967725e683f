/*
 * Parses a paged ranking response: each element of the "data" array becomes a Ranking, then state
 * and pageInfo are read. rankingList stays null when data is absent or empty, or when its text
 * does not start with "[". A JSONException while reading data skips state and pageInfo, since they
 * are read after it.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingResult implements Serializable {
	private static final long serialVersionUID = 1L;

	//排行列表
	public List<Ranking> rankingList;
	//返回状态
	public AppState state;
	//分页信息
	public PageInfo pageInfo;


	public RankingResult() {

	}

	public RankingResult(String json) {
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
		if (!jsonObject.isNull("data")) {
			String str = jsonObject.getString("data");
			if (null != str && !str.equals("") && str.startsWith("[")) {
				JSONArray jsonarr = jsonObject.getJSONArray("data");
				if (null != jsonarr && jsonarr.length() > 0) {
					rankingList = new ArrayList<Ranking>();
					for (int i = 0; i < jsonarr.length(); i++) {
						// Ranking catches its own JSONExceptions, but getJSONObject throws when an
						// element is not an object, which ends the loop with the earlier entries
						// kept.
						Ranking result = new Ranking(
								jsonarr.getJSONObject(i));
						rankingList.add(result);
					}
				}
			}
		}

		if (!jsonObject.isNull("state")) {
			this.state = new AppState(jsonObject.getJSONObject("state"));
		}

		if (!jsonObject.isNull("pageInfo")) {
			this.pageInfo = new PageInfo(jsonObject.getJSONObject("pageInfo"));
		}
	}
}
