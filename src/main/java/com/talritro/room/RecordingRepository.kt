/*
 * The host's side of a live room: enters the TRTC room of the bulletin as the anchor and shows the
 * front camera in the given view, publishing camera and microphone. destroy stops both and leaves
 * the room.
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

class RecordingRepository(private val context: Application, private val roomId: Int, private val previewView: TXCloudVideoView) {

    /** the local uid: the anchor's TRTC user id */
    private val userId: Int by lazy { Common.getUid(context).toInt() }
    private val tag = "+++++++++++++++"
    private val mCloud: TRTCCloud by lazy {
        TRTCCloud.sharedInstance(context)
    }

    private val listener = object : TRTCCloudListener() {
        override fun onError(errorCode: Int, errorMsg: String?, extraInfo: Bundle?) {
            Log.i(tag, "直播错误：code : $errorCode $errorMsg")
        }

        override fun onEnterRoom(result: Long) {
            Log.i(tag, "主播进入房间：result : $result")
        }

        override fun onExitRoom(reason: Int) {
            Log.i(tag, "主播退出房间：reason : $reason")
        }
    }

    /**
     * Enters room roomId as the anchor, then starts the front camera's preview in previewView and
     * the microphone; both are published to the room's audience.
     */
    fun openCamera() {
        mCloud.setListener(listener)
        val trtcParams = TRTCCloudDef.TRTCParams()
        trtcParams.sdkAppId = appId
        trtcParams.userId = userId.toString()
        trtcParams.roomId = roomId
        trtcParams.userSig = GenerateTestUserSig.genTestUserSig(userId.toString(), appId, appKey)
        trtcParams.role = TRTCCloudDef.TRTCRoleAnchor
        //1 : live scene
        mCloud.enterRoom(trtcParams, 1)
        mCloud.startLocalPreview(true, previewView)
        mCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT)
    }

    fun destroy() {
        mCloud.stopLocalAudio()
        mCloud.stopLocalPreview()
        mCloud.exitRoom()
        mCloud.setListener(null)
    }
}
