/*
 * Collects a reason and sends an application to join the group named by the "groupid" extra. The
 * submit click checks the reason, shows a progress dialog through mHandler, then
 * applyPersonalGroup calls the server on a background thread. Every outcome posts a code back to
 * mHandler, which hides the dialog and shows a toast; only success also closes the screen.
 */
package com.talritro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talritro.entity.AppState;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

/**
 * 申请加群
 */
public class ApplyPersonGroupActivity extends BaseActivity {
	private String mGroupID = "";
	private EditText mReasonEditText;
	private Button mSubmitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_person_group_layout);
		initComponent();
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings
				.getString(R.string.apply_personal_group));
		findViewById(R.id.title_left).setOnClickListener(this);
		mGroupID = getIntent().getStringExtra("groupid");
		mReasonEditText = (EditText) findViewById(R.id.reason);
		mReasonEditText
				.setHint(Strings.getString(R.string.apply_reason));
		mSubmitBtn = (Button) findViewById(R.id.submitBtn);
		mSubmitBtn.setText(Strings.getString(R.string.submit));
		mSubmitBtn.setOnClickListener(this);
	}

	/**
	 * 按钮点击事件的监听
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 标题栏退出按钮
		case R.id.title_left:
			finish();
			break;
		case R.id.submitBtn:
			// 获得申请的理由
			String content = mReasonEditText.getText().toString();
			// An empty reason shows a toast and returns before any dialog or request.
			if (TextUtils.isEmpty(content)) {
				showToast(Strings
						.getString(R.string.please_input_apply_reason));
				return;
			}
			// The dialog is shown on the UI thread before the worker starts; each result branch in
			// mHandler hides it.
			Message msg1 = new Message();
			msg1.what = 11112;
			msg1.obj = Strings.getString(R.string.send_loading);
			mHandler.sendMessage(msg1);
			applyPersonalGroup(content);
			break;
		}
	}

	/**
	 * 申请加群函数
	 * 
	 * @param content
	 */
	private void applyPersonalGroup(final String content) {
		// State code 0 posts 11113. Any other state posts 11818 with the server's errorMsg, or
		// operate_failed. A UniversityException posts 11307 with no text, and no network posts
		// 11306.
		new Thread() {
			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						AppState state = Common.getUniversityInfo()
								.applyPersonalGroup(mGroupID, content);
						if (state != null && state.code == 0) {
							mHandler.sendEmptyMessage(11113);
						} else {
							Message msg1 = new Message();
							msg1.what = 11818;
							if (state != null && state.errorMsg != null
									&& !state.errorMsg.equals("")) {
								msg1.obj = state.errorMsg;
							} else {
								msg1.obj = Strings
										.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(msg1);
						}
					} catch (UniversityException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}

				} else {
					mHandler.sendEmptyMessage(11306);
				}

			}
		}.start();
	};

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11112:
				String loadMsg = (String) msg.obj;
				showProgressDialog(loadMsg);
				break;
			case 11113:
				showToast(Strings.getString(R.string.operate_success));
				baseHideProgressDialog();
				// Closes the screen only after a successful application; the failure codes keep it
				// open so the user can retry.
				finish();
				break;
			// 网络异常
			case 11306:
				baseHideProgressDialog();
				showToast(Strings.getString(R.string.network_error));
				break;
			case 11307:
				baseHideProgressDialog();
				String errorMsg = (String) msg.obj;
				// No text is ever attached to 11307 here, so the timeout message is always shown.
				if (errorMsg == null || errorMsg.equals("")) {
					errorMsg = Strings.getString(R.string.timeout);
				}
				showToast(errorMsg);
				break;
			case 11818:
				baseHideProgressDialog();
				String error = (String) msg.obj;
				if (error != null && !error.equals("")) {
					showToast(error);
				} else {
					showToast(Strings.getString(R.string.operate_failed));
				}
				break;
			}
		}

	};

}
