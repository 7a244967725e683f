/*
 * Bridges a Java room API to a native engine. Each public method turns enums into ints, wraps Java
 * callbacks and value objects in small adapter classes, and forwards them to a matching native
 * method. Account calls (login, logout, self info) are static and need no handle. Room, media,
 * seat, user and message calls use the handle created in the constructor and released by destroy.
 * Native code calls back into the methods marked CalledByNative: the adapters complete a single
 * request, and this instance sends an event to every registered observer. The factory and map
 * helpers let native code build Java result objects (room info, user lists, seat lists, volume,
 * network and custom-info maps) from flat arrays and primitives.
 */
package com.tencent.cloud.tuikit.engine.room.internal;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver;
import com.tencent.cloud.tuikit.engine.room.internal.utils.SoLoader;
import com.tencent.liteav.base.annotations.CalledByNative;
import com.tencent.liteav.base.annotations.JNINamespace;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@JNINamespace("tuikit::engine")
public class TUIRoomEngineJni {
    private static final String                 TAG            = "TUIRoomEngineJni";
    /**
     * Registered observers, in registration order. The list is copy-on-write, so a dispatch loop
     * can iterate while addObserver or removeObserver change it. destroy empties it.
     */
    private              List<TUIRoomObserver>  mObserverList  = new CopyOnWriteArrayList<>();
    /**
     * Handle returned by nativeCreatePipeline and passed as the first argument of every
     * instance-level native call. It holds 0 after destroy, which is how destroy knows it has
     * already run.
     */
    private              long                   mNativeTUIRoomEngineJni;

    static {
        // Runs once, during class initialization. The JVM does that before any static method,
        // native method or constructor of this class is first used, so the libraries are loaded
        // before the first native call.
        SoLoader.loadAllLibraries();
    }

    /**
     * Hands the object to native code and returns the long that native code produces.
     * freeJObjectByAddress takes such a long back. Both are static and need no engine instance.
     */
    public static long getJObjectAddress(Object object) {
        return nativeGetJObjectAddress(object);
    }

    public static void freeJObjectByAddress(long address) {
        nativeFreeJObjectByAddress(address);
    }

    /**
     * Static, so it works before any engine instance exists. It builds an EngineConfig from the
     * per-process init and log directories derived from the context, then forwards the
     * credentials. With a null context both directories are empty strings. The user callback is
     * wrapped in ActionCallback, so a null callback is simply skipped when the result arrives.
     */
    public static void login(Context context, int sdkAppId, String userId,
                             String userSig, TUIRoomDefine.ActionCallback callback) {
        EngineConfig config = new EngineConfig(TUIRoomEngineJni.getSDKInitPath(context),
                TUIRoomEngineJni.getSDKLogPath(context));
        nativeLogin(sdkAppId, userId, userSig, config, new ActionCallback(callback));
    }

    /**
     * Like login, it uses no engine handle; the outcome arrives only through the wrapped callback.
     */
    public static void logout(TUIRoomDefine.ActionCallback callback) {
        nativeLogout(new ActionCallback(callback));
    }

    public static void setSelfInfo(String userName, String avatarUrl, TUIRoomDefine.ActionCallback callback) {
        nativeSetSelfInfo(userName, avatarUrl, new ActionCallback(callback));
    }

    /**
     * Synchronous, unlike the other account calls: the value comes straight back from native code,
     * with no callback involved.
     */
    public static TUIRoomDefine.LoginUserInfo getSelfInfo() {
        return nativeGetSelfInfo();
    }

    public static void setLoginInfo(TUIRoomDefine.LoginUserInfo options, TUIRoomDefine.ActionCallback callback){
        // Passes the LoginUserInfo adapter, not the raw object. The adapter's getters each
        // dereference options, so options must not be null when native code reads them.
        nativeSetLoginInfo(new LoginUserInfo(options), new ActionCallback(callback));
    }

    public TUIRoomEngineJni() {
        // Creates the native side and keeps its handle. Passing this gives native code the
        // instance whose CalledByNative observer methods below it calls.
        mNativeTUIRoomEngineJni = nativeCreatePipeline(this);
    }

    /**
     * Releases the native pipeline and then drops all observers. The zero check makes a second
     * call do nothing. Observers are cleared only after the native pipeline is gone.
     */
    public void destroy() {
        if (mNativeTUIRoomEngineJni != 0) {
            nativeDestroyPipeline(mNativeTUIRoomEngineJni);
            mNativeTUIRoomEngineJni = 0;
            mObserverList.clear();
        }
    }

    public void addObserver(TUIRoomObserver observer) {
        // Ignores null and already registered observers, so registering twice does not cause the
        // same event to be delivered twice.
        if (observer == null || mObserverList.contains(observer)) {
            return;
        }
        mObserverList.add(observer);
    }

    public void removeObserver(TUIRoomObserver observer) {
        // Null and unknown observers are ignored. Because dispatch iterates over a copy, removal
        // takes effect from the next event, not from one already being delivered.
        if (observer == null || !mObserverList.contains(observer)) {
            return;
        }
        mObserverList.remove(observer);
    }

    public void createRoom(TUIRoomDefine.RoomInfo roomInfo, TUIRoomDefine.ActionCallback callback) {
        // The RoomInfo adapter keeps a reference to roomInfo, not a copy. So roomInfo must be
        // non-null, and its roomType and speechMode must be set, because their getters call
        // getValue.
        nativeCreateRoom(mNativeTUIRoomEngineJni, new RoomInfo(roomInfo), new ActionCallback(callback));
    }

    public void destroyRoom(TUIRoomDefine.ActionCallback callback) {
        nativeDestroyRoom(mNativeTUIRoomEngineJni, new ActionCallback(callback));
    }

    public void enterRoom(String roomId, TUIRoomDefine.GetRoomInfoCallback callback) {
        // Unlike createRoom, a successful result carries a RoomInfo, delivered through the
        // GetRoomInfoCallback adapter.
        nativeEnterRoom(mNativeTUIRoomEngineJni, roomId, new GetRoomInfoCallback(callback));
    }

    public void exitRoom(boolean syncWaiting, TUIRoomDefine.ActionCallback callback) {
        // syncWaiting is forwarded unchanged; nothing on the Java side acts on it.
        nativeExitRoom(mNativeTUIRoomEngineJni, syncWaiting, new ActionCallback(callback));
    }

    public void fetchRoomInfo(TUIRoomDefine.GetRoomInfoCallback callback) {
        nativeFetchRoomInfo(mNativeTUIRoomEngineJni, new GetRoomInfoCallback(callback));
    }

    public void updateRoomNameByAdmin(String roomName, TUIRoomDefine.ActionCallback callback) {
        nativeUpdateRoomNameByAdmin(mNativeTUIRoomEngineJni, roomName, new ActionCallback(callback));
    }

    public void updateRoomSpeechModeByAdmin(TUIRoomDefine.SpeechMode mode, TUIRoomDefine.ActionCallback callback) {
        // mode.getValue() runs before the native call, so a null mode throws NullPointerException
        // here and the callback is never invoked.
        nativeUpdateRoomSpeechModeByAdmin(mNativeTUIRoomEngineJni, mode.getValue(),
                new ActionCallback(callback));
    }

