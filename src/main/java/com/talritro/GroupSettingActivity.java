/*
 * Lets the user edit a group's settings and sends them to the server: open or half-open type, seat
 * or station mode (only one at a time), an end time, a welcome letter and a class text.
 * initComponent fills the views from the Group passed in the intent. Tapping "complete" runs
 * checkSetting, which reads the views and hands the values to groupSetting. groupSetting calls the
 * server on a worker thread, updates the shared mGroup on success, broadcasts it, and reports
 * every outcome back to the UI thread through mHandler message codes.
 */
package com.talritro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.blankj.utilcode.util.GsonUtils;
import com.talritro.entity.AppState;
import com.talritro.entity.Group;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.Calendar;

public class GroupSettingActivity extends BaseActivity implements View.OnTouchListener {

	private TextView mGroupSettingHintTextView;// 群设置
	private TextView mPublicGroupHintTextView;
	private TextView mPrivateGroupHintTextView;
	private TextView mWelcomeLetterHintTextView;
	private TextView mEndTimeTextView;// 结束时间
	private LinearLayout mOpenGroupLayout;
	private LinearLayout mHalfOpenLayout;

	private Group mGroup;
	private EditText mSetClassEditText;
	private EditText mWelcomeLetterEditText;

	/**
	 * Group type sent to the server. initComponent starts it from mGroup.isPublic, along with the
	 * highlighted layout, and it changes when a type layout is clicked.
	 */
	private int mCurrentType = 1;

	private static final int HALF = 0;
	private static final int OPEN = 1;

	/**
	 * Last end time picked in the dialog. Month is zero-based, as in Calendar. mEndHour == 0
	 * counts as "not picked yet" in showEndTimeDialog.
	 */
	private int mEndYear = 0;
	private int mEndMonth = 0;
	private int mEndDay = 0;
	private int mEndHour = 0;
	private int mEndMinute = 0;
	private CheckBox mSeatCheckBox;
	private CheckBox mStationCheckBox;

