/*
 * Changes the login password: the old one, the new one twice. modifyPassword sends both; on
 * success the saved login result keeps the new password (the chat login uses it) and the screen
 * closes.
 */
package com.talritro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talritro.entity.ModifyPwd;
import com.talritro.entity.User;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

public class ModifyPasswordActivity extends BaseActivity {
	/**
	 * The old password, the new one, and the new one typed again.
	 */
	private EditText mOldEditText, mNewEditText, mConfirmEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password_layout);
		initComponent();
	}

	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.modify_password));
		mLeftBtn.setOnClickListener(this);
		mOldEditText = (EditText) findViewById(R.id.oldPassword);
		mNewEditText = (EditText) findViewById(R.id.password);
		mConfirmEditText = (EditText) findViewById(R.id.confirmPwd);
		findViewById(R.id.confirmBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.confirmBtn:
			String oldPwd = mOldEditText.getText().toString();
			String newPwd = mNewEditText.getText().toString();
			// An empty old or new password stops here, before the match check. Nothing is trimmed,
			// so "abc " and "abc" do not match.
			if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
				showToast(Strings.getString(R.string.please_input_password));
			} else if (!newPwd.equals(mConfirmEditText.getText().toString())) {
				showToast(Strings.getString(R.string.password_not_paired));
			} else {
				Common.sendMsg(mBaseHandler, 11112, Strings.getString(R.string.send_loading));
				modify(oldPwd, newPwd);
			}
			break;
		}
	}

	/**
	 * Sends both passwords on a new thread and updates the stored login only on success.
	 */
	private void modify(final String oldPwd, final String newPwd) {
		new Thread() {
			public void run() {
				try {
					ModifyPwd result = Common.getUniversityInfo().modifyPassword(oldPwd, newPwd);
					// A null result, a null state or a nonzero code is failure. The stored
					// password then stays as it was.
					if (result == null || result.mState == null || result.mState.code != 0) {
						Common.sendMsg(mBaseHandler, 11818, RegisterActivity.errorText(result == null ? null : result.mState));
						return;
					}
					// The stored user is read again and only its password replaced, so the other
					// saved fields are kept.
					User user = Common.getLoginResult(mContext);
					user.password = newPwd;
					Common.saveLoginResult(mContext, user);
					Common.sendMsg(mBaseHandler, 11113, Strings.getString(R.string.operate_success));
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
