/*
 * Shows one vote topic: its text fields, end time, picture or video, and three user groups, with
 * an option to change only the end time. onCreate reads the vote id from the intent, and
 * initComponent wires the views and calls loadData. loadData fetches a VoteItem on a background
 * thread and posts it to mHandler. mHandler then stores it in mVoteItem, fills the three lists
 * through uopdateWidget and the fields through setText. Saving runs editVote on another thread,
 * whose result comes back to mHandler.
 */
package com.talritro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talritro.adapter.CommonAdapter;
import com.talritro.adapter.ViewHolder;
import com.talritro.entity.AppState;
import com.talritro.entity.Ranking;
import com.talritro.entity.TopicInfo;
import com.talritro.entity.VoteItem;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.net.UniversityInfo;
import com.talritro.widget.MyGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every network call runs on a plain Thread and reports back through mHandler or mBaseHandler, so
 * views are only touched on the main thread.
 */
public class TopicDetailActivity extends BaseActivity {
	private boolean mIsEdit = true;
	private int mVoteId;
	EditText mTitleEdit;
	EditText mContentEdit;
	EditText mAreasonEdit;
	EditText mBreasonEdit;
	EditText mWelcomeEdit;
	/**
	 * Stays null until a successful load; the video click in onClick checks it before use.
	 */
	private VoteItem mVoteItem;
	private MyGridView oneGridView;
	private MyGridView twoGridView;
	private ListView threeListView;
	private CommonAdapter oneAdapter;
	private CommonAdapter twoAdapter;
	private CommonAdapter threeAdapter;
	private Button mSaveBtn;
	/**
	 * The mEnd* fields hold the last picker choice; the date parts are reset to today every time
	 * the dialog opens.
	 */
	private int mEndYear = 0;
	private int mEndMonth = 0;
	private int mEndDay = 0;
	private int mEndHour = 0;
	private int mEndMinute = 0;
	private TextView mEndTimeTextView;
	private String mGroupID = "";
	
