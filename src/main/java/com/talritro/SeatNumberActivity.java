/*
 * Lets the user set or clear their seat number and class time for a group, and search within two
 * tabbed fragment lists. initComponent reads the group id, any existing seat and the class time
 * from the launching Intent, then builds the tab strip and fragments. Saving runs the network call
 * on a background thread, which reports back to the UI thread through mHandler using integer
 * message codes. Searching broadcasts the query to whichever tab is selected. A successful save
 * broadcasts a refresh action and closes the screen.
 */
package com.talritro;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.ToastUtils;
import com.talritro.entity.AppState;
import com.talritro.entity.SeatNums;
import com.talritro.fragment.HobbyTagFragment;
import com.talritro.fragment.SeatNumberFragment;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ScreenUtils;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class SeatNumberActivity extends BaseActivity{

	private ToggleButton toggleButton;
	private TextView mSeatNusHintTextView;
	private TextView mRowHintTextView;
	private TextView mColumnHintTextView;
	private TextView mClassTimeHintTextView;
	private EditText mRowEditText,mSearchEdit;
	private EditText mColumnEditText;
	private TextView mClassTimeTextView;
	/**
	 * Last date chosen in the picker; Calendar month is zero-based, so mMonth runs 0 to 11.
	 */
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	private String mGroupID = "";
	private Button mOkBtn;
	/**
	 * Passed to both fragments as "type" and used by selectTab to decide which tab index shows the
	 * seat search hint.
	 */
	private int mType = 2;
	private HorizontalScrollView mMenuScrollView;
	private int mItemWidth = 0;
	private int mWidth = 0;
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * Index of the selected tab; sendBrocast maps it to a broadcast action.
	 */
	private int mSelectIndex= 0;
	/**
	 * The fragment currently shown in R.id.tabcontent, or null before the first switch.
	 */
	private Fragment mContentFragment;
	private SeatNums seatNumber;
	private long classtime;
	private LinearLayout mRadioLayout;
	private String mInputSearchContent;

	/**
	 * Receives results from the setSeatNums worker thread so dialogs, toasts and finish() run on
	 * the thread that created the activity. 11112 opens the progress dialog; every other code
	 * closes it first.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 11307:
				baseHideProgressDialog();
				String result = (String)msg.obj;
				// An empty result falls back to the timeout text, so the toast is never blank.
				if (TextUtils.isEmpty(result)) {
					result = Strings.getString(R.string.timeout);
				}
				showToast(result);
				break;
			case 11113:
				baseHideProgressDialog();
				showToast(Strings.getString(R.string.operate_success));
				// Broadcasts the refresh action before finishing so listeners can reload the saved
				// seat.
				sendBroadcast(new Intent(
						"com.talritro.fragment.intent.action.ACTION_REFRESH_SEAT_NUMS"));
				finish();
				break;
			case 11306:
				baseHideProgressDialog();
				showToast(Strings.getString(R.string.network_error));
				break;
			case 11112:
				String desc = (String)msg.obj;
				showProgressDialog(desc);
				break;
			case 11818:
				baseHideProgressDialog();
				String errorDesc = (String)msg.obj;
				if (TextUtils.isEmpty(errorDesc)) {
					errorDesc = Strings.getString(R.string.load_error);
				}
				showToast(errorDesc);
				break;
			}			
		}
		
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_seat_nums_layout);
		initComponent();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void initComponent() {
		setRightText(R.drawable.back_btn,
				Strings.getString(R.string.complete), Strings.getString(R.string.seat_number));
		this.findViewById(R.id.left).setOnClickListener(this);
		this.findViewById(R.id.right).setOnClickListener(this);
		mGroupID = this.getIntent().getStringExtra("groupid");
		seatNumber = (SeatNums) this.getIntent().getSerializableExtra("seatNumber");
		classtime = this.getIntent().getLongExtra("classtime", 0);
		
		((TextView)this.findViewById(R.id.is_show_seat)).setText(Strings.getString(R.string.is_show_seat));
		
		toggleButton = (ToggleButton)this.findViewById(R.id.mute_btn);
		mSeatNusHintTextView = (TextView)this.findViewById(R.id.seat_nums_hint);
		mSeatNusHintTextView.setText(Strings.getString(R.string.please_input_seat_nums));
		mRowHintTextView = (TextView)this.findViewById(R.id.rowhint);
		mRowHintTextView.setText(Strings.getString(R.string.row));
		mColumnHintTextView = (TextView)this.findViewById(R.id.colomnhint);
		mColumnHintTextView.setText(Strings.getString(R.string.colomn));
		mClassTimeHintTextView = (TextView)this.findViewById(R.id.classtimehint);
		mClassTimeHintTextView.setText(Strings.getString(R.string.please_choose_class_time));
		
		mRowEditText = (EditText)this.findViewById(R.id.row);
		StringUtils.setEtInput(mRowEditText);
		mColumnEditText = (EditText)this.findViewById(R.id.colomn);
		mClassTimeTextView = (TextView)this.findViewById(R.id.class_time);
		mClassTimeTextView.setOnClickListener(this);
		
		mRadioLayout = (LinearLayout)findViewById(R.id.menuLayout);
		mOkBtn  = (Button)findViewById(R.id.ok_btn);
		mOkBtn.setText(Strings.getString(R.string.search2));
		mOkBtn.setOnClickListener(this);
		mSearchEdit = (EditText)findViewById(R.id.content);
		mSearchEdit.setHint(Strings.getString(R.string.search_hint));
		mWidth = ScreenUtils.getScreenWidth(mContext);
		mItemWidth = mWidth / 4;
		mMenuScrollView = (HorizontalScrollView)findViewById(R.id.h_scrollview);
		
		// A seat passed in means one is already set, so the toggle starts on and the fields are
		// prefilled.
		if(seatNumber != null){
			toggleButton.setChecked(true);
			try {
				// getSeat is expected to return row then column. Any exception, such as an array
				// too short for index 1, is caught and shown as a format-error toast instead of
				// crashing.
				String[] seatNums = StringUtils.getSeat(seatNumber.seat);
				mRowEditText.setText(seatNums[0]);
				mColumnEditText.setText(seatNums[1]);
			} catch (Exception e) {
				ToastUtils.showShort("座位号格式错误");
			}
			// The class time extra defaults to 0 when absent and is shown in "yyyy-MM-dd HH:mm"
			// form, which showDatePickerDialog later parses back.
			mClassTimeTextView.setText(FeatureFunction.formartTime(classtime, "yyyy-MM-dd HH:mm"));

		}
		else{
			toggleButton.setChecked(false);
		}
		StringUtils.setEtInput(mRowEditText);
		initFragment();
		initRadioButton();
	}
	
	/**
	 * Inflates one menu item per fragment, titled from the string array, and adds it to
	 * mRadioLayout at position i, so child index equals tab index in selectTab.
	 */
	private void initRadioButton() {
		String[] menuTitles = Strings
				.getStringArray(R.array.chat_search_menu_array);
		LinearLayout.LayoutParams layoutParams;		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < mFragments.size(); i++) {
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			View convertView = inflater.inflate(R.layout.search_menu_item, null);
			((TextView)convertView.findViewById(R.id.menu_title)).setText(menuTitles[i]);
			if(mSelectIndex == i){
				convertView.setSelected(true);
			}
			// The final copy lets each click listener capture its own tab index.
			final int index = i;
			convertView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
			mRadioLayout.addView(convertView, i, layoutParams);
		}
	}
	
	/**
	 * The listed fragments are never attached directly; only their class name and arguments reach
	 * onSwitchContentFrom, which looks up or creates the real instance.
	 */
	private void initFragment() {
		mFragments.clear();
		// Both fragments receive this same Bundle object, so they get identical id, type and
		// groupid arguments.
		Bundle bundle = new Bundle();
		bundle.putString("id", "1");
		bundle.putInt("type", mType);
		if(!TextUtils.isEmpty(mGroupID)){
			bundle.putString("groupid", mGroupID);
		}
		Fragment fragment = new HobbyTagFragment();
		fragment.setArguments(bundle);
		mFragments.add(fragment);
		
		fragment = new SeatNumberFragment();
		fragment.setArguments(bundle);
		mFragments.add(fragment);
		
		onSwitchContentFrom(mFragments.get(0).getClass().getName(), mFragments.get(0).getArguments());
	}

	/**
	 * Uses the fragment class name as its manager tag, so each tab has at most one attached
	 * instance, which is reused on later switches.
	 */
	private void onSwitchContentFrom(String fragmentName, Bundle bundle) {
		FragmentManager manager = getSupportFragmentManager();
		Fragment to = manager.findFragmentByTag(fragmentName);
		if (null == to) {
			to = Fragment.instantiate(this.getApplicationContext(),
					fragmentName, bundle);
		}
		if (mContentFragment != to) {
			FragmentTransaction transaction = manager.beginTransaction();
			if (null == mContentFragment) {
				transaction.add(R.id.tabcontent, to, fragmentName);
			} else {
				// Runs earlier commits right away so isAdded() below reflects fragments added by
				// previous switches.
				manager.executePendingTransactions();
				if (!to.isAdded()) {
					transaction.hide(mContentFragment)
							.add(R.id.tabcontent, to, fragmentName);
					// The outgoing fragment is hidden rather than removed, so its state and list
					// survive tab switches; onPause is called by hand because hiding alone does
					// not pause it.
					mContentFragment.onPause();
				} else {
					transaction.hide(mContentFragment).show(to);
					mContentFragment.onPause();
					to.onAttach(this);
					to.onResume();
				}
			}
			// Allowing state loss lets a tab switch after onSaveInstanceState go through without
			// throwing.
			transaction.commitAllowingStateLoss();
			if (mContentFragment != null) {
				mContentFragment.setUserVisibleHint(false);
			}
			mContentFragment = to;
			mContentFragment.setUserVisibleHint(true);
		}
	}
	
	/**
	 * Centers the chosen tab in the scroll view, sets the search hint, marks only that item
	 * selected, then swaps the content fragment.
	 */
	private void selectTab(int selectIndex){
		mSelectIndex = selectIndex;
		// With mType 2 the seat hint appears on tab 1; with mType 1 it would be tab 4.
		int searchSeatTab = 1;
		if(mType == 1){
			searchSeatTab = 4;
		}
		for (int i = 0; i < mRadioLayout.getChildCount(); i++) {
			View itemView = mRadioLayout.getChildAt(selectIndex);
			int itemWidth = itemView.getMeasuredWidth();
			int left = itemView.getLeft();
			// Puts the item's midpoint at the screen center. Example: left 300, width 180, screen
			// 1080 gives 300+90-540 = -150, and a negative offset leaves the strip at its start.
			int scrollX = left + itemWidth / 2 - mWidth / 2;
			mMenuScrollView.smoothScrollTo(scrollX, 0);
			if(mSelectIndex == searchSeatTab){
				mSearchEdit.setHint(Strings.getString(R.string.search_seat_hint));
			}
			else{
				mSearchEdit.setHint(Strings.getString(R.string.search_hint));
			}
		}
		for (int i = 0; i < mRadioLayout.getChildCount(); i++) {			
			View convertView = mRadioLayout.getChildAt(i);
			if(i != selectIndex){
				convertView.setSelected(false);
			}
			else{
				convertView.setSelected(true);
			}
		}
		onSwitchContentFrom(mFragments.get(selectIndex).getClass().getName(),
				mFragments.get(selectIndex).getArguments());
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.class_time:
			showDatePickerDialog();
			break;
		case R.id.ok_btn:
			// The query is kept in a field because the text box is cleared before sendBrocast
			// reads it.
			mInputSearchContent = mSearchEdit.getText().toString();
			if(mInputSearchContent == null || mInputSearchContent.equals("")){
				Toast.makeText(mContext, Strings.getString(R.string.check_search_content_hint), 1).show();
				return;
			}
			else{
				mSearchEdit.setText("");
				// The keyboard is hidden only when a focused view with a window token exists,
				// avoiding a null token.
				if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			sendBrocast();
			break;
		case R.id.right:
			String row = mRowEditText.getText().toString();
			boolean isShow = toggleButton.isChecked();
			String col = mColumnEditText.getText().toString();
			String classTime = mClassTimeTextView.getText().toString();
			// The toggle gives the visibility flag; when it is off, seatNum stays "" and
			// classTimeVal stays 0, so saving clears the seat.
			int visiblityMode = toggleButton.isChecked()?1:0;
			String seatNum = "";
			long classTimeVal = 0; 
			if(visiblityMode == 1){
				if(TextUtils.isEmpty(row) || TextUtils.isEmpty(col)){
					showToast(Strings.getString(R.string.please_input_seat_nums));
					return;
				}
				else if(TextUtils.isEmpty(classTime)){
					showToast(Strings.getString(R.string.please_choose_class_time));
					return;
				}
				else{
					// Numeric seats are padded to two digits per row and column
					if(StringUtils.isNumeric(row)){
						// Row "3" with column "7" becomes "0307", and "12" with "3" becomes
						// "1203". A non-numeric row such as "A" skips padding, so "A" and "5" give
						// "A5".
						if(row.length() < 2){
							row = "0" + row;
						}
						if(col.length() < 2){
							col = "0" + col;
						}
					}
					seatNum = row  + col;
					// Parses the "yyyy-MM-dd H:m" text built by the time picker into a timestamp.
					classTimeVal = FeatureFunction.getBirthdayTimeStamp1(classTime);
				}
			}
			// The progress dialog is requested through the handler before the worker thread
			// starts.
			Message msg = new Message();
			msg.obj = Strings.getString(R.string.send_loading);
			msg.what = 11112;
			mHandler.sendMessage(msg);
			// Integer division by 1000 drops the last three digits, e.g. 1,700,123 becomes 1,700.
			setSeatNums(seatNum, classTimeVal / 1000, visiblityMode);
			break;
		}
	}
	
	private void sendBrocast(){
		Intent intent = null;
		// Tabs 0 and 1 each have their own action; any other index sends nothing.
		switch(mSelectIndex){
		case 0:
			intent = new Intent("com.talritro.intent.action.get.hobby.tag.data");
			break;
		case 1:
			intent = new Intent("com.talritro.intent.action.get.site.num.data");
			break;
		}
		if(intent != null){
			intent.putExtra("search_content", mInputSearchContent);
			sendBroadcast(intent);
		}
	}
	
	private void setSeatNums(final String seat,
			final long classTime,
			final int isshow){
		// Runs the network call off the UI thread; every outcome is posted to mHandler and never
		// touches views directly.
		new Thread(){
			public void run() {
				// With no network the request is never sent, and code 11306 shows the
				// network-error toast.
				if (!Common.verifyNetwork(mContext)) {
					mHandler.sendEmptyMessage(11306);
					return;
				}
				Message msg = null;
				try {
					AppState appState = Common.getUniversityInfo().setSeatNums(
							mGroupID, seat,
							classTime, isshow);
					// Only a non-null state with code 0 counts as success. Otherwise the server's
					// errorMsg is used when present, else a generic failure text.
					if (appState != null && appState.code == 0) {
						mHandler.sendEmptyMessage(11113);
					}
					else{
						msg = new Message();
						msg.what = 11818;
						if(appState != null && !TextUtils.isEmpty(appState.errorMsg)){
							msg.obj = appState.errorMsg;
						}
						else{
							msg.obj = Strings.getString(R.string.operate_failed);
						}
						mHandler.sendMessage(msg);
					}
				} catch (UniversityException e) {
					e.printStackTrace();
					msg = new Message();
					msg.what = 11307;
					msg.obj = Strings.getString(R.string.timeout);
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	private void showDatePickerDialog(){
		final DatePicker datePicker = new DatePicker(mContext);
		String classTime = mClassTimeTextView.getText().toString().trim();
		// Prefills the picker from the date already shown, so reopening the dialog starts at the
		// last chosen day.
		Calendar cNow =FeatureFunction.getCalendar(classTime);
		mYear = cNow.get(Calendar.YEAR);
		mMonth = cNow.get(Calendar.MONTH);
		mDay = cNow.get(Calendar.DAY_OF_MONTH);
		// The change listener is empty; the picked values are read only when OK is pressed.
		datePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {

			}
		});
		
		final AlertDialog dialog  = new AlertDialog.Builder(mContext).create();
		dialog.setButton(Strings.getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				datePicker.clearFocus();
				mYear = datePicker.getYear();
				mMonth = datePicker.getMonth();
				mDay = datePicker.getDayOfMonth();
				// Adds 1 to the zero-based month and pads both parts to two digits: month index 2
				// gives "03", day 7 gives "07".
				int modifyNum = mMonth + 1;
				String month;
				String day;
				if(modifyNum > 9){
					month = modifyNum + "";
				}
				else{
					month = "0" + modifyNum;
				}
				if(mDay > 9){
					day = "" + mDay;
				}
				else{
					day = "0" + mDay;
				}
				final String date = mYear + "-" + month + "-" + day;
				// A 24-hour time picker starting at 00:00 opens after the date is confirmed;
				// cancelling it leaves the class time text unchanged.
				TimePickerDialog timeDialog = new TimePickerDialog(
						SeatNumberActivity.this, new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								// Hour and minute are not zero-padded, so 9:05 is appended as
								// "9:5".
								String time = date + " " + hourOfDay + ":" + minute;
								mClassTimeTextView.setText(time);
							}
				},0,0,true);
				timeDialog.show();
				
			}
		});
		dialog.setButton2(Strings.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setTitle(Strings.getString(R.string.please_choose_class_time));
		// Adds 5dp of padding above and below the date picker, converted to pixels for the screen
		// density.
		dialog.setView(datePicker,0,FeatureFunction.dip2px(mContext, 5),0,FeatureFunction.dip2px(mContext, 5));
		dialog.show();
	}
}
