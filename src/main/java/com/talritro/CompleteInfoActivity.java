/*
 * Completes a profile the login found without nickname, job or gender: the "user" extra (the
 * login result, holding the typed password) fills the form, completeProfile sends it, and the
 * new login result is saved with that password before RESULT_OK goes back to the login screen,
 * which then opens the home list.
 */
package com.talritro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.talritro.entity.LoginResult;
import com.talritro.entity.User;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

public class CompleteInfoActivity extends BaseActivity {
	/**
	 * This is the login result passed in through the "user" extra. Its password is the one the
	 * user typed, and it is copied onto the new result before that result is saved.
	 */
	private User mUser;
	private EditText mNameEditText, mJobEditText;
	private RadioButton mMaleButton, mFemaleButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_info_layout);
		// The screen must be started with this extra, because initComponent reads mUser's fields
		// straight away.
		mUser = (User) getIntent().getSerializableExtra("user");
		initComponent();
	}

	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.complete_info));
		mLeftBtn.setOnClickListener(this);
		mNameEditText = (EditText) findViewById(R.id.nickname);
		mJobEditText = (EditText) findViewById(R.id.job);
		mMaleButton = (RadioButton) findViewById(R.id.male);
		mFemaleButton = (RadioButton) findViewById(R.id.female);
		mNameEditText.setText(mUser.nickName);
		mJobEditText.setText(mUser.job);
		// A gender of 0 checks male and 1 checks female. Any other value leaves both unchecked, so
		// submit then asks for a choice.
		mMaleButton.setChecked(mUser.mGender == 0);
		mFemaleButton.setChecked(mUser.mGender == 1);
		findViewById(R.id.submitBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.submitBtn:
			// Input is trimmed, so text made only of spaces counts as empty and is refused.
			String name = mNameEditText.getText().toString().trim();
			String job = mJobEditText.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				showToast(Strings.getString(R.string.please_input_name));
			} else if (TextUtils.isEmpty(job)) {
				showToast(Strings.getString(R.string.please_input) + Strings.getString(R.string.my_job));
			} else if (!mMaleButton.isChecked() && !mFemaleButton.isChecked()) {
				showToast(Strings.getString(R.string.please_choose_gender));
			} else {
				// Message 11112 is sent before the request starts. Both the success path and the
				// exception path later send 11113.
				Common.sendMsg(mBaseHandler, 11112, Strings.getString(R.string.send_loading));
				// Male becomes "0" and female becomes "1", the same coding that mGender uses to
				// fill the form.
				complete(name, mMaleButton.isChecked() ? "0" : "1", job);
			}
			break;
		}
	}

	private void complete(final String name, final String gender, final String job) {
		// The network call runs off the main thread, and every screen update goes through
		// mBaseHandler.
		new Thread() {
			public void run() {
				try {
					LoginResult result = Common.getUniversityInfo().completeProfile(mUser.uid, name, gender, job, null);
					// A null result, a missing state, a nonzero code or a missing user all end as
					// an error. A null result passes a null state to errorText.
					if (result == null || result.mState == null || result.mState.code != 0 || result.mUser == null) {
						Common.sendMsg(mBaseHandler, 11818, RegisterActivity.errorText(result == null ? null : result.mState));
						return;
					}
					mBaseHandler.sendEmptyMessage(11113);
					// The password is carried over before saving, so the stored login keeps the
					// one that was typed.
					result.mUser.password = mUser.password;
					Common.saveLoginResult(mContext, result.mUser);
					Common.setUid(result.mUser.uid);
					// setResult must come before finish so that RESULT_OK reaches the login
					// screen.
					setResult(RESULT_OK);
					finish();
				} catch (UniversityException e) {
					e.printStackTrace();
					// On a UniversityException, 11113 is sent first and then the timeout text as
					// 11307. The screen stays open so the user can submit again.
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
				}
			}
		}.start();
	}
}
