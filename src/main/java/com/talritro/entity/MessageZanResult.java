/*
 * Parses a paged list of MessageZan entries together with its state and page info. Unlike the
 * gated results in this package, state and pageInfo are read whatever the state code is. The list
 * is built whenever data is a non-empty array.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageZanResult implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public AppState state;
	public PageInfo pageInfo;
	public List<MessageZan> zanList;
	
	public MessageZanResult(){
		
	}
	
	public MessageZanResult(String strResult){
		if(strResult != null && !strResult.equals("")){
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				init(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void init(JSONObject jsonObject) throws JSONException{
		if (!jsonObject.isNull("data")) {
			String str = jsonObject.getString("data");
			// Only text that starts with a bracket is treated as an array, so an object or an
			// empty array leaves zanList null.
			if(str != null && !str.equals("") && str.startsWith("[")){
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if (jsonArray != null && jsonArray.length() > 0) {
					zanList = new ArrayList<MessageZan>();
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each element is a bare entry object, so MessageZan reads its fields from
						// the top level unless the element itself has a data key.
						zanList.add(new MessageZan(jsonArray.getJSONObject(i)));
					}
				}
			}
		}
		// This is read after data, so an array element that is not an object throws out of init
		// before state and pageInfo are set.
		if (!jsonObject.isNull("state")){
			state = new AppState(jsonObject.getJSONObject("state"));
		}
		if (!jsonObject.isNull("pageInfo")){
			pageInfo = new PageInfo(jsonObject.getJSONObject("pageInfo"));
		}
	}
	
}
