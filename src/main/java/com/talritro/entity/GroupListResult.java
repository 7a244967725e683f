/*
 * Parses a paged group-list reply. The state object is read first and gates everything else: data
 * and pageInfo are parsed only when the state code is 0. The data section may be either an object
 * holding a bulletin and a list, or a bare array of groups, and both paths build Group objects the
 * same way.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListResult implements Serializable {

	private static final long serialVersionUID = -5477905411320959375L;
	public AppState mState;
	public PageInfo mPageInfo;
	public List<Group> mGroupList;
	public ChildBulletin mBulletin;
	
	public GroupListResult(){
		
	}

	public GroupListResult(String strResult) {
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			
			if (!jsonObject.isNull("state")){
				mState = new AppState(jsonObject.getJSONObject("state"));
			}
			
			// A missing state leaves mState null, which also skips the body, so callers get null
			// fields rather than partial data.
			if (mState != null && mState.code == 0) {
				if (!jsonObject.isNull("data")) {
					// get returns the raw value so its shape can be checked before casting; any
					// other type, such as a string, leaves mGroupList and mBulletin null.
					Object obj = jsonObject.get("data");
					if (obj instanceof JSONObject) {
						JSONObject jsonGroupList = (JSONObject) obj;

						if (!jsonGroupList.isNull("bulletin")) {
							mBulletin = new ChildBulletin(jsonGroupList.getJSONObject("bulletin"));
						}
						if (!jsonGroupList.isNull("list")) {
							JSONArray jsonArray = jsonGroupList.getJSONArray("list");
							// An empty list leaves mGroupList null rather than an empty ArrayList,
							// so callers must check for null.
							if (jsonArray != null && jsonArray.length() != 0) {
								mGroupList = new ArrayList<Group>();
								for (int j = 0; j < jsonArray.length(); j++) {
									mGroupList.add(new Group(jsonArray.getJSONObject(j)));
								}
							}
						}
					} else if (obj instanceof JSONArray) {
						JSONArray jsonArray = (JSONArray) obj;
						if (jsonArray != null && jsonArray.length() != 0) {
							mGroupList = new ArrayList<Group>();
							for (int j = 0; j < jsonArray.length(); j++) {
								mGroupList.add(new Group(jsonArray.getJSONObject(j)));
							}
						}
					}
				}
				
				if (!jsonObject.isNull("pageInfo")){
					mPageInfo = new PageInfo(jsonObject.getJSONObject("pageInfo"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
