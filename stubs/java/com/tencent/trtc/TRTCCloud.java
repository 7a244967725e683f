/*
 * Stand-in for the TRTC video room engine (the served SDK is native-only and lacks setListener,
 * which the app calls; there is no video cloud here). enterRoom reports, on the main thread, what
 * a room with no remote peers reports: onEnterRoom with the time taken (ms, at least 1) and no
 * remote user or frame after it. exitRoom reports onExitRoom(0) (left by the exitRoom call). Each
 * event goes to the listener set when the call was made. Remote views stay empty; there is no
 * camera or microphone: the local preview stays empty and no audio is sent.
 */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCCloud {
    private static TRTCCloud instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private boolean inRoom;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        TRTCCloudListener target = listener;
        long start = SystemClock.elapsedRealtime();
        inRoom = true;
        main.post(() -> {
            if (target != null) {
                target.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
            }
        });
    }

    public void exitRoom() {
        TRTCCloudListener target = listener;
        if (!inRoom) {
            return;
        }
        inRoom = false;
        main.post(() -> {
            if (target != null) {
                target.onExitRoom(0);
            }
        });
    }

    public void muteRemoteAudio(String userId, boolean mute) {
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
    }

    public void stopAllRemoteView() {
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
    }

    public void stopLocalPreview() {
    }

    public void startLocalAudio(int quality) {
    }

    public void stopLocalAudio() {
    }
}
