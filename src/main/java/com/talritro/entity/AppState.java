/*
 * Parses a server response into a status code, messages and, when present, a nested data object's
 * vote count and payment fields. The String constructor takes the full response: initCompent reads
 * the data object, then init reads code, msg and debugMsg from a nested state object, or from the
 * top level when state is absent. The JSONObject constructor reads only code, msg and debugMsg
 * from the object it is given. JSON errors are printed and swallowed, so fields read before a
 * failure keep their values and the rest keep their defaults.
 */
package com.talritro.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppState implements Serializable{

	private static final long serialVersionUID = 149681634654564865L;
	public int code; 
	@SerializedName("msg")
	public String errorMsg = "";
	public String debugMsg = "" ;
	
	public int voteCode ;
	public int count ;
	public String data = "" ;
 
	public String appid = "";
	public String noncestr = "";
	/**
	 * Holds the data object's "package" key, which cannot be a Java field name because package is
	 * a keyword.
	 */
	public String packageValue = "";
	public String partnerid = "";
	public String timestamp = "";
	public String sign = "";
	public String total_fee = "";
	public String out_trade_no = "";
	public String prepayid = "";
	
	public AppState(){
		
	}
	
	/**
	 * Null or empty input leaves every field at its default, for example code 0 and empty strings.
	 */
	public AppState(String appStateJSON) {  
		try { 

			if(appStateJSON != null && !appStateJSON.equals("")){
				initCompent(new JSONObject(appStateJSON));
				
			} 
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	public AppState(JSONObject json) {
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
			String data = json.getString("data");
			// getString returns a nested object's JSON text, so a leading brace tells an object
			// from a plain value. A scalar data value is skipped entirely.
			if(data != null && !data.equals("") && data.startsWith("{")){
				 JSONObject dataJSON =  (JSONObject) json.getJSONObject("data");
				if (!dataJSON.isNull("code")) {
					voteCode = dataJSON.getInt("code");
				} 
				if (!dataJSON.isNull("count")) {
					count = dataJSON.getInt("count");
				} 
				
				if (!dataJSON.isNull("appid")) {
					appid = dataJSON.getString("appid") ;
				} 
				
				if (!dataJSON.isNull("noncestr")) {
					noncestr = dataJSON.getString("noncestr") ;
				} 
				
				if (!dataJSON.isNull("package")) {
					packageValue = dataJSON.getString("package") ;
				} 
				
				if (!dataJSON.isNull("partnerid")) {
					partnerid = dataJSON.getString("partnerid") ;
				} 
				
				if (!dataJSON.isNull("timestamp")) {
					timestamp = dataJSON.getString("timestamp") ;
				} 
				
				if (!dataJSON.isNull("sign")) {
					sign = dataJSON.getString("sign") ;
				} 
				if (!dataJSON.isNull("prepayid")) {
					prepayid = dataJSON.getString("prepayid") ;
				} 
				
				if (!dataJSON.isNull("total_fee")) {
					total_fee = dataJSON.getString("total_fee") ;
				} 
				if (!dataJSON.isNull("out_trade_no")) {
					out_trade_no = dataJSON.getString("out_trade_no") ;
				} 
				 if (!dataJSON.isNull("data")) {
					 this.data= dataJSON.getString("data");
			      }
			}  
		 }
		
		 
	    // Example: {"state":{"code":1,"msg":"x"}} sets code 1 and errorMsg "x". With no state key,
	    // the top-level code and msg are used, and a state that is not an object sets nothing.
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
