/*
 * Builds one application record from a JSON object, copying each present, non-null key into a
 * field and leaving absent ones at their defaults. The user key becomes a User, and an extend
 * object is flattened into mExtendMap as key-to-string pairs. A JSONException stops parsing at
 * that key and is printed, so earlier fields stay set.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyData implements Serializable {

 
	
	private static final long serialVersionUID = -691268665046064624L;
 	
	public String id = "";
	public int type = 0;
	public String uid = "";
	public String toUid = "";
	public String content = "";
	public long createtime = 0;  
 	public int status = 0;
 	public String entend = "";
 	public boolean isShow = false;
 	public User mUser;
 	public HashMap<String, String> mExtendMap = new HashMap<String, String>();
 	
    public ApplyData(){
		
	}
	
	public ApplyData(JSONObject json) {
		try {  
 			  
			if(!json.isNull("id")){
				id = json.getString("id");
			}  
			if(!json.isNull("type")){
				type = json.getInt("type");
			} 
			
			if(!json.isNull("uid")){
				uid = json.getString("uid");
			} 
			if(!json.isNull("toUid")){
				toUid = json.getString("toUid");
			} 
			if(!json.isNull("content")){
				content = json.getString("content");
			}
			if(!json.isNull("createtime")){
				createtime = json.getLong("createtime");
			}
			
			if(!json.isNull("status")){
				status = json.getInt("status");
			}
			if(!json.isNull("entend")){
				entend = json.getString("entend");
			}  
			if(!json.isNull("user")){
				mUser = new User((JSONObject) json.getJSONObject("user"));
			}  
			
			// Only an object-valued extend is copied, and any other type is ignored. Each value
			// goes through getString, so {"a":1} becomes "a" -> "1" and nested objects become
			// their JSON text.
			if(!json.isNull("extend")){
				Object ooo = json.get("extend");
				JSONObject jsonObject;
				if (ooo instanceof JSONObject){
					jsonObject = (JSONObject) ooo;

					if (jsonObject != null) {
						Iterator<String> it = jsonObject.keys();
						while (it.hasNext()) {
							String key = it.next();
							String value = jsonObject.getString(key);
							mExtendMap.put(key, value);
						}
					}
				}
 			}  
 			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
 		
      
	} 
	
 
 
}
