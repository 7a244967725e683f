/*
 * Collects a withdrawal request (amount, payout method, account and real name) and submits it on a
 * background thread. On start, a worker thread fetches the user's details for the intent's groupid
 * and posts 11113, so update can prefill the method and account fields on the main thread. The two
 * checkboxes act as a pair: checking one unchecks the other and sets payType to 1 or 0. Submitting
 * validates the fields in order and calls withdraw, whose result comes back through mHandler as
 * 11120 or 11818.
 */
package com.talritro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.talritro.entity.AppState;
import com.talritro.entity.LoginResult;
import com.talritro.entity.User;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.cynora.thinkchatsdk.TCChatManager;

public class WithdrawActivity extends BaseActivity {
	private EditText withdraw_price_et, account_et, name_et;
	private CheckBox zhifubaoCb, weixinCb;
	private String mGroupID;
	/**
	 * 1 stands for zhifubao_cb and 0 for weixin_cb. Unchecking a box leaves the value unchanged,
	 * but checkParms requires a checked box and checking either box overwrites the value, so the
	 * submitted payType always matches the checked box.
	 */
	private int payType = -1;
	private User mUser;
	/**
	 * Runs on the main thread, where the worker threads post their results; only 11113, 11120,
	 * 11306, 11307 and 11818 have handling here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11113: {
				update();
			}
				break;

			case 11306: {
				showToast(Strings.getString(R.string.network_error));
			}
				break;

			case 11307: {
				if (msg.obj != null) {
					showToast((String) msg.obj);
				}
			}
				break;

			case 11120: {
				showToast(Strings.getString(R.string.withdraw_success_hint));
				finish();
			}
				break;

			case 11818: {
				// obj is the AppState passed along from withdraw and may be null; a toast appears
				// only when it carries an error message.
				AppState appState = (AppState) msg.obj;
				if (appState != null && appState.errorMsg != null) {
					showToast(appState.errorMsg);
				}

			}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_layout);
		initComponent();
	}

	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.my_withdraw));
		findViewById(R.id.btnLeft).setOnClickListener(this);
		mGroupID = getIntent().getStringExtra("groupid");
		TextView ok_tv = (TextView) findViewById(R.id.ok_tv);
		ok_tv.setOnClickListener(this);
		ok_tv.setText(Strings.getString(R.string.submit));

		withdraw_price_et = (EditText) findViewById(R.id.withdraw_price_et);
		account_et = (EditText) findViewById(R.id.account_et);
		name_et = (EditText) findViewById(R.id.name_et);

		zhifubaoCb = (CheckBox) findViewById(R.id.zhifubao_cb);
		weixinCb = (CheckBox) findViewById(R.id.weixin_cb);

		withdraw_price_et.setHint(Strings.getString(R.string.please_input) + Strings.getString(R.string.withdraw_price));
		account_et.setHint(Strings.getString(R.string.please_input) + Strings.getString(R.string.account_weixin_zhifubao));
		name_et.setHint(Strings.getString(R.string.please_input) + Strings.getString(R.string.really_name));
		zhifubaoCb.setText(Strings.getString(R.string.zhifubao));
		weixinCb.setText(Strings.getString(R.string.weixin));

		zhifubaoCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					payType = 1;
					// Unchecking the other box fires its listener with isChecked false, which does
					// nothing, so the two listeners never loop.
					weixinCb.setChecked(false);
				}

			}
		});

		weixinCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					payType = 0;
					zhifubaoCb.setChecked(false);
				}

			}
		});
		// Called after both listeners are set, so the setChecked calls in update also set payType.
		getUserDetail();
	}

	private void update() {
		// mUser stays null when the detail request failed or never ran, so the form keeps its
		// empty fields.
		if (mUser == null) {
			return;
		}

		// tixian_type uses the same 1 and 0 codes as payType; any other value leaves both boxes
		// unchecked.
		if (mUser.tixian_type == 1) {
			zhifubaoCb.setChecked(true);
		} else if (mUser.tixian_type == 0) {
			weixinCb.setChecked(true);
		}

		if (mUser.tixian_account != null) {
			account_et.setText(mUser.tixian_account);
		}
		if (mUser.tixian_name != null) {
			name_et.setText(mUser.tixian_name);
		}
	}

	private void getUserDetail() {
		new Thread() {
			@Override
			public void run() {
				// When there is no network, no request is made.
				if (Common.verifyNetwork(mContext)) {
					try {
						LoginResult detial = Common.getUniversityInfo().getUserDetail(Common.getUid(mContext), mGroupID);

						if (detial != null && detial.mState != null && detial.mState.code == 0) {
							// Written on the worker thread and read by update on the main thread
							// after 11113 arrives.
							mUser = detial.mUser;

							// With an empty uid, the fetched user is saved as the login result
							// with the stored password kept, and its uid becomes current.
							// Otherwise the chat session for the uid, with 100, gets the fetched
							// nickname and small head.
							if (TextUtils.isEmpty(Common.getUid(mContext)) && detial.mUser != null) {
								User user = Common.getLoginResult(mContext);
								detial.mUser.password = user.password;
								Common.saveLoginResult(mContext, detial.mUser);
								Common.setUid(detial.mUser.uid);
							} else {
								if (detial.mUser != null) {
									TCChatManager.getInstance().updateSessionByID(Common.getUid(mContext), 100, detial.mUser.nickName, detial.mUser.mSmallHead);
								}
							}

							mHandler.sendEmptyMessage(11113);
						} else {
							Message m = new Message();
							m.what = 11307;
							if (detial != null && detial.mState != null && !TextUtils.isEmpty(detial.mState.errorMsg)) {
								m.obj = detial.mState.errorMsg;
							} else {
								m.obj = Strings.getString(R.string.load_error);
							}
							mHandler.sendMessage(m);
						}

					} catch (UniversityException e) {
						e.printStackTrace();
						Message m = new Message();
						m.what = 11307;
						m.obj = Strings.getString(R.string.timeout);
						mHandler.sendMessage(m);
					}
				} else {
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}

	private void checkParms() {
		final String withdrawPrice = withdraw_price_et.getText().toString();
		final String account = account_et.getText().toString();
		final String name = name_et.getText().toString();
		// Checks run in this order and stop at the first failure with one toast; the amount is
		// only tested for emptiness, not parsed.
		if (TextUtils.isEmpty(withdrawPrice)) {
			showToast(Strings.getString(R.string.please_input) + Strings.getString(R.string.withdraw_price));
		} else if (!zhifubaoCb.isChecked() && !weixinCb.isChecked()) {
			showToast(Strings.getString(R.string.choose_withdraw_type));
		}

		else if (TextUtils.isEmpty(account)) {
			showToast(Strings.getString(R.string.please_input) + Strings.getString(R.string.account_weixin_zhifubao));
		} else if (TextUtils.isEmpty(name)) {
			showToast(Strings.getString(R.string.please_input) + Strings.getString(R.string.really_name));
		} else {
			withdraw(payType, name, account, withdrawPrice);
		}
	}

	private void withdraw(final int payType, final String name, final String account, final String price) {
		new Thread() {
			@Override
			public void run() {
				try {
					AppState appState = Common.getUniversityInfo().withdraw(payType, name, account, price);
					// Code 0 means success; any other result, including null, is passed to
					// Common.sendMsg with 11818 and the AppState.
					if (appState != null && appState.code == 0) {
						mHandler.sendEmptyMessage(11120);
					} else {
						Common.sendMsg(mHandler, 11818, appState);
					}

				} catch (UniversityException e) {
					// A UniversityException prints its trace and shows a timeout toast; the form
					// stays open.
					e.printStackTrace();
					Message m = new Message();
					m.what = 11307;
					m.obj = Strings.getString(R.string.timeout);
					mHandler.sendMessage(m);
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_tv:
			checkParms();
			break;

		case R.id.btnLeft:
			finish();
			break;

		default:
			break;
		}
		// Runs after the local handling for every click, so BaseActivity also receives the ok_tv
		// and btnLeft clicks.
		super.onClick(v);
	}

}
