/*
 * Builds one comment from JSON that either wraps its fields in a data object or holds them at the
 * top level, then reads an optional state object into an AppState. A nested user object becomes a
 * User. JSON errors are printed and swallowed, so later fields keep their defaults.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildComment implements Serializable {

	 
 	private static final long serialVersionUID = 1L;

 	public int id ;
 	/**
 	 * Filled from the JSON key bulletinid, and stays 0 when that key is absent.
 	 */
 	public int bulletinid_id ;
 	public String uid ;  
 	public String content ;
 	public User user ;
 	public long createtime ;
 	
	public AppState state;
	
	public ChildComment(){
		
	}
	
	public ChildComment(String childCommentJSON) {
		if(childCommentJSON != null && !childCommentJSON.equals("")){
			try {
				JSONObject json = new JSONObject(childCommentJSON);
				 initCompent(json);
			} catch (JSONException e) {
				 
				e.printStackTrace();
			} 	
		}
		 
	}
	
	public ChildComment(JSONObject json) {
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
		 // A data value that is not an object skips the comment fields entirely. An absent data
		 // key means they are read from this object itself.
		 if(!json.isNull("data")){
				String data = json.getString("data");
				if(data != null && !data.equals("") && data.startsWith("{")){
					JSONObject moduleJSON = json.getJSONObject("data");
					init(moduleJSON);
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
		 
		if(!json.isNull("bulletinid") ){
			bulletinid_id = json.getInt("bulletinid");
		}  
		
		if(!json.isNull("uid") ){
			uid = json.getString("uid");
		} 
		
		if(!json.isNull("content") ){
			content = json.getString("content");
		} 
 
		
		if(!json.isNull("createtime") ){
			createtime = json.getLong("createtime");
		}     
		  
		if(!json.isNull("user")){
			String user = json.getString("user");
			// Only an object-valued user builds a User. A string or any other value leaves user
			// null.
			if(user != null && !user.equals("") && user.startsWith("{")){
				this.user = new User(json.getJSONObject("user"));
			}	 	
		}    		
	}
	

}
