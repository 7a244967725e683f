/*
 * The chat screens' voice recorder handle. Voice messages are recorded by VoiceRecorderView now,
 * so nothing records through this one: getRecordTime, the length in seconds of the recording made
 * here, stays 0.
 */
package com.talritro.action;

import android.content.Context;

public class AudioRecorderAction {

	private int mRecordTime = 0;

	public AudioRecorderAction(Context context) {
	}

	public int getRecordTime() {
		return mRecordTime;
	}
}
