/*
 * Builds one bulletin entry from JSON that either wraps its fields in a data object or holds them
 * at the top level. initCompent picks the source: a data value is used only when it is an object,
 * and when the data key is absent the fields are read from the given object itself. It then reads
 * an optional state object into an AppState. Both constructors print and swallow JSON errors, so
 * fields parsed before a failure keep their values.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildBulletin implements Serializable {
 
	private static final long serialVersionUID = 1L;
	public int id ;
	public String uid  ;
	public String content ;
	public String title ;
	public String logo ;
	public String groupId ;
		
	public String welcome ;
	public int share ;
	public int comment ;
	public long createtime ;
	
	public String url ;
	
	public int room_uid ;
	public String room_number ;
	
	public String picture ;
	public String picturelarge ;
	public String video ;
 	
	public AppState state;
	
	public ChildBulletin(){
		
	}
	
	public ChildBulletin(String childBulletinJSON) {
		if(childBulletinJSON != null && !childBulletinJSON.equals("")){
			try {
				JSONObject json = new JSONObject(childBulletinJSON);
				initCompent(json);
			} catch (JSONException e) {
				 
				e.printStackTrace();
			} 	
		}
		 
	}
	
	public ChildBulletin(JSONObject json) {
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
		// A data value that is present but not an object, such as a string or an array, means no
		// entry fields are read at all.
		if(!json.isNull("data")){
			String data = json.getString("data");
			if(data != null && !data.equals("") && data.startsWith("{")){
				JSONObject dataJSON = json.getJSONObject("data");
				init(dataJSON);
			}	 	
		} else {
			init(json);
		}
		// state is read after the fields, so a failure while reading them leaves state null.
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
			if(!json.isNull("logo") ){
				logo = json.getString("logo");
			}  
			
			if(!json.isNull("title") ){
				title = json.getString("title");
			} 
			
			if(!json.isNull("content") ){
				content = json.getString("content");
			} 
			
			if(!json.isNull("comment") ){
				comment = json.getInt("comment");
			} 
			if(!json.isNull("share") ){
				share = json.getInt("share");
			}
			
			if(!json.isNull("createtime") ){
				createtime = json.getLong("createtime");
			}  
			
			if(!json.isNull("url") ){
				url = json.getString("url");
			}  
			if(!json.isNull("room_number") ){
				room_number = json.getString("room_number");
			} 
			// room_uid is read as an int, so a non-numeric value throws and stops every key after
			// it from being read.
			if(!json.isNull("room_uid") ){
				room_uid = json.getInt("room_uid");
			}
			if(!json.isNull("welcome") ){
				welcome = json.getString("welcome");
			} 
			
			// The JSON key is lowercase groupid, while the field is groupId.
			if(!json.isNull("groupid") ){
				groupId = json.getString("groupid");
			}  
			if(!json.isNull("uid") ){
				uid = json.getString("uid");
			} 
			
			if(!json.isNull("picture") ){
				picture = json.getString("picture");
			}  
			if(!json.isNull("video") ){
				video = json.getString("video");
			} 
			
			if(!json.isNull("picturelarge") ){
				picturelarge = json.getString("picturelarge");
			} 
 			
	}
 

}
