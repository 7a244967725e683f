/*
 * Stand-in for the room engine's common types (not served; native engine). Only what
 * TUIRoomEngineJni uses; the enums name no values, as nothing in the app reads any (native code,
 * which would produce them, is not here); an enum's int value is its position.
 */
package com.tencent.cloud.tuikit.engine.common;

public class TUICommonDefine {
    public enum Error {
        ;

        public static Error fromInt(int value) {
            return value >= 0 && value < values().length ? values()[value] : null;
        }
    }

    public enum NetworkQuality {
        ;

        public static NetworkQuality fromInt(int value) {
            return value >= 0 && value < values().length ? values()[value] : null;
        }
    }

    public static class NetworkInfo {
        public String userId;
        public NetworkQuality quality;
        public int upLoss;
        public int downLoss;
        public int delay;
    }

    public static class Message {
        public String messageId;
        public String message;
        public long timestamp;
        public String userId;
        public String userName;
        public String avatarUrl;
    }
}
