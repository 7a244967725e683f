/*
 * Builds a group entity from a server JSON object: the TCGroup parent constructor handles the base
 * fields, then this class reads extra values, some from the parent's extend map and some straight
 * from the same JSON object. Extend-map values are read as strings and parsed into numbers where
 * the field is numeric, and a missing or empty value leaves the field at its initialiser. All of
 * this runs in one try block, so a JSONException at any step stops the remaining fields, which
 * keep their defaults.
 */
package com.talritro.entity;

import android.text.TextUtils;

import com.talritro.global.LogUtil;
import com.cynora.thinkchatsdk.entity.TCGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class Group extends TCGroup {

	private static final long serialVersionUID = -3178848491413601600L;
	//未读消息数
	public int mUnreadCount = 0;
	
	/**
	 * Not read from JSON; it keeps its default until it is assigned directly.
	 */
	public boolean isShow = false;
	
	/**
	 * Null unless the extend map's vote entry parses to an object with a non-null id.
	 */
	public VoteItem mVoteItem;
	
	public long endTime = 0;
	
	public String ordercourse = "";
	
	public String website = "";
	
	public int isPublic = 0;
	
	public String mUniversityName = "";
	
	public String welcomeLetter;
	
	public int isSeat = 0;
	public int isstand = 0;
	
	public int is_university = 0;
	
	/**
	 * Filled from the vote object's title, not from a name key, and stays empty when there is no
	 * vote entry.
	 */
	public String displayName = "";	//扩展字段
	
	public int propertyId = 0;

	public String propertyName = "";
	
	public String lat = "";
	
	public String lng = "";
	
	public String addr = "";

	public Group(){
		
	}
	
	public Group(JSONObject objgroup) {
		super(objgroup);
		
		try {
		
			
			// The vote entry is turned into text with String.valueOf and reparsed as JSON. Because
			// this is the first step, text that fails to parse leaves every extra field below at
			// its default.
			if (super.getExtendMap().get("vote") != null 
					&& !TextUtils.isEmpty(String.valueOf(super.getExtendMap().get("vote")))) {
				JSONObject objvote = new JSONObject(String.valueOf(super.getExtendMap().get("vote")));
				if (!objvote.isNull("id")) {
					mVoteItem = new VoteItem(objvote);
				}
				if (!objvote.isNull("title")) {
					displayName = objvote.getString("title").toString();
				}
			}
			
			// The cast assumes the extend map stores this entry as a String. Long.parseLong throws
			// NumberFormatException for non-numeric text, and only JSONException is caught here.
			if (super.getExtendMap().get("endtime") != null 
					&& !TextUtils.isEmpty((String) super.getExtendMap().get("endtime"))) {
				endTime = Long.parseLong((String) super.getExtendMap().get("endtime"));
			}
			
			if (super.getExtendMap().get("ordercourse") != null 
					&& !TextUtils.isEmpty((String) super.getExtendMap().get("ordercourse"))) {
				ordercourse = (String) super.getExtendMap().get("ordercourse");
			}
			
			if (super.getExtendMap().get("website") != null 
					&& !TextUtils.isEmpty((String) super.getExtendMap().get("website"))) {
				website = (String) super.getExtendMap().get("website");
			}
			
			if (super.getExtendMap().get("ispublic") != null 
					&& !TextUtils.isEmpty((String) super.getExtendMap().get("ispublic"))) {
				isPublic = Integer.parseInt((String) super.getExtendMap().get("ispublic"));
			}
			
			if (!objgroup.isNull("university")){
				mUniversityName = objgroup.getString("university");
			}
					
					
			// propertyId is first set from the extend map and then overwritten by a top-level
			// property_id when one is present and numeric; for example, extend value "5" and top-level "7"
			// give 7.
			if (super.getExtendMap().get("property_id") != null 
					&& !TextUtils.isEmpty((String) super.getExtendMap().get("property_id"))) {
				propertyId = Integer.parseInt((String) super.getExtendMap().get("property_id"));
			}
			
			if (!objgroup.isNull("property_id")) {
				try {
					propertyId = Integer.parseInt(objgroup.getString("property_id"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			if (!objgroup.isNull("property_name")) {
				propertyName = objgroup.getString("property_name");
			}
			
			if (!objgroup.isNull("lat")) {
				lat = objgroup.getString("lat");
			}
			
			if (!objgroup.isNull("lng")) {
				lng = objgroup.getString("lng");
			}
			
			if (!objgroup.isNull("addr")) {
				addr = objgroup.getString("addr");
			}
			
			
			if (super.getExtendMap().get("welcome") != null 
					&& !TextUtils.isEmpty((String) super.getExtendMap().get("welcome"))) {
				welcomeLetter = (String) super.getExtendMap().get("welcome");
			}
			
			if (super.getExtendMap().get("isseat") != null 
					&& !TextUtils.isEmpty((String) super.getExtendMap().get("isseat"))) {
				isSeat = Integer.parseInt((String) super.getExtendMap().get("isseat"));
			}
			
			if (super.getExtendMap().get("isstand") != null 
					&& !TextUtils.isEmpty((String) super.getExtendMap().get("isstand"))) {
				isstand = Integer.parseInt((String) super.getExtendMap().get("isstand"));
			}
			
			// getString also returns numbers as text, so is_university may arrive as 1 or "1", and
			// both parse to 1.
			if (!objgroup.isNull("is_university")) {
				is_university = Integer.parseInt(objgroup.getString("is_university"));
			}
		} catch (JSONException e) {
			// Fields assigned before the failing step keep their parsed values.
			LogUtil.e("MainActivity =========== " + "2" + e.toString());
			e.printStackTrace();
		}
		
	}

	@Override
	public String toString() {
		return "Group{" +
				"mUnreadCount=" + mUnreadCount +
				", isShow=" + isShow +
				", mVoteItem=" + mVoteItem +
				", endTime=" + endTime +
				", ordercourse='" + ordercourse + '\'' +
				", website='" + website + '\'' +
				", isPublic=" + isPublic +
				", mUniversityName='" + mUniversityName + '\'' +
				", welcomeLetter='" + welcomeLetter + '\'' +
				", isSeat=" + isSeat +
				", isstand=" + isstand +
				", is_university=" + is_university +
				", displayName='" + displayName + '\'' +
				", propertyId=" + propertyId +
				", propertyName='" + propertyName + '\'' +
				", lat='" + lat + '\'' +
				", lng='" + lng + '\'' +
				", addr='" + addr + '\'' +
				'}';
	}
}
