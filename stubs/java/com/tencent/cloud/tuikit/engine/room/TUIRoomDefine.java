/*
 * Stand-in for the room engine's room types (not served; native engine). Only what
 * TUIRoomEngineJni uses. The enums name no values, as nothing in the app reads any (native code,
 * which would produce and take them, is not here); an enum's int value is its position.
 */
package com.tencent.cloud.tuikit.engine.room;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each enum below declares no constants, so values() is empty. Every fromInt therefore fails its
 * range test for any int, 0 included, and returns null, and no getValue can ever run because there
 * is no instance to call it on. The library's enums name real constants, so code that turns a
 * number from the engine into one of these types gets null here instead of a value.
 */
public class TUIRoomDefine {

    public enum AudioQuality {
        ;

        public int getValue() {
            return ordinal();
        }
    }

    public enum ChangeReason {
        ;

        public static ChangeReason fromInt(int value) {
            return value >= 0 && value < values().length ? values()[value] : null;
        }
    }

    public enum KickedOutOfRoomReason {
        ;

        public static KickedOutOfRoomReason fromInt(int value) {
            return value >= 0 && value < values().length ? values()[value] : null;
        }
    }

    public enum MediaDevice {
        ;

        public int getValue() {
            return ordinal();
        }
    }

    public enum RequestAction {
        ;

        public static RequestAction fromInt(int value) {
            return value >= 0 && value < values().length ? values()[value] : null;
        }
    }

    public enum ResolutionMode {
        ;

        public int getValue() {
            return ordinal();
        }
    }

    public enum Role {
        ;

        public int getValue() {
            return ordinal();
        }

        public static Role fromInt(int value) {
            return value >= 0 && value < values().length ? values()[value] : null;
        }
    }

    public enum RoomType {
        ;

        public int getValue() {
            return ordinal();
        }

        public static RoomType fromInt(int value) {
            return value >= 0 && value < values().length ? values()[value] : null;
        }
    }

    public enum SpeechMode {
        ;

        public int getValue() {
            return ordinal();
        }

        public static SpeechMode fromInt(int value) {
            return value >= 0 && value < values().length ? values()[value] : null;
        }
    }

    public enum VideoQuality {
        ;

        public int getValue() {
            return ordinal();
        }
    }

    public enum VideoStreamType {
        ;

        public int getValue() {
            return ordinal();
        }

        public static VideoStreamType fromInt(int value) {
            return value >= 0 && value < values().length ? values()[value] : null;
        }
    }

    public static class RoomInfo {
        public String roomId;
        public RoomType roomType;
        public String name;
        public SpeechMode speechMode;
        public boolean isCameraDisableForAllUser;
        public boolean isMicrophoneDisableForAllUser;
        public boolean isMessageDisableForAllUser;
        public int maxSeatCount;
        public String ownerId;
        public int memberCount;
        public long createTime;
    }

    public static class LoginUserInfo {
        public String userId;
        public String userName;
        public String avatarUrl;
        public HashMap<String, byte[]> customInfo;
    }

    public static class UserInfo {
        public String userId;
        public String userName;
        public String avatarUrl;
        public Role userRole;
        public boolean hasAudioStream;
        public boolean hasVideoStream;
        public boolean hasScreenStream;
        public Map<String, byte[]> roomCustomInfo;
    }

    public static class UserListResult {
        public long nextSequence;
        public List<UserInfo> userInfoList;
    }

    public static class SeatInfo {
        public int index;
        public String userId;
        public boolean isLocked;
        public boolean isVideoLocked;
        public boolean isAudioLocked;
    }

    public static class SeatLockParams {
        public boolean lockSeat;
        public boolean lockAudio;
        public boolean lockVideo;
    }

    public static class RoomVideoEncoderParams {
        public int bitrate;
        public int fps;
        public VideoQuality videoResolution;
        public ResolutionMode resolutionMode;
    }

    public static class Request {
        public RequestAction requestAction;
        public int timestamp;
        public String requestId;
        public String userId;
        public String content;
    }

    public interface ActionCallback {
        void onSuccess();

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetRoomInfoCallback {
        void onSuccess(RoomInfo roomInfo);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetUserInfoCallback {
        void onSuccess(UserInfo userInfo);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetUserListCallback {
        void onSuccess(UserListResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetSeatListCallback {
        void onSuccess(List<SeatInfo> seatList);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface PlayCallback {
        void onPlaying(String userId);

        void onLoading(String userId);

        void onPlayError(String userId, TUICommonDefine.Error error, String message);
    }

    public interface RequestCallback {
        void onAccepted(String requestId, String userId);

        void onRejected(String requestId, String userId, String message);

        void onTimeout(String requestId, String userId);

        void onCancelled(String requestId, String userId);

        void onError(String requestId, String userId, TUICommonDefine.Error error, String message);
    }
}
