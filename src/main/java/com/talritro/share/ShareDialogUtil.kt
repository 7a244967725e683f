/*
 * The share sheet: one button per platform the app shares to (WeChat, Moments, QQ, Weibo, and
 * for type 1, a bulletin whose video is shared as a file, Douyin). A tap closes the sheet and
 * hands the platform to the caller. The show callback hears 0 when the sheet opens and 1 when it
 * closes.
 */
package com.talritro.share

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.talritro.R
import com.umeng.socialize.bean.SHARE_MEDIA

object ShareDialogUtil {
    fun dialog(act: Activity, type: Int, call: (SHARE_MEDIA) -> Unit) = dialog(act, type, {}, call)

    fun dialog(act: Activity, type: Int, show: (Int) -> Unit, call: (SHARE_MEDIA) -> Unit) {
        val dlg = Dialog(act, R.style.MMThem_DataSheet)
        val layout = LayoutInflater.from(act).inflate(R.layout.share_platform_dialog, null)
        val platforms = mapOf(
            R.id.share_weixin to SHARE_MEDIA.WEIXIN, R.id.share_circle to SHARE_MEDIA.WEIXIN_CIRCLE,
            R.id.share_qq to SHARE_MEDIA.QQ, R.id.share_sina to SHARE_MEDIA.SINA,
            R.id.share_douyin to SHARE_MEDIA.BYTEDANCE
        )
        for ((id, media) in platforms) {
            layout.findViewById<View>(id).setOnClickListener {
                dlg.dismiss()
                call(media)
            }
        }
        layout.findViewById<View>(R.id.share_douyin).visibility = if (type == 1) View.VISIBLE else View.GONE
        layout.findViewById<View>(R.id.cancelbtn).setOnClickListener { dlg.dismiss() }
        dlg.setOnDismissListener { show(1) }
        dlg.setContentView(layout)
        dlg.window?.setGravity(Gravity.BOTTOM)
        dlg.show()
        show(0)
    }
}
