/*
 * Base screen of the app's activities, after IndexActivity. onCreate records the display width
 * and sets mContext, which the toast and dialog helpers need. One CustomProgressDialog at a time
 * is shown and hidden, directly or by posting codes to mBaseHandler. The title-bar helpers look
 * up fixed view ids in the current content view. A finish broadcast, once registered, closes the
 * screen. Clicks registered with this activity as listener reach onClick, which subclasses
 * override; initComponent is the view setup that subclasses call from their onCreate.
 */
package com.talritro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.widget.CustomProgressDialog;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * BASE_SHOW_PROGRESS_DIALOG carries the dialog text in obj, and arg1 == 1 marks it
     * non-cancelable. BASE_HIDE_PROGRESS_DIALOG may carry toast text in obj.
     */
    public static final int BASE_SHOW_PROGRESS_DIALOG = 11112;
    public static final int BASE_HIDE_PROGRESS_DIALOG = 11113;

    /**
     * The only action mFinishReceiver's filter admits.
     */
    public static final String FINISH_ACTION = "com.talritro.intent.action.ACTION_FINISH";

    protected Context mContext;
    /**
     * True only between registerFinishReceiver and onDestroy.
     */
    private boolean mIsRegisterFinishReceiver = false;

    /**
     * Display width in pixels, set in onCreate.
     */
    protected int mWidth = 0;

    protected ImageView mRightBtn;
    protected ImageView mLeftBtn;
    protected TextView mRightTextBtn;
    protected TextView titileTextView;
    /**
     * Points at the newest dialog; baseHideProgressDialog clears it after dismissing.
     */
    protected CustomProgressDialog mProgressDialog;

    /**
     * Bound to the main thread, so worker threads post here to touch the UI.
     */
    public Handler mBaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String text;
            switch (msg.what) {
                case BASE_SHOW_PROGRESS_DIALOG:
                    baseShowProgressDialog((String) msg.obj, msg.arg1 != 1);
                    break;
                case BASE_HIDE_PROGRESS_DIALOG:
                    baseHideProgressDialog();
                    text = (String) msg.obj;
                    if (!TextUtils.isEmpty(text)) {
                        showToast(text);
                    }
                    break;
                // no network
                case 11306:
                    Toast.makeText(mContext, Strings.getString(R.string.network_error),
                            Toast.LENGTH_LONG).show();
                    break;
                // network timeout
                case 11307:
                    text = (String) msg.obj;
                    if (TextUtils.isEmpty(text)) {
                        text = Strings.getString(R.string.timeout);
                    }
                    Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
                    break;
                // network error prompt
                case 11818:
                    baseHideProgressDialog();
                    showToast((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
        mContext = this;
    }

    /**
     * Looks up and fills the screen's views; subclasses call it after setContentView.
     */
    void initComponent() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Registers mFinishReceiver for FINISH_ACTION and sets the flag that onDestroy checks.
     */
    protected void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FINISH_ACTION);
        registerReceiver(mFinishReceiver, intentFilter);
        mIsRegisterFinishReceiver = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsRegisterFinishReceiver) {
            mIsRegisterFinishReceiver = false;
            unregisterReceiver(mFinishReceiver);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The keyboard is hidden once per back press; the event still goes on to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            hideSoftKeyboard();
        }
        return super.dispatchKeyEvent(event);
    }

    public void hideSoftKeyboard() {
        hideSoftKeyboard(getCurrentFocus());
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Shows a cancelable progress dialog; call on the main thread.
     */
    public void showProgressDialog(String msg) {
        baseShowProgressDialog(msg, true);
    }

    /**
     * Goes through the handler, so any thread may call it.
     */
    public void hideProgressDialog() {
        mBaseHandler.sendEmptyMessage(BASE_HIDE_PROGRESS_DIALOG);
    }

    public void baseShowProgressDialog(String msg, boolean cancelable) {
        mProgressDialog = new CustomProgressDialog(mContext);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    /**
     * Reuses the current dialog and only changes its text, so "10%" then "20%" update one
     * non-cancelable dialog.
     */
    public void showProgressProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(mContext);
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(msg);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void baseHideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Needs setContentView first: the title bar views are looked up in the current content
     * view. A resource id of 0 keeps the layout's image, an empty title its text.
     */
    protected void setTitleContent(int leftResId, int rightResId, String titile) {
        mLeftBtn = (ImageView) findViewById(R.id.left_btn);
        mRightBtn = (ImageView) findViewById(R.id.right_btn);
        titileTextView = (TextView) findViewById(R.id.title);
        if (leftResId != 0) {
            mLeftBtn.setImageResource(leftResId);
        }
        if (rightResId != 0) {
            mRightBtn.setImageResource(rightResId);
        }
        if (!TextUtils.isEmpty(titile)) {
            titileTextView.setText(titile);
        }
    }

    /**
     * Sets the left image and shows the right text view when text is given.
     */
    protected void setRightText(int leftResId, String text, String titile) {
        mLeftBtn = (ImageView) findViewById(R.id.left_btn);
        titileTextView = (TextView) findViewById(R.id.title);
        mRightTextBtn = (TextView) findViewById(R.id.right_text_btn);
        if (leftResId != 0) {
            mLeftBtn.setImageResource(leftResId);
        }
        if (!TextUtils.isEmpty(text)) {
            mRightTextBtn.setVisibility(View.VISIBLE);
            mRightTextBtn.setText(text);
        }
        if (!TextUtils.isEmpty(titile)) {
            titileTextView.setText(titile);
        }
    }

    /**
     * Works after one of the lookup helpers above; an empty title keeps the current text.
     */
    protected void setTitleText(String title) {
        if (titileTextView != null && !TextUtils.isEmpty(title)) {
            titileTextView.setText(title);
        }
    }

    /**
     * 检查网络
     * True when Common reports a connection. Offline, msgResId 501, 502 and 503 send 11113,
     * 11118 and 11106 to the caller's handler, and this screen's dialog is hidden.
     */
    public boolean checkNet(int msgResId, Handler handler) {
        if (Common.getNetWorkState()) {
            return true;
        }
        switch (msgResId) {
            case 501:
                handler.sendEmptyMessage(11113);
                break;
            case 502:
                handler.sendEmptyMessage(11118);
                break;
            case 503:
                handler.sendEmptyMessage(11106);
                break;
            default:
                break;
        }
        mBaseHandler.sendEmptyMessage(BASE_HIDE_PROGRESS_DIALOG);
        return false;
    }

    BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (FINISH_ACTION.equals(intent.getAction())) {
                finish();
            }
        }
    };
}