    public TUIRoomDefine.Request connectOtherRoom(String roomId, String userId, int timeOut,
                                                  TUIRoomDefine.RequestCallback callback) {
        // Returns a Request value right away; the later outcome (accepted, rejected, timeout,
        // cancelled or error) arrives through the RequestCallback adapter. timeOut is forwarded
        // with no range check.
        return nativeConnectOtherRoom(mNativeTUIRoomEngineJni, roomId, userId, timeOut,
                new RequestCallback(callback));
    }

    public void disconnectOtherRoom(TUIRoomDefine.ActionCallback callback) {
        nativeDisconnectOtherRoom(mNativeTUIRoomEngineJni, new ActionCallback(callback));
    }

    public void setLocalVideoView(TUIRoomDefine.VideoStreamType streamType, TXCloudVideoView videoView) {
        // This overload takes a stream type and goes to nativeSetLocalVideoViewDeprecated. The
        // one-argument overload below takes no stream type.
        nativeSetLocalVideoViewDeprecated(mNativeTUIRoomEngineJni, streamType.getValue(), videoView);
    }

    public void setLocalVideoView(TXCloudVideoView videoView) {
        nativeSetLocalVideoView(mNativeTUIRoomEngineJni, videoView);
    }

    public void openLocalCamera(int frontCamera, TUIRoomDefine.VideoQuality quality,
                                TUIRoomDefine.ActionCallback callback) {
        // frontCamera is an int, not a boolean, and is forwarded unchanged. quality is reduced
        // with getValue, so it must be non-null.
        nativeOpenLocalCamera(mNativeTUIRoomEngineJni,
                frontCamera,
                quality.getValue(),
                new ActionCallback(callback));
    }

    public void closeLocalCamera() {
        nativeCloseLocalCamera(mNativeTUIRoomEngineJni);
    }

    public void updateVideoQuality(TUIRoomDefine.VideoQuality quality) {
        // Takes only a quality level; the Ex variant below takes a stream type and full encoder
        // parameters.
        nativeUpdateVideoQuality(mNativeTUIRoomEngineJni, quality.getValue());
    }

    public void updateVideoQualityEx(TUIRoomDefine.VideoStreamType streamType,
                                     TUIRoomDefine.RoomVideoEncoderParams param) {
        // The VideoEncoderParams adapter exposes bitrate, fps, resolution and resolution mode.
        // param's videoResolution and resolutionMode must be non-null, because their getters call
        // getValue when native code reads them.
        nativeUpdateVideoQualityEx(mNativeTUIRoomEngineJni, streamType.getValue(), new VideoEncoderParams(param));
    }

    public void setVideoResolutionMode(TUIRoomDefine.VideoStreamType streamType, TUIRoomDefine.ResolutionMode mode) {
        // Both enums become their int values before the call, so neither may be null.
        nativeSetVideoResolutionMode(mNativeTUIRoomEngineJni, streamType.getValue(), mode.getValue());
    }

    public void enableGravitySensor(boolean enable) {
        nativeEnableGravitySensor(mNativeTUIRoomEngineJni, enable);
    }

    public void openLocalMicrophone(TUIRoomDefine.AudioQuality quality, TUIRoomDefine.ActionCallback callback) {
        // Unlike closeLocalMicrophone, opening reports its outcome through a callback, because it
        // can fail.
        nativeOpenLocalMicrophone(mNativeTUIRoomEngineJni,
                quality.getValue(),
                new ActionCallback(callback));
    }

    public void closeLocalMicrophone() {
        nativeCloseLocalMicrophone(mNativeTUIRoomEngineJni);
    }

    public void updateAudioQuality(TUIRoomDefine.AudioQuality quality) {
        nativeUpdateAudioQuality(mNativeTUIRoomEngineJni, quality.getValue());
    }

    public void startPushLocalVideo() {
        nativeStartPushLocalVideo(mNativeTUIRoomEngineJni);
    }

    public void stopPushLocalVideo() {
        nativeStopPushLocalVideo(mNativeTUIRoomEngineJni);
    }

    public void startPushLocalAudio() {
        nativeStartPushLocalAudio(mNativeTUIRoomEngineJni);
    }

    public void stopPushLocalAudio() {
        nativeStopPushLocalAudio(mNativeTUIRoomEngineJni);
    }

    public void muteLocalAudio() {
        // Muting takes no callback, while unmuting below reports through one.
        nativeMuteLocalAudio(mNativeTUIRoomEngineJni);
    }

    public void unmuteLocalAudio(TUIRoomDefine.ActionCallback callback) {
        nativeUnmuteLocalAudio(mNativeTUIRoomEngineJni, new ActionCallback(callback));
    }

    public void setRemoteVideoView(String userId, TUIRoomDefine.VideoStreamType streamType,
                                   TXCloudVideoView videoView) {
        // Binds a view to one user's stream; the stream type is sent as its int value.
        nativeSetRemoteVideoView(mNativeTUIRoomEngineJni, userId, streamType.getValue(),
                videoView);
    }

