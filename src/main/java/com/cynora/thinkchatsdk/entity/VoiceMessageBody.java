/*
 * Voice message body: the voice file (local path before sending, URL after) and its length in
 * seconds.
 */
package com.cynora.thinkchatsdk.entity;

public class VoiceMessageBody extends BaseMessageBody {
    private static final long serialVersionUID = 1L;
    private String mVoiceUrl = "";
    private int mVoiceTime;

    public VoiceMessageBody(String voiceUrl, int voiceTime) {
        mVoiceUrl = voiceUrl;
        mVoiceTime = voiceTime;
    }

    public String getVoiceUrl() {
        return mVoiceUrl;
    }

    public int getVoiceTime() {
        return mVoiceTime;
    }
}
