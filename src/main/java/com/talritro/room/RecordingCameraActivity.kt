/*
 * Hosts the camera screen for one room. The room id comes from the intent extra set by
 * toRecording, and a RecordingRepository built on the preview view opens the camera. The screen
 * closes on three signals: the user confirming the exit dialog, an EventBus dismissal message, or
 * a broadcast saying another anchor replaced this one. onCreate registers the EventBus subscriber
 * and the broadcast receiver only for a valid room id, and onDestroy undoes both and destroys the
 * repository.
 */
package com.talritro.room

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import com.blankj.utilcode.util.ToastUtils
import com.talritro.R
import com.talritro.dialog.DialogUtils
import com.talritro.global.Common
import com.talritro.global.Strings
import com.tencent.rtmp.ui.TXCloudVideoView

import de.greenrobot.event.EventBus

class RecordingCameraActivity : AppCompatActivity() {

    companion object {
        /**
         * Static entry point; the room id travels as the roomId extra, which the roomId property
         * reads.
         */
        fun toRecording(context: Context, roomId: Int) {
            val it = Intent(context, RecordingCameraActivity::class.java)
            it.putExtra("roomId", roomId)
            context.startActivity(it)
        }
    }

    private var roomRepository: RecordingRepository? = null
    private val uid: String by lazy { Common.getUid(this) }
    /**
     * -1 marks a missing extra and is checked in both onCreate and onDestroy.
     */
    private val roomId: Int by lazy { intent.getIntExtra("roomId", -1) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recording_camera)
        // Returns early after the toast, so no repository, subscriber or receiver is set up, but
        // the screen stays open.
        if (roomId == -1) {
            ToastUtils.showLong("房间号错误")
            return
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        Log.i("+++++++++++++", "拍摄uid : $uid")
        initView()
        initData()
        val localBroadcastManager = IntentFilter()
        localBroadcastManager.addAction("com.talritro.fragment.intent.action.replace.news")
        registerReceiver(chatReceiver, localBroadcastManager)
        findViewById<AppCompatImageView>(R.id.backIv).setOnClickListener { dialogRoom() }
    }

    fun initView() {
        // Keeps the screen on while this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val rl_video_preview = this.findViewById<TXCloudVideoView>(R.id.rl_video_preview)
        roomRepository = RecordingRepository(this.application, roomId, rl_video_preview)
    }

    private fun initData() {
        roomRepository?.openCamera()
    }

    /**
     * The action check repeats the filter; on a match it shows a toast and closes the screen.
     */
    private val chatReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.talritro.fragment.intent.action.replace.news") {
                ToastUtils.showLong("房间切换主播人，您被替换下去了...")
                finish()
            }
        }
    }

    override fun onBackPressed() {
        dialogRoom()
    }

    /**
     * Back is routed to the exit dialog, as in onBackPressed, so leaving always needs the user to
     * confirm.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogRoom()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun dialogRoom() {
        val hintEndLive = Strings.getString(R.string.hint_live)
        DialogUtils.dialogHint(this, hintEndLive) {
            finish()
        }
    }

    /**
     * EventBus订阅 解散直播
     */
    fun onEventMainThread(msg: DismissedRoomData) {
        // Only a true flag closes the screen; the method name makes EventBus deliver it on the
        // main thread.
        if (msg.isDismiss)
            finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        // The receiver is only registered when onCreate got a valid room id
        if (roomId != -1)
            unregisterReceiver(chatReceiver)
        roomRepository?.destroy()
    }
}
