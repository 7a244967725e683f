/*
 * Drives the login screen: it wires the inputs and links, gates registration and login on the
 * agreement checkbox, and runs the credential check on a background thread. Login starts in
 * checkLogin, which validates the fields, network and checkbox, asks for storage permission, then
 * posts a progress message and calls getLogin. The worker thread reports back through mHandler
 * messages keyed by integer codes, or starts the next activity itself. The stored AGREE flag
 * decides whether onCreate shows the agreement dialog or calls UniversityApp.init at once, and an
 * EXIT string posted on EventBus closes the screen.
 */
package com.talritro;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.talritro.entity.LoginResult;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.LogUtil;
import com.talritro.global.SPKey;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.utils.PermissionsHelper;
import com.talritro.utils.SPUtils;
import com.talritro.view.AgreementDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener {
    private EditText mMobileEditText;// 手机号码编辑框
    private EditText mPasswordEditText;// 密码编辑框
    private Button mLoginBtn;// 登录按钮
    private TextView mVisitBtn;// 游客注册
    private TextView mFansBtn;// 新用户注册
    private TextView mForgetBtn;// 忘记密码
    private LinearLayout mLlServiceProtocal;//服务协议的点击框
	private TextView mServiceProtocalHintTextView;//用户协议
	private CheckBox mAgreeCheckBox;//是否同意协议

    /**
     * Request code for CompleteInfoActivity (0x200 = 512); onActivityResult matches on it before
     * going to MainActivity.
     */
    private static final int COMPLETE_INFO_REQUEST = 0x200;

    //判断是否退出当前Activity
    public static final String EXIT = "com.talritro.LoginActivity.EXIT";
    
    /**
     * Static, so it is shared by every instance; it is assigned only in checkShowAgreeDialog, from
     * the stored preference.
     */
    public static boolean isAgree = false;//是否同意了用户协议

    /**
     * Built as a field of the activity, so it is created on the main thread; the login threads
     * send messages here so that dialogs and toasts run on the UI thread. 11112 shows progress
     * with the String in obj, 11113 hides it, and 11306, 11307 and 11818 hide it and show a toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 显示进度框
                case 11112:
                    // Senders must put a String in obj; any other type would fail this cast.
                    String msgStr = (String) msg.obj;
                    showProgressDialog(msgStr);
                    break;
                // 隐藏进度框
                case 11113:
                    baseHideProgressDialog();
                    break;
                // 网络出错
                case 11306:
                    baseHideProgressDialog();
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
                    break;
                // 登录出错
                case 11307:
                    baseHideProgressDialog();
                    String errorMsg = (String) msg.obj;
                    String mErrorMsg = "";
                    // A null or empty message falls back to the timeout text, so the toast is
                    // never blank.
                    if (errorMsg == null || errorMsg.equals("")) {
                        mErrorMsg = Strings.getString(R.string.timeout);
                    } else {
                    	mErrorMsg = errorMsg;
                    }
                    Toast.makeText(mContext, mErrorMsg, Toast.LENGTH_LONG).show();
                    break;
                case 11818:
                    baseHideProgressDialog();
                    String msg1 = (String) msg.obj;
                    // A non-empty obj is shown as is; otherwise the generic load_error text is
                    // used.
                    if (msg1 != null && !msg1.equals("")) {
                        Toast.makeText(mContext, msg1, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, R.string.load_error, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);


        // Must come after setContentView, because initComponent looks up views in that layout; the
        // agreement check runs after it because its listeners touch mAgreeCheckBox.
        initComponent();
        //创建EventBus
        EventBus.getDefault().register(this);
        //检查是否需要显示弹窗
        checkShowAgreeDialog();
    }

    @Override
    protected void onDestroy() {
        //解除EventBus
        EventBus.getDefault().unregister(this);
        // Unregistering before super.onDestroy stops EventBus from delivering to a finished
        // activity.
        super.onDestroy();
    }

    /**检查同意用户协议的弹窗是否应该显示 */
    private void checkShowAgreeDialog(){
        // Defaults to false when the key has never been written, so a first launch always shows
        // the dialog.
        isAgree = SPUtils.getInstance().getBoolean(SPKey.AGREE, false);
        if(isAgree){
            //初始化SDK
            UniversityApp.init();
            // With consent already stored, the SDK is initialised and no dialog is built.
            return;
        } else {
            AgreementDialog dialog = new AgreementDialog(LoginActivity.this);
            // Taps outside and the back key are both ignored, so the user must pick one of the two
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    mAgreeCheckBox.setChecked(false);
                    // Declining closes the login screen.
                    finish();
                }
            });
            dialog.setAgreeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Persisting the consent makes the next checkShowAgreeDialog call take the
                    // early-return path.
                    SPUtils.getInstance().put(SPKey.AGREE,true);
                    //初始化SDK
                    UniversityApp.init();
                    mAgreeCheckBox.setChecked(true);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * 订阅的事件的处理函数
     * @param msg
     */
    public void onEventMainThread(String msg) {
        // EventBus hands any String event to this method on the main thread; only an exact EXIT
        // match finishes the activity and other strings are ignored.
        if (msg.equals(EXIT)) {
            finish();
        }
    }

    @Override
    void initComponent() {
        mMobileEditText = (EditText) findViewById(R.id.username);
        mMobileEditText.setHint(Strings.getString(R.string.contact_phone));
        mPasswordEditText = (EditText) findViewById(R.id.password);
        mPasswordEditText.setHint(Strings.getString(R.string.password));
        mLoginBtn = (Button) findViewById(R.id.loginBtn);
        mLoginBtn.setText(Strings.getString(R.string.login1));
        mLoginBtn.setOnClickListener(this);
        mVisitBtn = (TextView) findViewById(R.id.visitBtn);
        mVisitBtn.setText(Strings.getString(R.string.register));
        mVisitBtn.setOnClickListener(this);
        mFansBtn = (TextView) findViewById(R.id.new_user_register);
        mFansBtn.setText(Strings.getString(R.string.invitation_code));
        mFansBtn.setOnClickListener(this);
        mForgetBtn = (TextView) findViewById(R.id.forgetPwd);
        mForgetBtn.setText(Strings.getString(R.string.forget_pwd));
        mForgetBtn.setOnClickListener(this);
        mAgreeCheckBox=(CheckBox) findViewById(R.id.loginCheckbox);
        mAgreeCheckBox.setText(Strings.getString(R.string.agree_protocal));
        // Adds 20dp to the existing left padding and sets top, right and bottom padding to zero.
        mAgreeCheckBox.setPadding(mAgreeCheckBox.getPaddingLeft()+ FeatureFunction.dip2px(mContext, 20), 0, 0, 0);
        mServiceProtocalHintTextView = (TextView) findViewById(R.id.service_protocal_hint);
        this.mLlServiceProtocal = (LinearLayout) findViewById(R.id.ll_service_protocal);
        mServiceProtocalHintTextView.setOnClickListener(this);
        mLlServiceProtocal.setOnClickListener(this);
        // Touches on the root layout go to onTouch, which hides the soft keyboard.
        findViewById(R.id.rootlayout).setOnTouchListener(this);

        LinearLayout imgParent = (LinearLayout) findViewById(R.id.img_parent);
        WindowManager wManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int height = wManager.getDefaultDisplay().getHeight();
        // Centres the image block vertically in the area below the status bar, minus 194dp.
        // Example: height 1920, status bar 72 and dip2px returning 582 give (1920 - 72) / 2 - 582
        // = 342. On short screens the margin can be negative.
        int topMargin = ((height - getStatusBarHeight())/2) - FeatureFunction.dip2px(mContext, 194);
        RelativeLayout.LayoutParams imgParaent = (RelativeLayout.LayoutParams)imgParent.getLayoutParams();
        imgParaent.topMargin = topMargin;
        imgParent.setLayoutParams(imgParaent);
    }

    //状态栏的高度
	public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; if the id is not found, 0 is returned and the
        // status bar is treated as having no height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
	
    @Override
    public void onClick(View v) {
        // The base class handles the click first; then the view id picks the action.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loginBtn:// 登录
            	hideSoftKeyboard();
                checkLogin();
                break;
            case R.id.visitBtn:// 游客注册
                // Both registration entries need the agreement box ticked, while forgot-password
                // and the agreement page open without it.
                if(mAgreeCheckBox.isChecked()) {
                    Intent intent2 = new Intent(mContext, RegisterActivity.class);
                    startActivity(intent2);
                } else {
                	showToast(Strings.getString(R.string.please_agree_service_protocal));
                }
                break;
            case R.id.new_user_register:// 粉丝登录
            	if(mAgreeCheckBox.isChecked()) {
	                Intent intent3 = new Intent(mContext, FansLoginActivity.class);
	                startActivity(intent3);
            	} else {
            		showToast(Strings.getString(R.string.please_agree_service_protocal));
            	}
                break;
            case R.id.forgetPwd:// 忘记密码
                Intent intent4 = new Intent(mContext, ForgetPwdActivity.class);
                startActivity(intent4);
                break;
            case R.id.service_protocal_hint://跳转至使用协议页面
            case R.id.ll_service_protocal:
            	Intent intent5 = new Intent(mContext, WebViewActivity.class);
            	// WebViewActivity receives type 1 under the key "type".
            	intent5.putExtra("type", 1);
            	startActivity(intent5);
            	break;
            default:
                break;
        }
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the first touch-down hides the keyboard, and only while a focused view with a
		// window token exists.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
		// Whether the touch is consumed depends on the activity's own onTouchEvent result.
		return super.onTouchEvent(event);
	}
	
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
         super.onActivityResult(requestCode, resultCode, intent);
         // Only a successful return from CompleteInfoActivity moves on to MainActivity; a cancel
         // leaves the user on this screen.
         if (requestCode == COMPLETE_INFO_REQUEST && resultCode == RESULT_OK) {
             //完善信息成功
        	 Intent intent3 = new Intent(LoginActivity.this.mContext, MainActivity.class);
				startActivity(intent3);
				finish();
         }
     }
	 
	 
    // 验证登录参数是否合法
    private void checkLogin() {
        // Both values are trimmed, so input made only of spaces counts as empty.
        final String username = mMobileEditText.getText().toString().trim();
        final String password = mPasswordEditText.getText().toString().trim();
        // The checks run in order and only the first failure is shown: mobile, then password,
        // network and agreement.
        if (username.equals("")) {
            showToast(Strings.getString(R.string.please_input_mobile_num));
        } else if (password.equals("")) {
            showToast(Strings.getString(R.string.please_input_password));
        } else if (!Common.verifyNetwork(this.mContext)) {
            showToast(Strings.getString(R.string.network_error));
        } else if (!mAgreeCheckBox.isChecked()) {
            showToast(Strings.getString(R.string.please_agree_service_protocal));
        } else {
            String hint = "为了保存您的用户信息，需要获取存储权限";
            // Only the granted callback is given; if just part of the storage group is granted,
            // all is false and no login is attempted.
            PermissionsHelper.showPermissionDialog(LoginActivity.this, Permission.Group.STORAGE, hint, new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    if (all) {
                        // The progress dialog is posted before the worker thread starts, so it is
                        // visible while the request is pending.
                        Message msg = new Message();
                        msg.what = 11112;
                        msg.obj = Strings.getString(R.string.login) + "...";
                        mHandler.sendMessage(msg);
                        getLogin(username, password);
                    }
                }
            });
        }
    }

    /**
     * 登录接口
     */
    private void getLogin(final String username, final String password) {
        new Thread() {
            public void run() {
                try {
                	// Blocking network call, which is why it runs on this worker thread rather
                	// than the UI thread.
                	LoginResult state = Common.getUniversityInfo().getLogin(username, password);
                    // The saved nickname is cleared before the result is checked, so it is cleared
                    // whether the login succeeds or fails.
                    Common.saveNickName("");
                    // Success needs a non-null result and state with code 0; everything else takes
                    // the error branch.
                    if (state!=null && state.mState!=null && state.mState.code == 0) {
                        mHandler.sendEmptyMessage(11113);
                        // If a successful result carries no user, the progress dialog is hidden
                        // but there is no navigation and no toast.
                        if(state.mUser != null) {
                        	// The typed, trimmed password is put on the user object before it is
                        	// saved.
                        	state.mUser.password = password;
                        	Common.saveLoginResult(mContext, state.mUser);
                        	Common.setUid(state.mUser.uid);
                        	//判断昵称、职业、性别是否已完善
                        	if(!TextUtils.isEmpty(state.mUser.nickName) && !TextUtils.isEmpty(state.mUser.job) && (state.mUser.mGender==1 || state.mUser.mGender==0)){
                        	// Reached only when nickName and job are non-empty and mGender is 0 or
                        	// 1; a gender of 2 or -1, for example, leads to CompleteInfoActivity
                        	// instead.
                        	Intent intentMain = new Intent(LoginActivity.this.mContext, MainActivity.class);
                        	if(state.mUser != null && state.mUser.mGroup != null) {
                        		// The user's group, when present, is passed to MainActivity under
                        		// the key autoGroup.
                        		intentMain.putExtra("autoGroup", state.mUser.mGroup);
                        	}
							startActivity(intentMain);
							finish();
                        	} else {
                        		//没有的话就跳转到完善信息界面
                        		Intent intent = new Intent(LoginActivity.this.mContext, CompleteInfoActivity.class);
                        		intent.putExtra("user", state.mUser);
                            	// Started for a result, so this activity stays open until
                            	// onActivityResult sees RESULT_OK.
                            	startActivityForResult(intent, COMPLETE_INFO_REQUEST);
                        	}
                        }
                    }else{
                        Message msg = new Message();
                        msg.what = 11307;
                        // A non-empty server error message is shown; otherwise the generic
                        // login_error text is used.
                        if(state!=null && state.mState!=null &&!TextUtils.isEmpty(state.mState.errorMsg)){
                        	msg.obj = state.mState.errorMsg;
                        }else{
                        	msg.obj = Strings.getString(R.string.login_error);
                        }
                        mHandler.sendMessage(msg);
                    }
                } catch (UniversityException e) {
                    e.printStackTrace();
                    // A UniversityException is reported as a timeout through the same 11307 error
                    // path.
                    Message msg = new Message();
                    msg.what = 11307;
                    msg.obj = Strings.getString(R.string.timeout);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 游客登录
     */
    private void getVisitorLogin(final String deviceID) {
        new Thread() {
            public void run() {
                try {
                	// Logs in by device ID on a worker thread with the same success and error
                	// handling as getLogin, but without the profile check, so success always goes
                	// straight to MainActivity.
                	LoginResult state = Common.getUniversityInfo().visitorLogin(deviceID);
                    if (state!=null && state.mState!=null && state.mState.code == 0) {
                        mHandler.sendEmptyMessage(11113);
                        if(state.mUser != null) {
                        	state.mUser.password = "123456"; // 手机游客默认密码已写死
                        	Common.saveLoginResult(mContext, state.mUser);
                        	Common.setUid(state.mUser.uid);
                        	Intent intent3 = new Intent(LoginActivity.this.mContext, MainActivity.class);
							startActivity(intent3);
							finish();
                        }
                    }else{
                        Message msg = new Message();
                        msg.what = 11307;
                        if(state!=null && state.mState!=null && !TextUtils.isEmpty(state.mState.errorMsg)){
                        	msg.obj = state.mState.errorMsg;
                        }else{
                        	msg.obj = Strings.getString(R.string.login_error);
                        }
                        mHandler.sendMessage(msg);
                    }
                } catch (UniversityException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 11307;
                    msg.obj = Strings.getString(R.string.timeout);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /** 用户协议提示弹窗 */
    private void showJoinGroupDialog() {
    	LogUtil.e("LoginActivity 的用户协议弹框执行。。。。");
        // Builds a one-button notice dialog from the destory_dialog layout; its width is at least
        // the mWidth value from the base class.
        final Dialog dlg = new Dialog(mContext, R.style.Destory_Dialog_Style);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.destory_dialog, null);
        layout.setMinimumWidth(mWidth);

        TextView prompt = (TextView) layout.findViewById(R.id.prompt);
        prompt.setGravity(Gravity.CENTER);
        Button ok = (Button) layout.findViewById(R.id.okbtn);
        prompt.setText(Strings.getString(R.string.content_user));
        ok.setText(Strings.getString(R.string.ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Centres the dialog window; the new attributes are applied through
        // onWindowAttributesChanged.
        android.view.WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(false);
        // As with the agreement dialog, back and outside taps are ignored, so only OK closes it.
        dlg.setCancelable(false);
        dlg.setContentView(layout);
        dlg.show();
    }
}
