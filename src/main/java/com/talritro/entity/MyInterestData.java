/*
 * Collects two lists from one JSON object: interests, each parsed recursively by Interest, and
 * SameLabel entries. A missing or empty array leaves the matching list null rather than empty.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInterestData implements Serializable {

	private static final long serialVersionUID = 3111734509787687777L;
	
	public List<Interest> mInterestList;
	public List<SameLabel> mSameLableList;
	
	public MyInterestData(){
		
	}

	public MyInterestData(JSONObject jsonObject) {
		try {			
			if (!jsonObject.isNull("interest")) {
				JSONArray jsonArray = jsonObject.getJSONArray("interest");
				if (jsonArray != null && jsonArray.length() != 0) {
					mInterestList = new ArrayList<Interest>();
					for (int j = 0; j < jsonArray.length(); j++) {
						mInterestList.add(new Interest(jsonArray.getJSONObject(j)));
					}
				}
			}
			
			// This is read after interest, so a JSON error in the interest section, such as a
			// non-array value, skips this list as well.
			if (!jsonObject.isNull("samelabel")) {
				JSONArray jsonArray = jsonObject.getJSONArray("samelabel");
				if (jsonArray != null && jsonArray.length() != 0) {
					mSameLableList = new ArrayList<SameLabel>();
					for (int j = 0; j < jsonArray.length(); j++) {
						mSameLableList.add(new SameLabel(jsonArray.getJSONObject(j)));
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
}
