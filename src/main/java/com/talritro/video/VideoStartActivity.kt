/*
 * Full-screen player for a video URL passed in the "url" extra that toStartVideo sets. When the
 * URL is missing, onCreate shows a toast and closes the screen. Otherwise initData routes the URL
 * through ProxyVideoCacheManager's proxy and attaches a controller with completion, error, prepare
 * and gesture components. It then starts looped, muted playback. The back button only finishes the
 * activity.
 */
package com.talritro.video

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.talritro.R
import com.talritro.utils.ProxyVideoCacheManager
import com.talritro.view.StandardVideoController1
import xyz.doikki.videocontroller.component.CompleteView
import xyz.doikki.videocontroller.component.ErrorView
import xyz.doikki.videocontroller.component.GestureView
import xyz.doikki.videocontroller.component.PrepareView
import xyz.doikki.videoplayer.player.VideoView

class VideoStartActivity : AppCompatActivity() {

    companion object {
        fun toStartVideo(context: Context, url: String) {
            context.startActivity(
                Intent(
                    context,
                    VideoStartActivity::class.java
                ).putExtra("url", url)
            )
        }
    }

    /**
     * Read once on first access. A missing extra becomes "", so onCreate's empty check covers both
     * the absent and the empty case.
     */
    private val url by lazy {
        intent.getStringExtra("url") ?: ""
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the empty check, so finish() runs on a screen that is already
        // inflated.
        setContentView(R.layout.activity_video_start)
        if (url.isEmpty()) {
            Toast.makeText(this, "播放地址为空", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        initData()
        findViewById<AppCompatImageView>(R.id.backIv).setOnClickListener {
            finish()
        }
    }

    private fun initData() {
        // 创建控制器
        val controller = StandardVideoController1(this)
        // The player is given the proxy URL, not the original one, so playback goes through the
        // cache proxy.
        val proxyUrl =
            ProxyVideoCacheManager.getProxy(this@VideoStartActivity).getProxyUrl(url)
        // 添加控制组建
        controller.addControlComponent(CompleteView(this))
        controller.addControlComponent(ErrorView(this))
        controller.addControlComponent(PrepareView(this))
        controller.addControlComponent(GestureView(this))

        findViewById<VideoView>(R.id.videoPlayer).setUrl(proxyUrl)
        findViewById<VideoView>(R.id.videoPlayer).setVideoController(controller)
        findViewById<VideoView>(R.id.videoPlayer).setLooping(true)
        findViewById<VideoView>(R.id.videoPlayer).setTag("startVideo")
        findViewById<VideoView>(R.id.videoPlayer).setMute(true)
        // Releases any playback already running on this view before start is called again.
        if (findViewById<VideoView>(R.id.videoPlayer).isPlaying) {
            findViewById<VideoView>(R.id.videoPlayer).release()
        }
        findViewById<VideoView>(R.id.videoPlayer).start()
    }

    override fun onPause() {
        super.onPause()
        findViewById<VideoView>(R.id.videoPlayer).pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<VideoView>(R.id.videoPlayer).resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<VideoView>(R.id.videoPlayer).release()
    }
}
