/*
 * The chat screens' recording controller over an AudioRecorderAction, and the owner of the folder
 * where voice clips are kept (getAudioPath). A finished recording goes to stop, which the screens
 * override to check its length and send it. Voice messages are recorded through VoiceRecorderView
 * now, so no recording runs here: mIsStop tells whether one has ended, cancelDg drops a running
 * one and unregisterRecordReceiver lets the screen go.
 */
package com.talritro.action;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;

public class ReaderImpl {

	/** True once a recording has ended, until the screen resets it. */
	public boolean mIsStop = false;

	private final AudioRecorderAction mRecorder;

	public ReaderImpl(Context context, Handler handler, AudioRecorderAction recorder) {
		mRecorder = recorder;
	}

	/** A recording ended, kept at filePath (empty when nothing usable was recorded). */
	public void stop(String filePath) {
	}

	/** The length in seconds of the last recording. */
	public long getReaderTime() {
		return mRecorder.getRecordTime();
	}

	public void cancelDg() {
		mIsStop = true;
	}

	public void unregisterRecordReceiver() {
	}

	/** The folder of voice clips on external storage, made when missing. */
	public static File getAudioPath(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(), "University/audio");
		dir.mkdirs();
		return dir;
	}
}
