/*
 * Serializable record of a user's voting details, holding the login, group and vote ids along with
 * a rank and a count.
 */
package com.talritro.entity;

import java.io.Serializable;

/**
 * 保存投票用户信息
 *
 */

public class VoteUser implements Serializable{
  	private static final long serialVersionUID = 1L;
  	public String loginId;   //当前用户ID
  	public String groupId;   //班级ID
  	public int voteId;       //投票ID
	public int isVoter;	     //是否有投票权限
	public int voterId;      //投票排名
	public int ownerCount;
	
	public VoteUser(){
		
	}
	
  	/**
  	 * isVoter is not a parameter, so it stays 0 unless assigned afterwards.
  	 */
  	public VoteUser(String loginId,String groupId,int voteId,int voterId,int ownerCount){
  		this.loginId = loginId;
  		this.groupId = groupId;
  		this.voteId = voteId;
  		this.voterId = voterId;
  		this.ownerCount = ownerCount;
  	}
}
