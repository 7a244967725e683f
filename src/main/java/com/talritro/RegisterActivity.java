/*
 * Registers an account: phone, SMS code (getVerifyCode type 0; the user types the code that the SMS
 * brings), password, nickname, gender and job. Opened from the login screen it creates the account
 * (myregist) and opens the home list. A logged-in visitor or fan, sent here by the register
 * broadcasts, turns the session's account into a full one (fansRegist, joining the "groupid"
 * extra's group when given) and returns RESULT_OK, on which the caller logs in to chat again.
 */
package com.talritro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.talritro.entity.AppState;
import com.talritro.entity.LoginResult;
import com.talritro.entity.VerifyCode;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import de.greenrobot.event.EventBus;

public class RegisterActivity extends BaseActivity {
	private EditText mMobileEditText, mCodeEditText, mPasswordEditText, mNameEditText, mJobEditText;
	private RadioButton mMaleButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		initComponent();
	}

	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.register));
		mLeftBtn.setOnClickListener(this);
		mMobileEditText = (EditText) findViewById(R.id.mobileNums);
		mCodeEditText = (EditText) findViewById(R.id.verifycode);
		mPasswordEditText = (EditText) findViewById(R.id.password);
		mNameEditText = (EditText) findViewById(R.id.nickname);
		mJobEditText = (EditText) findViewById(R.id.job);
		mMaleButton = (RadioButton) findViewById(R.id.male);
		findViewById(R.id.getBtn).setOnClickListener(this);
		findViewById(R.id.registerBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The trimmed phone is read on every click, the back button included. Both the code button
		// and the register button check it.
		String phone = mMobileEditText.getText().toString().trim();
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.getBtn:
			// No code is requested unless FeatureFunction.isMobileNum accepts the phone.
			if (!FeatureFunction.isMobileNum(phone)) {
				showToast(Strings.getString(R.string.please_input_correct_mobile_phone));
				return;
			}
			Common.sendMsg(mBaseHandler, 11112, Strings.getString(R.string.get_verify_code_loading));
			getCode(phone);
			break;
		case R.id.registerBtn:
			String code = mCodeEditText.getText().toString().trim();
			String password = mPasswordEditText.getText().toString();
			String name = mNameEditText.getText().toString().trim();
			// The checks run in order: phone, code, password, name. Only the first failure is
			// shown. The password is not trimmed, and the job may be empty.
			if (!FeatureFunction.isMobileNum(phone)) {
				showToast(Strings.getString(R.string.please_input_correct_mobile_phone));
			} else if (TextUtils.isEmpty(code)) {
				showToast(Strings.getString(R.string.please_input_verify_code));
			} else if (TextUtils.isEmpty(password)) {
				showToast(Strings.getString(R.string.please_input_password));
			} else if (TextUtils.isEmpty(name)) {
				showToast(Strings.getString(R.string.please_input_name));
			} else {
				Common.sendMsg(mBaseHandler, 11112, Strings.getString(R.string.send_loading));
				// The gender is "0" when male is checked and otherwise "1", so an unchecked pair
				// registers as "1".
				register(phone, code, password, name, mMaleButton.isChecked() ? "0" : "1",
						mJobEditText.getText().toString().trim());
			}
			break;
		}
	}

	/** The server's message, or load_error when it gave none. */
	static String errorText(AppState state) {
		// Also used by EditProfileActivity and ModifyPasswordActivity. A null state or an empty
		// errorMsg both give load_error.
		return state == null || TextUtils.isEmpty(state.errorMsg) ? Strings.getString(R.string.load_error) : state.errorMsg;
	}

	private void getCode(final String phone) {
		new Thread() {
			public void run() {
				try {
					// Type 0 is the kind of code registration asks for.
					VerifyCode result = Common.getUniversityInfo().getVerifyCode(phone, 0);
					if (result != null && result.mState != null && result.mState.code == 0) {
						Common.sendMsg(mBaseHandler, 11113, Strings.getString(R.string.sms_code_has_been_sent));
					} else {
						Common.sendMsg(mBaseHandler, 11818, errorText(result == null ? null : result.mState));
					}
				} catch (UniversityException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
				}
			}
		}.start();
	}

	private void register(final String phone, final String code, final String password, final String name,
			final String gender, final String job) {
		// Whether this is an upgrade is decided when register is clicked. groupId may be null when
		// the caller gave no "groupid" extra.
		final boolean upgrade = Common.isLogin(mContext);
		final String groupId = getIntent().getStringExtra("groupid");
		new Thread() {
			public void run() {
				try {
					// The eight-argument call carries the group id for an upgrade. A first
					// registration uses the seven-argument call.
					LoginResult result = upgrade
							? Common.getUniversityInfo().register(phone, code, name, password, gender, job, null, groupId)
							: Common.getUniversityInfo().register(phone, code, name, password, gender, job, null);
					// Failure leaves the stored login untouched and shows the server's message or
					// load_error.
					if (result == null || result.mState == null || result.mState.code != 0 || result.mUser == null) {
						Common.sendMsg(mBaseHandler, 11818, errorText(result == null ? null : result.mState));
						return;
					}
					// Sent before saving. Unlike the failure path, it is not followed by another
					// message.
					mBaseHandler.sendEmptyMessage(11113);
					// The typed password is stored with the new user so a later login can use it.
					result.mUser.password = password;
					Common.saveLoginResult(mContext, result.mUser);
					// The new account's uid replaces the one Common holds.
					Common.setUid(result.mUser.uid);
					if (upgrade) {
						// RESULT_OK is set before finish so the caller gets it and logs in to chat
						// again.
						setResult(RESULT_OK);
					} else {
						// the home list is the app's launcher, MainActivity; the login screen closes
						startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
						// Posted as a plain string on the default EventBus so the login screen can
						// close itself.
						EventBus.getDefault().post("com.talritro.LoginActivity.EXIT");
					}
					finish();
				} catch (UniversityException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
				}
			}
		}.start();
	}
}
