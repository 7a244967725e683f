/*
 * Copies one search result's fields from a JSON object, leaving absent or null keys at their
 * defaults (null strings, isOnline 0). A JSONException is printed and stops reading at the key
 * that failed.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildSearch implements Serializable{
 
	private static final long serialVersionUID = 1L;
	public String id ;
	public String name ;
	public String logoSmall  ;
	public String logoLarge ;
	public String uid  ;
	public String head ;
	public int isOnline;
	
	/**
	 * Never read from JSON and always starts false.
	 */
	public boolean isCheck = false;
 
	public ChildSearch(){
		
	}
 
	public ChildSearch(JSONObject json) {
		if(json == null)
			return;
		try {
			init(json);
		} catch (JSONException e) {
 			e.printStackTrace();
		} 
		
	}
	 
 
	private void init(JSONObject json)throws JSONException {
		
		if(json == null )
			return;
		 if(!json.isNull("id") ){
			id = json.getString("id") ;
			}  
			if(!json.isNull("name") ){
			 name = json.getString("name") ;
			}  
			
			// The JSON keys logosmall and logolarge are all lowercase, unlike the field names.
			if(!json.isNull("logosmall") ){
				logoSmall = json.getString("logosmall");
			} 
			
			if(!json.isNull("logolarge") ){
				logoLarge = json.getString("logolarge");
			} 
 			if(!json.isNull("uid") ){
				uid = json.getString("uid");
			} 
 			if(!json.isNull("head") ){
				head = json.getString("head");
			}  
 			if(!json.isNull("isOnline") ){
				isOnline = json.getInt("isOnline");
			}   			
	}
	
}