	/**
	 * Runs on the UI thread and takes messages from the worker thread in groupSetting: 11112 shows
	 * a progress dialog with the text in obj, 11113 means success and closes the screen, 11306
	 * means no network, 11818 means the server failed, and 11307 is the UniversityException case.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11112:
				String loadingString = (String) msg.obj;
				showProgressDialog(loadingString);
				break;
			case 11113:
				baseHideProgressDialog();
				showToast(Strings.getString(R.string.operate_success));
				finish();
				break;
			case 11306:
				baseHideProgressDialog();
				String networkError = Strings.getString(R.string.network_error);
				showToast(networkError);
				break;

			case 11818:
				baseHideProgressDialog();
				String failedText = (String) msg.obj;
				if (failedText != null && !failedText.equals("")) {
					showToast(failedText);
				} else {
					showToast(Strings.getString(R.string.operate_failed));
				}
				break;
			case 11307:
				baseHideProgressDialog();
				String timeoutError = (String) msg.obj;
				// 11307 is always sent with sendEmptyMessage, so obj is null and the default
				// timeout text is shown.
				if (timeoutError == null || timeoutError.equals("")) {
					timeoutError = Strings.getString(R.string.timeout);
				}
				showToast(timeoutError);
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_setting_layout);
		initComponent();
	}

	@Override
	void initComponent() {
		setRightText(R.drawable.back_btn, Strings.getString(R.string.complete), Strings.getString(R.string.group_setting));
		findViewById(R.id.left_icon).setOnClickListener(this);
		findViewById(R.id.right_text).setOnClickListener(this);
		// The Group may be missing; then every view keeps its default state and the null check
		// below skips all prefill.
		mGroup = (Group) getIntent().getSerializableExtra("group");
		Log.d("场信息", GsonUtils.toJson(mGroup));

		mGroupSettingHintTextView = (TextView) findViewById(R.id.add_group_setting_hint);
		mPublicGroupHintTextView = (TextView) findViewById(R.id.setting_to_public_group_hint);
		mPrivateGroupHintTextView = (TextView) findViewById(R.id.setting_to_half_public_group_hint);
		mWelcomeLetterHintTextView = (TextView) findViewById(R.id.welcome_letter_hint);

		mGroupSettingHintTextView.setText(Strings.getString(R.string.add_group_setting));
		mPublicGroupHintTextView.setText(Strings.getString(R.string.setting_to_public_group));
		mPrivateGroupHintTextView.setText(Strings.getString(R.string.setting_to_half_public_group));
		mWelcomeLetterHintTextView.setText(Strings.getString(R.string.group_welcome_letter));

		mOpenGroupLayout = (LinearLayout) findViewById(R.id.openGroupLayout);
		mOpenGroupLayout.setOnClickListener(this);

		mHalfOpenLayout = (LinearLayout) findViewById(R.id.halfopenGroupLayout);
		mHalfOpenLayout.setOnClickListener(this);

		mWelcomeLetterEditText = (EditText) findViewById(R.id.welcome_letter);

		mEndTimeTextView = (TextView) findViewById(R.id.countDownTime);
		mEndTimeTextView.setHint(Strings.getString(R.string.setting_count_down));
		mEndTimeTextView.setOnClickListener(this);

		mSetClassEditText = (EditText) findViewById(R.id.setClass);
		mSetClassEditText.setHint(Strings.getString(R.string.set_class_or_website));
		this.mSeatCheckBox = (CheckBox) findViewById(R.id.seat_checkbox);
		// Adds 20dp to the existing left padding and sets the other three sides to zero.
		mSeatCheckBox.setPadding(mSeatCheckBox.getPaddingLeft()+FeatureFunction.dip2px(mContext, 20), 0, 0, 0);

		this.mStationCheckBox = (CheckBox) findViewById(R.id.station_checkbox);
		mStationCheckBox.setPadding(mStationCheckBox.getPaddingLeft()+FeatureFunction.dip2px(mContext, 20), 0, 0, 0);

		this.mSeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a change the user makes by pressing the box clears the other one. The
				// setChecked calls in initComponent and in the other listener fail this test, so
				// one update cannot set off another. Unchecking a box never re-checks the other,
				// so both can end up unchecked.
				if (!buttonView.isPressed()) {
					return;
				}
				if (isChecked) {
					mStationCheckBox.setChecked(false);
				}

			}

		});
		this.mStationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!buttonView.isPressed()) {
					return;
				}
				if (isChecked) {
					mSeatCheckBox.setChecked(false);
				}

			}

		});
		findViewById(R.id.rootlayout).setOnTouchListener(this);
		if (mGroup != null) {
			if (mGroup.isPublic == 0) {
				mCurrentType = HALF;
				mHalfOpenLayout.setSelected(true);
			} else {
				mOpenGroupLayout.setSelected(true);
			}
			
			// The starting mode comes from the static GroupActivity.isSetStand flag, not from
			// mGroup, and exactly one box starts checked.
			if(GroupActivity.isSetStand){
				mStationCheckBox.setChecked(true);
			}else{
				mSeatCheckBox.setChecked(true);
			}
			
			if (mGroup.endTime != 0) {
				// endTime is kept in seconds and converted to milliseconds for display;
				// checkSetting divides by 1000 again when it reads the text back.
				mEndTimeTextView.setText(FeatureFunction.getChatTime(mGroup.endTime * 1000));
			}

			if (!TextUtils.isEmpty(mGroup.welcomeLetter)) {
				mWelcomeLetterEditText.setText(mGroup.welcomeLetter);
				mWelcomeLetterEditText.setSelection(mGroup.welcomeLetter.length());
			}
			if (!TextUtils.isEmpty(mGroup.ordercourse)) {
				mSetClassEditText.setText(mGroup.ordercourse);
				mSetClassEditText.setSelection(mGroup.ordercourse.length());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The back icon finishes without saving; only right_text sends anything.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_icon:
			finish();
			break;
		case R.id.right_text:
			checkSetting();
			break;
		case R.id.countDownTime:
			showEndTimeDialog();
			break;
		case R.id.openGroupLayout:
			// Clicking the type that is already current does nothing, so the selected states are
			// not reset.
			if (mCurrentType == OPEN) {
				return;
			}
			mCurrentType = OPEN;
			mHalfOpenLayout.setSelected(false);
			mOpenGroupLayout.setSelected(true);
			break;
		case R.id.halfopenGroupLayout:
			if (mCurrentType == HALF) {
				return;
			}
			mCurrentType = HALF;
			mOpenGroupLayout.setSelected(false);
			mHalfOpenLayout.setSelected(true);
			break;
		}
	}

	/**
	 * Reads all inputs on the UI thread before the work moves to a background thread. An empty
	 * end-time text sends 0. Otherwise the text is parsed to milliseconds and sent in seconds, for
	 * example 90000 becomes 90. Each checkbox becomes "1" or "0", so the parseInt calls in
	 * groupSetting always see one of those two strings.
	 */
	private void checkSetting() {
		if (mGroup == null) {
			showToast(Strings.getString(R.string.operate_failed));
			return;
		}
		final String welcome = mWelcomeLetterEditText.getText().toString();
		final String endTime = mEndTimeTextView.getText().toString();
		final String mobile = mSetClassEditText.getText().toString();
		long timeStamp = 0;
		if (!TextUtils.isEmpty(endTime)) {
			timeStamp = FeatureFunction.getTimeStamp(endTime);
		}
		String isSeat = "0";
		if (mSeatCheckBox.isChecked()) {
			isSeat = "1";
		}
		String isstand = "0";
		if (mStationCheckBox.isChecked()) {
			isstand = "1";
		}
		// The progress dialog is queued through the handler before the worker thread starts, so
		// the dialog's show request is already in the queue ahead of any result message.
		Message msg = new Message();
		msg.what = 11112;
		msg.obj = Strings.getString(R.string.send_loading);
		mHandler.sendMessage(msg);
		groupSetting(welcome, timeStamp / 1000, isSeat, mobile, isstand);
	}

