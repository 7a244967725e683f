/*
 * A user profile as user/api/detail sends it, read with Gson by field name (LoginResult.data).
 * Its JSON (GsonUtils.toJson) uses the same keys the User(JSONObject) parser reads.
 */
package com.talritro.entity;

import java.io.Serializable;

/**
 * Gson fills fields by their exact names, so renaming one (stand_time, big_head, ismanger) stops
 * it being read and changes the key toJson writes; a key missing from the reply leaves its field
 * null.
 */
public class UserNewBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String name;
	private String phone;
	private String head;
	private String headlarge;
	private String big_head;
	private String sign;
	private String gender;
	private String job;
	private String identity;
	private String role;
	private String type;
	/**
	 * Every field is a String, counts and flags included, so callers compare or parse the text
	 * themselves.
	 */
	private String fans;
	private String ismanger;
	private String isfriend;
	private String addtime;
	private String interest;
	private String currentgroup;
	private String seat;
	private String stand;
	private String stand_time;
	private String classtime;

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getHead() {
		return head;
	}

	public String getSign() {
		return sign;
	}

	public String getGender() {
		return gender;
	}

	public String getJob() {
		return job;
	}

	public String getIsfriend() {
		return isfriend;
	}

	/**
	 * The only setter: isfriend is the one field a caller can change after parsing, and the change
	 * travels with the object when it is serialized or turned back into JSON.
	 */
	public void setIsfriend(String isfriend) {
		this.isfriend = isfriend;
	}

	public String getInterest() {
		return interest;
	}

	public String getCurrentgroup() {
		return currentgroup;
	}

	public String getSeat() {
		return seat;
	}

	public String getStand() {
		return stand;
	}

	public String getStand_time() {
		return stand_time;
	}

	public String getClasstime() {
		return classtime;
	}
}
