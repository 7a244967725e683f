/*
 * Holds one entry with ids, a creation time, sender profile text and optional nested users. It can
 * be parsed either from a whole reply string or from a single JSON object. initCompent decides
 * where the fields live: inside a data object when data is present, otherwise at the top level,
 * and init then copies each present key into its field. MessageZanResult uses the JSONObject
 * constructor for each array element.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageZan implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int id;
	public String uid;
	public String groupid;
	public String fromid;
	public String messageid;
	public long createtime;
	
	public User user;
	public User coupon;
	public int type;
	public String count;
	public AppState state;
	public String nickName;
	public String sign;
	public String mSmallHead;
	
	public MessageZan(){
		
	}
	
	public MessageZan(String strResult){
		// Null or empty text skips parsing, leaving every field at its Java default of null or 0.
		if(strResult != null && !strResult.equals("")){
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				initCompent(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public MessageZan(JSONObject jsonObject){
		if(jsonObject != null && !jsonObject.equals("")){
			try {
				initCompent(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initCompent(JSONObject jsonObject) throws JSONException {
		if(jsonObject != null && !jsonObject.equals("")){
			// When data exists but is not an object, such as an array or a plain string, init is
			// never called and no entry fields are set. The top level is read only when data is
			// absent or null.
			if (!jsonObject.isNull("data")) {
				String str = jsonObject.getString("data");
				// Checking the text for a leading brace keeps getJSONObject from throwing on
				// non-object values; for example, {"data":{"id":3}} sets id to 3.
				if(str != null && !str.equals("") && str.startsWith("{")){
					init(jsonObject.getJSONObject("data"));
				}
			} else {
				init(jsonObject);
			}
			// State is parsed in both layouts, but only when its text is a JSON object.
			if(!jsonObject.isNull("state")){
				String str = jsonObject.getString("state");
				if(str != null && !str.equals("") && str.startsWith("{")){
					state = new AppState(jsonObject.getJSONObject("state"));
				}
			}
		}
	}
	
	private void init(JSONObject jsonObject) throws JSONException{
		if(jsonObject != null && !jsonObject.equals("")){
			if(!jsonObject.isNull("id")){
				id = jsonObject.getInt("id");
			}
			if(!jsonObject.isNull("uid")){
				uid = jsonObject.getString("uid");
			}
			if(!jsonObject.isNull("groupid")){
				groupid = jsonObject.getString("groupid");
			}
			if(!jsonObject.isNull("fromid")){
				fromid = jsonObject.getString("fromid");
			}
			if(!jsonObject.isNull("messageid")){
				messageid = jsonObject.getString("messageid");
			}
			if(!jsonObject.isNull("createtime")){
				createtime = jsonObject.getLong("createtime");
			}
			// The name and head keys fill nickName and mSmallHead, not fields with the same names.
			if (!jsonObject.isNull("name")) {
				nickName = jsonObject.getString("name");
			}
			if (!jsonObject.isNull("sign")) {
				sign = jsonObject.getString("sign");
			}
			if (!jsonObject.isNull("head")) {
				mSmallHead = jsonObject.getString("head");
			}
			if(!jsonObject.isNull("type")){
				type = jsonObject.getInt("type");
			}
			if(!jsonObject.isNull("count")){
				count = jsonObject.getString("count");
			}
			// Both user and coupon are parsed with the User class, and each stays null unless its
			// value is a JSON object.
			if(!jsonObject.isNull("user")){
				String str = jsonObject.getString("user");
				if(str != null && !str.equals("") && str.startsWith("{")){
					user = new User(jsonObject.getJSONObject("user"));
				}
			}
			if(!jsonObject.isNull("coupon")){
				String str = jsonObject.getString("coupon");
				if(str != null && !str.equals("") && str.startsWith("{")){
					coupon = new User(jsonObject.getJSONObject("coupon"));
				}
			}
		}
	}
	
}
