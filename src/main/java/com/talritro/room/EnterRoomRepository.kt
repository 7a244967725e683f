/*
 * Joins a TRTC room as an audience member and shows one chosen remote user's video in the given
 * view, with that user's audio muted. Callers register the exit and video callbacks, then call
 * enterRoom with the remote uid. From then on the SDK listener drives the flow: it starts the
 * remote view once entry succeeds and forwards video state to the video callback. destroy leaves
 * the room, and the SDK then reports the exit through onExitRoom.
 */
package com.talritro.room

import android.app.Application
import android.os.Bundle
import android.util.Log

import com.talritro.global.Common
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

import java.util.ArrayList

class EnterRoomRepository(private val context: Application, private val roomId: Int, private val cameraView: TXCloudVideoView) {

    /**
     * Local uid, read once from stored app data and parsed to Int; it becomes the TRTC user id and
     * is used to sign the UserSig.
     */
    private val userId: Int by lazy { Common.getUid(context).toInt() }
    private val tag = "+++++++++++++++"
    /**
     * The SDK's shared instance, so its listener and room state are common to every user of it in
     * the process.
     */
    private val mCloud: TRTCCloud by lazy {
        TRTCCloud.sharedInstance(context)
    }
    /**
     * These stay null until registered; events arriving earlier are only logged.
     */
    private var exitCall: ((Int) -> Unit)? = null
    private var videoCall: ((Int) -> Unit)? = null
    /**
     * Uid whose video is rendered; it stays 0 until enterRoom sets it.
     */
    private var remoteUserId = 0
    fun exitCall(call: (Int) -> Unit) {
        exitCall = call
    }

    fun videoCall(call : (Int) -> Unit){
        videoCall = call
    }

    /**
     * The listener is attached before entering, so the onEnterRoom result is not missed. The
     * signature is generated locally from appId and appKey for the local uid.
     */
    fun enterRoom(uid: Int) {
        remoteUserId = uid
        mCloud.setListener(listener)
        val str = GenerateTestUserSig.genTestUserSig(userId.toString(), appId, appKey)
        val trtcParams = TRTCCloudDef.TRTCParams()
        trtcParams.sdkAppId = appId
        trtcParams.userId = userId.toString()
        trtcParams.roomId = roomId
        trtcParams.userSig = str
        //Anchor : 主播  AUDIENCE : audience
        trtcParams.role = TRTCCloudDef.TRTCRoleAudience
        //1 : live scene
        mCloud.enterRoom(trtcParams, 1)
    }

        private val listener = object : TRTCCloudListener() {
                override fun onError(errorCode: Int, errorMsg: String?, extraInfo: Bundle?) {
                    super.onError(errorCode, errorMsg, extraInfo)
                    Log.i(tag, "错误方法：code : $errorCode")
                    if (errorCode == -1314) {
                        Log.d(tag, "Current application is not authorized to use the camera")
                        // 没有摄像头使用权限
                    }
                }

                override fun onEnterRoom(result: Long) {
                    super.onEnterRoom(result)
                    Log.i(tag, "进入房间：result : $result")
                    // Only a positive result counts as a successful entry. Rendering is also
                    // skipped when the remote uid equals the local one.
                    if (result > 0 && userId != remoteUserId) {
                        getRemoteView()
                    }
                }

                override fun onExitRoom(reason: Int) {
                    super.onExitRoom(reason)
                    when (reason) {
                        0 -> {
                            Log.i(tag, "Exit current room by calling the 'exitRoom' api of sdk ...")
                        }
                        1 -> {
                            Log.i(tag, "Kicked out of the current room by server through the restful api...")
                        }
                        2 -> {
                            Log.i(tag, "Current room is dissolved by server through the restful api...")
                        }
                    }
                    // The exit callback gets the raw reason for every exit, including codes
                    // outside 0 to 2 and the exit started by destroy. The shared cloud lets go of
                    // this listener first, so the next room's listener set in the callback stays.
                    mCloud.setListener(null)
                    exitCall?.invoke(reason)
                    Log.i(tag, "退出房间：reason : $reason")
                }

                override fun onRemoteUserEnterRoom(userId: String?) {
                    super.onRemoteUserEnterRoom(userId)
                    Log.i(tag, "远程用户进入房间： userId : $userId")
                    // Only the tracked remote uid triggers the callback, and null or empty ids are
                    // filtered out before parsing. It sends the same value 1 as the first-frame
                    // handler.
                    if (userId != null && userId != "" && userId.toInt() == remoteUserId) {
                        videoCall?.invoke(1)
                    }
                }

                override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
                    super.onRemoteUserLeaveRoom(userId, reason)
                    Log.i(tag, "远程用户离开房间： userId : $userId ----- reason : $reason")
                }

                override fun onNetworkQuality(
                    localQuality: TRTCCloudDef.TRTCQuality?,
                    remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?
                ) {
                    super.onNetworkQuality(localQuality, remoteQuality)
                    localQuality?.let {
                        Log.i(tag, "网络状态 ：" + it.quality)
                    }
                }

                override fun onFirstVideoFrame(userId: String?, streamType: Int, width: Int, height: Int) {
                    super.onFirstVideoFrame(userId, streamType, width, height)
                    Log.i(tag, "SDK 开始渲染画面 userId ：$userId streamType ：$streamType width : $width height : $height")
                    // This fires for the first frame of any user, not only the tracked remote uid.
                    videoCall?.invoke(1)
                }

                override fun onRemoteVideoStatusUpdated(
                    userId: String?,
                    streamType: Int,
                    status: Int,
                    reason: Int,
                    extrainfo: Bundle?
                ) {
                    super.onRemoteVideoStatusUpdated(userId, streamType, status, reason, extrainfo)
                    Log.i(
                        tag,
                        "远端视频状态变化 userId ：$userId  status : $status"
                    )
                    // The SDK status is passed through unchanged for every remote user, so the
                    // callback receives these statuses mixed with the fixed 1 from the other
                    // handlers.
                    videoCall?.invoke(status)
                }
            }

    /**
     * Called only from onEnterRoom. Audio is muted and render params are set before
     * startRemoteView, all on the big stream of the tracked remote uid.
     */
    private fun getRemoteView() {
        val encodeParams = TRTCCloudDef.TRTCRenderParams()
        encodeParams.fillMode = 0
        encodeParams.mirrorType = 2
        mCloud.muteRemoteAudio(remoteUserId.toString(), true)
        mCloud.setRemoteRenderParams(remoteUserId.toString(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, encodeParams)
        mCloud.startRemoteView(remoteUserId.toString(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, cameraView)
    }

    fun roomId(): Int {
        return roomId
    }

    /**
     * Returns the remote uid given to enterRoom, not the local uid.
     */
    fun userId(): Int {
        return remoteUserId
    }

    /**
     * Rendering stops before the room is left; the exit then reaches exitCall through onExitRoom
     * if one is registered.
     */
    fun destroy() {
        mCloud.stopAllRemoteView()
        mCloud.exitRoom()
    }
}
