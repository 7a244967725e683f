/*
 * Serializable pair of a menu title and an integer type, set together by the two-argument
 * constructor.
 */
package com.talritro.entity;

import java.io.Serializable;

public class VoteMenu implements Serializable{
	private static final long serialVersionUID = -7805534318465850402L;
	public String title;
	public int mType;
	
	public VoteMenu(){}
	public VoteMenu(int type, String title){
		this.mType = type;
		this.title = title;
	}
}
