/*
 * Lets the user add a note and share a vote invitation to a social platform. onCreate reads the
 * vote and share-text extras, registers a receiver that closes the screen on a finish broadcast,
 * and fetches an invitation code for the vote in the background. When a code arrives, the OK
 * button is made visible and the code is appended to the share text. Pressing OK saves the share
 * record, opens a platform chooser, and passes the combined text, picture and code to ShareUtil,
 * whose listener callbacks drive the progress dialog and toasts. The receiver is unregistered in
 * onDestroy.
 */
package com.talritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talritro.entity.AppState;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.share.ShareDialogUtil;
import com.talritro.share.ShareRequest;
import com.talritro.share.ShareUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import kotlin.Unit;

public class CanvassWeiXinActivity extends BaseActivity implements
		View.OnTouchListener {

	/**
	 * Lets other code close this screen by broadcasting the finish-share-page action. It is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
				String action = intent.getAction();
				if (action != null && !action.equals("")) {
					if (action
							.equals("com.talritro.action.finish.share.page")) {
						Log.e("CanvassWeiXinActivity", "onReceive");
						finish();
					}
				}
			}
		}
	};
	private TextView mFirstTitleTextView;
	private TextView mSecondTitleTextView;
	private TextView mThirdTitleTextView;
	private Button mOkBtn;
	private EditText mHintEdit;
	private String mInputHint;
	private String mGroupName;
	private String mGroupId;
	private int mVoteId;
	/**
	 * Stays 0 until mHandler receives a non-zero code, and is passed to ShareUtil in either case.
	 */
	private int mVoteCode;
	private int mJumpType;

	private int mTag;
	private String mShareContent;
	
	private String mDownLoadUrl;
	private String picUrl;
	
	private static final int IMAGE_WIDTH = 750;
	private static final int IMAGE_HEIGT = 274;


	/**
	 * Handles message 2 posted by getCode. A null state shows a load-error toast; the code is
	 * accepted only when the state's code is 0 and its voteCode is non-zero.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				AppState state = (AppState) msg.obj;
				if (state == null) {
					Toast.makeText(mContext,
							Strings.getString(R.string.load_error), 1)
							.show();
					return;
				}
				if (state.code == 0 && state.voteCode != 0) {
					mOkBtn.setVisibility(View.VISIBLE);
					mVoteCode = state.voteCode;
					// For example, voteCode 1234 appends "。【邀请码：1234，请从粉丝入口进入】". Each accepted
					// message appends again, but getCode runs once per initComponent.
					mShareContent += "。【邀请码：" + state.voteCode + "，"
							+ "请从粉丝入口进入】";
				}
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.share_to_weixin_view);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talritro.action.finish.share.page");
		registerReceiver(mReciever, filter);
		mTag = getIntent().getIntExtra("tag", -1);
		mJumpType = getIntent().getIntExtra("jump", 0);
		mGroupName = getIntent().getStringExtra("groupname");
		mShareContent = getIntent().getStringExtra("share_content");
		mGroupId = getIntent().getStringExtra("groupid");
		mVoteId = getIntent().getIntExtra("voteid", 0);
		// A fixed link that is used as the share target no matter which extras were passed.
		mDownLoadUrl = "http://app.example/index.php";
		picUrl = getIntent().getStringExtra("picUrl");
		initComponent();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0,
				Strings.getString(R.string.canvass_title));
		mLeftBtn.setOnClickListener(this);
		mFirstTitleTextView = (TextView) findViewById(R.id.first_title);
		mSecondTitleTextView = (TextView) findViewById(R.id.second_title);
		mThirdTitleTextView = (TextView) findViewById(R.id.thread_title);
		mFirstTitleTextView.setText(Html.fromHtml(Strings
				.getString(R.string.first_step_title)));
		mSecondTitleTextView.setText(Strings
				.getString(R.string.second_step_title));
		mThirdTitleTextView
				.setText(Strings.getString(R.string.thred_step_title));
		findViewById(R.id.rootlayout).setOnTouchListener(this);
		mOkBtn = (Button) findViewById(R.id.okBtn);
		mOkBtn.setOnClickListener(this);
		mOkBtn.setText(Strings.getString(R.string.ok));
		mHintEdit = (EditText) findViewById(R.id.hint_txt);
		getCode();
	}

	/**
	 * When offline, this posts 11306 and returns, so mVoteCode stays 0. Otherwise a worker thread
	 * shows the loading message (11112), fetches the code, forwards the state as message 2, and
	 * hides the loading message with 11113. Any exception is printed, hides the loading message and
	 * posts message 2 with no state, which shows the load-error toast.
	 */
	private void getCode() {
		if (!Common.getNetWorkState()) {
			mBaseHandler.sendEmptyMessage(11306);
			return;
		}
		Thread thread = new Thread() {
			public void run() {
				try {
					Common.sendMsg(mBaseHandler,
							11112,
							Strings.getString(R.string.add_more_loading), 1);
					AppState state = Common.getUniversityInfo().voteGetCode(
							mVoteId);
					Common.sendMsg(mHandler, 2, state);
					mBaseHandler
							.sendEmptyMessage(11113);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					mHandler.sendEmptyMessage(2);
				} catch (UniversityException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					mHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					mHandler.sendEmptyMessage(2);
				}
			}
		};
		thread.start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.okBtn:
			// A non-empty note gets a trailing comma so it joins the share text. For example, "hi"
			// becomes "hi," followed by the text, while an empty note leaves the text alone.
			mInputHint = mHintEdit.getText().toString();
			if (TextUtils.isEmpty(mInputHint)) {
				mInputHint = "";
			} else {
				mInputHint += ",";
			}
			// The share type is 1 for canvassing and 2 when jump is 1. It is saved with the vote
			// id before the dialog opens, and the same value goes to ShareUtil.
			int shareType = 1;
			if (mJumpType == 1) {
				shareType = 2;
			}
			Common.saveShare(mContext, shareType, mVoteId);

			// A separate variable is needed because the lambda can only capture effectively final
			// locals, and shareType is reassigned above.
			int finalShareType = shareType;
			// The callback receives the chosen platform. It returns Unit.INSTANCE because the
			// dialog expects a Kotlin function type.
			ShareDialogUtil.INSTANCE.dialog(this, 0, media -> {
				ShareUtil.share(CanvassWeiXinActivity.this, mDownLoadUrl, mInputHint + mShareContent, picUrl,
						mInputHint + mShareContent, media, mVoteCode, finalShareType,
						new UMShareListener() {
							/**
							 * @descrption 分享开始的回调
							 * @param share_media 平台类型
							 */
							@Override
							public void onStart(SHARE_MEDIA share_media) {
								showProgressDialog("");
							}

							/**
							 * @descrption 分享成功的回调
							 * @param share_media 平台类型
							 */
							@Override
							public void onResult(SHARE_MEDIA share_media) {
								hideProgressDialog();
								// Passes the platform to ShareRequest.shareHandle for handling
								// after a successful share.
								ShareRequest.shareHandle(CanvassWeiXinActivity.this, share_media);
							}

							/**
							 * @descrption 分享失败的回调
							 * @param share_media 平台类型
							 * @param throwable 错误原因
							 */
							@Override
							public void onError(SHARE_MEDIA share_media, Throwable throwable) {
								hideProgressDialog();
								showToast("失败：" + throwable.getMessage());
							}

							/**
							 * @descrption 分享取消的回调
							 * @param share_media 平台类型
							 */
							@Override
							public void onCancel(SHARE_MEDIA share_media) {
								hideProgressDialog();
								showToast("取消了");
							}
						});
				return Unit.INSTANCE;
			});
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to UMShareAPI so that platform SDK flows returning through an
		// activity result can complete their share callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that onCreate registered, which keeps the two calls paired.
		super.onDestroy();
		if (mReciever != null) {
			unregisterReceiver(mReciever);
		}
	}
}
