/*
 * Parses a server response into a status code, messages and a raw data string. The String
 * constructor stores data as text whatever its JSON type. It then reads code, msg and debugMsg
 * from a nested state object, or from the top level when state is absent. The JSONObject
 * constructor reads them from the given object only, and JSON errors are printed and swallowed.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStateNew implements Serializable{

	private static final long serialVersionUID = 149681634654564869L;
	public int code; 
	public String errorMsg = "";
	public String debugMsg = "" ;
	
	public int voteCode ;
	public int count ;
	public String data = "" ;
 
 	
	public AppStateNew(){
		
	}
	
	public AppStateNew(String appStateJSON) {  
		try { 

			if(appStateJSON != null && !appStateJSON.equals("")){
				initCompent(new JSONObject(appStateJSON));
				
			} 
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	public AppStateNew(JSONObject json) {
 		try {
  			if(!json.isNull("code")){
				code = json.getInt("code");
			}  
			if (!json.isNull("msg")) {
				errorMsg = json.getString("msg");
			} 
			if (!json.isNull("debugMsg")) {
				debugMsg = json.getString("debugMsg");
			}
			 
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}   

	private void initCompent(JSONObject json) throws JSONException {
		if(json == null || json.equals(""))
			return;   
	    if(!json.isNull("data") ){
			// The whole data value is kept as a string, so a nested object arrives as its JSON
			// text for the caller to parse.
			data = json.getString("data");
		  }
		
		 
	    if(!json.isNull("state") ){
				String state = json.getString("state");
				if(state != null && !state.equals("") && state.startsWith("{")){
					 JSONObject stateJSON =  (JSONObject) json.getJSONObject("state");
					 init(stateJSON);
				}  
			 } else {
				 init(json);
			 }
			
		
		
	}
	private void init(JSONObject json) throws JSONException {
		 
 		if(json == null || json.equals(""))
			return;
 		if(!json.isNull("code")){
			code = json.getInt("code");
		}  
		if (!json.isNull("msg")) {
			errorMsg = json.getString("msg");
		} 
		if (!json.isNull("debugMsg")) {
			debugMsg = json.getString("debugMsg");
		}
 		
	}
	 
}
