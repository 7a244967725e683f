/*
 * Implements the group management screen, which takes a Group from the launching intent and shows
 * five management fragments in a ViewPager driven by a PagerSlidingTabStrip. The right title
 * button opens group settings when mSelectIndex is 0, or an invite dialog when it is 1. Each
 * invite choice starts a search activity for a result. onActivityResult posts a progress message
 * to mHandler and starts a worker thread that calls Common.getUniversityInfo(). The worker reports
 * back only through mHandler message codes, and the handler dismisses the progress dialog and
 * shows a toast. A receiver registered in onCreate and unregistered in onDestroy can finish the
 * screen, replace mGroup or refresh the fifth tab's tip.
 */
package com.talritro;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talritro.entity.AppState;
import com.talritro.entity.Group;
import com.talritro.fragment.ManageInviteFragment;
import com.talritro.fragment.ManageMenberFragment;
import com.talritro.fragment.ManagePublishAnnouceFragment;
import com.talritro.fragment.ManagePublishTopicFragment;
import com.talritro.fragment.ManageReviewGalleryFragment;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.widget.CustomProgressDialog;
import com.talritro.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 群管理
 */
public class ManageActivity extends FragmentActivity implements OnClickListener {

	private Context mContext;
	private TextView mTitleTextView;
	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	/**
	 * Tab titles; the adapter reads this list and mFragments by the same position, so both must
	 * stay in the same order and have the same length.
	 */
	private List<String> mMenuList = new ArrayList<String>();
	/**
	 * Set from the launching intent, then replaced by receiver broadcasts; worker threads read its
	 * group id when they send requests.
	 */
	private Group mGroup;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	/**
	 * Chooses what the right title button does in onClick: 0 opens settings, 1 opens the invite
	 * dialog.
	 */
	private int mSelectIndex = 0; //选择的标签
	/**
	 * A third of the screen width, using integer division: 1080 px gives 360, and 1081 px also
	 * gives 360.
	 */
	private int mItemWidth = 0; //每个菜单的宽度
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private int mWidth = 0; //屏幕宽度
	
	/**
	 * These request codes tell onActivityResult which invite flow a returned result belongs to.
	 */
	private static final int INVITE_A_VOTED_PERSON_REQUEST = 140;//邀请为A表决权人
	private static final int INVITE_B_VOTED_PERSON_REQUEST = 141;//邀请为B表决权人
	private static final int INVITE_ADD_GROUP_REQUEST = 142;//邀请加入群
	
