/*
 * Signs a fan in: the user types an invite code, can pick an avatar from camera or gallery, and
 * enters a nickname. Each change to the code field starts a background lookup of who owns that
 * code. Worker threads never touch views themselves; they post Messages to mHandler, which updates
 * the form and shows the progress dialog and toasts on the main thread. Nicknames already used
 * with a code are kept in core SharedPreferences under that code, and once stored they are filled
 * in and locked. A successful login saves the user, opens MainActivity, finishes this screen and
 * posts an EventBus string.
 */
package com.talritro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.talritro.entity.LoginResult;
import com.talritro.entity.User;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.utils.CameraUtils;
import com.talritro.widget.CircleImageView;
import com.tencent.mm.opensdk.utils.Log;
import com.cynora.thinkchatsdk.SharedStorage;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The activity is its own click listener (back button, avatar area and enter button) and its own
 * touch listener (root layout).
 */
public class FansLoginActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * The message code getUserByFans posts when a lookup succeeds; mHandler handles it alongside
     * the numeric codes that fanLogin and the enter button send.
     */
    private final static int GET_USER_BY_CODE = 1123;

    private CircleImageView mHeaderImageView;
    private EditText mCodeEditText;
    private EditText mNicknameEditText;
    private TextView mFansnameTextView;
    private Button mEnterBtn;

    /**
     * Receives the picker result for both camera and gallery. Only the first item's compressed
     * path is kept, so any other picks are ignored. A null or empty list leaves the previous
     * avatar and path in place, and cancelling does nothing.
     */
    OnResultCallbackListener<LocalMedia> onResultCallbackListener = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(List<LocalMedia> result) {
            if (result != null && result.size() > 0) {
                mImageFilePath = result.get(0).getCompressPath();
                Glide.with(FansLoginActivity.this).load(mImageFilePath).into(mHeaderImageView);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Avatar path passed to fansLogin; it stays null when no picture was chosen.
     */
    private String mImageFilePath;
    /**
     * Nickname stored for the last successfully looked-up code. When it is non-empty, the enter
     * button sends it instead of the nickname field.
     */
    private String fansName;
    /**
     * Maps each invite code to the nickname used with it. It is set in onCreate, before any
     * handler message can read it.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Runs on the thread that created the activity, so both lookup and login results reach the
     * views safely through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            User user;
            switch (msg.what) {
                case GET_USER_BY_CODE:
                    user = (User) msg.obj;
                    if (user != null) {
                        // Reads the saved nickname for the code now in the field. For example,
                        // code "ab12" saved earlier with "Lily" fills in "Lily" and makes the
                        // field non-editable. With no saved entry, the field is emptied and
                        // reopened for typing.
                        fansName = sharedPreferences.getString(mCodeEditText.getText().toString(), "");
                        if (!TextUtils.isEmpty(fansName)) {
                            mNicknameEditText.setText(fansName);
                            mNicknameEditText.setFocusable(false);
                            mNicknameEditText.setFocusableInTouchMode(false);
                        } else {
                            mNicknameEditText.setText("");
                            mNicknameEditText.setHint(Strings.getString(R.string.nickname));
                            mNicknameEditText.setFocusableInTouchMode(true);
                            mNicknameEditText.setFocusable(true);
                            mNicknameEditText.requestFocus();
                        }
                        // The label shows the code owner's nickName followed by the someones_fans
                        // string, and that owner's name is also saved through Common.
                        mFansnameTextView.setText(user.nickName + Strings.getString(R.string.someones_fans));
                        Common.saveNickName(user.nickName);
                    }
                    break;
                // Shows the error text carried in obj, or the generic load_error string when obj
                // is null or empty.
                case 11818:
                    baseHideProgressDialog();
                    String error = (String) msg.obj;
                    if (error != null && !error.equals("")) {
                        showToast(error);
                    } else {
                        showToast(Strings.getString(R.string.load_error));
                    }
                    break;
                // fanLogin sends this with the server's errorMsg or the timeout string. A null or
                // empty text falls back to the timeout string.
                case 11307:
                    baseHideProgressDialog();
                    String msgString = (String) msg.obj;
                    if (msgString == null || msgString.equals("")) {
                        msgString = Strings.getString(R.string.timeout);
                    }
                    showToast(msgString);
                    break;
                // fanLogin sends this when Common.verifyNetwork reports no network.
                case 11306:
                    baseHideProgressDialog();
                    showToast(Strings.getString(R.string.network_error));
                    break;
                // Posted by the enter button before fanLogin starts; obj is the text shown in the
                // progress dialog.
                case 11112:
                    String loading = (String) msg.obj;
                    showProgressDialog(loading);
                    break;
                // Sent after a successful login. It stores the current code and nickname field
                // values as a pair, so entering the same code later restores this name. There is
                // no break, but default only breaks.
                case 11113:
                    baseHideProgressDialog();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(mCodeEditText.getText().toString(), mNicknameEditText.getText().toString());
                    editor.commit();
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans_login);
        // Must be assigned before initComponent, because the text watcher installed there can
        // start lookups whose results read these preferences.
        sharedPreferences = SharedStorage.getCoreSharedPreferences(this);
        initComponent();
    }

    /**
     * 初始化界面
     */
    @Override
    void initComponent() {
        setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.input_invite));
        findViewById(R.id.titleleft).setOnClickListener(this);

        mHeaderImageView = findViewById(R.id.header);
        findViewById(R.id.headerLayout).setOnClickListener(this);

        mCodeEditText = findViewById(R.id.code);
        mCodeEditText.setHint(Strings.getString(R.string.please_input_share_code));

        // Every non-empty change starts its own lookup thread through getUserByFans. Clearing the
        // field only blanks the fans label; the nickname field and fansName keep their values.
        mCodeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                if (!TextUtils.isEmpty(code)) {
                    getUserByFans(code);
                } else {
                    mFansnameTextView.setText("");
                }
            }
        });

        mNicknameEditText = findViewById(R.id.nickname);
        mNicknameEditText.setHint(Strings.getString(R.string.nickname));

        mFansnameTextView = findViewById(R.id.fansName);

        mEnterBtn = findViewById(R.id.fansLoginBtn);
        mEnterBtn.setText(Strings.getString(R.string.enter));
        mEnterBtn.setOnClickListener(this);
        // Touches on the background hide the keyboard; see onTouch.
        findViewById(R.id.rootlayout).setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Acts only on ACTION_DOWN. The event is then passed to the activity's own touch handling,
        // and that result is returned.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {        //如果当前有获取到焦点的布局
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // 隐藏软键盘的方法
            }
        }
        return super.onTouchEvent(motionEvent);
    }
    @Override
    public void onClick(View view) {
        // BaseActivity's click handling runs first for every view.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.headerLayout:
                showPicDialog();
                break;
            case R.id.titleleft:
                hideSoftKeyboard();
                finish();
                break;
            case R.id.fansLoginBtn:
                // Login requires READ_PHONE_STATE, because the id from FeatureFunction.getDeviceID
                // is sent with the request.
                XXPermissions.with(this)
                        .permission(Permission.READ_PHONE_STATE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // Input is checked only after every requested permission is
                                // granted; a partial grant does nothing.
                                if (all) {
                                    final String deviceId = FeatureFunction.getDeviceID(mContext);
                                    final String code = mCodeEditText.getText().toString();
                                    // A nickname stored for this code wins over the field. The
                                    // field already shows that name and is locked in that case.
                                    final String name = TextUtils.isEmpty(fansName) ? mNicknameEditText.getText().toString() : fansName;

                                    // An empty code or name stops here with a toast, before any
                                    // progress dialog appears.
                                    if (TextUtils.isEmpty(code)) {
                                        showToast(Strings.getString(R.string.please_input_code));
                                        return;
                                    }

                                    if (TextUtils.isEmpty(name)) {
                                        showToast(Strings.getString(R.string.please_input_name));
                                        return;
                                    }
                                    // The dialog is shown through the handler. fanLogin then runs
                                    // on its own thread.
                                    Message message = new Message();
                                    message.what = 11112;
                                    message.obj = Strings.getString(R.string.send_loading);
                                    mHandler.sendMessage(message);
                                    fanLogin(deviceId, code, name);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // A permanent denial opens the app's system permission page;
                                // otherwise only a toast is shown.
                                if (never) {
                                    showToast("被永久拒绝授权，请手动授予手机信息权限");
                                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                    XXPermissions.startPermissionActivity(FansLoginActivity.this, permissions);
                                } else {
                                    showToast("获取手机信息权限失败");
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * 显示选择头像的对话框
     */
    private void showPicDialog() {
        // Builds a bottom sheet with camera, gallery and cancel buttons, each of which dismisses
        // it.
        final Dialog dialog = new Dialog(mContext, R.style.MMThem_DataSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.choose_picture_dialog, null);
        // A minimum width far larger than any screen makes the layout stretch to the widest the
        // dialog window allows.
        layout.setMinimumWidth(10000);

        Button camera = layout.findViewById(R.id.camera);
        Button gallery = layout.findViewById(R.id.gallery);
        Button cancelbtn = layout.findViewById(R.id.cancelbtn);

        camera.setText(Strings.getString(R.string.camera));
        gallery.setText(Strings.getString(R.string.gallery));
        cancelbtn.setText(Strings.getString(R.string.cancel));

        // Camera and gallery both dismiss the sheet first, then request the storage group. Only a
        // full grant opens the picker, and both pickers report to onResultCallbackListener.
        camera.setOnClickListener(view -> {
            dialog.dismiss();

            // 申请多个权限
            XXPermissions.with(this)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissionList, boolean isAll) {
                            if (isAll) {
                                CameraUtils.openCamera(FansLoginActivity.this, onResultCallbackListener);
                            } else {
                                showToast("获取部分权限成功，但部分权限未正常授予");
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // Runs the interface's default onDenied before this screen's own toast
                            // and settings handling.
                            OnPermissionCallback.super.onDenied(permissions, never);
                            if (never) {
                                showToast("被永久拒绝授权，请手动授予权限");
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.startPermissionActivity(FansLoginActivity.this, permissions);
                            } else {
                                showToast("获取读写权限失败");
                            }
                        }
                    });
        });

        gallery.setOnClickListener(view -> {
            dialog.dismiss();
            // 申请多个权限
            XXPermissions.with(this)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissionList, boolean isAll) {
                            if (isAll) {
                                CameraUtils.openGallery(FansLoginActivity.this, onResultCallbackListener);
                            } else {
                                showToast("获取部分权限成功，但部分权限未正常授予");
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            OnPermissionCallback.super.onDenied(permissions, never);
                            if (never) {
                                showToast("被永久拒绝授权，请手动授予权限");
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.startPermissionActivity(FansLoginActivity.this, permissions);
                            } else {
                                showToast("获取读写权限失败");
                            }
                        }
                    });
        });
        cancelbtn.setOnClickListener(view -> dialog.dismiss());

        // Window attributes are changed before setContentView and show. Bottom gravity places the
        // sheet at the bottom of the screen.
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.x = 0;
        wl.y = -1000;

        wl.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * 获取掌门Ｕ用户信息
     *
     * @param code
     */
    private void getUserByFans(final String code) {
        // Runs off the main thread; its result reaches the views only through the GET_USER_BY_CODE
        // message. Without a network connection nothing happens and no message is sent.
        new Thread() {
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    try {
                        LoginResult result = Common.getUniversityInfo().getUserByCode(code);
                        // Success needs a non-null result, a non-null state and state code 0. Any
                        // other outcome, or a UniversityException, saves an empty nickname through
                        // Common and leaves the form unchanged.
                        if (result != null && result.mState != null && result.mState.code == 0) {
                            Message message = new Message();
                            message.what = GET_USER_BY_CODE;
                            message.obj = result.mUser;
                            mHandler.sendMessage(message);
                        } else {
                            Common.saveNickName("");
                        }
                    } catch (UniversityException e) {
                        Common.saveNickName("");
                        e.printStackTrace();
                    }
                }
            }

        }.start();
    }

    /**
     * 掌门Ｕ粉丝登录
     *
     * @param deviceId
     * @param code
     * @param name
     */
    private void fanLogin(final String deviceId, final String code, final String name) {
        // Sends the device id, code, chosen nickname and avatar path, which may be null, from a
        // worker thread.
        new Thread() {
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    try {
                        LoginResult result = Common.getUniversityInfo().fansLogin(deviceId, code, name, mImageFilePath);
                        if (result != null && result.mState != null && result.mState.code == 0) {
                            // Posted before the user check, so the code-to-nickname pair is saved
                            // even when the response carries no user.
                            mHandler.sendEmptyMessage(11113);
                            if (result.mUser != null) {

                                result.mUser.password = "123456";
                                Log.i("================粉丝登录：", result.toString());

                                // Login data and uid are saved before MainActivity starts, so the
                                // next screen finds them.
                                Common.saveLoginResult(mContext, result.mUser);
                                Common.setUid(result.mUser.uid);

                                Intent intent = new Intent(mContext, MainActivity.class);
                                // The autoGroup and from extras are added only when the user
                                // carries a group.
                                if (result.mUser != null && result.mUser.mGroup != null) {
                                    intent.putExtra("autoGroup", result.mUser.mGroup);
                                    intent.putExtra("from", "register");
                                }
                                startActivity(intent);
                                // This screen finishes itself. The EventBus string lets a
                                // subscriber matching it close the login screen as well.
                                finish();
                                // 发布EventBus消息，通知LoginActivity页面finish
                                EventBus.getDefault().post("com.talritro.LoginActivity.EXIT");
                            }
                        } else {
                            Message message = new Message();
                            message.what = 11307;
                            message.obj = result != null && result.mState != null ? result.mState.errorMsg : null;
                            mHandler.sendMessage(message);
                        }
                    } catch (UniversityException e) {
                        // A UniversityException is reported to the user as the timeout string.
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 11307;
                        message.obj = Strings.getString(R.string.timeout);
                        mHandler.sendMessage(message);
                    }
                } else {
                    // With no network, only the network_error toast is shown.
                    mHandler.sendEmptyMessage(11306);
                }
            }

        }.start();
    }

}
