/*
 * Serializable contact record holding an id, a sort key, a phone, a small head image and a
 * nickname. isShow is not set by the constructor and starts false.
 */
package com.talritro.entity;

import java.io.Serializable;

public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;
	public String contactid;
	public String sort;
	public String phone;
	public String headsmall;
	public String nickname;
	public boolean isShow = false;
	
	public Contact(String contactid,String sort,String phone,String headsmall,String nickname ){
		this.contactid = contactid;
		this.sort = sort;
		this.phone = phone;
		this.headsmall = headsmall;
		this.nickname = nickname;
	}
}
