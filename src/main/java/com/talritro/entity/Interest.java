/*
 * Models a selectable interest parsed from JSON. Each interest may carry nested options that are
 * themselves Interests, built recursively to any depth. Missing keys keep the empty-string and
 * false defaults.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Interest implements Serializable {

	private static final long serialVersionUID = 672839848395173L;
	public String id = "";
	public String name = "";
	public List<Interest> mOptionList;
	public boolean isCheck = false;
	
	public Interest(){
		
	}
	
	public Interest(JSONObject jsonObject){
		try {			
			if (!jsonObject.isNull("id")) {
				id = jsonObject.getString("id");
			}
			
			if (!jsonObject.isNull("name")) {
				name = jsonObject.getString("name");
			}
			
			// Any non-zero checked value marks the item as checked; for example, 2 gives true and
			// 0 gives false.
			if (!jsonObject.isNull("checked")) {
				isCheck = jsonObject.getInt("checked") == 0 ? false : true;
			}
			
			if (!jsonObject.isNull("option")) {
				Object obj = jsonObject.get("option");
				// An option value that is not an array is ignored, and an empty array leaves
				// mOptionList null.
				if (obj instanceof JSONArray) {
					JSONArray jsonArray = (JSONArray) obj;
					if (jsonArray != null && jsonArray.length() != 0) {
						mOptionList = new ArrayList<Interest>();
						for (int i = 0; i < jsonArray.length(); i++) {
							mOptionList.add(new Interest(jsonArray.getJSONObject(i)));
						}
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
