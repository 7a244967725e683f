/*
 * Drives a forgotten-password reset screen: it checks a phone number, asks the server for an SMS
 * verification code, then sends the phone number, code and new password to reset the password.
 * Each network call runs on a background thread and reports back only by posting Message codes to
 * mHandler. mHandler runs on the main thread and updates the progress dialog, toasts and get-code
 * button, and finishes the activity on success. A successful code request posts START_TIMER, which
 * starts a one-second Timer whose ticks count mTotalSeconds down on the button until it is
 * re-enabled at zero.
 */
package com.talritro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.talritro.entity.AppState;
import com.talritro.entity.VerifyCode;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPwdActivity extends BaseActivity implements android.view.View.OnClickListener, View.OnTouchListener{

    private EditText mMobileEditText, mCodeEditText, mPasswordEditText, mConfirmPwdEditText;
    private Button mConfirmBtn, mGetBtn;

    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Seconds left in the resend countdown. The handler decrements it on each tick and sets it
     * back to 60 when it hits 0, so the next countdown starts from 60 again.
     */
    private int mTotalSeconds = 60;
    
    /**
     * Inclusive length bounds checked in checkFindPwd. A 16-character password passes and a
     * 17-character one is rejected.
     */
    private int MAX_PASSWORD_LEN = 16;
    private int MIN_PASSWORD_LEN = 1;
    
    /**
     * Private what-codes for the countdown. The other codes in the handler are posted by the
     * request threads and by the click handlers.
     */
    private final static int UPDATE_GET_CODE_BTN_VALUE = 51236;
    private final static int START_TIMER = 51237;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd_layout);
        initComponent();
    }
    @Override
    void initComponent() {
       
        setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.forget_pwd));
        findViewById(R.id.title_left).setOnClickListener(this);

        mMobileEditText = (EditText)findViewById(R.id.mobileNums);
        mMobileEditText.setHint(Strings.getString(R.string.mobile_num));
        mCodeEditText = (EditText)findViewById(R.id.verifycode);
        mCodeEditText.setHint(Strings.getString(R.string.verify_code));
        mPasswordEditText = (EditText)findViewById(R.id.password);
        mPasswordEditText.setHint(Strings.getString(R.string.new_password));
        mConfirmPwdEditText = (EditText)findViewById(R.id.confirmPwd);
        mConfirmPwdEditText.setHint(Strings.getString(R.string.confirm_new_password));
        mGetBtn = (Button)findViewById(R.id.getBtn);
        mGetBtn.setText(Strings.getString(R.string.get_verify_code));
        mGetBtn.setOnClickListener(this);
        mConfirmBtn = (Button)findViewById(R.id.confirmBtn);
        mConfirmBtn.setText(Strings.getString(R.string.confirm_modify));
        mConfirmBtn.setOnClickListener(this);
        findViewById(R.id.rootlayout).setOnTouchListener(this);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        // Only the initial press on the root layout hides the soft keyboard, and only when a
        // focused view is still attached to a window, because the window token is needed to hide
        // it.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null){
                ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity, the main thread. Timer and request threads touch views only by posting here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The timer's first tick fires at once, so the label goes from 60, set by START_TIMER,
            // to 59 immediately. It then drops by one each second and reaches 0 after about 59
            // seconds, when the button text is replaced at once. Each tick also dismisses the
            // loading dialog shown before the code request.
            case UPDATE_GET_CODE_BTN_VALUE:
                baseHideProgressDialog();
                mTotalSeconds--;
                mGetBtn.setText(Strings.getString(R.string.has_left) + mTotalSeconds + Strings.getString(R.string.second));
                if (mTotalSeconds == 0) {
                    stopTimer();
                    mTotalSeconds = 60;
                    mGetBtn.setEnabled(true);
                    mGetBtn.setText(Strings.getString(R.string.get_verify_code));
                    mGetBtn.setBackgroundResource(R.drawable.fans_login_btn);
                }
                break;
            // Posted only when the code request reports state code 0. Disabling the button blocks
            // new requests until the countdown ends.
            case START_TIMER:
                showToast(Strings.getString(R.string.sms_code_has_been_sent));
                mGetBtn.setEnabled(false);
                mGetBtn.setTextColor(mContext.getResources().getColor(R.color.white));
                mGetBtn.setText(Strings.getString(R.string.has_left) + mTotalSeconds + Strings.getString(R.string.second));
                mGetBtn.setBackgroundResource(R.drawable.verify_code_gray_btn);
                startTimer();
                break;
            // no network connection
            case 11306:
                baseHideProgressDialog();
                showToast(Strings.getString(R.string.network_error));
                break;
            // request timed out
            case 11307:
                baseHideProgressDialog();
                // Falls back to the timeout text when the message has no text or empty text.
                String message = (String)msg.obj;
                if(null == message || message.equals(""))
                    message = Strings.getString(R.string.timeout);
                showToast(message);
                break;
            // server reported a failure
            case 11818:
                baseHideProgressDialog();
                message = (String)msg.obj;
                // Both requests post this code. When obj is null or empty, as after a null
                // verify-code reply, the reset-failure text is shown.
                if(TextUtils.isEmpty(message))
                    message = Strings.getString(R.string.reset_password_failed);
                showToast(message);
                break;
            // request started, show progress
            case 11112:
                // obj carries the dialog text. The click handler and checkFindPwd post this just
                // before starting a request, and later result codes hide the dialog.
                message = (String)msg.obj;
                showProgressDialog(message);
                break;
            // password reset succeeded
            case 11113:
                baseHideProgressDialog();
                showToast(Strings.getString(R.string.reset_password_success));
                finish();
                break;
            }
        }
    };
    /**
     * Cancels any running timer first, so at most one countdown runs at a time. The TimerTask runs
     * on the Timer's own thread, so it only posts a message, with no delay and then every 1000 ms.
     */
    private void startTimer() {
        stopTimer();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(UPDATE_GET_CODE_BTN_VALUE);
            }
        };
        mTimer.schedule(mTimerTask, 0, 1000);
    }
    /**
     * Nulling the field makes repeated calls do nothing, so the handler and onDestroy can both
     * call it.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped before pending messages are removed, so no new tick can be queued
        // after the queue is cleared.
        stopTimer();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.title_left:
            hideSoftKeyboard();
            finish();
            break;
        case R.id.confirmBtn:
            checkFindPwd();
            break;
        // The trimmed number is checked for emptiness and format before the progress dialog is
        // shown. The network check happens inside getCode, which posts 11306 to hide the dialog
        // when there is no connection.
        case R.id.getBtn:
            String mobilenum = mMobileEditText.getText().toString().trim();
            
            if (TextUtils.isEmpty(mobilenum)) {
                showToast(Strings.getString(R.string.please_input_mobile_num));
            } else if (!FeatureFunction.isMobileNum(mobilenum)) {
                showToast(Strings.getString(R.string.please_input_correct_mobile_phone));
            } else {
                Message message = new Message();
                message.what = 11112;
                message.obj = Strings.getString(R.string.get_verify_code_loading);
                mHandler.sendMessage(message);
                getCode(mobilenum);
            }
            break;
        }
    }
    
    /**
     * Checks run in a fixed order and the first failure shows its toast and returns. The phone
     * number and code are trimmed but the password and confirmation are not, so spaces count
     * toward length and must match. The network check comes last, before the dialog is shown and
     * forgetPwd starts.
     */
    private void checkFindPwd() {
        String mobilenum = mMobileEditText.getText().toString().trim();
        String code = mCodeEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString();
        String confirmPwd = mConfirmPwdEditText.getText().toString();
        if (TextUtils.isEmpty(mobilenum)) {
            showToast(Strings.getString(R.string.please_input_mobile_num));
            return;
        }
        if (!FeatureFunction.isMobileNum(mobilenum)) {
            showToast(Strings.getString(R.string.please_input_correct_mobile_phone));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast(Strings.getString(R.string.please_input_verify_code));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(Strings.getString(R.string.please_input_password));
            return;
        }
        // Empty passwords are already rejected above, so only the upper bound can fail here. The
        // length is checked before comparing with the confirmation.
        if(password.length() >= MIN_PASSWORD_LEN && password.length() <= MAX_PASSWORD_LEN){
            if (!password.equals(confirmPwd)) {
                showToast(Strings.getString(R.string.password_not_paired));
                return;
            }
        }else{
            showToast(Strings.getString(R.string.please_input_correct_passord));
            return;
        }
            
        if (!Common.verifyNetwork(mContext)) {
            showToast(Strings.getString(R.string.network_error));
            return;
        }

        Message message = new Message();
        message.what = 11112;
        message.obj = Strings.getString(R.string.send_loading);
        mHandler.sendMessage(message);

        forgetPwd(mobilenum, code, password);
    }
    
    /**
     * The outer thread only checks connectivity, posting 11306 if there is none. Otherwise it
     * starts a second thread that makes the request and posts a result code.
     */
    private void getCode(final String mobileNum) {
        new Thread() {
            public void run() {
                if (Common.verifyNetwork(mContext))
                    new Thread() {
                        public void run() {
                            try {
                                VerifyCode verifyCode = Common.getUniversityInfo().getVerifyCode(mobileNum, 1);
                                // A null reply posts 11818 with no text, so the handler shows the
                                // reset-failure message.
                                if (verifyCode != null) {
                                    // Success needs a non-null state with code 0. Any other reply
                                    // posts 11818 with the server's errorMsg, or the load-error
                                    // text when there is none.
                                    if (verifyCode.mState != null && verifyCode.mState.code == 0) {
                                        Message message = new Message();
                                        message.what = START_TIMER;
                                        mHandler.sendMessage(message);
                                    } else {
                                        Message message = new Message();
                                        message.what = 11818;
                                        if (verifyCode.mState != null && !TextUtils.isEmpty(verifyCode.mState.errorMsg))
                                            message.obj = verifyCode.mState.errorMsg;
                                        else
                                            message.obj = Strings.getString(R.string.load_error);
                                        mHandler.sendMessage(message);
                                    }
                                } else
                                    mHandler.sendEmptyMessage(11818);
                            } catch (UniversityException e) {
                                // Every UniversityException is reported as 11307 with the timeout
                                // text, whatever its cause.
                                e.printStackTrace();
                                Message message = new Message();
                                message.what = 11307;
                                message.obj = Strings.getString(R.string.timeout);
                                mHandler.sendMessage(message);
                            }
                        }
                    }.start();
                else
                    mHandler.sendEmptyMessage(11306);
            }
        }.start();
    }

    /**
     * Runs on one background thread with no network check of its own, because checkFindPwd has
     * already done one. State code 0 posts 11113, which closes the screen. Anything else posts
     * 11818 with the server's errorMsg or the reset-failure text, and an exception posts 11307.
     */
    private void forgetPwd(final String mobilenum, final String code, final String password) {
        new Thread() {
            public void run() {
                try {
                    AppState appState = Common.getUniversityInfo().resetPwd(mobilenum,code,password);
                    if (appState != null && appState.code == 0)
                        mHandler.sendEmptyMessage(11113);
                    else {
                        Message message = new Message();
                        message.what = 11818;
                        if (null != appState && !TextUtils.isEmpty(appState.errorMsg))
                            message.obj = appState.errorMsg;
                        else
                            message.obj = Strings.getString(R.string.reset_password_failed);
                        mHandler.sendMessage(message);
                    }
                } catch (UniversityException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 11307;
                    message.obj = Strings.getString(R.string.timeout);
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }
}
