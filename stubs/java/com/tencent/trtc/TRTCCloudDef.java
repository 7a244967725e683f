/*
 * Stand-in for the TRTC definitions (the served SDK is native-only and lacks
 * TRTCCloud.setListener, which the app calls).
 */
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTCRoleAnchor = 0;
    public static final int TRTCRoleAudience = 1;
    public static final int TRTC_AUDIO_QUALITY_DEFAULT = 0;
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public int role;
    }

    public static class TRTCRenderParams {
        public int fillMode;
        public int mirrorType;
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }
}
