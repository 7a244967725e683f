/*
 * Edits the logged-in user's profile: avatar (picked from the gallery), nickname, signature and
 * job (each typed on InputContentActivity, whose result fills the row) and gender. The done
 * button sends them through editProfile; the returned user is saved, keeping the stored password,
 * the me screens are told to show it again, and the screen closes.
 */
package com.talritro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.talritro.entity.LoginResult;
import com.talritro.entity.User;
import com.talritro.fragment.MeFragment;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.utils.CameraUtils;

import java.util.List;

public class EditProfileActivity extends BaseActivity {
	/**
	 * Request code for InputContentActivity. All three text rows use it, and onActivityResult
	 * ignores any other request code and any result that is not RESULT_OK.
	 */
	private static final int INPUT_REQUEST = 0x301;
	/**
	 * The stored login result, read in onCreate. It fills the rows at start, and its password is
	 * copied onto the user the server returns after saving.
	 */
	private User mUser;
	private ImageView mHeaderImageView;
	private TextView mNameTextView, mSignTextView, mJobTextView;
	private RadioButton mMaleButton, mFemaleButton;
	/** the picked avatar, sent only when one was picked */
	private String mImageFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile_layout);
		// This must run before initComponent, which reads mUser's fields to fill the avatar, rows
		// and gender buttons.
		mUser = Common.getLoginResult(mContext);
		initComponent();
	}

	@Override
	void initComponent() {
		setRightText(R.drawable.back_btn, Strings.getString(R.string.complete), Strings.getString(R.string.edit_profile));
		mLeftBtn.setOnClickListener(this);
		mRightTextBtn.setOnClickListener(this);
		mHeaderImageView = (ImageView) findViewById(R.id.header);
		mNameTextView = (TextView) findViewById(R.id.nickname);
		mSignTextView = (TextView) findViewById(R.id.sign);
		mJobTextView = (TextView) findViewById(R.id.job);
		mMaleButton = (RadioButton) findViewById(R.id.male);
		mFemaleButton = (RadioButton) findViewById(R.id.female);
		Glide.with(this).load(mUser.mSmallHead).placeholder(R.drawable.chat_default_header).into(mHeaderImageView);
		mNameTextView.setText(mUser.nickName);
		mSignTextView.setText(mUser.sign);
		mJobTextView.setText(mUser.job);
		// A gender of 0 checks male and 1 checks female. Any other value leaves both buttons
		// unchecked.
		mMaleButton.setChecked(mUser.mGender == 0);
		mFemaleButton.setChecked(mUser.mGender == 1);
		mHeaderImageView.setOnClickListener(this);
		mNameTextView.setOnClickListener(this);
		mSignTextView.setOnClickListener(this);
		mJobTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_text_btn:
			// "0" when male is checked, "1" when female is, and an empty string when neither is,
			// for example when the stored gender was neither 0 nor 1.
			String gender = mMaleButton.isChecked() ? "0" : mFemaleButton.isChecked() ? "1" : "";
			Common.sendMsg(mBaseHandler, 11112, Strings.getString(R.string.send_loading));
			save(mNameTextView.getText().toString(), gender, mSignTextView.getText().toString(),
					mJobTextView.getText().toString());
			break;
		case R.id.header:
			// The gallery opens only when every storage permission asked for is granted (all is
			// true). A partial grant does nothing.
			XXPermissions.with(this).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
				@Override
				public void onGranted(List<String> permissions, boolean all) {
					if (all) {
						CameraUtils.openGallery(EditProfileActivity.this, mPictureListener);
					}
				}
			});
			break;
		case R.id.nickname:
			input(InputContentActivity.INPUT_USER_NICKNAME, mNameTextView);
			break;
		case R.id.sign:
			input(InputContentActivity.INPUT_USER_SIGN, mSignTextView);
			break;
		case R.id.job:
			input(InputContentActivity.INPUT_JOB, mJobTextView);
			break;
		}
	}

	/**
	 * Receives the gallery's picks. It keeps only the compressed path, which save sends as the
	 * avatar.
	 */
	private final OnResultCallbackListener<LocalMedia> mPictureListener = new OnResultCallbackListener<LocalMedia>() {
		@Override
		public void onResult(List<LocalMedia> result) {
			if (result != null && result.size() > 0) {
				// Only the first picked item is used. A null or empty result keeps the earlier
				// avatar and mImageFilePath.
				mImageFilePath = result.get(0).getCompressPath();
				Glide.with(EditProfileActivity.this).load(mImageFilePath).into(mHeaderImageView);
			}
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * Passes the row's current text as "content" so the input screen starts from it. The "type"
	 * extra comes back in the result and picks the row to fill.
	 */
	private void input(int type, TextView view) {
		Intent intent = new Intent(mContext, InputContentActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("content", view.getText().toString());
		startActivityForResult(intent, INPUT_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != INPUT_REQUEST || resultCode != RESULT_OK) {
			return;
		}
		int type = data.getIntExtra("type", 0);
		// Any type other than nickname or sign fills the job row.
		TextView view = type == InputContentActivity.INPUT_USER_NICKNAME ? mNameTextView
				: type == InputContentActivity.INPUT_USER_SIGN ? mSignTextView : mJobTextView;
		view.setText(data.getStringExtra("content"));
	}

	/**
	 * Runs the request on a new thread. mImageFilePath is null here when no avatar was picked in
	 * this visit.
	 */
	private void save(final String name, final String gender, final String sign, final String job) {
		new Thread() {
			public void run() {
				try {
					LoginResult result = Common.getUniversityInfo().editProfile(mImageFilePath, name, gender, sign, job);
					// A null result, a null state, a nonzero code or a missing user all count as
					// failure. The stored user stays unchanged, and the server's message or
					// load_error is shown.
					if (result == null || result.mState == null || result.mState.code != 0 || result.mUser == null) {
						Common.sendMsg(mBaseHandler, 11818, RegisterActivity.errorText(result == null ? null : result.mState));
						return;
					}
					// The password held before saving is copied onto the returned user, so the
					// saved login result keeps it.
					result.mUser.password = mUser.password;
					Common.saveLoginResult(mContext, result.mUser);
					// Screens registered for MeFragment.ACTION_UPDATE_PROFILE_INFO redraw from the
					// saved user.
					sendBroadcast(new Intent(MeFragment.ACTION_UPDATE_PROFILE_INFO));
					Common.sendMsg(mBaseHandler, 11113, Strings.getString(R.string.save_success));
					finish();
				} catch (UniversityException e) {
					e.printStackTrace();
					// On an exception, message 11113 is sent first, then the timeout text.
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
				}
			}
		}.start();
	}
}
