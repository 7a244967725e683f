/*
 * Centered XPopup confirmation dialog showing a caller-supplied message: cancel only dismisses,
 * while confirm calls the callback with 0 and then dismisses.
 */
package com.talritro.dialog

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.talritro.R

class DialogHint : CenterPopupView {
    private var call: ((Int) -> Unit)? = null
    /**
     * Private, so every instance comes from the public constructor with its message and callback
     * set.
     */
    private constructor(context: Context) : super(context)
    constructor(context: Context, content: String, call: (Int) -> Unit)  : this(context) {
        this.call = call
        mContent = content
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_hint_del_account_layout

    /**
     * The empty default is overwritten by the constructor before onCreate reads it.
     */
    private var mContent = ""
    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_content).text = mContent
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            call?.invoke(0)
            dismiss()
        }
    }
}
