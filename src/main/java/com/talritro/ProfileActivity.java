/*
 * Shows a user's profile, either the signed-in user's own (no "fuid" extra) or another user's, and
 * lets the viewer edit, report, block, add, accept or remove friends. Every network call runs on a
 * new background thread and reports back only by posting a message code to mHandler, which hides
 * the progress dialog, shows toasts and redraws on the main thread. getUserDetail fills mUser,
 * then update() writes it into the views and picks the button set through setBtnState. The
 * notice_* fields come from the launching intent and decide the buttons and which notification
 * agreeFriend accepts.
 */
package com.talritro;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.talritro.entity.AppState;
import com.talritro.entity.LoginResult;
import com.talritro.entity.NotifyType;
import com.talritro.entity.User;
import com.talritro.entity.UserNewBean;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.net.UniversityInfo;
import com.talritro.utils.StringUtils;
import com.talritro.widget.CircleImageView;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料页面
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Broadcast action whose "uid" extra, when it equals the shown user's id, switches the buttons
	 * to the friend set.
	 */
	public static final String ACTION_AGREE_FRIEND = "com.talritro.intent.action.ACTION_AGREE_FRIEND";
	/**
	 * Broadcast action that reloads the profile; acted on only while this screen shows the
	 * signed-in user's own profile.
	 */
	public static final String ACTION_REFRESH_USER_INFO = "com.talritro.intent.action.ACTION_REFRESH_USER_INFO";
	/**
	 * Reference size of the top background; initComponent scales its height to the screen width
	 * keeping this 750:365 ratio.
	 */
	private static final int IMAGE_WIDTH = 750;
	private static final int IMAGE_HEIGT = 365;
	/**
	 * Private message codes posted to mHandler on success, by applyFriend and by deleteFriend or
	 * refuseFriend respectively.
	 */
	private static final int APPLY_FRIEND_SUCCESS = 544;
	private static final int DELETE_FRIEND_SUCCESS = 545;

	private CircleImageView mHeaderImageView;
	private TextView mNicknameTextView, mGenderTextView, mJobTextView, mProfessionalTextView, mSignTextView;

	private TextView mInterestLabelTextView,tvStand;
	private RelativeLayout mTopBgLayout;
	/**
	 * Written by the loading thread and read by update() on the main thread after 11113 arrives;
	 * null until the first successful load, so update() does nothing before then.
	 */
	private UserNewBean mUser;
	/**
	 * Id of the user being shown; empty or null means the signed-in user's own profile, which
	 * changes the title button, the sign placeholder and whether the loaded data is saved as login
	 * data.
	 */
	private String mFuid = "";
	private boolean isShowImage;
	private ImageLoader mImageLoader = new ImageLoader();
	private TextView mNicknameHintTextView, mGenderHintTextView, mJobHintTextView, mProfessionalHintTextView,
			mSignHintTextView, mSeatNumsHintTextView, mInterestLabelHintTextView;
	private TextView mSeatNumsTextView;
	private RelativeLayout mSeatNumsLayout,stationNumsLayout;
	private RelativeLayout mInterestLabelLayout;
	private Button mAddBtn, mAgreeBtn, mDeleteBtn, mSendBtn;
	private ImageView mCameraIcon;
	/**
	 * When 1, update() fills and reveals the seat or stand row and the interest row; read from the
	 * "careseat" extra, and set to 1 whenever a non-empty "groupid" extra is given.
	 */
	private int mCareSeat = 0;
	/**
	 * Set by block() before posting 11113 so the handler shows a success toast instead of
	 * redrawing; the handler resets it.
	 */
	private boolean bJubao = false;
	/**
	 * Set by agreeFriend before posting 11113 so the handler forces the friend buttons after
	 * redrawing; the handler resets it.
	 */
	private boolean bAgree = false;

	/**
	 * Sent with mFuid when loading the profile.
	 */
	private String mGroupID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_layout);
		registerFinishReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_AGREE_FRIEND);
		filter.addAction(ACTION_REFRESH_USER_INFO);
		// The receiver is registered before initComponent because initComponent already starts the
		// first load; onDestroy unregisters it.
		registerReceiver(mReceiver, filter);
		initComponent();
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}


	@Override
	void initComponent() {
		// All launch extras may be absent, leaving fuid and groupid null and careseat 0.
		mFuid = getIntent().getStringExtra("fuid");
		mGroupID = getIntent().getStringExtra("groupid");
		mCareSeat = getIntent().getIntExtra("careseat", 0);
		if (mGroupID != null && !mGroupID.equals("")) {
			mCareSeat = 1;
		}
		// Type and position are read only when opened from a notification; otherwise both stay 0,
		// and a type of 0 leads update() to show the add button.
		notice_fromnotice = getIntent().getIntExtra("fromnotice", 0);
		if (notice_fromnotice == 1) {
			notice_type = getIntent().getIntExtra("type", 0);
			notice_pos = getIntent().getIntExtra("pos", 0);
		}
		setTitleContent(R.drawable.back_btn, R.drawable.title_edit_btn, Strings.getString(R.string.profile_tab));
		findViewById(R.id.leftBtn).setOnClickListener(this);
		findViewById(R.id.rightBtn).setOnClickListener(this);
		mCameraIcon = (ImageView) findViewById(R.id.group_me_camera_icon);
		mTopBgLayout = (RelativeLayout) findViewById(R.id.top_bg);
		mHeaderImageView = (CircleImageView) findViewById(R.id.header);
		mHeaderImageView.setOnClickListener(this);
		// Keeps the 750:365 ratio at the current width; for example a 1080 pixel wide screen gives
		// 1080 / 750 * 365 = 525.6, truncated to 525.
		int id_1 = (int) (mWidth / (float) IMAGE_WIDTH * IMAGE_HEIGT);
		LinearLayout.LayoutParams imagelp = (LinearLayout.LayoutParams) mTopBgLayout.getLayoutParams();
		imagelp.height = id_1;
		mNicknameTextView = (TextView) findViewById(R.id.nickname);
		mGenderTextView = (TextView) findViewById(R.id.gender);
		mSignTextView = (TextView) findViewById(R.id.sign);
		mJobTextView = (TextView) findViewById(R.id.job);
		mProfessionalTextView = (TextView) findViewById(R.id.professional);
		mSeatNumsTextView = (TextView) findViewById(R.id.seat_number);
		mInterestLabelTextView = (TextView) findViewById(R.id.interestLabel);
		tvStand = (TextView) findViewById(R.id.stand_number);
		mSendBtn = (Button) findViewById(R.id.sendBtn);
		mSendBtn.setText(Strings.getString(R.string.send_message));
		mSendBtn.setOnClickListener(this);
		mAddBtn = (Button) findViewById(R.id.addBtn);
		mAddBtn.setText(Strings.getString(R.string.add_friends));
		mAddBtn.setOnClickListener(this);
		mAgreeBtn = (Button) findViewById(R.id.agreeBtn);
		mAgreeBtn.setText(Strings.getString(R.string.agree));
		mAgreeBtn.setOnClickListener(this);
		mDeleteBtn = (Button) findViewById(R.id.deleteBtn);
		mDeleteBtn.setOnClickListener(this);
		// Own profile: the right title button keeps the edit icon and onClick opens
		// EditProfileActivity; another user's profile: it shows the add icon, onClick opens the
		// report and blacklist sheet, and the camera icon is hidden.
		if(TextUtils.isEmpty(mFuid)){
			mRightBtn.setVisibility(View.VISIBLE);
			mCameraIcon.setVisibility(View.VISIBLE);
		}else{
			mRightBtn.setVisibility(View.VISIBLE);
			mRightBtn.setImageResource(R.drawable.title_add_btn);
			mCameraIcon.setVisibility(View.GONE);

		}
		mNicknameHintTextView = (TextView) findViewById(R.id.nicknameHint);
		mGenderHintTextView = (TextView) findViewById(R.id.genderHint);
		mSignHintTextView = (TextView) findViewById(R.id.signHint);
		mJobHintTextView = (TextView) findViewById(R.id.jobHint);
		mProfessionalHintTextView = (TextView) findViewById(R.id.professionalHint);
		mSeatNumsHintTextView = (TextView) findViewById(R.id.seat_numberHint);
		mInterestLabelHintTextView = (TextView) findViewById(R.id.interest_labelHint);
		mNicknameHintTextView.setText(Strings.getString(R.string.nickname));
		mGenderHintTextView.setText(Strings.getString(R.string.gender));
		mSignHintTextView.setText(Strings.getString(R.string.sign));
		mJobHintTextView.setText(Strings.getString(R.string.my_job));
		mProfessionalHintTextView.setText(Strings.getString(R.string.at_professional));
		mSeatNumsHintTextView.setText(Strings.getString(R.string.seat_number));
		mInterestLabelHintTextView.setText(Strings.getString(R.string.interest_label));
		mSeatNumsLayout = (RelativeLayout) findViewById(R.id.seatNumsLayout);
		stationNumsLayout = (RelativeLayout) findViewById(R.id.stationNumsLayout);
		// Seat, stand and interest rows start hidden; update() reveals them only when mCareSeat is
		// 1.
		stationNumsLayout.setVisibility(View.GONE);
		mSeatNumsLayout.setVisibility(View.GONE);
		mInterestLabelLayout = (RelativeLayout) findViewById(R.id.interestlabelLayout);
		mInterestLabelLayout.setVisibility(View.GONE);
		// Code 11112 shows a progress dialog with the text in obj; the load's result message later
		// hides it.
		Message _msg = new Message();
		_msg.what = 11112;
		_msg.obj = Strings.getString(R.string.add_more_loading);
		mHandler.sendMessage(_msg);
		getUserDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The header view is cleared before the loader's cached bitmaps are freed, so the view no
		// longer holds a freed bitmap.
		mHeaderImageView.setImageBitmap(null);
		FeatureFunction.freeBitmap(mImageLoader.getImageBuffer());
		unregisterReceiver(mReceiver);
	}
	/**
	 * Writes mUser into the views; gender "0" shows male, "1" female, and any other value leaves
	 * the gender text untouched. Empty fields keep whatever text the layout already had, except
	 * the sign, which falls back to a placeholder.
	 */
	private void update() {
		if (mUser != null) {
			Log.d("是否是好友", mUser.getIsfriend().equals("1") + "||" + notice_type);
			titileTextView.setText(mUser.getName());
			if (!TextUtils.isEmpty(mUser.getHead())) {
				mImageLoader.getBitmap(mContext, mHeaderImageView, null, mUser.getHead(), 0, false, false);
			}
			mNicknameTextView.setText(mUser.getName());
			if (mUser.getGender().equals("0")) {
				mGenderTextView.setText(Strings.getString(R.string.male));
			} else if (mUser.getGender().equals("1")) {
				mGenderTextView.setText(Strings.getString(R.string.female));
			}
			if (!TextUtils.isEmpty(mUser.getSign())) {
				mSignTextView.setText(mUser.getSign());
			} else {
				if (!TextUtils.isEmpty(mFuid)) {
					// The placeholder differs: another user's profile gets the default sign text,
					// the own profile a prompt text.
					mSignTextView.setText(Strings.getString(R.string.default_sign));
				} else {
					mSignTextView.setText(Strings.getString(R.string.user_sign));
				}
			}
			if (mCareSeat == 1) {
				if (!TextUtils.isEmpty(mUser.getSeat())) {
					// classtime holds seconds and is scaled to milliseconds for formatting; it is
					// parsed before the try, so only the seat split is covered by the fallback
					// below.
					String bithday = FeatureFunction.getBirthday1((long) (Long.valueOf(mUser.getClasstime()) * 1000L));
					try {
						// The split is expected to give row then column; for parts "3" and "5" the
						// text becomes "3", the row label, "5", the column label, a space and the
						// date. Any exception, including fewer than two parts, falls back to the
						// raw seat text plus the date with a format-error toast.
						String[] seats = StringUtils.getSeat(mUser.getSeat());
						seats[0] = seats[0] + Strings.getString(R.string.row);
						seats[1] = seats[1] + Strings.getString(R.string.colomn);
						mSeatNumsTextView.setText(seats[0] + seats[1] + " " + bithday);
					} catch (Exception e) {
						ToastUtils.showShort("座位号格式错误");
						mSeatNumsTextView.setText(mUser.getSeat() + " " + bithday);
					}
				}
				mInterestLabelLayout.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(mUser.getInterest())) {
					mInterestLabelTextView.setText(mUser.getInterest());
				}
				if (!TextUtils.isEmpty(mUser.getStand())) {
					// stand_time is also seconds, scaled to milliseconds before formatting.
					String bithday = FeatureFunction.getBirthday1((long) (Long.valueOf(mUser.getStand_time()) * 1000L));
					tvStand.setText(mUser.getStand()+"号  " + bithday);
				}
				// The static GroupActivity.isSetStand decides whether the stand row or the seat
				// row is shown; only one of the two is ever visible here.
				if (GroupActivity.isSetStand) {
					stationNumsLayout.setVisibility(View.VISIBLE);
					mSeatNumsLayout.setVisibility(View.GONE);
				} else {

					stationNumsLayout.setVisibility(View.GONE);
					mSeatNumsLayout.setVisibility(View.VISIBLE);
				}
			}

			if (!TextUtils.isEmpty(mUser.getCurrentgroup())) {
				mProfessionalTextView.setText(mUser.getCurrentgroup());
			}
			// Friend buttons change only for another user's profile; when fuid equals the
			// signed-in uid none of them is touched.
			if (!TextUtils.isEmpty(mFuid) && !mFuid.equals(Common.getLoginResult(mContext).uid)) {
				if (mUser.getIsfriend().equals("1")) {
					// 是好友
					setBtnState(10002);
				} else {
					// For a non-friend, notification type 10002 is shown as 10004; so type 10001
					// leaves only the agree button, while 0, 10002 and 10004 give the add button.
					if (notice_type == 10002) {
						notice_type = 10004;
					}
					if (notice_type == 0) {
						setBtnState(10004);
					} else {
						setBtnState(notice_type);
					}
				}
			}
			mJobTextView.setText(mUser.getJob());
		}
	}

	/*
	 * 设置是否设置加好友、同意、删除好友、发消息
	 */
	private void setBtnState(int state) {
		// Each known state shows its own set and hides the rest: 10001 only agree, 10002 send and
		// delete, 10003 and 10004 only add; any other value leaves visibility unchanged.
		switch (state) {
		case 10001:
			mAddBtn.setVisibility(View.GONE);
			mAgreeBtn.setVisibility(View.VISIBLE);
			mDeleteBtn.setVisibility(View.GONE);
			mSendBtn.setVisibility(View.GONE);
			break;

		case 10002:
			mSendBtn.setVisibility(View.VISIBLE);
			mDeleteBtn.setVisibility(View.VISIBLE);
			mAgreeBtn.setVisibility(View.GONE);
			mAddBtn.setVisibility(View.GONE);
			break;

		case 10003:
			mAddBtn.setVisibility(View.VISIBLE);
			mAgreeBtn.setVisibility(View.GONE);
			mDeleteBtn.setVisibility(View.GONE);
			mSendBtn.setVisibility(View.GONE);
			break;
		case 10004:
			mAddBtn.setVisibility(View.VISIBLE);
			mAgreeBtn.setVisibility(View.GONE);
			mDeleteBtn.setVisibility(View.GONE);
			mSendBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Add, agree and delete each show a sending dialog first; their background results post a
		// message that hides it.
		switch (view.getId()) {
		case R.id.rightBtn:
			if (TextUtils.isEmpty(mFuid)) {
				Intent intent = new Intent(mContext, EditProfileActivity.class);
				startActivity(intent);
			} else {
				showMoreDialog();
			}
			break;
		case R.id.leftBtn:
			finish();
			break;
		case R.id.addBtn:
			Message _msg = new Message();
			_msg.what = 11112;
			_msg.obj = Strings.getString(R.string.send_loading);
			mHandler.sendMessage(_msg);
			applyFriend();
			break;
		case R.id.agreeBtn: {
			Message _msg1 = new Message();
			_msg1.what = 11112;
			_msg1.obj = Strings.getString(R.string.send_loading);
			mHandler.sendMessage(_msg1);
			agreeFriend();
			break;
		}
		case R.id.deleteBtn:
			Message _msg2 = new Message();
			_msg2.what = 11112;
			_msg2.obj = Strings.getString(R.string.send_loading);
			mHandler.sendMessage(_msg2);
			deleteFriend();
			break;
		case R.id.header:
			// The enlarge screen opens only after the loader reports the head loaded; it receives
			// the head value exactly as the profile holds it.
			if (mImageLoader.isLoad) {
				String image_chk = mUser.getHead();
				if (!image_chk.startsWith("http://")) {
					image_chk = UniversityInfo.SERVER + image_chk;
				}
				startActivity(new Intent(mContext, ShowImageActivity.class).putExtra("imageurl", mUser.getHead()));
			}
			break;
		case R.id.sendBtn:
			Intent intent = new Intent(mContext, ChatUserActivity.class);
			// Reuses an existing single-chat session for this user (chat type 100) if the chat
			// manager has one; otherwise a new session is built from the profile's name, head and
			// uid.
			TCSession session = TCChatManager.getInstance().getSessionByID(mFuid, 100);
			if (session == null) {
				session = new TCSession();
				session.setChatType(100);
				session.setSessionName(mUser.getName());
				session.setSessionHead(mUser.getHead());
				session.setFromId(mUser.getUid());
			}
			intent.putExtra("session", session);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Bottom sheet for another user's profile: report opens JubaoActivity with type "0" and this
	 * user's id as linkid, blacklist runs block(), cancel only closes it.
	 */
	private void showMoreDialog() {
		final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.chat_add_menu_dialog2, null);
		// A minimum width far beyond any screen makes the sheet stretch to the full window width.
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);
		Button sendPicBtn = (Button) layout.findViewById(R.id.sendType);
		Button takePicBtn = (Button) layout.findViewById(R.id.camera);
		Button cancel = (Button) layout.findViewById(R.id.cancelbtn);
		sendPicBtn.setText(Strings.getString(R.string.jubao));
		takePicBtn.setText(Strings.getString(R.string.heimingdan));
		cancel.setText(Strings.getString(R.string.cancel));
		sendPicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				Intent intent = new Intent(mContext, JubaoActivity.class);
				intent.putExtra("type", "0");
				intent.putExtra("linkid", mFuid);
				startActivity(intent);
			}
		});
		takePicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				block();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		// Together with Gravity.BOTTOM, the large negative y offset keeps the sheet at the bottom
		// edge of the window.
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	/**
	 * Loads the profile off the main thread. Success posts 11113 to redraw; a non-zero state code
	 * posts 11307 with the server message or a load-error text; a service or JSON exception posts
	 * 11307 with the timeout text; no network posts 11306.
	 */
	private void getUserDetail() {
		new Thread() {
			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						LoginResult result = Common.getUniversityInfo().getUserNewDetail(mFuid, mGroupID);
						if (result != null && result.getState() != null
								&& result.getState().code == 0) {
							mUser = result.getData();
							Log.d("用户信息", "update: " + GsonUtils.toJson(mUser));
							// For the own profile the stored login record is rebuilt from the
							// profile's JSON; the stored password is copied into it before saving
							// so the saved record keeps it, and the global uid is updated.
							if (TextUtils.isEmpty(mFuid) && result.getData() != null) {
								User user = new User(new JSONObject(GsonUtils.toJson(mUser)));
								user.password = Common.getLoginResult(mContext).password;
								Common.saveLoginResult(mContext, user);
								Common.setUid(mUser.getUid());

							} else {
								// For another user, the chat session entry for this id is
								// refreshed with the latest name and head.
								if (mUser != null) {
									//更新列表用户信息
									TCChatManager.getInstance().updateSessionByID(mFuid, 100, mUser.getName(), mUser.getHead());
								}
							}
							mHandler.sendEmptyMessage(11113);
						} else {
							// 获取失败
							Message msg = new Message();
							msg.what = 11307;
							if (result != null && result.mState != null
									&& !TextUtils.isEmpty(result.mState.errorMsg)) {
								msg.obj = result.mState.errorMsg;
							} else {
								msg.obj = Strings.getString(R.string.load_error);
							}
							mHandler.sendMessage(msg);
						}
					} catch (UniversityException | JSONException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = Strings.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
				} else {
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}

	/**
	 * Blacklists mFuid with flag "1" off the main thread; success sets bJubao so the 11113 handler
	 * only toasts, and failures follow the same 11307 and 11306 paths as loading.
	 */
	private void block() {
		new Thread() {

			@Override
			public void setUncaughtExceptionHandler(UncaughtExceptionHandler eh) {
				super.setUncaughtExceptionHandler(eh);
			}

			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						AppState result = Common.getUniversityInfo().block(mFuid, "1");
						if (result != null && result.code == 0) {
							bJubao = true;
							mHandler.sendEmptyMessage(11113);
						} else {
							// 获取失败
							Message msg = new Message();
							msg.what = 11307;
							if (result != null && !TextUtils.isEmpty(result.errorMsg)) {
								msg.obj = result.errorMsg;
							} else {
								msg.obj = Strings.getString(R.string.load_error);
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
				} else {
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}

	/** 添加好友 **/
	private void applyFriend() {
		new Thread() {

			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						// Success posts APPLY_FRIEND_SUCCESS, which only toasts, so the buttons
						// stay as they were.
						AppState result = Common.getUniversityInfo().applyFriend(mFuid);
						if (result != null && result.code == 0) {
							mHandler.sendEmptyMessage(APPLY_FRIEND_SUCCESS);
						} else {
							// 获取失败
							Message msg = new Message();
							msg.what = 11307;
							if (result != null && !TextUtils.isEmpty(result.errorMsg)) {
								msg.obj = result.errorMsg;
							} else {
								msg.obj = Strings.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(msg);
						}
					} catch (UniversityException e) {
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = Strings.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
				} else {
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}

	/** 删除好友 */
	private void deleteFriend() {
		new Thread() {

			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						AppState result = Common.getUniversityInfo().deleteFriend(mFuid);
						if (result != null && result.code == 0) {
							// The cached profile is marked non-friend so a later update() shows
							// the add button instead of the friend buttons.
							mUser.setIsfriend("0");
							mHandler.sendEmptyMessage(DELETE_FRIEND_SUCCESS);
						} else {
							// 获取失败
							Message msg = new Message();
							msg.what = 11307;
							if (result != null && !TextUtils.isEmpty(result.errorMsg)) {
								msg.obj = result.errorMsg;
							} else {
								msg.obj = Strings.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(msg);
						}
					} catch (UniversityException e) {
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = Strings.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
				} else {
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}

	/** 同意加好友 **/
	private void agreeFriend() {
		new Thread() {
			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						// notice_pos is used as an index into the friend-request list filtered
						// below, in the order the chat manager returns them; it must refer to that
						// filtered order, and an out-of-range index is caught below and shown as
						// the timeout text.
						List<TCNotifyVo> list = TCChatManager.getInstance().queryNotifyList();
						List<TCNotifyVo> mFriendsList = new ArrayList<>();
						if(list == null){
							list = new ArrayList<>();
						}
						mFriendsList.clear();
						for (int i = 0; i < list.size(); i++) {
							// 只保留好友申请类通知
							if (NotifyType.getNotifyType(list.get(i).getType()).ordinal() == 7) {
								mFriendsList.add(list.get(i));
							}
						}
						AppState result = Common.getUniversityInfo().agreeFriend(mFriendsList.get(notice_pos).getUserId());
						if (result != null && result.code == 0) {
							// After the server accepts, the notification is marked processed (1)
							// and written back to the chat manager, and bAgree makes the handler
							// switch to the friend buttons.
							mFriendsList.get(notice_pos).setProcessed(1);
							TCChatManager.getInstance().updateNotify(mFriendsList.get(notice_pos));
							bAgree = true;
							mHandler.sendEmptyMessage(11113);
						} else {
							// 获取失败
							Message msg = new Message();
							// Server failures here use 11818, which shows the server message or a
							// load-error text.
							msg.what = 11818;
							if (result != null && result.errorMsg != null && !result.errorMsg.equals("")) {
								msg.obj = result.errorMsg;
							} else {
								msg.obj = Strings.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = Strings.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}

				} else {
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}

	/** 拒绝加好友 **/
	private void refuseFriend() {
		// Sends the same delete request for mFuid as deleteFriend, with the same result handling.
		new Thread() {
			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						AppState result = Common.getUniversityInfo().deleteFriend(mFuid);
						if (result != null && result.code == 0) {
							mUser.setIsfriend("0");
							mHandler.sendEmptyMessage(DELETE_FRIEND_SUCCESS);
						} else {
							// 获取失败
							Message msg = new Message();
							msg.what = 11307;
							if (result != null && !TextUtils.isEmpty(result.errorMsg)) {
								msg.obj = result.errorMsg;
							} else {
								msg.obj = Strings.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(msg);
						}
					} catch (UniversityException e) {
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = Strings.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
				} else {
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}
	/**
	 * Handles the two actions registered in onCreate; it runs on the main thread, so it changes
	 * buttons directly.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equals(ACTION_AGREE_FRIEND)) {
					String uid = intent.getStringExtra("uid");
					if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(mFuid)) {
						if (uid.equals(mFuid)) {
							setBtnState(10002);
						}
					}
				} else if (action.equals(ACTION_REFRESH_USER_INFO)) {
					// Only the own profile reloads, for example after it was edited elsewhere.
					if (TextUtils.isEmpty(mFuid)) {
						getUserDetail();
					}
				}
			}
		}
	};

	/**
	 * Created during activity construction with the no-argument constructor, so it is bound to the
	 * main looper and every code from the worker threads is handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// No network: hides the dialog and shows the network error.
			case 11306:
				baseHideProgressDialog();
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case 11307:
				baseHideProgressDialog();
				// Empty or missing text falls back to the timeout message.
				String timeOut = (String) msg.obj;
				if (timeOut == null || timeOut.equals("")) {
					timeOut = Strings.getString(R.string.timeout);
				}
				Toast.makeText(mContext, timeOut, Toast.LENGTH_LONG).show();
				break;
			case 11112:
				String info = (String) msg.obj;
				showProgressDialog(info);
				break;
			case APPLY_FRIEND_SUCCESS:
				baseHideProgressDialog();
				showToast(Strings.getString(R.string.apply_friend_success));
				break;
			case DELETE_FRIEND_SUCCESS:
				baseHideProgressDialog();
				showToast(Strings.getString(R.string.delete_friend_success));
				// After removal the add button replaces the friend buttons.
				setBtnState(10004);
				break;
			case 11818:
				baseHideProgressDialog();
				String errorInfo = (String) msg.obj;
				if (errorInfo != null && !errorInfo.equals("")) {
					Toast.makeText(mContext, errorInfo, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, R.string.load_error, Toast.LENGTH_LONG).show();
				}
				break;
			case 11113:
				// Shared success code for load, blacklist and agree; bJubao and bAgree tell them
				// apart, and an agree result still runs update() before forcing the friend
				// buttons.
				hideProgressDialog();
				if (bJubao) {
					showToast("操作成功");
					bJubao = false;
				} else {
					update();
				}
				if (bAgree) {
					bAgree = false;
					setBtnState(10002);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Notification context from the intent: fromnotice 1 means type and pos were supplied; type
	 * picks buttons in update() and pos indexes the filtered friend-request list in agreeFriend.
	 */
	private int notice_fromnotice = 0;
	private int notice_pos = 0;
	private int notice_type = 0;
}