	/**
	 * The network call runs on a new thread. Every branch ends by posting one message to mHandler,
	 * which hides the progress dialog and shows the result.
	 */
	private void groupSetting(final String welcome, final long endTime, final String seat, final String mobile, final String isstand) {
		new Thread() {
			public void run() {
				// 验证网络
				if (Common.verifyNetwork(mContext)) {
					try {
						AppState appState = Common.getUniversityInfo().groupSetting(mGroup.getGroupID(), mCurrentType, welcome, endTime, seat,
								mobile, isstand);
						// A null AppState or a non-zero code counts as failure. mGroup changes
						// only when the code is 0.
						if (appState != null && appState.code == 0) {
							mGroup.isSeat = Integer.parseInt(seat);
							mGroup.isstand = Integer.parseInt(isstand);
							mGroup.isPublic = mCurrentType;
							// An end time of 0, an empty welcome letter or an empty class text is
							// still sent to the server, but it does not overwrite the value
							// already held in mGroup.
							if (endTime != 0) {
								mGroup.endTime = endTime;
							}
							if (!TextUtils.isEmpty(welcome)) {
								mGroup.welcomeLetter = welcome;
							}
							if (!TextUtils.isEmpty(mobile)) {
								mGroup.ordercourse = mobile;
							}

							// 发广播更新座位数
							Intent seatIntent = new Intent("com.talritro.fragment.intent.action.ACTION_SHOW_SEAT_NUMS");
							seatIntent.putExtra("group", mGroup);
							mContext.sendBroadcast(seatIntent);
							Intent stationIntent = new Intent("com.talritro.fragment.intent.action.ACTION_SHOW_STATION_NUMS");
							stationIntent.putExtra("group", mGroup);
							mContext.sendBroadcast(stationIntent);
							mHandler.sendEmptyMessage(11113);
						} else {
							Message faileMsg = new Message();
							faileMsg.what = 11818;
							// The server's errorMsg is shown when it is present; otherwise the
							// generic failure text is used.
							if (appState != null && appState.errorMsg != null && !appState.errorMsg.equals("")) {
								faileMsg.obj = appState.errorMsg;
							} else {
								faileMsg.obj = Strings.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(faileMsg);
						}

					} catch (UniversityException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}
				} else {
					mHandler.sendEmptyMessage(11306);
				}
			};
		}.start();
	}

	/**
	 * Builds a fresh date and time dialog each time it opens. The date always starts at today,
	 * whatever was picked before. The time starts at the last picked value, or at the current time
	 * if mEndHour is still 0. A previous pick of hour 0 therefore also falls back to the current
	 * time.
	 */
	private void showEndTimeDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.time_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		timePicker.setAddStatesFromChildren(true);
		timePicker.setIs24HourView(true);
		if (mEndHour == 0) {
			Calendar calendar = Calendar.getInstance();
			mEndHour = calendar.get(Calendar.HOUR_OF_DAY);
			mEndMinute = calendar.get(Calendar.MINUTE);
		}
		timePicker.setCurrentHour(mEndHour);
		timePicker.setCurrentMinute(mEndMinute);

		Calendar calendar = Calendar.getInstance();
		mEndYear = calendar.get(Calendar.YEAR);
		mEndMonth = calendar.get(Calendar.MONTH);
		mEndDay = calendar.get(Calendar.DAY_OF_MONTH);
		// The date listener is empty; the date is read only when OK is pressed.
		datePicker.init(mEndYear, mEndMonth, mEndDay, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			}
		});

		AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.setButton(Strings.getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				// Clearing focus first makes each picker commit a value still being typed in its
				// text field, so the getters below read the shown value.
				datePicker.clearFocus();
				timePicker.clearFocus();
				mEndYear = datePicker.getYear();
				mEndMonth = datePicker.getMonth();
				mEndDay = datePicker.getDayOfMonth();
				mEndHour = timePicker.getCurrentHour();
				mEndMinute = timePicker.getCurrentMinute();
				String timeText = FeatureFunction.showTimedate(mEndYear, mEndMonth, mEndDay, mEndHour, mEndMinute);
				// An empty result from showTimedate rejects the pick. A toast is shown and the
				// end-time text stays as it was, but the mEnd fields already hold the rejected
				// values.
				if (TextUtils.isEmpty(timeText)) {
					showToast(Strings.getString(R.string.choose_pass_time));
					return;
				}
				mEndTimeTextView.setText(timeText);
			}
		});

		dialog.setButton2(Strings.getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		dialog.setTitle(Strings.getString(R.string.setting_count_down));
		dialog.setView(view, 0, FeatureFunction.dip2px(mContext, 5), 0, FeatureFunction.dip2px(mContext, 5));
		dialog.show();
	}

	/**
	 * Attached to the root layout. Any touch that starts on it hides the soft keyboard of the
	 * focused view. The getWindowToken check skips views that are not attached to a window.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 隐藏键盘
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		// Returns the activity's own onTouchEvent result, which decides whether the root layout
		// takes the touch.
		return super.onTouchEvent(event);
	}

}
