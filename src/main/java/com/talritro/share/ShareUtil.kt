/*
 * Builds and sends a share through the UMeng ShareAction API. share sends types 1 and 2 to a
 * web-link share and every other type to a video share. Both paths set a thumbnail, with the app
 * logo as the fallback when none is given. Both pick a title by platform and pass the caller's
 * UMShareListener as the callback. For BYTEDANCE video shares the url is opened as a local File,
 * so it must be a file path there.
 */
package com.talritro.share

import android.app.Activity
import android.util.Log
import com.talritro.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMVideo
import com.umeng.socialize.media.UMWeb
import java.io.File

object ShareUtil {
    @JvmStatic
    fun share(
        act: Activity,
        url: String,
        title: String?,
        thumb: String?,
        description: String,
        media: SHARE_MEDIA,
        voteCode: Int,
        shareType: Int,
        call: UMShareListener
    ) {
        // Only types 1 and 2 share a link. For example, shareType 0 or 3 goes to shareVideo.
        if (shareType == 1 || shareType == 2) {
            shareUrl(
                act, url, title,
                thumb, description, media, call
            )
        } else {
            shareVideo(
                act, url, title,
                thumb, description, media, call
            )
        }
    }

    private fun shareUrl(
        act: Activity,
        url: String,
        title: String?,
        thumb: String?,
        description: String,
        media: SHARE_MEDIA,
        call: UMShareListener
    ) {
        Log.i("==============url:", url)
        val web = UMWeb(url)
        // Moments-style targets (WEIXIN_CIRCLE, BYTEDANCE_FRIENDS) get the description as their
        // title. All other platforms get the fixed title string.
        when (media) {
            SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.BYTEDANCE_FRIENDS -> web.setTitle(
                description
            )
            else -> web.setTitle("名励场")
        }

        // A null thumb becomes "", so both null and empty values fall back to the bundled logo
        // drawable.
        if ((thumb ?: "").isNotEmpty()) {
            web.setThumb(UMImage(act, thumb))
        } else {
            web.setThumb(UMImage(act, R.drawable.logo));
        }

        web.setDescription(description)

        ShareAction(act)
            .withMedia(web)
            .withText(description)
            .setPlatform(media)
            .setCallback(call).share()
    }

    private fun shareVideo(
        act: Activity,
        video_url: String,
        title: String?,
        thumb: String?,
        description: String,
        media: SHARE_MEDIA,
        call: UMShareListener
    ) {
        // Only BYTEDANCE builds the UMVideo from a File. This path sets no thumb, title or
        // description, only the share text.
        if (SHARE_MEDIA.BYTEDANCE == media) {
            var video = File(video_url)
            var umVideo = UMVideo(video)
            ShareAction(act).withMedia(umVideo)
                .withText(description)
                .setPlatform(media)
                .setCallback(call).share()
        } else {
            val video = UMVideo(video_url)
            if ((thumb ?: "").isNotEmpty()) {
                video.setThumb(UMImage(act, thumb))
            } else {
                video.setThumb(UMImage(act, R.drawable.logo));
            }

            when (media) {
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.BYTEDANCE_FRIENDS -> video.setTitle(
                    description
                )
                else -> video.setTitle("名励场")
            }

            video.setDescription(description)

            // Unlike the link path, withText is not called here, so the description is carried
            // only by the video media.
            ShareAction(act)
                .withMedia(video)
                .setPlatform(media)
                .setCallback(call)
                .share()
        }
    }
}
