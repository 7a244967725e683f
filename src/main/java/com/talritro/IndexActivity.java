/*
 * Base screen for the app's activities. onCreate records the display size and sets mContext to the
 * activity, and every toast and dialog helper depends on that. One CustomProgressDialog at a time
 * is shown and hidden, either by direct calls or by posting codes to mBaseHandler, which runs them
 * on the main thread. A set of title-bar helpers look up fixed view ids and fill images and text.
 * A finish broadcast, once registered, closes the screen; onDestroy unregisters it only when the
 * flag shows it was registered.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.widget.CustomProgressDialog;

public class IndexActivity extends FragmentActivity {

    static final String TAG = "IndexActivity";

    /**
     * mBaseHandler's switch has no case for these codes from 1 to 9, so they fall to its default
     * branch there.
     */
    public static final int MSG_SHOW_CHILD_MENU = 1;

    public static final int MSG_CHECK_STATE = 2;

    public static final int MSG_SHOW_LISTVIEW_DATA = 3;

    public static final int MSG_UPDATEA_TIP_TIME = 4;

    public static final int MSG_CHECK_VOTE_STATE = 5;

    public static final int MSG_CHECK_Mutiny_STATE = 6;

    public static final int MSG_CHECK_GIVE_VOTER_STATE = 7;

    public static final int MSG_REMOVE_FOOTVIEW = 8;

    public static final int MSG_Mutiny_SUCCESS = 9;

    /**
     * BASE_SHOW_PROGRESS_DIALOG carries the dialog text in obj, and arg1 == 1 marks it
     * non-cancelable. BASE_HIDE_PROGRESS_DIALOG may carry toast text in obj.
     */
    public static final int BASE_SHOW_PROGRESS_DIALOG = 11112;
    public static final int BASE_HIDE_PROGRESS_DIALOG = 11113;

    public static final String FINISH_SHARE_PAGE = "com.talritro.action.finish.share.page";
    /**
     * The only action mFinishReceiver's filter admits.
     */
    public static final String FINISH_ACTION = "com.talritro.intent.action.ACTION_FINISH";


    protected Context mContext;
    /**
     * True only between registerFinishReceiver and onDestroy. Unregistering a receiver that was
     * never registered makes unregisterReceiver throw IllegalArgumentException.
     */
    private boolean mIsRegisterLoginOutReceiver = false;

    /**
     * Display size in pixels, set once in onCreate and 0 before it.
     */
    protected int mWidth = 0;
    protected int mHeight = 0;

    protected ImageView mRightBtn;
    protected ImageView mLeftBtn;
    protected TextView mLeftTextBtn;
    protected TextView mRightTextBtn;
    protected RelativeLayout mTitleLayout;
    /**
     * Points at the newest dialog; baseHideProgressDialog clears it to null after dismissing.
     */
    protected CustomProgressDialog mProgressDialog;

    protected TextView titileTextView;
    protected ImageView mNotifyIcon;

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, the main
     * thread, so worker threads can post here to touch the UI.
     */
    public Handler mBaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String text = "";
            switch (msg.what) {
                case BASE_SHOW_PROGRESS_DIALOG:
                    text = (String) msg.obj;
                    boolean cancelable = true;
                    // Only arg1 == 1 blocks cancelling; 0 or any other value lets back-press
                    // cancel the dialog.
                    if (msg.arg1 == 1) {
                        cancelable = false;
                    }
                    baseShowProgressDialog(text, cancelable);
                    break;
                case BASE_HIDE_PROGRESS_DIALOG:
                    // The dialog is dismissed first; a null or empty obj then skips the toast.
                    baseHideProgressDialog();
                    text = (String) msg.obj;
                    if (!TextUtils.isEmpty(text)) {
                        showToast(text.toString());
                    }
                    break;
                // no network
                case 11306:
                    // A duration of 1 equals Toast.LENGTH_LONG, as in every toast here.
                    Toast.makeText(mContext,
                            Strings.getString(R.string.network_error), 1).show();
                    break;
                // network timeout
                case 11307:
                    text = (String) msg.obj;
                    // A missing or empty obj falls back to the stock timeout string.
                    if (text == null || text.equals("")) {
                        text = Strings.getString(R.string.timeout);
                    }
                    Toast.makeText(mContext, text, 1).show();
                    break;
                // network error prompt
                case 11818:
                    // Unlike the two cases above, this one also dismisses any open dialog, and
                    // shows obj unchanged.
                    baseHideProgressDialog();
                    String promptText = (String) msg.obj;
                    showToast(promptText);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registers mFinishReceiver for FINISH_ACTION and sets the flag that onDestroy checks.
     */
    protected void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FINISH_ACTION);
        this.registerReceiver(mFinishReceiver, intentFilter);

        mIsRegisterLoginOutReceiver = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsRegisterLoginOutReceiver) {
            // The flag is cleared before unregistering, so a later pass through here skips the
            // call.
            mIsRegisterLoginOutReceiver = false;
            this.unregisterReceiver(mFinishReceiver);
        }
    }

    public void hideSoftKeyboard() {
        hideSoftKeyboard(getCurrentFocus());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only ACTION_DOWN is checked, so the keyboard is hidden once per back press, not again on
        // ACTION_UP. The event still reaches super, so normal back handling goes on.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Hide soft keyboard.
            hideSoftKeyboard();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // A null view does nothing, as when getCurrentFocus finds no focused view.
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Display progress dialog with text message.
     * @param msg Display message
     */
    public void showProgressDialog(String msg, boolean cancelable) {
        // Runs directly rather than through mBaseHandler, so it must be called on the main thread.
        baseShowProgressDialog(msg, cancelable);
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, true);
    }

    public void hideProgressDialog() {
        // Goes through the handler, so any thread may call it. With no obj, no toast follows.
        mBaseHandler.sendEmptyMessage(BASE_HIDE_PROGRESS_DIALOG);
    }

    public void baseShowProgressDialog(String msg, boolean cancelable) {

        // Needs mContext from onCreate. Each call hides a dialog still showing, builds a new one,
        // and the field then points at that one.
        baseHideProgressDialog();
        mProgressDialog = new CustomProgressDialog(mContext);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    public void showProgressProgressDialog(String msg) {

        // Reuses the current dialog and only changes its text, so repeated calls such as "10%"
        // then "20%" update one dialog. This dialog is always non-cancelable.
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

        // Setting the field to null after dismissal makes showProgressProgressDialog build a new
        // dialog next time. A dialog that is not showing keeps its reference.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void showToast(String message) {
        Toast.makeText(mContext, message, 1).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // widthPixels and heightPixels follow the orientation at creation time.
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;

        // Set after super.onCreate. Until then mContext is null, so the toast and dialog helpers
        // need onCreate to have run.
        mContext = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void setTitleContent(int leftResId, int rightResId,
            String titile) {
        // Views are looked up in the current content view, so setContentView must come first. A
        // layout lacking these ids yields null, and the setters then throw NullPointerException.
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        mLeftBtn = (ImageView) findViewById(R.id.left_btn);
        mRightBtn = (ImageView) findViewById(R.id.right_btn);
        titileTextView = (TextView) findViewById(R.id.title);
        // A resource id of 0 keeps the image from the layout.
        if (leftResId != 0) {
            mLeftBtn.setImageResource(leftResId);
        }
        if (rightResId != 0) {
            mRightBtn.setImageResource(rightResId);
        }
        if (titile != "") {
            titileTextView.setText(titile);
        }

    }

    /**
     * The left text view becomes visible only when text is given; mLeftBtn is not looked up here.
     */
    protected void setLeftText(String text, int rightResId, String titile) {
        mRightBtn = (ImageView) findViewById(R.id.right_btn);
        titileTextView = (TextView) findViewById(R.id.title);
        mLeftTextBtn = (TextView) findViewById(R.id.left_text_btn);
        if (!"".equals(text)) {
            mLeftTextBtn.setText(text);
            mLeftTextBtn.setVisibility(View.VISIBLE);
        }

        if (rightResId != 0) {
            mRightBtn.setImageResource(rightResId);
        }
        if (titile != "") {
            titileTextView.setText(titile);
        }

    }

    /**
     * Mirror of setLeftText: it sets the left image and shows the right text view when text is
     * given.
     */
    protected void setRightText(int leftResId, String text, String titile) {
        mLeftBtn = (ImageView) findViewById(R.id.left_btn);
        titileTextView = (TextView) findViewById(R.id.title);
        mRightTextBtn = (TextView) findViewById(R.id.right_text_btn);
        if (leftResId != 0) {
            mLeftBtn.setImageResource(leftResId);
        }

        if (!"".equals(text)) {
            mRightTextBtn.setVisibility(View.VISIBLE);
            mRightTextBtn.setText(text);
        }
        if (titile != "") {
            titileTextView.setText(titile);
        }

    }

    protected void setTitleText(String title) {
        // Works only after one of the lookup helpers above has filled titileTextView. A null or
        // empty title keeps the current text.
        if (titileTextView != null) {
            if (!TextUtils.isEmpty(title)) {
                titileTextView.setText(title);
            }
        }
    }

    /**
     * No visibility changes here, so text views hidden in the layout stay hidden.
     */
    protected void setText(String left, String right, String titile) {

        titileTextView = (TextView) findViewById(R.id.title);
        mLeftTextBtn = (TextView) findViewById(R.id.left_text_btn);
        mRightTextBtn = (TextView) findViewById(R.id.right_text_btn);

        if (left != "") {
            mLeftTextBtn.setText(left);
        }
        if (right != "") {
            mRightTextBtn.setText(right);
        }
        if (titile != "") {
            titileTextView.setText(titile);
        }

    }

    /**
     * 检查网络
     */
    public boolean checkNet(int msgResId, Handler handler) {
        // Returns true when Common.getNetWorkState reports a connection. When offline, msgResId
        // 501, 502 and 503 send 11113, 11118 and 11106 to the caller's handler; 11113 equals
        // BASE_HIDE_PROGRESS_DIALOG. Other ids send nothing, and handler may then be null. In
        // every offline case this activity's own dialog is hidden and false is returned.
        boolean ret = false;
        boolean result = Common.getNetWorkState();
        if (!result) {
            if (msgResId != 0) {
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
            }
            mBaseHandler
                    .sendEmptyMessage(IndexActivity.BASE_HIDE_PROGRESS_DIALOG);
        } else {
            ret = true;
        }

        return ret;
    }

    BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The cast needs mContext to be this activity, as onCreate sets it.
            if (intent.getAction().equals(FINISH_ACTION)) {
                ((Activity) mContext).finish();
            }
        }
    };
}
