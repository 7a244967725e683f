/*
 * Stand-in for the hold-to-talk recorder view (not served; microphone device, and no microphone
 * exists here). A plain View that shows while the button is held; no recording is ever made, so
 * the callback, whose only event is a finished recording, is never called.
 */
package com.ilike.voicerecorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VoiceRecorderView extends View {
    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    public VoiceRecorderView(Context context) {
        super(context);
    }

    public VoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setVisibility(VISIBLE);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setVisibility(INVISIBLE);
                return true;
            default:
                return true;
        }
    }
}
