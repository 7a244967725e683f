/*
 * Plain serializable value holding a login id, group id, vote id, message id and message count.
 * These are set only through the full constructor, or left at their defaults.
 */
package com.talritro.entity;

import java.io.Serializable;

public class CommentCount implements Serializable{

	private static final long serialVersionUID = 1L;
	public String loginId;
	public String groupId;
	public int voteId;
	public int msgId;
	public int msgCount;
  
	public CommentCount(){
		
	}
  
	public CommentCount(String loginId,String groupId,int voteId,int msgId,int msgCount){
		this.loginId = loginId;
		this.groupId = groupId;
		this.voteId = voteId;
		this.msgId = msgId;
		this.msgCount = msgCount;
	}
}
