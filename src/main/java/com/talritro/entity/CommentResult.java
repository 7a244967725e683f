/*
 * Parses a comment-post response into an id and a count, plus an optional state object. The id and
 * count are read from a nested data object when data is an object, or from the top level when data
 * is absent. JSON errors are printed and swallowed.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentResult implements Serializable {
 
	private static final long serialVersionUID = 1L;
	
	public int id;
	public int count;
 	
	public AppState state;
 
	public CommentResult(){
		
	}
	
	public CommentResult(String commentResultJSON) {
		if(commentResultJSON != null && !commentResultJSON.equals("")){
			try {
				JSONObject json = new JSONObject(commentResultJSON);
				initCompent(json);
			} catch (JSONException e) {
				 
				e.printStackTrace();
			} 	
		}
		 
	}
	
	public CommentResult(JSONObject json) {
		if(json == null)
			return;
		try {
			initCompent(json);
		} catch (JSONException e) {
 			e.printStackTrace();
		} 
		
	}
	private void initCompent(JSONObject json) throws JSONException {
		if(json == null || json.equals(""))
			return; 
		// A data value that is present but not an object leaves id and count at 0.
		if(!json.isNull("data")){
			String data = json.getString("data");
			if(data != null && !data.equals("") && data.startsWith("{")){
				JSONObject dataJSON = json.getJSONObject("data");
				init(dataJSON);
			}	 	
		} else {
			init(json);
		}
		if(!json.isNull("state")){
			String state = json.getString("state");
			if(state != null && !state.equals("") && state.startsWith("{")){
				this.state = new AppState(json.getJSONObject("state"));
			}	 	
		} 
	}
 
 
	private void init(JSONObject json)throws JSONException {
		
		if(json == null || json.equals(""))
			return;
		 if(!json.isNull("id") ){
				id = json.getInt("id");
			}  
			// count is filled from the JSON key comment, not from count.
			if(!json.isNull("comment") ){
				count = json.getInt("comment");
			}  
 			
	}
 

}
