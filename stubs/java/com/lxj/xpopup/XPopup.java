/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: a popup is a view shown in
 * an android.app.Dialog. Only the members this project calls.
 * XPopup.Builder collects the options and hands them to the popup in asCustom.
 */
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {
    public static class Builder {
        private final Context mContext;
        private boolean mDismissOnTouchOutside = true;
        private boolean mDismissOnBackPressed = true;
        private boolean mAutoDismiss = true;
        private boolean mAutoFocusEditText = true;
        private boolean mAutoOpenSoftInput;
        private boolean mDestroyOnDismiss;
        private boolean mEnableDrag = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder dismissOnTouchOutside(boolean value) {
            mDismissOnTouchOutside = value;
            return this;
        }

        public Builder dismissOnBackPressed(boolean value) {
            mDismissOnBackPressed = value;
            return this;
        }

        /** whether clicks on the popup's own choices close it (read by popups that have some) */
        public Builder autoDismiss(boolean value) {
            mAutoDismiss = value;
            return this;
        }

        public Builder autoFocusEditText(boolean value) {
            mAutoFocusEditText = value;
            return this;
        }

        public Builder autoOpenSoftInput(boolean value) {
            mAutoOpenSoftInput = value;
            return this;
        }

        public Builder isDestroyOnDismiss(boolean value) {
            mDestroyOnDismiss = value;
            return this;
        }

        /** whether a bottom popup can be dragged down to close (this stand-in has no dragging) */
        public Builder enableDrag(boolean value) {
            mEnableDrag = value;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.setOptions(mDismissOnTouchOutside, mDismissOnBackPressed, mAutoDismiss, mAutoFocusEditText,
                    mAutoOpenSoftInput, mDestroyOnDismiss, mEnableDrag);
            return popup;
        }
    }
}