	/**
	 * Registered with RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach it.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (!TextUtils.isEmpty(action)) {
        		if (action.equals("com.talritro.intent.action.ACTION_FINISH")) {
             		ManageActivity.this.finish();
        		}else  if (action.equals("com.talritro.fragment.intent.action.ACTION_SHOW_SEAT_NUMS")) {
					// Both seat and station broadcasts only swap in the new group, and a missing
					// extra keeps the previous mGroup.
					Group group = (Group) intent.getSerializableExtra("group");
					if (group != null) {
						mGroup = group;
					}
				}else if (action.equals("com.talritro.fragment.intent.action.ACTION_SHOW_STATION_NUMS")) {
					Group group = (Group) intent.getSerializableExtra("group");
					if (group != null) {
						mGroup = group;
					}
				}else if (action.equals("com.talritro.fragment.intent.action.ACTION_REFRESH_MANAGECOUNT")) {
					//第5个标签的新消息提示
					if (GroupActivity.mManageCount.faceShowCount > 0) {
						// Index 4 is the fifth tab, the gallery review page; a zero or negative
						// count hides its tip.
						tabs.setNewMsgTip(GroupActivity.mManageCount.faceShowCount, 4, true);
					}else {
						tabs.hideMsgTip(4);
					}
				}
	        }
	    }
	};
	
	/**
	 * 负责处理消息
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread's looper, because the activity builds this field there;
			// worker threads use it to touch the UI.
			super.handleMessage(msg);
			String errMsg = "";
			switch(msg.what) {			
			// Shows the progress dialog with the text carried in msg.obj.
			case 11112://加载中
				errMsg = (String)msg.obj;
				showProgressDialog(errMsg);
				break;
			case 11113://成功
				baseHideProgressDialog();
				showToast(Strings.getString(R.string.operate_success));
				break;
			case 11818://失败
				baseHideProgressDialog();
				// An empty or missing failure text falls back to the generic load-error string.
				errMsg = (String)msg.obj;
				if (errMsg == null || errMsg.equals("")) {
					errMsg = Strings.getString(R.string.load_error);
				}
				showToast(errMsg);
				break;
			case 11306://网络错误
				baseHideProgressDialog();
				showToast(Strings.getString(R.string.network_error));
				break;
			case 11307://超时
				baseHideProgressDialog();
				// Workers always attach the timeout string here, but the fallback covers an empty
				// obj.
				errMsg = (String)msg.obj;
				if (errMsg == null || errMsg.equals("")) {
					errMsg = Strings.getString(R.string.timeout);
				}
				showToast(errMsg);
				break;
			}
		};		
	};
				
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.manage_layout);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talritro.intent.action.ACTION_FINISH");
		filter.addAction("com.talritro.fragment.intent.action.ACTION_SHOW_SEAT_NUMS");
		filter.addAction("com.talritro.fragment.intent.action.ACTION_SHOW_STATION_NUMS");
		filter.addAction("com.talritro.fragment.intent.action.ACTION_REFRESH_MANAGECOUNT");
		// The receiver is registered before initComponent, so it is live before the views and the
		// group are set up.
		registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
		initComponent();
	}
	
	/**
	 * 初始化控件
	 */
	private void initComponent() {
		// The activity must be started with a Serializable Group under "group"; otherwise
		// getGroupName on the next lines throws.
		mGroup = (Group) getIntent().getSerializableExtra("group");
		mTitleTextView = (TextView) findViewById(R.id.title);
		mTitleTextView.setText(mGroup.getGroupName());
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mRightBtn = (ImageView) findViewById(R.id.right_btn);
		mLeftBtn.setImageResource(R.drawable.back_btn);
		mRightBtn.setImageResource(R.drawable.title_manage_setting_btn);
		findViewById(R.id.left_layout).setOnClickListener(ManageActivity.this);
		findViewById(R.id.right_layout).setOnClickListener(ManageActivity.this);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mWidth = outMetrics.widthPixels;
		// The result is stored but not read elsewhere in this class.
		mItemWidth = mWidth / 3;  //int类型的除法
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.tabcontent);
		// Titles are built before initFragment so that getPageTitle has entries when the adapter
		// is attached.
		setMenuView();
		initFragment();
	}
		
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.left_layout: //返回
			finish();
			break;
		case R.id.right_layout://群设置或邀请
			
			// Other values of mSelectIndex make the right button do nothing.
			if (mSelectIndex == 0) {
				Intent intent = new Intent(mContext, GroupSettingActivity.class);
				intent.putExtra("group", mGroup);
				startActivity(intent);
			}else if (mSelectIndex == 1) {
				showInviteDialog();
			}
			break;
		}
	}

	/**
	 * 设置菜单控件
	 */
	private void setMenuView() {
		initMenuData();
	}
	
	/**
	 * 初始化Tab数据
	 */
	private void initMenuData() {
		// Clearing first keeps a repeat call from doubling the tabs.
		mMenuList.clear();
		//成员管理、邀请、发布话题、发布公告、浏览群图库
			mMenuList.add(Strings.getString(R.string.menber_mangement));
			mMenuList.add(Strings.getString(R.string.invite));
			mMenuList.add(Strings.getString(R.string.publish_topic));
			mMenuList.add(Strings.getString(R.string.publish_announcement));
			mMenuList.add(Strings.getString(R.string.review_group_gallery));
	}
	
	/**
	 * 初始化fragment和pager,tabs
	 */
	private void initFragment() {	
		mFragments.clear();
		// One shared Bundle carrying only the group id is handed to all five fragments.
		Bundle bundle = new Bundle();
		bundle.putString("groupid", mGroup.getGroupID());
		ManageMenberFragment manageMenberFragment = new ManageMenberFragment();
		manageMenberFragment.setArguments(bundle);
		mFragments.add(manageMenberFragment);
		ManageInviteFragment manageInviteFragment = new ManageInviteFragment();
		manageInviteFragment.setArguments(bundle);
		mFragments.add(manageInviteFragment);
		ManagePublishTopicFragment managePublishTopicFragment = new ManagePublishTopicFragment();
		managePublishTopicFragment.setArguments(bundle);
		mFragments.add(managePublishTopicFragment);
		ManagePublishAnnouceFragment managePublishAnnouceFragment = new ManagePublishAnnouceFragment();
		managePublishAnnouceFragment.setArguments(bundle);
		mFragments.add(managePublishAnnouceFragment);
		ManageReviewGalleryFragment manageReviewGalleryFragment = new ManageReviewGalleryFragment();
		manageReviewGalleryFragment.setArguments(bundle);
		mFragments.add(manageReviewGalleryFragment);
		// The adapter returns the pre-built instances, so each page keeps the fragment created
		// above.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			
			@Override
			@Nullable
			public CharSequence getPageTitle(int position) {
				return mMenuList.get(position);
			}
			
			@Override
			@NonNull
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
			
			@Override
			public int getCount() {
				return mFragments.size();
			}
		});
		// The tab strip is bound only after the adapter is set on the pager.
		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mSelectIndex = position;
			}
		});
		setTabsValue();
	}
	
	/**
	 * 设置控件属性
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		// 设置Tab的分割线是透明的
		// 设置Tab底部线的高度
		// 设置Tab Indicator的高度
		// 设置Tab标题文字的大小
		// 设置Tab Indicator的颜色
		// 设置选中Tab文字的颜色
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);
		// Converts dp to pixels: at density 3.0, 1 dp gives 3 px for the underline and 3 dp gives
		// 9 px for the indicator.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		// Converts 16 sp to pixels using the font scale, which is 48 px at a scaled density of
		// 3.0.
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(Color.parseColor("#8497ad"));
		tabs.setTextColor(Color.parseColor("#181818"));
		tabs.setSelectedTextColor(Color.parseColor("#8497ad"));
		tabs.setTabBackground(0); //点击Tab的时候，会有一个背景色
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the activity stops receiving broadcasts once
		// it is destroyed.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	//选择邀请方式的对话框
	private void showInviteDialog() {
		// Reuses a generic three-button sheet layout: sendType means join the group, camera means
		// A voting member, gallery means B voting member.
		final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.chat_add_menu_dialog, null);
		
		LinearLayout cameraLayout = (LinearLayout)layout.findViewById(R.id.cameralayout);
		// The minimum width is far larger than any screen, so the layout stretches to the full
		// width the window allows.
		layout.setMinimumWidth(10000);
		Button sendTypeButton = (Button)layout.findViewById(R.id.sendType);
		Button cameraButton = (Button)layout.findViewById(R.id.camera);
		Button galleryButton = (Button)layout.findViewById(R.id.gallery);
		Button cancelButton = (Button)layout.findViewById(R.id.cancelbtn);

		sendTypeButton.setText(Strings.getString(R.string.invite_add_into_group));
		cameraButton.setText(Strings.getString(R.string.invite_to_be_a_voted_person));
		cameraLayout.setVisibility(View.VISIBLE);
		galleryButton.setText(Strings.getString(R.string.invite_to_be_b_voted_person));
		cancelButton.setText(Strings.getString(R.string.cancel));

		sendTypeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 邀请加入群
				dlg.dismiss();
				// Each option dismisses the sheet before launching its search screen, so the sheet
				// is gone when the result returns.
				Intent intent = new Intent(mContext,InviteGroupSearchActivity.class);
				startActivityForResult(intent, INVITE_ADD_GROUP_REQUEST);
			}
		});

		cameraButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 邀请为A表决权人
				dlg.dismiss();
				Intent intent = new Intent(mContext,InviteVotePersonSearchActivity.class);
				startActivityForResult(intent, INVITE_A_VOTED_PERSON_REQUEST);				
			}
		});

		galleryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 邀请为B表决权人
				dlg.dismiss();
				// Both voting-member options open the same search activity, and only the request
				// code tells A from B.
				Intent intent = new Intent(mContext,InviteVotePersonSearchActivity.class);
				startActivityForResult(intent, INVITE_B_VOTED_PERSON_REQUEST);				
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		WindowManager.LayoutParams wl = dlg.getWindow().getAttributes();
		wl.x = 0;
		// Gravity BOTTOM together with a negative y offset pins the sheet to the bottom edge.
		wl.y = -1000;
		wl.gravity = Gravity.BOTTOM;

		// Pushes the edited attributes to the dialog window before the content is set and the
		// dialog is shown.
		dlg.onWindowAttributesChanged(wl);

		// 设置点击外围解散
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);

		dlg.setContentView(layout);
		dlg.show();
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case INVITE_A_VOTED_PERSON_REQUEST:
			 // Cancelled searches are ignored, and no request or progress dialog follows.
			 if (resultCode == RESULT_OK) {
				 String uids = data.getStringExtra("uids");
				 String note = data.getStringExtra("content");
				 Message msg = new Message();
				 msg.what = 11112;
				 msg.obj = Strings.getString(R.string.send_loading);
				 // The progress message is queued before the worker starts, so the dialog is shown
				 // ahead of the worker's reply.
				 mHandler.sendMessage(msg);
				 //邀请为A表决权成员
				 inviteToBeVotedPerson(uids, note, 1);
			 }
			break;
		case INVITE_B_VOTED_PERSON_REQUEST:
			 if (resultCode == RESULT_OK) {
				 String uids = data.getStringExtra("uids");
				 String note = data.getStringExtra("content");
				 Message msg = new Message();
				 msg.what = 11112;
				 msg.obj = Strings.getString(R.string.send_loading);
				 mHandler.sendMessage(msg);
				//邀请为B表决权成员
				 inviteToBeVotedPerson(uids, note, 2);
			 }
			break;
		case INVITE_ADD_GROUP_REQUEST:
			 if (resultCode == RESULT_OK) {
				 String ids = data.getStringExtra("ids");
				 String note = data.getStringExtra("content");
				 // Maps the returned type for the server: a missing or 0 extra becomes 1, and any
				 // nonzero value, such as 2, becomes 0.
				 int type = data.getIntExtra("type", 0);
				 if (type != 0) {
					 type = 0;
				 }else {
					 type = 1;
				 }
				 Message msg = new Message();
				 msg.what = 11112;
				 msg.obj = Strings.getString(R.string.send_loading);
				 mHandler.sendMessage(msg);
				//邀请加入群
				 inviteIntoGroup(ids, note, type);
			 }
			                             
		}
	}
	
	/**
	 * 显示进度框
	 */
	protected CustomProgressDialog mProgressDialog;
	/**
	 * Progress dialogs started here can be cancelled by the user.
	 */
	public void showProgressDialog(String msg) {
		baseShowProgressDialog(msg, true);
	}

	public void baseShowProgressDialog(String msg, boolean cancelable) {
		// Each call hides a dialog still showing, then builds a new one and stores it in mProgressDialog.
		baseHideProgressDialog();
		mProgressDialog = new CustomProgressDialog(mContext);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}
	
	/**
	 * 隐藏进度框
	 */
	protected void baseHideProgressDialog() {
		// The null and isShowing checks let hides run after a dialog was already cancelled, and
		// clearing the field makes repeat hides no-ops.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	/**
	 * 提示框
	 */
	public void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
	
	//****************************************************Thread**********************************************
	
	/**
	 * 邀请表决权成员
	 */
	private void inviteToBeVotedPerson(final String uids , final String note, final int votedType) {
		// The network call runs off the main thread, and every outcome goes back through mHandler
		// so the UI is only changed on the main thread.
		new Thread(){
			@Override
			public void run() {
				// With no network, no request is sent and the handler shows the network-error
				// toast.
				if (Common.verifyNetwork(mContext)) {//检测网络
					try{
						AppState state = null;
						state = Common.getUniversityInfo().inviteToBeVotedPerson(mGroup.getGroupID(), uids , note ,votedType);
						// Only code 0 counts as success; a null state or any other code becomes a
						// failure, shown with the server's errorMsg or the generic failed text.
						if (state != null && state.code == 0) {
							mHandler.sendEmptyMessage(11113);
						}else{
							Message msg = new Message();
							msg.what = 11818;
							if (state != null && !TextUtils.isEmpty(state.errorMsg)) {
								msg.obj = state.errorMsg;
							}else {
								msg.obj = Strings.getString(R.string.operate_failed);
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
				}else {
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}
	
	
	/**
	 * 邀请加入群成员
	 */
	private void inviteIntoGroup(final String ids , final String note, final int type) {
		new Thread(){
			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {//检测网络
					try{
						AppState state = null;
						state = Common.getUniversityInfo().inviteIntoGroup(mGroup.getGroupID(), ids , note , type);
						if (state != null && state.code == 0) {
							//通知刷新已邀请用户列表
							mContext.sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_REFRESH_INVITED_USER_LIST"));
							mHandler.sendEmptyMessage(11113);
						}else{
							Message msg = new Message();
							msg.what = 11818;
							if (state != null && !TextUtils.isEmpty(state.errorMsg)) {
								msg.obj = state.errorMsg;
							}else {
								msg.obj = Strings.getString(R.string.operate_failed);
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
				}else {
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}
	
	
}
