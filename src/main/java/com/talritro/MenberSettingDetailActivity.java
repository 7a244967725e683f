/*
 * Shows one group member passed in the "user" extra and lets the viewer make that member an A or B
 * party voted person, cancel that choice, or kick the member from the group whose id comes in
 * "groupid". update() fills the header and texts and chooses which buttons appear from voteParty
 * and uid. Each button first posts SEND_LOADING to show a dialog, then starts a worker thread that
 * makes one request and posts SEARCH_RESPONSE, REQUEST_TIMEOUT or NETWORK_ERROR. mHandler, on the
 * UI thread, hides the dialog, and on success broadcasts the list refresh action to
 * MenberSettingActivity and closes this screen.
 */
package com.talritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talritro.entity.AppState;
import com.talritro.entity.User;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.widget.CircleImageView;

/**
 * 群成员管理详情
 * 
 * 
 */
public class MenberSettingDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private CircleImageView mHeaderImageView;
	private TextView mNicknameTextView;
	private TextView mSignTextView;
	private TextView mJobTextView;
	private Button mSettingABtn;
	private Button mSettingBBtn;
	private Button mKickBtn;
	private TextView mNicknameHintTextView;
	private TextView mSignHintTextView;
	private TextView mJobHintTextView;
	private RelativeLayout mTopBgLayout;			//头部背景
	
	/**
	 * The buffer it returns from getImageBuffer is handed to FeatureFunction.freeBitmap in
	 * onDestroy.
	 */
	private ImageLoader mImageLoader = new ImageLoader();
	
	/** 图片宽度	 */
	private final static int IMAGE_WIDTH = 750;		
	
	/** 图片高度 */
	private final static int IMAGE_HEIGT = 365; 	
	
	/** 用户实体类 */
	private User mUser;   	
	
	/** 群号	 */
	private String mGroupID = "";		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menber_setting_detail_layout);
		registerFinishReceiver();
		initComponent();
	}
	
	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.menber_setting));
		findViewById(R.id.noticelayout).setOnClickListener(this);
		
		// Every action below uses mUser.uid, so this screen expects a User extra; update() only
		// skips drawing when it is null.
		mUser = (User)getIntent().getSerializableExtra("user");
		mGroupID = getIntent().getStringExtra("groupid");
		
		mTopBgLayout = (RelativeLayout)findViewById(R.id.top_bg);
		mHeaderImageView = (CircleImageView)findViewById(R.id.header);
		// Scales the 750x365 header art to mWidth while keeping its aspect ratio: an mWidth of
		// 1080 gives a ratio of 1.44, and 365 * 1.44 = 525.6, which the cast cuts to 525.
		int topHeight = (int) (IMAGE_HEIGT * (mWidth / (float)IMAGE_WIDTH));
		
		// Edits the params object already on the view; the cast needs the top background's parent
		// to be a LinearLayout, or a ClassCastException results.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTopBgLayout.getLayoutParams();
		layoutParams.height = topHeight;
		mNicknameTextView = (TextView)findViewById(R.id.nickname);
		mSignTextView = (TextView)findViewById(R.id.sign);
		mJobTextView = (TextView)findViewById(R.id.job);
		
		mSettingABtn = (Button)findViewById(R.id.settingaPartyBtn);
		// Default labels; update() may hide A and relabel B.
		mSettingABtn.setText(Strings.getString(R.string.setting_a_party_voted_person));
		mSettingABtn.setOnClickListener(this);
		
		mSettingBBtn = (Button)findViewById(R.id.settingbPartyBtn);
		mSettingBBtn.setText(Strings.getString(R.string.setting_b_party_voted_person));
		mSettingBBtn.setOnClickListener(this);
		
		mKickBtn = (Button)findViewById(R.id.kickBtn);
		mKickBtn.setText(Strings.getString(R.string.kick_out_group));
		mKickBtn.setOnClickListener(this);
		
		mNicknameHintTextView = (TextView)findViewById(R.id.nicknameHint);
		mSignHintTextView = (TextView)findViewById(R.id.signHint);
		mJobHintTextView = (TextView)findViewById(R.id.jobHint);
		
		mNicknameHintTextView.setText(Strings.getString(R.string.nickname));
		mSignHintTextView.setText(Strings.getString(R.string.sign));
		mJobHintTextView.setText(Strings.getString(R.string.my_job));
		
		update();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the bitmap from the header view before the loader's buffer is freed, so the
		// view is not left holding it.
		mHeaderImageView.setImageBitmap(null);
		FeatureFunction.freeBitmap(mImageLoader.getImageBuffer());
	}
	
	/**
	 * Copies mUser into the views. A blank sign shows the user_sign text with an ellipsis, and a
	 * blank job leaves the layout's text.
	 */
	private void update(){
		if(mUser != null){
			titileTextView.setText(mUser.nickName);
			
			if(!TextUtils.isEmpty(mUser.mSmallHead)){
				//设置顶部头像
				mImageLoader.getBitmap(mContext, mHeaderImageView , null, mUser.mSmallHead, 0, false, false);
			}
			
			mNicknameTextView.setText(mUser.nickName);
			if (!TextUtils.isEmpty(mUser.sign)) {
				mSignTextView.setText(mUser.sign);
			} else {
				mSignTextView.setText(Strings.getString(R.string.user_sign) + "...");
			}
			
			if(!TextUtils.isEmpty(mUser.job)){
				mJobTextView.setText(mUser.job);
			}			
			
			// voteParty 0 offers both A and B; 1 or 2 hides A and turns B into a cancel button.
			// Any other value keeps the buttons as initComponent set them.
			if(mUser.voteParty == 0){	//未设置过
				mSettingABtn.setVisibility(View.VISIBLE);
				mSettingBBtn.setVisibility(View.VISIBLE);
				mSettingBBtn.setText(Strings.getString(R.string.setting_b_party_voted_person));
			}else if(mUser.voteParty == 1 || mUser.voteParty == 2){
				mSettingABtn.setVisibility(View.GONE);
				mSettingBBtn.setVisibility(View.VISIBLE);
				mSettingBBtn.setText(Strings.getString(R.string.cancel_voted_person));
			}
			
			// Hides the kick button when this member's uid equals Common.getUid; uid must be
			// non-null here.
			if(mUser.uid.equals(Common.getUid(mContext))){
				mKickBtn.setVisibility(View.GONE);
			}else{
				mKickBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			TextUtils.isEmpty(intent.getAction());
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.noticelayout:
			finish();
			break;
		case R.id.settingaPartyBtn:
			//设置A党人投票对象
			Message message = new Message();
			message.what = SEND_LOADING;
			message.obj = Strings.getString(R.string.send_loading);
			// Posted before the thread starts, so the dialog request is queued on the UI thread
			// ahead of any result the worker posts.
			mHandler.sendMessage(message);
			
			settingVotedPerson(1);
			break;
		// The same button means "set B" while voteParty is 0 and "cancel" otherwise, matching the
		// label update() chose.
		case R.id.settingbPartyBtn:
			//设置B党人投票对象
			if(mUser.voteParty == 0){
				message = new Message();
				message.what = SEND_LOADING;
				message.obj = Strings.getString(R.string.send_loading);
				mHandler.sendMessage(message);
				
				settingVotedPerson(2);
			}else{
				//取消投票对象
				message = new Message();
				message.what = SEND_LOADING;
				message.obj = Strings.getString(R.string.send_loading);
				mHandler.sendMessage(message);
				
				cancelVotePerson();
			}			
			break;
		case R.id.kickBtn:
			//踢出群
			message = new Message();
			message.what = SEND_LOADING;
			message.obj = Strings.getString(R.string.send_loading);
			mHandler.sendMessage(message);
			
			kickPerson();
			break;
		}
	}
	
	/**
	 * 选择投票对象
	 * 
	 * @param voteParty
	 */
	private void settingVotedPerson(final int voteParty){
		// voteParty is 1 for A and 2 for B, as the buttons pass it; the request runs on a new
		// thread and reports only through mHandler.
		new Thread(){
			@Override
			public void run() {
				if(Common.verifyNetwork(mContext)){
					AppState appState;
					try {
						appState = Common.getUniversityInfo().settingVotedPerson(mGroupID, mUser.uid, voteParty);
						// Success is code 0. Any other code or a null state is reported through
						// REQUEST_TIMEOUT, with the server message or operate_failed.
						if (appState != null && appState.code == 0) {
							mHandler.sendEmptyMessage(SEARCH_RESPONSE);
						} else {
							Message msg = new Message();
							msg.what = REQUEST_TIMEOUT;
							if (appState != null && !TextUtils.isEmpty(appState.errorMsg)) {
								msg.obj = appState.errorMsg;
							} else {
								msg.obj = Strings.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(msg);
						}
					} catch (UniversityException e) {
						// Request exceptions are reported with the timeout text.
						Message msg = new Message();
						msg.what = REQUEST_TIMEOUT;
						msg.obj = Strings.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
					
				} else {
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				}
			}
		}.start();
	}
	
	/**
	 * 取消投票选择对象
	 */
	private void cancelVotePerson(){
		// Same flow as settingVotedPerson, calling cancelVotedPerson for this member and group.
		new Thread(){
			@Override
			public void run() {
				if(Common.verifyNetwork(mContext)){
					AppState appState;
					try {
						appState = Common.getUniversityInfo().cancelVotedPerson(mGroupID, mUser.uid);
						if (appState != null && appState.code == 0) {
							mHandler.sendEmptyMessage(SEARCH_RESPONSE);
						} else {
							Message msg = new Message();
							msg.what = REQUEST_TIMEOUT;
							if (appState != null && !TextUtils.isEmpty(appState.errorMsg)) {
								msg.obj = appState.errorMsg;
							} else {
								msg.obj = Strings.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(msg);
						}
					} catch (UniversityException e) {
						Message msg = new Message();
						msg.what = REQUEST_TIMEOUT;
						msg.obj = Strings.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
					
				} else {
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				}
			}
		}.start();
	}
	
	/**
	 * Same flow again with kickMenber; update() hides the kick button for the member whose uid
	 * matches Common.getUid.
	 */
	private void kickPerson(){
		new Thread(){
			public void run() {
				if(Common.verifyNetwork(mContext)){
					AppState appState;
					try {
						appState = Common.getUniversityInfo().kickMenber(mGroupID, mUser.uid);
						if (appState != null && appState.code == 0) {
							mHandler.sendEmptyMessage(SEARCH_RESPONSE);
						} else {
							Message msg = new Message();
							msg.what = REQUEST_TIMEOUT;
							if (appState != null && !TextUtils.isEmpty(appState.errorMsg)) {
								msg.obj = appState.errorMsg;
							} else {
								msg.obj = Strings.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(msg);
						}
					} catch (UniversityException e) {
						Message msg = new Message();
						msg.what = REQUEST_TIMEOUT;
						msg.obj = Strings.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
					
				} else {
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				}
			};
		}.start();
	}
		
	/**
	 * Message codes for mHandler; SEARCH_RESPONSE here means an operation succeeded.
	 */
	private static final int SEND_LOADING = 11112;				//发送数据Loading
	private static final int SEARCH_RESPONSE = 11113;			//操作成功Response
	private static final int NETWORK_ERROR = 11306;			//网络错误
	private static final int REQUEST_TIMEOUT = 11307;			//请求超时
	private static final int REQUEST_ERROR = 11818;			//请求异常
			
	/**
	 * Created on the UI thread, so it can touch the dialog and views on behalf of the worker
	 * threads.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_LOADING:
				String title = (String) msg.obj;
				showProgressDialog(title);
				break;
			case SEARCH_RESPONSE:
				// Hides the dialog, asks MenberSettingActivity through its receiver to reload its
				// list from page 1, then closes this screen.
				baseHideProgressDialog();	
				mContext.sendBroadcast(new Intent(MenberSettingActivity.ACTION_REFRESH_MENBER_SETTING_USER_LIST));
				finish();
				break;
			case NETWORK_ERROR:
				baseHideProgressDialog();	
				showToast(Strings.getString(R.string.network_error));
				break;
			case REQUEST_TIMEOUT:
				baseHideProgressDialog();	
				// Falls back to the timeout text when no message came with the failure.
				String info = (String) msg.obj;
				if(info == null || info.equals("")){
					info = Strings.getString(R.string.timeout);
				}
				showToast(info);
				break;
			case REQUEST_ERROR:
				baseHideProgressDialog();	
				info = (String) msg.obj;
				if(info != null && !info.equals("")){
					showToast(info);
				}else{
					showToast(Strings.getString(R.string.load_error));
				}
				break;				
			}
		}
	};
}
