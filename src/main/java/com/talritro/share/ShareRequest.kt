/*
 * Reacts to a finished social share. It maps the platform to a numeric tag and shows a success
 * toast. Depending on the share type that Common returns, it then broadcasts a success action or
 * opens CanvassSuccessActivity with that tag. Last, it broadcasts an action that closes the share
 * page. shareType uses a separate platform numbering, so its values must not be mixed with the
 * tags.
 */
package com.talritro.share

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.talritro.CanvassSuccessActivity
import com.talritro.R
import com.talritro.global.Common
import com.talritro.global.Strings
import com.umeng.socialize.bean.SHARE_MEDIA

object ShareRequest {

    @JvmStatic
    fun shareHandle(act: Activity, share_media: SHARE_MEDIA) {
        // Platforms that are not listed, such as WeChat, keep tag 0. For example, TWITTER gives 9
        // here, while shareType gives it 8.
        var tag = 0
        when (share_media) {
            SHARE_MEDIA.QQ -> tag = 1
            SHARE_MEDIA.SINA -> tag = 2
            SHARE_MEDIA.BYTEDANCE -> tag = 3
            SHARE_MEDIA.BYTEDANCE_FRIENDS -> tag = 7
            SHARE_MEDIA.FACEBOOK -> tag = 8
            SHARE_MEDIA.TWITTER -> tag = 9
            SHARE_MEDIA.INSTAGRAM -> tag = 10
            SHARE_MEDIA.LINKEDIN -> tag = 11
            else -> {}
        }

        Toast.makeText(act, Strings.getString(R.string.share_success), Toast.LENGTH_SHORT)
            .show()

        // Type 0 only broadcasts. Type 1 opens the success screen with the vote id, and skips this
        // when the stored id is 0. Type 2 opens it with jump=1 and no vote id. Any other value
        // starts nothing here.
        when (Common.getShareType(act)) {
            0 -> act.sendBroadcast(Intent("com.talritro.intent.action.ACTION_SHARE_SUCCESS"))
            1 -> {
                val voteId: Int = Common.getShareVoteId(act)
                if (voteId != 0) {
                    var intent = Intent()
                    intent.setClass(act, CanvassSuccessActivity::class.java)
                    intent.putExtra("tag", tag)
                    intent.putExtra("voteid", voteId)
                    act.startActivity(intent)
                }
            }
            2 -> {
                var intent = Intent()
                intent.setClass(act, CanvassSuccessActivity::class.java)
                intent.putExtra("tag", tag)
                intent.putExtra("jump", 1)
                act.startActivity(intent)
            }
        }
        // Sent for every share type after any activity has started, so the share page closes
        // whichever branch ran.
        act.sendBroadcast(Intent("com.talritro.action.finish.share.page"))
    }

    //1 weixin，2 qq， 3 sina, 4 bytedance, 7 facebook, 8 twitter, 其他 0
    @JvmStatic
    fun shareType(share_media: SHARE_MEDIA): Int {
        // Unmatched platforms, including INSTAGRAM and LINKEDIN, return 0. Both WeChat targets map
        // to 1 and both ByteDance targets map to 4.
        var share_value = 0
        if (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            share_value = 1
        } else if (share_media == SHARE_MEDIA.QQ) {
            share_value = 2
        } else if (share_media == SHARE_MEDIA.SINA) {
            share_value = 3
        } else if (share_media == SHARE_MEDIA.BYTEDANCE || share_media == SHARE_MEDIA.BYTEDANCE_FRIENDS) {
            share_value = 4
        } else if (share_media == SHARE_MEDIA.FACEBOOK) {
            share_value = 7
        } else if (share_media == SHARE_MEDIA.TWITTER) {
            share_value = 8
        }

        return share_value
    }
}