    public void startPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType,
                                     TUIRoomDefine.PlayCallback callback) {
        // Playback progress comes back through PlayCallback as onLoading, onPlaying or
        // onPlayError, each tagged with the userId.
        nativeStartPlayRemoteVideo(mNativeTUIRoomEngineJni, userId, streamType.getValue(),
                new PlayCallback(callback));
    }

    public void stopPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType) {
        // Same user and stream-type pair as startPlayRemoteVideo, but no callback reports the
        // outcome.
        nativeStopPlayRemoteVideo(mNativeTUIRoomEngineJni, userId, streamType.getValue());
    }

    public void muteRemoteAudioStream(String userId, boolean mute) {
        nativeMuteRemoteAudioStream(mNativeTUIRoomEngineJni, userId, mute);
    }

    public void getUserList(long nextSequence, TUIRoomDefine.GetUserListCallback callback) {
        // nextSequence is forwarded unchanged. The UserListResult delivered on success carries its
        // own nextSequence field alongside the user list.
        nativeGetUserList(mNativeTUIRoomEngineJni, nextSequence, new GetUserListJniCallback(callback));
    }

    public void getUserInfo(String userId, TUIRoomDefine.GetUserInfoCallback callback) {
        nativeGetUserInfo(mNativeTUIRoomEngineJni, userId, new GetUserInfoCallback(callback));
    }

    public void changeUserRole(String userId, TUIRoomDefine.Role role, TUIRoomDefine.ActionCallback callback) {
        nativeChangeUserRole(mNativeTUIRoomEngineJni, userId, role.getValue(), new ActionCallback(callback));
    }

    public void kickRemoteUserOutOfRoom(String userId, TUIRoomDefine.ActionCallback callback) {
        nativeKickRemoteUserOutOfRoom(mNativeTUIRoomEngineJni, userId, new ActionCallback(callback));
    }

    public void addCategoryTagForUsers(int tag, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        // The native signature takes String[], so the list is copied into an array in the same
        // order. A null list throws NullPointerException before any native call.
        String[] userIds = userIdList.toArray(new String[userIdList.size()]);
        nativeAddCategoryTagForUsers(mNativeTUIRoomEngineJni, tag, userIds, new ActionCallback(callback));
    }

    public void removeCategoryTagForUsers(int tag, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        // Same conversion as addCategoryTagForUsers; an empty list becomes an empty array.
        String[] userIds = userIdList.toArray(new String[userIdList.size()]);
        nativeRemoveCategoryTagForUsers(mNativeTUIRoomEngineJni, tag, userIds, new ActionCallback(callback));
    }

    public void getUserListByTag(int tag, long nextSequence, TUIRoomDefine.GetUserListCallback callback) {
        // Combines the tag filter with the same paging value and result adapter as getUserList.
        nativeGetUserListByTag(mNativeTUIRoomEngineJni, tag, nextSequence, new GetUserListJniCallback(callback));
    }

    public void disableDeviceForAllUserByAdmin(boolean disable, TUIRoomDefine.MediaDevice device,
                                               TUIRoomDefine.ActionCallback callback) {
        // The device enum's int value is passed in the parameter named mediaStatus; nothing else
        // is converted.
        int mediaStatus = device.getValue();
        nativeDisableDeviceForAllUserByAdmin(mNativeTUIRoomEngineJni, disable, mediaStatus, new ActionCallback(callback));
    }

    public void closeRemoteDeviceByAdmin(String userId, TUIRoomDefine.MediaDevice device,
                                         TUIRoomDefine.ActionCallback callback) {
        nativeCloseRemoteDeviceByAdmin(mNativeTUIRoomEngineJni, userId, device.getValue(), new ActionCallback(callback));
    }

    public TUIRoomDefine.Request openRemoteDeviceByAdmin(String userId, TUIRoomDefine.MediaDevice device, int timeOut,
                                                         TUIRoomDefine.RequestCallback callback) {
        // Like the other request-style calls, it returns a Request at once and reports the later
        // outcome through RequestCallback.
        return nativeOpenRemoteDeviceByAdmin(mNativeTUIRoomEngineJni, userId,
                device.getValue(), timeOut, new RequestCallback(callback));
    }

    public TUIRoomDefine.Request applyToAdminToOpenLocalDevice(TUIRoomDefine.MediaDevice device, int timeOut,
                                                               TUIRoomDefine.RequestCallback callback) {
        return nativeApplyToAdminToOpenLocalDevice(mNativeTUIRoomEngineJni, device.getValue(),
                timeOut, new RequestCallback(callback));
    }

    public void setMaxSeatCount(int maxSeatCount, TUIRoomDefine.ActionCallback callback) {
        nativeSetMaxSeatCount(mNativeTUIRoomEngineJni, maxSeatCount, new ActionCallback(callback));
    }

    public void getSeatList(TUIRoomDefine.GetSeatListCallback callback) {
        // Seat data comes back as a list of SeatInfo through GetSeatListJniCallback.
        nativeGetSeatList(mNativeTUIRoomEngineJni, new GetSeatListJniCallback(callback));
    }

    public TUIRoomDefine.Request takeSeat(int seatIndex, int timeOut, TUIRoomDefine.RequestCallback callback) {
        // seatIndex and timeOut are passed through with no validation on the Java side.
        return nativeTakeSeat(mNativeTUIRoomEngineJni, seatIndex, timeOut, new RequestCallback(callback));
    }

    public void leaveSeat(TUIRoomDefine.ActionCallback callback) {
        nativeLeaveSeat(mNativeTUIRoomEngineJni, new ActionCallback(callback));
    }

    public void lockSeatByAdmin(int index, TUIRoomDefine.SeatLockParams params, TUIRoomDefine.ActionCallback callback) {
        // The SeatLockParams adapter exposes lockSeat, lockAudio and lockVideo as three booleans.
        // params must be non-null, because each getter dereferences it.
        nativeLockSeatByAdmin(mNativeTUIRoomEngineJni, index, new SeatLockParams(params), new ActionCallback(callback));
    }

    public TUIRoomDefine.Request takeUserOnSeatByAdmin(int index,
                                                       String userId,
                                                       int timeOut,
                                                       TUIRoomDefine.RequestCallback callback) {
        return nativeTakeUserOnSeatByAdmin(mNativeTUIRoomEngineJni, index, userId, timeOut,
                new RequestCallback(callback));
    }

    public void kickUserOffSeatByAdmin(int index, String userId, TUIRoomDefine.ActionCallback callback) {
        nativeKickUserOffSeatByAdmin(mNativeTUIRoomEngineJni, index, userId, new ActionCallback(callback));
    }

    public void cancelRequest(String requestId, TUIRoomDefine.ActionCallback callback) {
        // requestId names a pending request; the same id appears in the requestId field of Request
        // values and of RequestCallback events.
        nativeCancelRequest(mNativeTUIRoomEngineJni, requestId, new ActionCallback(callback));
    }

    public void responseRemoteRequest(String requestId, boolean agree, TUIRoomDefine.ActionCallback callback) {
        nativeResponseRemoteRequest(mNativeTUIRoomEngineJni, requestId, agree, new ActionCallback(callback));
    }

    public void sendTextMessage(String message, TUIRoomDefine.ActionCallback callback) {
        nativeSendTextMessage(mNativeTUIRoomEngineJni, message, new ActionCallback(callback));
    }

    public void sendCustomMessage(String customMessage, TUIRoomDefine.ActionCallback callback) {
        nativeSendCustomMessage(mNativeTUIRoomEngineJni, customMessage, new ActionCallback(callback));
    }

    public void disableSendingMessageByAdmin(boolean isDisable, String userId, TUIRoomDefine.ActionCallback callback) {
        nativeDisableSendingMessageByAdmin(mNativeTUIRoomEngineJni, isDisable, userId, new ActionCallback(callback));
    }

    public void disableSendingMessageForAllUser(boolean isDisable, TUIRoomDefine.ActionCallback callback) {
        nativeDisableSendingMessageForAllUser(mNativeTUIRoomEngineJni, isDisable, new ActionCallback(callback));
    }

    /**
     * Passes the JSON string through untouched; nothing on the Java side parses or validates it.
     */
    public void callExperimentalAPI(String jsonObject) {
        nativeCallExperimentalAPI(mNativeTUIRoomEngineJni, jsonObject);
    }

    /**
     * Returns the app's internal files directory, plus a per-process subdirectory when not running
     * in the main process. Example: files dir /data/user/0/com.example.app/files and process
     * com.example.app:push give .../files/push/. In the main process the result is just .../files,
     * with no trailing separator. A null context yields an empty string.
     */
    public static String getSDKInitPath(Context context) {
        if (context == null) {
            return "";
        }
        String path = context.getFilesDir().toString();
        String pkName = context.getPackageName();
        String curProcName = getCurrentProcessName();
        // Only a non-empty process name that differs from the package name gets a subdirectory. An
        // empty name from getCurrentProcessName is treated like the main process.
        if (!TextUtils.isEmpty(curProcName) && !pkName.equals(curProcName)) {
            try {
                // Keep only the part of the process name after the last ':' or '.'
                int index = curProcName.lastIndexOf(":");
                // Without a ':', the last '.' is used instead, so com.example.remote becomes
                // remote. With neither, the whole name is kept.
                if (index < 0) {
                    index = curProcName.lastIndexOf(".");
                }

                if (index >= 0) {
                    curProcName = curProcName.substring(index + 1);
                }
                // Only this branch adds a trailing separator, so subprocess paths end with one and
                // main-process paths do not.
                path += File.separator + curProcName
                        + File.separator;
            } catch (Exception e) {
                // Any exception leaves path as the plain files directory, as in the main process.
                Log.e(TAG, "getSDKInitPath exception = " + e);
            }
        }
        Log.d(TAG, "SDK Init Path: " + path);

        return path;
    }

    /**
     * Chooses the log directory: the external files dir plus log/tencent/imsdk, or a fixed /sdcard
     * path built from the package name when getExternalFilesDir returns null. It then adds a
     * per-process subdirectory outside the main process. Unlike getSDKInitPath, every non-empty
     * result ends with a separator. A null context gives an empty string.
     */
    public static String getSDKLogPath(Context context) {
        if (context == null) {
            return "";
        }

        File externalFilesDir = context.getExternalFilesDir(null);
        String logPath;
        if (externalFilesDir == null) {
            // Fallback used when getExternalFilesDir returns null, for example when shared storage
            // is not available.
            logPath = "/sdcard/Android/data/" + context.getPackageName() + "/log/tencent" + "/imsdk";
        } else {
            logPath = externalFilesDir.getAbsolutePath() + File.separator + "log" + File.separator + "tencent" + File.separator + "imsdk";
        }

        File fileDir = new File(logPath);
        // An existing directory is used as is. Only a failed mkdirs switches to the internal files
        // directory, and that failure is logged as an error.
        if (!fileDir.exists()) {
            boolean result = fileDir.mkdirs();
            if (!result) {
                fileDir = context.getFilesDir();
                Log.e(TAG, "create log folder failed");
            }
        }

        String path = fileDir.getAbsolutePath() + File.separator;
        String pkName = context.getPackageName();
        String curProcName = getCurrentProcessName();
        if (!TextUtils.isEmpty(curProcName) && !pkName.equals(curProcName)) {
            try {
                // Keep only the part of the process name after the last ':' or '.'
                int index = curProcName.lastIndexOf(":");
                // Same process-name trimming as getSDKInitPath, written as nested branches. For
                // example com.example.app:push gives push, so the path ends in .../imsdk/push/.
                if (index >= 0) {
                    curProcName = curProcName.substring(index + 1);
                } else {
                    index = curProcName.lastIndexOf(".");
                    if (index >= 0) {
                        curProcName = curProcName.substring(index + 1);
                    }
                }
                path += curProcName + File.separator;
            } catch (Exception e) {
                // On an exception the path stays the chosen log directory with its trailing
                // separator.
                Log.e(TAG, "getSDKLogPath exception = " + e);
            }
        }
        Log.d(TAG, "SDK LOG Path: " + path);

        return path;
    }

    /**
     * On API 28 and above this uses the public Application.getProcessName. Below that it calls
     * ActivityThread.currentProcessName through reflection. It returns an empty string if
     * reflection fails or yields something other than a String, and both path helpers treat empty
     * as the main process.
     */
    public static String getCurrentProcessName() {
        String processName = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            try {
                Class clz = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
                Method method = clz.getDeclaredMethod("currentProcessName", new Class[0]);
                method.setAccessible(true);
                // currentProcessName is static, so invoke gets null as its receiver.
                Object object = method.invoke(null);
                if (object instanceof String) {
                    processName = (String) object;
                }
            } catch (Throwable e) {
                // Catching Throwable, not just Exception, means any failure, including linkage
                // errors, falls back to the empty name.
                e.printStackTrace();
            }
        }

        return processName;
    }

    @CalledByNative
    void onError(int error, String errorMessage) {
        // Iterates a fresh snapshot, so an observer that registers or unregisters inside its
        // callback does not change who receives this event. Every dispatcher below follows this
        // same pattern.
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onError(TUICommonDefine.Error.fromInt(error), errorMessage);
        }
    }

    @CalledByNative
    void onKickedOutOfRoom(String roomId, TUIRoomDefine.KickedOutOfRoomReason reason, String message) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onKickedOutOfRoom(roomId, reason, message);
        }
    }

    @CalledByNative
    void onKickedOffLine(String message) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onKickedOffLine(message);
        }
    }

    @CalledByNative
    void onUserSigExpired() {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onUserSigExpired();
        }
    }

    @CalledByNative
    void onRoomDismissed(String roomId) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onRoomDismissed(roomId);
        }
    }

    @CalledByNative
    void onRoomNameChanged(String newRoomName, String roomId) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onRoomNameChanged(newRoomName, roomId);
        }
    }

    @CalledByNative
    void onAllUserMicrophoneDisableChanged(String roomId, boolean isDisable) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onAllUserMicrophoneDisableChanged(roomId, isDisable);
        }
    }

    @CalledByNative
    void onAllUserCameraDisableChanged(String roomId, boolean isDisable) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onAllUserCameraDisableChanged(roomId, isDisable);
        }
    }

    @CalledByNative
    void onSendMessageForAllUserDisableChanged(String roomId, boolean isDisable) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onSendMessageForAllUserDisableChanged(roomId, isDisable);
        }
    }

    @CalledByNative
    void onRoomSpeechModeChanged(String roomId, TUIRoomDefine.SpeechMode speechMode) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onRoomSpeechModeChanged(roomId, speechMode);
        }
    }

    @CalledByNative
    void onRemoteUserEnterRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onRemoteUserEnterRoom(roomId, userInfo);
        }
    }

    @CalledByNative
    void onRemoteUserLeaveRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onRemoteUserLeaveRoom(roomId, userInfo);
        }
    }

    @CalledByNative
    void onUserRoleChanged(String userId, TUIRoomDefine.Role newRole) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onUserRoleChanged(userId, newRole);
        }
    }

    @CalledByNative
    void onUserVideoStateChanged(String userId, TUIRoomDefine.VideoStreamType streamType,
                                 boolean hasVideo, TUIRoomDefine.ChangeReason reason) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onUserVideoStateChanged(userId, streamType, hasVideo, reason);
        }
    }

    @CalledByNative
    void onUserAudioStateChanged(String userId, boolean hasAudio, TUIRoomDefine.ChangeReason reason) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onUserAudioStateChanged(userId, hasAudio, reason);
        }
    }

    @CalledByNative
    void onUserVoiceVolumeChanged(Map<String, Integer> volumeMap) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onUserVoiceVolumeChanged(volumeMap);
        }
    }

    @CalledByNative
    void onSendMessageForUserDisableChanged(String roomId, String userId, boolean isDisable) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onSendMessageForUserDisableChanged(roomId, userId, isDisable);
        }
    }

    @CalledByNative
    void onUserNetworkQualityChanged(Map<String, TUICommonDefine.NetworkInfo> networkMap) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onUserNetworkQualityChanged(networkMap);
        }
    }

    @CalledByNative
    void onUserScreenCaptureStopped(int reason) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onUserScreenCaptureStopped(reason);
        }

    }

    @CalledByNative
    void onRoomMaxSeatCountChanged(String roomId, int maxSeatCount) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onRoomMaxSeatCountChanged(roomId, maxSeatCount);
        }
    }

    @CalledByNative
    void onSeatListChanged(List<TUIRoomDefine.SeatInfo> seatList,
                           List<TUIRoomDefine.SeatInfo> seatedList,
                           List<TUIRoomDefine.SeatInfo> leftList) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onSeatListChanged(seatList, seatedList, leftList);
        }
    }

    @CalledByNative
    void onRequestReceived(TUIRoomDefine.Request request) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onRequestReceived(request);
        }
    }

    @CalledByNative
    void onRequestCancelled(String requestId, String userId) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onRequestCancelled(requestId, userId);
        }
    }

    @CalledByNative
    void onReceiveTextMessage(String roomId, TUICommonDefine.Message message) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onReceiveTextMessage(roomId, message);
        }
    }

    @CalledByNative
    void onReceiveCustomMessage(String roomId, TUICommonDefine.Message message) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onReceiveCustomMessage(roomId, message);
        }
    }

    @CalledByNative
    void onKickedOffSeat(String userId) {
        for (TUIRoomObserver observer : copyOnReadListeners()) {
            observer.onKickedOffSeat(userId);
        }
    }

    @CalledByNative
    TUIRoomDefine.Role createRole(int value) {
        return TUIRoomDefine.Role.fromInt(value);
    }

    @CalledByNative
    public static TUIRoomDefine.RoomInfo createRoomInfo(String ownerId, long createTime, int memberCount,
                                                        String roomId, int roomType, String roomName,
                                                        int speechMode, boolean isCameraDisable,
                                                        boolean isMicrophoneDisable, boolean isMessageDisable,
                                                        int maxSeatCount) {
        TUIRoomDefine.RoomInfo roomInfo = new TUIRoomDefine.RoomInfo();
        roomInfo.roomId = roomId;
        roomInfo.roomType = TUIRoomDefine.RoomType.fromInt(roomType);
        roomInfo.name = roomName;
        roomInfo.speechMode = TUIRoomDefine.SpeechMode.fromInt(speechMode);
        roomInfo.isCameraDisableForAllUser = isCameraDisable;
        roomInfo.isMicrophoneDisableForAllUser = isMicrophoneDisable;
        roomInfo.isMessageDisableForAllUser = isMessageDisable;
        roomInfo.maxSeatCount = maxSeatCount;
        roomInfo.ownerId = ownerId;
        roomInfo.memberCount = memberCount;
        roomInfo.createTime = createTime;
        return roomInfo;
    }

    @CalledByNative
    TUIRoomDefine.SpeechMode createSpeechMode(int value) {
        return TUIRoomDefine.SpeechMode.fromInt(value);
    }

    @CalledByNative
    TUIRoomDefine.VideoStreamType createVideoStreamType(int value) {
        return TUIRoomDefine.VideoStreamType.fromInt(value);
    }

    @CalledByNative
    TUIRoomDefine.ChangeReason createChangeReason(int value) {
        return TUIRoomDefine.ChangeReason.fromInt(value);
    }

    @CalledByNative
    TUIRoomDefine.KickedOutOfRoomReason createKickedOutOfRoomReason(int value) {
        return TUIRoomDefine.KickedOutOfRoomReason.fromInt(value);
    }

    @CalledByNative
    public static HashMap createVolumeMap(String[] userIds, int[] volumes) {
        HashMap<String, Integer> map = new HashMap<>();
        for (int i = 0; i < userIds.length; i++) {
            map.put(userIds[i], volumes[i]);
        }
        return map;
    }

    @CalledByNative
    public static HashMap createNetWorkMap(String[] userIdList,
                                           String[] infoUserIds,
                                           int[] qualities,
                                           int[] upLosss,
                                           int[] downLosss,
                                           int[] delays) {
        HashMap<String, TUICommonDefine.NetworkInfo> networkMap = new HashMap<>();
        for (int i = 0; i < userIdList.length; i++) {
            TUICommonDefine.NetworkInfo networkInfo = new TUICommonDefine.NetworkInfo();
            networkInfo.userId = infoUserIds[i];
            networkInfo.quality = TUICommonDefine.NetworkQuality.fromInt(qualities[i]);
            networkInfo.upLoss = upLosss[i];
            networkInfo.downLoss = downLosss[i];
            networkInfo.delay = delays[i];
            networkMap.put(userIdList[i], networkInfo);
        }
        return networkMap;
    }

    @CalledByNative
    public static ArrayList createSeatInfoList(int[] indexList, String[] userIdList,
                                               boolean[] isLockList, boolean[] isVideoLockList,
                                               boolean[] isAudioLockList) {
        ArrayList<TUIRoomDefine.SeatInfo> seatInfoList = new ArrayList<>();
        for (int i = 0; i < indexList.length; i++) {
            TUIRoomDefine.SeatInfo seatInfo = new TUIRoomDefine.SeatInfo();
            seatInfo.index = indexList[i];
            seatInfo.userId = userIdList[i];
            seatInfo.isLocked = isLockList[i];
            seatInfo.isVideoLocked = isVideoLockList[i];
            seatInfo.isAudioLocked = isAudioLockList[i];
            seatInfoList.add(seatInfo);
        }
        return seatInfoList;
    }

    @CalledByNative
    public static void insertUserInfo(ArrayList<TUIRoomDefine.UserInfo> userInfoList, TUIRoomDefine.UserInfo userInfo) {
        userInfoList.add(userInfo);
    }

    @CalledByNative
    public static ArrayList<TUIRoomDefine.UserInfo> createUserInfoList() {
        return new ArrayList<>();
    }

    @CalledByNative
    public static HashMap createCustomInfo() {
        return new HashMap();
    }

    @CalledByNative
    public static void insertCustomInfo(HashMap<String, byte[]> customInfo, String key, byte[] value) {
        customInfo.put(key, value);
    }

    @CalledByNative
    public static String[] getMapKeys(Map<String, byte[]> customInfo) {
        final String[] keyArr = new String[customInfo.size()];
        Set<String> keys      = customInfo.keySet();
        int         index     = 0;
        for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
            keyArr[index] = it.next();
            ++index;
        }
        return keyArr;
    }

    @CalledByNative
    public static byte[] getMapValue(HashMap<String, byte[]> map, String key) {
        return map.get(key);
    }

    /**
     * Makes a new copy on every dispatch; the observer loops iterate this copy, not mObserverList
     * itself.
     */
    private List<TUIRoomObserver> copyOnReadListeners() {
        return new CopyOnWriteArrayList<>(mObserverList);
    }

    /**
     * Adapter handed to native code for calls that report only success or failure. It converts the
     * int error code with Error.fromInt, and drops the result when the user passed no callback.
     */
    static class ActionCallback {
        private TUIRoomDefine.ActionCallback mCallback;

        public ActionCallback(TUIRoomDefine.ActionCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("ActionCallback")
        public void onSuccess() {
            if (mCallback != null) {
                mCallback.onSuccess();
            }
        }

        @CalledByNative("ActionCallback")
        public void onError(int error, String errorMessage) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(error), errorMessage);
            }
        }
    }

    /**
     * Read-only view over the caller's RoomInfo, read by native code through getters. It keeps a
     * reference, not a copy, so changes to the object show up in later getter calls.
     */
    static class RoomInfo {
        private TUIRoomDefine.RoomInfo mRoomInfo;

        public RoomInfo(TUIRoomDefine.RoomInfo roomInfo) {
            mRoomInfo = roomInfo;
        }

        @CalledByNative("RoomInfo")
        public String getRoomId() {
            return mRoomInfo.roomId;
        }

        @CalledByNative("RoomInfo")
        public int getRoomType() {
            // getValue throws NullPointerException when roomType is unset; getSpeechMode has the
            // same requirement for speechMode.
            return mRoomInfo.roomType.getValue();
        }

        @CalledByNative("RoomInfo")
        public String getName() {
            return mRoomInfo.name;
        }

        @CalledByNative("RoomInfo")
        public int getSpeechMode() {
            return mRoomInfo.speechMode.getValue();
        }

        @CalledByNative("RoomInfo")
        public boolean isCameraDisableForAllUser() {
            return mRoomInfo.isCameraDisableForAllUser;
        }

        @CalledByNative("RoomInfo")
        public boolean isMicrophoneDisableForAllUser() {
            return mRoomInfo.isMicrophoneDisableForAllUser;
        }

        @CalledByNative("RoomInfo")
        public boolean isMessageDisableForAllUser() {
            return mRoomInfo.isMessageDisableForAllUser;
        }

        @CalledByNative("RoomInfo")
        public int getMaxSeatCount() {
            return mRoomInfo.maxSeatCount;
        }
    }

    /**
     * Same null-tolerant forwarding as ActionCallback, with a RoomInfo on success.
     */
    static class GetRoomInfoCallback {
        private TUIRoomDefine.GetRoomInfoCallback mCallback;

        public GetRoomInfoCallback(TUIRoomDefine.GetRoomInfoCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("GetRoomInfoCallback")
        void onSuccess(TUIRoomDefine.RoomInfo roomInfo) {
            if (mCallback != null) {
                mCallback.onSuccess(roomInfo);
            }
        }

        @CalledByNative("GetRoomInfoCallback")
        public void onError(int error, String errorMessage) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(error), errorMessage);
            }
        }
    }

    /**
     * Same pattern, with a single UserInfo on success.
     */
    static class GetUserInfoCallback {
        private TUIRoomDefine.GetUserInfoCallback mCallback;

        public GetUserInfoCallback(TUIRoomDefine.GetUserInfoCallback callback) {
            mCallback = callback;
        }

        @CalledByNative("GetUserInfoCallback")
        public void onSuccess(TUIRoomDefine.UserInfo userInfo) {
            if (mCallback != null) {
                mCallback.onSuccess(userInfo);
            }
        }

        @CalledByNative("GetUserInfoCallback")
        public void onError(int error, String errorMessage) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(error), errorMessage);
            }
        }
    }

    /**
     * The static factory maps the role int through Role.fromInt and stores customInfo by reference
     * as roomCustomInfo. The three stream flags are copied as given.
     */
    static class UserInfo {
        private TUIRoomDefine.UserInfo mUserInfo;

        public UserInfo(TUIRoomDefine.UserInfo userInfo) {
            mUserInfo = userInfo;
        }

        @CalledByNative("UserInfo")
        public static TUIRoomDefine.UserInfo createUserInfo(String userId, String userName,
                                                            String avatarUrl, int role, boolean hasAudio,
                                                            boolean hasVideo, boolean hasScreen,
                                                            HashMap<String, byte[]> customInfo) {
            TUIRoomDefine.UserInfo userInfo = new TUIRoomDefine.UserInfo();
            userInfo.userId = userId;
            userInfo.userName = userName;
            userInfo.avatarUrl = avatarUrl;
            userInfo.userRole = TUIRoomDefine.Role.fromInt(role);
            userInfo.hasAudioStream = hasAudio;
            userInfo.hasVideoStream = hasVideo;
            userInfo.hasScreenStream = hasScreen;
            userInfo.roomCustomInfo = customInfo;
            return userInfo;
        }
    }

    /**
     * The factory pairs nextSequence with a user list, storing the list by reference, so later
     * inserts into it stay visible.
     */
    static class UserListResult {
        private TUIRoomDefine.UserListResult mUserListResult;

        public UserListResult(TUIRoomDefine.UserListResult userListResult) {
            mUserListResult = userListResult;
        }

        @CalledByNative("UserListResult")
        public static TUIRoomDefine.UserListResult createUserListResult(long nextSequence,
                                                                        List<TUIRoomDefine.UserInfo> userInfoList) {
            TUIRoomDefine.UserListResult userListResult = new TUIRoomDefine.UserListResult();
            userListResult.nextSequence = nextSequence;
            userListResult.userInfoList = userInfoList;
            return userListResult;
        }
    }

    /**
     * Completes getUserList and getUserListByTag. Errors are converted with Error.fromInt, and a
     * null user callback is skipped.
     */
    static class GetUserListJniCallback {
        private TUIRoomDefine.GetUserListCallback mCallback;

        public GetUserListJniCallback(TUIRoomDefine.GetUserListCallback userListCallback) {
            mCallback = userListCallback;
        }

        @CalledByNative("GetUserListJniCallback")
        public void onSuccess(TUIRoomDefine.UserListResult result) {
            if (mCallback != null) {
                mCallback.onSuccess(result);
            }
        }

        @CalledByNative("GetUserListJniCallback")
        public void onError(int error, String errorMessage) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(error), errorMessage);
            }
        }
    }

    /**
     * Works in both directions: the getters let native code read a caller's LoginUserInfo for
     * setLoginInfo, and the static factory builds one from native values. getCustomInfo returns
     * the caller's map itself, raw-typed.
     */
    static class LoginUserInfo {
        private TUIRoomDefine.LoginUserInfo mUserInfo;

        public LoginUserInfo(TUIRoomDefine.LoginUserInfo userInfo) {
            mUserInfo = userInfo;
        }

        @CalledByNative("LoginUserInfo")
        public static TUIRoomDefine.LoginUserInfo createLoginUserInfo(
                String userId,
                String userName,
                String avatarUrl,
                HashMap<String, byte[]> customInfo) {
            TUIRoomDefine.LoginUserInfo userInfo = new TUIRoomDefine.LoginUserInfo();
            userInfo.userId = userId;
            userInfo.userName = userName;
            userInfo.avatarUrl = avatarUrl;
            userInfo.customInfo = customInfo;
            return userInfo;
        }

        @CalledByNative("LoginUserInfo")
        public String getUserId() {
            return mUserInfo.userId;
        }

        @CalledByNative("LoginUserInfo")
        public String getUserName() {
            return mUserInfo.userName;
        }

        @CalledByNative("LoginUserInfo")
        public String getAvatarUrl() {
            return mUserInfo.avatarUrl;
        }

        @CalledByNative("LoginUserInfo")
        public HashMap getCustomInfo() {
            return mUserInfo.customInfo;
        }
    }

    /**
     * Adapter for remote playback. It forwards three events, each carrying the userId; only
     * onPlayError converts an int code.
     */
    static class PlayCallback {
        private TUIRoomDefine.PlayCallback mCallback;

        public PlayCallback(TUIRoomDefine.PlayCallback playCallback) {
            mCallback = playCallback;
        }

        @CalledByNative("PlayCallback")
        void onPlaying(String userId) {
            if (mCallback != null) {
                mCallback.onPlaying(userId);
            }
        }

        @CalledByNative("PlayCallback")
        void onLoading(String userId) {
            if (mCallback != null) {
                mCallback.onLoading(userId);
            }
        }

        @CalledByNative("PlayCallback")
        void onPlayError(String userId, int error, String errorMessage) {
            if (mCallback != null) {
                mCallback.onPlayError(userId, TUICommonDefine.Error.fromInt(error), errorMessage);
            }
        }
    }

    /**
     * Forwards each outcome of a pending request with its requestId and userId. Only onError
     * converts an int code; onRejected passes the reason string as given.
     */
    static class RequestCallback {
        private TUIRoomDefine.RequestCallback mCallback;

        public RequestCallback(TUIRoomDefine.RequestCallback requestCallback) {
            mCallback = requestCallback;
        }

        @CalledByNative("RequestCallback")
        void onAccepted(String requestId, String userId) {
            if (mCallback != null) {
                mCallback.onAccepted(requestId, userId);
            }
        }

        @CalledByNative("RequestCallback")
        void onRejected(String requestId, String userId, String reason) {
            if (mCallback != null) {
                mCallback.onRejected(requestId, userId, reason);
            }
        }

        @CalledByNative("RequestCallback")
        void onTimeout(String requestId, String userId) {
            if (mCallback != null) {
                mCallback.onTimeout(requestId, userId);
            }
        }

        @CalledByNative("RequestCallback")
        void onCancelled(String requestId, String userId) {
            if (mCallback != null) {
                mCallback.onCancelled(requestId, userId);
            }
        }

        @CalledByNative("RequestCallback")
        void onError(String requestId, String userId, int error, String errorMessage) {
            if (mCallback != null) {
                mCallback.onError(requestId, userId, TUICommonDefine.Error.fromInt(error), errorMessage);
            }
        }
    }

    /**
     * The factory maps requestAction through RequestAction.fromInt. timestamp is an int here and
     * is stored without conversion.
     */
    static class Request {
        private TUIRoomDefine.Request mRequest;

        public Request(TUIRoomDefine.Request request) {
            mRequest = request;
        }

        @CalledByNative("Request")
        public static TUIRoomDefine.Request createRequest(int requestAction,
                                                          int timestamp,
                                                          String requestId,
                                                          String userId,
                                                          String content) {
            TUIRoomDefine.Request request = new TUIRoomDefine.Request();
            request.requestAction = TUIRoomDefine.RequestAction.fromInt(requestAction);
            request.timestamp = timestamp;
            request.requestId = requestId;
            request.userId = userId;
            request.content = content;
            return request;
        }
    }

    /**
     * The getters map lockSeat, lockAudio and lockVideo one to one, with no defaults applied.
     */
    static class SeatLockParams {
        private TUIRoomDefine.SeatLockParams mLockParams;

        public SeatLockParams(TUIRoomDefine.SeatLockParams lockParams) {
            mLockParams = lockParams;
        }

        @CalledByNative("SeatLockParams")
        public boolean isSeatLock() {
            return mLockParams.lockSeat;
        }

        @CalledByNative("SeatLockParams")
        public boolean isAudioLock() {
            return mLockParams.lockAudio;
        }

        @CalledByNative("SeatLockParams")
        public boolean isVideoLock() {
            return mLockParams.lockVideo;
        }
    }

    /**
     * bitrate and fps pass through as plain ints. Resolution and resolution mode are reduced to
     * their getValue ints.
     */
    static class VideoEncoderParams {
        private TUIRoomDefine.RoomVideoEncoderParams mVideoEncoderParams;

        public VideoEncoderParams(TUIRoomDefine.RoomVideoEncoderParams params) {
            mVideoEncoderParams = params;
        }

        @CalledByNative("VideoEncoderParams")
        public int getBitrate() {
            return mVideoEncoderParams.bitrate;
        }

        @CalledByNative("VideoEncoderParams")
        public int getFps() {
            return mVideoEncoderParams.fps;
        }

        @CalledByNative("VideoEncoderParams")
        public int getVideoResolution() {
            return mVideoEncoderParams.videoResolution.getValue();
        }

        @CalledByNative("VideoEncoderParams")
        public int getResMode() {
            return mVideoEncoderParams.resolutionMode.getValue();
        }
    }

    /**
     * The factory copies six values into a Message. timestamp is a long here, unlike the int in
     * Request.
     */
    static class Message {
        private TUICommonDefine.Message mMessage;

        public Message(TUICommonDefine.Message message) {
            mMessage = message;
        }

        @CalledByNative("Message")
        public static TUICommonDefine.Message createMessage(String messageId,
                                                            String message,
                                                            long timestamp,
                                                            String userId,
                                                            String userName,
                                                            String avatarUrl) {
            TUICommonDefine.Message roomMessage = new TUICommonDefine.Message();
            roomMessage.messageId = messageId;
            roomMessage.message = message;
            roomMessage.timestamp = timestamp;
            roomMessage.userId = userId;
            roomMessage.userName = userName;
            roomMessage.avatarUrl = avatarUrl;
            return roomMessage;
        }
    }

    /**
     * Completes getSeatList with a list of SeatInfo, or an error converted through Error.fromInt.
     */
    static class GetSeatListJniCallback {
        private TUIRoomDefine.GetSeatListCallback mCallback;

        public GetSeatListJniCallback(TUIRoomDefine.GetSeatListCallback getSeatListCallback) {
            mCallback = getSeatListCallback;
        }

        @CalledByNative("GetSeatListJniCallback")
        public void onSuccess(List<TUIRoomDefine.SeatInfo> seatList) {
            if (mCallback != null) {
                mCallback.onSuccess(seatList);
            }
        }

        @CalledByNative("GetSeatListJniCallback")
        public void onError(int error, String errorMsg) {
            if (mCallback != null) {
                mCallback.onError(TUICommonDefine.Error.fromInt(error), errorMsg);
            }
        }
    }

    /**
     * Carries the two directories that login computed, for native code to read through the
     * getters. Either may be an empty string when login received a null context.
     */
    static class EngineConfig {
        private String initPath;
        private String logPath;

        public EngineConfig(String initPath, String logPath) {
            this.initPath = initPath;
            this.logPath = logPath;
        }

        @CalledByNative("EngineConfig")
        public String getInitPath() {
            return initPath;
        }

        @CalledByNative("EngineConfig")
        public String getLogPath() {
            return logPath;
        }
    }

    /**
     * Native entry points. Every instance method passes its handle as the pipeline argument; the
     * account-level methods take none.
     */
    private native static long nativeCreatePipeline(TUIRoomEngineJni tuiRoomEngineJni);

    private native static void nativeDestroyPipeline(long pipeline);

    private static native long nativeGetJObjectAddress(Object object);

    private static native void nativeFreeJObjectByAddress(long object);

    /**
     * config and callback are this class's adapter objects, not the public types.
     */
    private native static void nativeLogin(int sdkAppId, String userId, String userSig, EngineConfig config, ActionCallback callback);

    private native static void nativeLogout(ActionCallback callback);

    private native static void nativeSetSelfInfo(String userName, String avatarUrl, ActionCallback callback);

    private native static TUIRoomDefine.LoginUserInfo nativeGetSelfInfo();

    private native static void nativeSetLoginInfo(LoginUserInfo options, ActionCallback callback);

    private native static void nativeCreateRoom(long pipeline, RoomInfo roomInfo, ActionCallback callback);

    private native static void nativeDestroyRoom(long pipeline, ActionCallback callback);

    private native static void nativeEnterRoom(long pipeline, String roomId, GetRoomInfoCallback callback);

    private native static void nativeExitRoom(long pipeline, boolean syncWaiting, ActionCallback callback);

    private native static void nativeFetchRoomInfo(long pipeline, GetRoomInfoCallback callback);

    private native static void nativeUpdateRoomNameByAdmin(long pipeline, String name, ActionCallback callback);

    private native static void nativeUpdateRoomSpeechModeByAdmin(long pipeline, int mode, ActionCallback callback);

    /**
     * Request-style methods return a Request object, in addition to reporting through
     * RequestCallback.
     */
    private native static TUIRoomDefine.Request nativeConnectOtherRoom(long pipeline, String roomId, String userId, int timeout, RequestCallback callback);

    private native static void nativeDisconnectOtherRoom(long pipeline, ActionCallback callback);

    private native static void nativeSetLocalVideoViewDeprecated(long pipeline, int stream, TXCloudVideoView videoView);

    private native static void nativeSetLocalVideoView(long pipeline, TXCloudVideoView videoView);

    private native static void nativeOpenLocalCamera(long pipeline, int frontCamera, int quality, ActionCallback callback);

    private native static void nativeCloseLocalCamera(long pipeline);

    private native static void nativeUpdateVideoQuality(long pipeline, int quality);

    private native static void nativeUpdateVideoQualityEx(long pipeline, int stream, VideoEncoderParams param);

    private native static void nativeSetVideoResolutionMode(long pipeline, int stream, int mode);

    private native static void nativeEnableGravitySensor(long pipeline, boolean enable);

    private native static void nativeOpenLocalMicrophone(long pipeline, int quality, ActionCallback callback);

    private native static void nativeCloseLocalMicrophone(long pipeline);

    private native static void nativeUpdateAudioQuality(long pipeline, int quality);

    private native static void nativeStartPushLocalVideo(long pipeline);

    private native static void nativeStopPushLocalVideo(long pipeline);

    private native static void nativeStartPushLocalAudio(long pipeline);

    private native static void nativeStopPushLocalAudio(long pipeline);

    private native static void nativeMuteLocalAudio(long pipeline);

    private native static void nativeUnmuteLocalAudio(long pipeline, ActionCallback callback);

    private native static void nativeSetRemoteVideoView(long pipeline, String userId, int stream, TXCloudVideoView videoView);

    private native static void nativeStartPlayRemoteVideo(long pipeline, String userId, int stream, PlayCallback callback);

    private native static void nativeStopPlayRemoteVideo(long pipeline, String userId, int stream);

    private native static void nativeMuteRemoteAudioStream(long pipeline, String userId, boolean mute);

    private native static void nativeGetUserList(long pipeline, long nextSequence, GetUserListJniCallback callback);

    private native static void nativeGetUserInfo(long pipeline, String userId, GetUserInfoCallback callback);

    private native static void nativeChangeUserRole(long pipeline, String userId, int role, ActionCallback callback);

    private native static void nativeKickRemoteUserOutOfRoom(long pipeline, String userId, ActionCallback callback);

    private native static void nativeAddCategoryTagForUsers(long pipeline, int tag, String[] userIdList, ActionCallback callback);

    private native static void nativeRemoveCategoryTagForUsers(long pipeline, int tag, String[] userIdList, ActionCallback callback);

    private native static void nativeGetUserListByTag(long pipeline, int tag, long nextSequence, GetUserListJniCallback callback);

    /**
     * mediaStatus and status receive MediaDevice.getValue() from the Java methods above.
     */
    private native static void nativeDisableDeviceForAllUserByAdmin(long pipeline, boolean isDisable, int mediaStatus, ActionCallback callback);

    private native static void nativeCloseRemoteDeviceByAdmin(long pipeline, String userId, int status, ActionCallback callback);

    private native static TUIRoomDefine.Request nativeOpenRemoteDeviceByAdmin(long pipeline, String userId, int device, int timeOut, RequestCallback callback);

    private native static TUIRoomDefine.Request nativeApplyToAdminToOpenLocalDevice(long pipeline, int device, int timeOut, RequestCallback callback);

    private native static void nativeSetMaxSeatCount(long pipeline, int maxSeatCount, ActionCallback callback);

    private native static void nativeGetSeatList(long pipeline, GetSeatListJniCallback callback);

    private native static TUIRoomDefine.Request nativeTakeSeat(long pipeline, int seatIndex, int timeOut, RequestCallback callback);

    private native static void nativeLeaveSeat(long pipeline, ActionCallback callback);

    private native static void nativeLockSeatByAdmin(long pipeline, int seatIndex, SeatLockParams params, ActionCallback callback);

    public native static TUIRoomDefine.Request nativeTakeUserOnSeatByAdmin(long pipeline, int seatIndex, String userId, int timeOut, RequestCallback callback);

    public native static void nativeKickUserOffSeatByAdmin(long pipeline, int seatIndex, String userId, ActionCallback callback);

    private native static void nativeCancelRequest(long pipeline, String requestId, ActionCallback callback);

    private native static void nativeResponseRemoteRequest(long pipeline, String requestId, boolean agree, ActionCallback callback);

    private native static void nativeSendTextMessage(long pipeline, String message, ActionCallback callback);

    private native static void nativeSendCustomMessage(long pipeline, String customMessage, ActionCallback callback);

    private native static void nativeDisableSendingMessageByAdmin(long pipeline, boolean isDisable, String userId, ActionCallback callback);

    private native static void nativeDisableSendingMessageForAllUser(long pipeline, boolean isDisable, ActionCallback callback);

    private native static void nativeCallExperimentalAPI(long pipeline, String jsonObject);
}
