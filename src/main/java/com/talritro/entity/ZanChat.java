/*
 * Serializable record of like and message counts for a chat in a group, stamped with the current
 * user's id when it is built.
 */
package com.talritro.entity;

import com.talritro.UniversityApp;
import com.talritro.global.Common;

import java.io.Serializable;

public class ZanChat implements Serializable{
  	private static final long serialVersionUID = 1L;
	public String loginId;
	public String fromId;
	public String groupId;
	public int zanCount;
	public int messageId;
	public int messageCount;
	
	public ZanChat(String groupId,String fromId,int zanCount,int messageId,int messageCount){
		this.groupId = groupId;
		this.fromId = fromId;
		// loginId is read from Common.getUid on the application instance at construction time, not
		// passed in; the no-argument constructor leaves it null.
		this.loginId = Common.getUid(UniversityApp.getInstance());
		this.zanCount = zanCount;
		this.messageId = messageId;
		this.messageCount = messageCount;
	}
	
	public ZanChat(){
		
	}
}
