/*
 * Stand-in for cn.jiguang.imui's IMessage (the chat UI library's message model), which no registry
 * here serves. It holds the members TCMessage implements and the enum constants it names.
 */
package cn.jiguang.imui.commons.models;

import java.util.HashMap;

public interface IMessage {
    enum MessageType { RECEIVE_TEXT }

    enum MessageStatus { SEND_GOING, SEND_SUCCEED, SEND_FAILED }

    String getMsgId();

    IUser getFromUser();

    String getText();

    String getProgress();

    String getMediaFilePath();

    long getDuration();

    String getTimeString();

    HashMap<String, String> getExtras();

    int getType();

    MessageStatus getMessageStatus();
}
