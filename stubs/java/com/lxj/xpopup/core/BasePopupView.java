/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: a popup is a view shown in
 * an android.app.Dialog. Only the members this project calls.
 * The popup view: show() inflates getImplLayoutId() into it on first use, calls onCreate() once,
 * and shows it in a dialog; dismiss() closes the dialog. With isDestroyOnDismiss the content is
 * dropped on dismiss and built anew (onCreate again) on the next show.
 */
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Shows this view as the content of a Dialog, with touch-outside and back-press cancelling taken
 * from setOptions. setOptions must come before the first show(), because the dialog is built only
 * once. Inflation and onCreate run on the first show. After a dismiss with destroyOnDismiss, both
 * the content and the dialog are rebuilt on the next show. Each show focuses the first EditText
 * found depth-first.
 */
public abstract class BasePopupView extends FrameLayout {
    private Dialog mDialog;
    private boolean mCreated;
    private boolean mDismissOnTouchOutside = true;
    private boolean mDismissOnBackPressed = true;
    protected boolean autoDismiss = true;
    private boolean mAutoFocusEditText = true;
    private boolean mAutoOpenSoftInput;
    private boolean mDestroyOnDismiss;
    protected boolean enableDrag = true;

    public BasePopupView(Context context) {
        super(context);
    }

    public void setOptions(boolean dismissOnTouchOutside, boolean dismissOnBackPressed, boolean autoDismiss,
                           boolean autoFocusEditText, boolean autoOpenSoftInput, boolean destroyOnDismiss,
                           boolean enableDrag) {
        mDismissOnTouchOutside = dismissOnTouchOutside;
        mDismissOnBackPressed = dismissOnBackPressed;
        this.autoDismiss = autoDismiss;
        mAutoFocusEditText = autoFocusEditText;
        mAutoOpenSoftInput = autoOpenSoftInput;
        mDestroyOnDismiss = destroyOnDismiss;
        this.enableDrag = enableDrag;
    }

    protected abstract int getImplLayoutId();

    /** where the dialog window sits on the screen */
    protected int getPopupGravity() {
        return Gravity.CENTER;
    }

    protected void onCreate() {
    }

    public BasePopupView show() {
        if (!mCreated) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            mCreated = true;
            onCreate();
        }
        if (mDialog == null) {
            mDialog = new Dialog(getContext());
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            mDialog.setContentView(this);
            mDialog.setCanceledOnTouchOutside(mDismissOnTouchOutside);
            mDialog.setCancelable(mDismissOnBackPressed);
            mDialog.setOnDismissListener(d -> onDismissed());
            Window window = mDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(getPopupGravity());
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (mAutoOpenSoftInput) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
        mDialog.show();
        if (mAutoFocusEditText) {
            View edit = findEditText(this);
            if (edit != null) {
                edit.requestFocus();
            }
        }
        return this;
    }

    private static View findEditText(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public boolean isShow() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void delayDismiss(long delay) {
        postDelayed(this::dismiss, delay);
    }

    private void onDismissed() {
        if (mDestroyOnDismiss) {
            removeAllViews();
            mCreated = false;
            mDialog = null;
        }
    }
}