	ImageView mPicImage;
	private ImageLoader mImageLoader = new ImageLoader();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topicdetail_layout);
		// A missing vote_id gives 0, which makes loadData return without fetching anything.
		mVoteId = getIntent().getIntExtra("vote_id", 0);
		mIsEdit = getIntent().getBooleanExtra("is_edit", true);
		// getStringExtra returns null when the extra is absent, which overwrites the "" default;
		// the value is only forwarded to ProfileActivity.
		mGroupID = getIntent().getStringExtra("groupid");
		initComponent();
	}
	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.keti_detail));
		findViewById(R.id.leftImageViewLayout).setOnClickListener(this);
		mTitleEdit = (EditText) findViewById(R.id.topic_title);
		mContentEdit = (EditText) findViewById(R.id.content);
		mAreasonEdit = (EditText) findViewById(R.id.areason);
		mBreasonEdit = (EditText) findViewById(R.id.breason);
		mWelcomeEdit = (EditText) findViewById(R.id.welcome_letter);
		oneGridView = (MyGridView) findViewById(R.id.one_list);
		twoGridView = (MyGridView) findViewById(R.id.two_list);
		threeListView = (ListView) findViewById(R.id.three_list);
		mendTimeHintTextView = (TextView) findViewById(R.id.endTimeHint);
		mwelcomeLetterHintTextView = (TextView) findViewById(R.id.welcomeLetterHint);
		msecond_party_reason_hintTextView = (TextView) findViewById(R.id.second_party_reason_hint);
		mfirst_party_reason_hintTextView = (TextView) findViewById(R.id.first_party_reason_hint);
		mtwo_tvHintTextView = (TextView) findViewById(R.id.two_tvHint);
		mone_tvHintTextView = (TextView) findViewById(R.id.one_tvHint);
		mthree_tvHintTextView = (TextView) findViewById(R.id.three_tvHint);
		mendTimeHintTextView.setText(Strings.getString(R.string.end_time));
		mwelcomeLetterHintTextView.setText(Strings.getString(R.string.welcome_letter));
		msecond_party_reason_hintTextView.setText(Strings.getString(R.string.second_party_reason));
		mfirst_party_reason_hintTextView.setText(Strings.getString(R.string.first_party_reason));
		mtwo_tvHintTextView.setText(Strings.getString(R.string.toupiaoquanzhong));
		mone_tvHintTextView.setText(Strings.getString(R.string.jiayilingxiu));
		mthree_tvHintTextView.setText(Strings.getString(R.string.danjuqianshanwei));
		
		// Tapping a member opens ProfileActivity; the index check guards against positions outside
		// leaderList.
		oneGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(position >= 0 && position < leaderList.size()) {
					Intent intent = new Intent(mContext, ProfileActivity.class);
					// When the tapped user is the logged-in user, the intent goes out with no
					// extras, so ProfileActivity opens without a fuid.
					if(!leaderList.get(position).uid.equals(Common.getUid(mContext))) {
						intent.putExtra("fuid", leaderList.get(position).uid);
						intent.putExtra("groupid", mGroupID);
						intent.putExtra("careseat", 1);
					}
					startActivity(intent);
				}
			}
		});
		
		twoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(position >= 0 && position < weightList.size()) {
					Intent intent = new Intent(mContext, ProfileActivity.class);
					if(!weightList.get(position).uid.equals(Common.getUid(mContext))) {
						intent.putExtra("fuid", weightList.get(position).uid);
						intent.putExtra("groupid", mGroupID);
						intent.putExtra("careseat", 1);
					}
					startActivity(intent);
				}
			}
		});
		
		mSaveBtn = (Button) findViewById(R.id.submitBtn);
		mSaveBtn.setOnClickListener(this);
		mSaveBtn.setText(R.string.save);
		// Media buttons are hidden here; the video icon is shown again by setText only when the
		// vote has a video.
		findViewById(R.id.addImageBtn).setVisibility(View.GONE);
		findViewById(R.id.addVedioBtn).setVisibility(View.GONE);
		findViewById(R.id.vedio_icon).setVisibility(View.GONE);
		mEndTimeTextView = (TextView) findViewById(R.id.end_time);
		mEndTimeTextView.setOnClickListener(this);
		mPicImage = (ImageView) findViewById(R.id.image);
		mPicImage.setOnClickListener(this);
		// Everything starts read-only, so nothing can be saved before the server's canedit flag
		// has been seen in setText.
		enableEdit(false);
		loadData();
	}
	/**
	 * Must run after mVoteItem is set; the order in mHandler is uopdateWidget first, then this.
	 */
	private void setText() {
		mTitleEdit.setText(mVoteItem.title);
		mContentEdit.setText(mVoteItem.content);
		mAreasonEdit.setText(mVoteItem.groupa);
		mBreasonEdit.setText(mVoteItem.groupb);
		mWelcomeEdit.setText(mVoteItem.welcome);
		// endtime is in seconds and getChatTime takes milliseconds, e.g. 1000 becomes 1000000.
		mEndTimeTextView.setText(FeatureFunction.getChatTime(mVoteItem.endtime * 1000L));
		if(!TextUtils.isEmpty(mVoteItem.picture)){
			String url = mVoteItem.picture;
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = UniversityInfo.SERVER + mVoteItem.picture;
			}
			mImageLoader.getBitmap(mContext, mPicImage, null, url, 0, false, false);
		}
		if(!TextUtils.isEmpty(mVoteItem.video)){
			findViewById(R.id.vedio_icon).setVisibility(View.VISIBLE);
		}
		// A canedit of "0" keeps the screen read-only; any other value shows the save button and
		// makes the end time clickable.
		if(mVoteItem.canedit.equals("0")){
			enableEdit(false);
		} else {
			enableEdit(true);
		}
	}
	/**
	 * These lists are the adapters' backing data and are also read by the item-click listeners, so
	 * they must keep the same order as the grids.
	 */
	public List<Ranking> leaderList = new ArrayList<Ranking>();
	public List<Ranking> weightList = new ArrayList<Ranking>();
	public List<TopicInfo> canvassList = new ArrayList<TopicInfo>();
	/**
	 * A null list in mVoteItem leaves the matching field list with its earlier contents, while an
	 * empty one clears it. New adapters are built on each call.
	 */
	private void uopdateWidget() {
		if (mVoteItem.leaderList != null) {
			leaderList.clear();
			leaderList.addAll(mVoteItem.leaderList);
		}
		if (mVoteItem.weightList != null) {
			weightList.clear();
			weightList.addAll(mVoteItem.weightList);
		}
		if (mVoteItem.canvassList != null) {
			canvassList.clear();
			canvassList.addAll(mVoteItem.canvassList);
		}
		// An empty group hides both its grid and its heading, so no empty section is drawn.
		if (leaderList.size() > 0) {
			oneAdapter = new CommonAdapter<Ranking>(mContext, leaderList, R.layout.topic_detail_girdview_item) {
				@Override
				public void convert(ViewHolder helper, Ranking item) {
					if(item.head != null) {
						helper.setImageByUrl(R.id.pic_iv, item.head, mContext);
					}
					if(item.name != null) {
						String content = item.name;
						// Type 1 names get the jia label in front and type 2 names the yi label;
						// any other type shows the bare name.
						if(item.type == 1){
							content = Strings.getString(R.string.jia)+" "+ item.name;
						} else if(item.type == 2){
							content = Strings.getString(R.string.yi)+" " + item.name;
						}
						helper.setText(R.id.name, content);
					}
					helper.setText(R.id.count, item.count + Strings.getString(R.string.piao));
				}
			};
			oneGridView.setVisibility(View.VISIBLE);
			findViewById(R.id.one_tvHint).setVisibility(View.VISIBLE);
			oneGridView.setAdapter(oneAdapter);
		} else {
			oneGridView.setVisibility(View.GONE);
			findViewById(R.id.one_tvHint).setVisibility(View.GONE);
		}
		if (weightList.size() > 0) {
			twoAdapter = new CommonAdapter<Ranking>(mContext, weightList, R.layout.topic_detail_girdview_item) {
				@Override
				public void convert(ViewHolder helper, Ranking item) {
					if(item.head != null) {
						helper.setImageByUrl(R.id.pic_iv, item.head, mContext);
					}
					if(item.name != null) {
						helper.setText(R.id.name, item.name);
					}
					helper.setText(R.id.count, item.count + Strings.getString(R.string.piao));
				}
			};
			findViewById(R.id.two_tvHint).setVisibility(View.VISIBLE);
			twoGridView.setVisibility(View.VISIBLE);
			twoGridView.setAdapter(twoAdapter);
		} else {
			twoGridView.setVisibility(View.GONE);
			findViewById(R.id.two_tvHint).setVisibility(View.GONE);
		}
		// Each canvass row has a nested grid of the users tied to that TopicInfo, plus a count of
		// nums.
		if (canvassList.size() > 0) {
			threeAdapter = new CommonAdapter<TopicInfo>(mContext, canvassList, R.layout.topic_detail_list_item) {
				@Override
				public void convert(ViewHolder helper, final TopicInfo item) {
					if(item.content != null) {
						helper.setText(R.id.content_tv, item.content);
					}
					if(item.nums != null) {
						helper.setText(R.id.count_tv, item.nums + Strings.getString(R.string.personshare));
					}
					// The inner adapter and click listener are rebuilt every time a row is bound,
					// so a recycled row always shows the current item's users.
					MyGridView girdView = (MyGridView) helper.getView(R.id.gridview);
					girdView.setAdapter(new CommonAdapter<Ranking>(mContext, item.mUserList, R.layout.topic_detail_girdview_item) {
						@Override
						public void convert(ViewHolder helper, Ranking item) {
							if(item.head != null) {
								helper.setImageByUrl(R.id.pic_iv, item.head, mContext);
							}
							if(item.name != null) {
								helper.setText(R.id.name, item.name);
							}
						}
					});
					girdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// The bounds check uses the bound row's own mUserList, not the outer
							// lists.
							if(position >= 0 && position < item.mUserList.size()) {
								Intent intent = new Intent(mContext, ProfileActivity.class);
								if(!item.mUserList.get(position).uid.equals(Common.getUid(mContext))) {
									intent.putExtra("fuid", item.mUserList.get(position).uid);
									intent.putExtra("groupid", mGroupID);
									intent.putExtra("careseat", 1);
								}
								startActivity(intent);
							}
						}
					});
				}
			};
			findViewById(R.id.three_tvHint).setVisibility(View.VISIBLE);
			threeListView.setVisibility(View.VISIBLE);
			threeListView.setAdapter(threeAdapter);
		} else {
			findViewById(R.id.three_tvHint).setVisibility(View.GONE);
			threeListView.setVisibility(View.GONE);
		}
	}
	private TextView mendTimeHintTextView;
	private TextView mwelcomeLetterHintTextView;
	private TextView msecond_party_reason_hintTextView;
	private TextView mfirst_party_reason_hintTextView;
	private TextView mtwo_tvHintTextView;
	private TextView mone_tvHintTextView;
	private TextView mthree_tvHintTextView;
	/**
	 * Passing true only shows the save button and makes the end-time label clickable. Only the
	 * false branch touches the edit fields, so they stay disabled once initComponent has run.
	 */
	private void enableEdit(boolean enable) {
		if(!enable) {
			mTitleEdit.setEnabled(enable);
			mContentEdit.setEnabled(enable);
			mAreasonEdit.setEnabled(enable);
			mBreasonEdit.setEnabled(enable);
			mWelcomeEdit.setEnabled(enable);
		}
		mEndTimeTextView.setClickable(enable);
		if(enable) {
			mSaveBtn.setVisibility(View.VISIBLE);
		} else {
			mSaveBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns early with no progress dialog when there is no vote id. Without a network it posts
	 * 11306 to mBaseHandler instead of starting a thread.
	 */
	private void loadData() {
		if(mVoteId == 0) {
			return;
		}
		if(!Common.getNetWorkState()) {
			mBaseHandler.sendEmptyMessage(11306);
			return;
		}
		showProgressDialog(Strings.getString(R.string.refreshloading));
		new Thread(){
			public void run() {
				try {
					VoteItem voteItem = Common.getUniversityInfo().voteDetail(mVoteId);
					// The 11113 message to mBaseHandler is posted before the result goes to
					// mHandler as 11120, and a failure still posts 11113.
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mHandler, 11120, voteItem);
				}catch (UniversityException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
				}catch (Exception e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
				}
			};
		}.start();
	}
	// 11120: vote detail loaded; 11113: saved; 11306/11307/11818: failure, hide the dialog and show any message
	private Handler mHandler = new Handler(){
		// Runs on the main thread, so views may be changed here.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11120:
				VoteItem voteItem = (VoteItem) msg.obj;
				// A null result, which sendMsg may deliver when the fetch returns nothing, shows
				// load_error and leaves the screen unchanged.
				if(voteItem == null || voteItem.equals("")) {
					showToast(Strings.getString(R.string.load_error));
					return;
				}
				// A non-zero state code means the server refused; its errorMsg is shown, or
				// load_error when that is empty.
				if(voteItem.state.code != 0) {
					String error = voteItem.state.errorMsg;
					if(error == null || error.equals("")) {
						error = Strings.getString(R.string.load_error);
					}
					showToast(error);
					return;
				}
				mVoteItem = voteItem;
				uopdateWidget();
				setText();
				break;
				
			// Reached on a successful editVote; it hides the progress dialog that editVote opened.
			case 11113:
				hideProgressDialog();
				Toast.makeText(mContext, R.string.save_success, Toast.LENGTH_SHORT).show();
				break;
				
			// Every failed editVote path ends here, so the progress dialog is always closed.
			case 11306:
			case 11307:
			case 11818:
				hideProgressDialog();
				if (msg.obj instanceof String) {
					showToast((String) msg.obj);
				}
				break;
			}
		};
	};
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.leftImageViewLayout:
			finish();
			break;
		case R.id.submitBtn:
			// The label text is turned back into a timestamp and divided by 1000 to get seconds,
			// the same unit setText reads from endtime.
			String endTime = mEndTimeTextView.getText().toString().trim();
			editVote(FeatureFunction.getTimeStamp(endTime)/1000L);
			break;
		case R.id.end_time:
			showEndTimeDialog();
			break;
		// Tapping the picture plays the vote's video, if there is one, in an external player
		// picked through ACTION_VIEW with type video/mp4. The URL is built with the same SERVER
		// prefix rule as the picture.
		case R.id.image:
			if(mVoteItem != null && !TextUtils.isEmpty(mVoteItem.video)) {
				String url = mVoteItem.video;
				if (!mVoteItem.video.startsWith("http://") && !mVoteItem.video.startsWith("https://")) {
					url = UniversityInfo.SERVER + mVoteItem.video;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setDataAndType(uri, "video/mp4");
				startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * Only the end time and mVoteId are sent; text typed into the edit fields is not part of the
	 * request.
	 */
	private void editVote(final long endTime) {
		// The dialog opens before the network check, so the offline branch must post 11306 to
		// close it.
		showProgressDialog(Strings.getString(R.string.refreshloading));
		if(Common.verifyNetwork(mContext)) {
			new Thread(){
				public void run() {
					AppState state;
					try {
						// A code of 0 means success. Any other code, or a null state, posts 11818
						// with the server message or publish_failed.
						state = Common.getUniversityInfo().editVote(endTime, mVoteId);
						if(state != null && state.code == 0) {
							mHandler.sendEmptyMessage(11113);
						} else {
							Message msg = new Message();
							msg.what = 11818;
							if(state != null && !TextUtils.isEmpty(state.errorMsg)) {
								msg.obj = state.errorMsg;
							} else {
								msg.obj = Strings.getString(R.string.publish_failed);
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
				};
			}.start();
		} else {
			mHandler.sendEmptyMessage(11306);
		}
	}
	/**
	 * Builds a date and time picker dialog. Choosing OK writes the formatted time into
	 * mEndTimeTextView, which the save button reads.
	 */
	private void showEndTimeDialog() {
		View dateTimeView = LayoutInflater.from(mContext).inflate(R.layout.time_dialog, null);
		final DatePicker datePicker = (DatePicker) dateTimeView.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) dateTimeView.findViewById(R.id.timePicker);
		timePicker.setAddStatesFromChildren(true);
		timePicker.setIs24HourView(true);
		// The hour and minute default to now only while mEndHour is 0. A saved midnight pick, hour
		// 0, is therefore replaced by the current time when the dialog opens again.
		if(mEndHour == 0) {
			Calendar cal = Calendar.getInstance();
			mEndHour = cal.get(Calendar.HOUR_OF_DAY);
			mEndMinute = cal.get(Calendar.MINUTE);
		}
		timePicker.setCurrentHour(mEndHour);
		timePicker.setCurrentMinute(mEndMinute);
		// The date always starts at today, not at the loaded end time. Calendar months start at 0,
		// matching what DatePicker expects.
		Calendar cal = Calendar.getInstance();
		mEndYear = cal.get(Calendar.YEAR);
		mEndMonth = cal.get(Calendar.MONTH);
		mEndDay = cal.get(Calendar.DAY_OF_MONTH);
		datePicker.init(mEndYear, mEndMonth, mEndDay,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
					}
				});
		AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.setButton(Strings.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Clearing focus makes the pickers commit any value still being typed before it is
				// read.
				datePicker.clearFocus();
				timePicker.clearFocus();
				mEndYear = datePicker.getYear();
				mEndMonth = datePicker.getMonth();
				mEndDay = datePicker.getDayOfMonth();
				mEndHour = timePicker.getCurrentHour();
				mEndMinute = timePicker.getCurrentMinute();
				String temp = FeatureFunction.showTimedate(mEndYear, mEndMonth,
						mEndDay, mEndHour, mEndMinute);
				// An empty result from showTimedate leaves the label unchanged and shows the
				// choose_pass_time toast.
				if (TextUtils.isEmpty(temp)) {
					showToast(Strings.getString(R.string.choose_pass_time));
					return;
				}
				mEndTimeTextView.setText(temp);
			}
		});
		dlg.setButton2(Strings.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dlg.setTitle(Strings.getString(R.string.end_time));
		// Adds 5dp of space above and below the picker view, converted to pixels for the device.
		dlg.setView(dateTimeView, 0, FeatureFunction.dip2px(mContext, 5), 0, FeatureFunction.dip2px(mContext, 5));
		dlg.show();
	}
}
