/*
 * Parses a paged response into a list of ChildComment from the data array, plus its state and
 * pageInfo objects. Null or empty input leaves every field null.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Serializable{
	 
	private static final long serialVersionUID = 1L;
	 
	public List<ChildComment> commentList ;
	public AppState state;
	public PageInfo pageInfo;
	
	public Comment(){
		
	}
	
	public Comment(String bulleninJSON) {
		if(bulleninJSON != null && !bulleninJSON.equals("")){
			try {
				JSONObject json = new JSONObject(bulleninJSON);
				init(json);
				
			} catch (JSONException e) {
				 
				e.printStackTrace();
			}
		}
		 
	}

	private void init(JSONObject json) throws JSONException {
		
		if(json == null || json.equals(""))
			return;
		
	    if(!json.isNull("data") ){
			String data = json.getString("data");
			// Only an array value fills commentList, and a non-array or empty array leaves it
			// null. Each element goes through ChildComment's data-or-top-level lookup.
			if(data != null && !data.equals("") && data.startsWith("[")){
				JSONArray bulletinListJSONArray = json.getJSONArray("data");
				if(bulletinListJSONArray != null && bulletinListJSONArray.length() > 0){
					commentList = new ArrayList<ChildComment>();
					for(int i=0;i<bulletinListJSONArray.length();i++){
						JSONObject bulletinJSON = bulletinListJSONArray.getJSONObject(i); 
						ChildComment info = new ChildComment(bulletinJSON);
						commentList.add(info);
					}
				}
			}
		}
	    
	    // state is parsed after the list, so a non-object element in the array throws earlier and
	    // leaves state and pageInfo null.
	    if(!json.isNull("state") ){
			state = new AppState(json.getJSONObject("state"));
		}
	    if(!json.isNull("pageInfo") ){
			pageInfo = new PageInfo(json.getJSONObject("pageInfo"));
		}
 			
 			
	}
}
