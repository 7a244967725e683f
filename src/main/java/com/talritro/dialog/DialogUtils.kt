/*
 * Shows a DialogHint through XPopup, destroying it on dismiss so each call builds a new dialog.
 */
package com.talritro.dialog

import android.content.Context
import com.lxj.xpopup.XPopup

object DialogUtils {
    /**
     *
     *
     * @param context 上下文
     *
     * @param content 内容
     */
    fun dialogHint(context: Context, content: String, call: (Int) -> Unit) {
        XPopup.Builder(context).isDestroyOnDismiss(true)
            .asCustom(DialogHint(context,content,call)).show()
    }
}
