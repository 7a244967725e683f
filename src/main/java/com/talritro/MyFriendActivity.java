/*
 * Shows the list of followed users, loaded by Common.getUniversityInfo().getFriendList() on a
 * background thread. Results and errors come back to the main thread as mHandler messages, whose
 * what codes decide between a progress dialog, a toast, or refilling mUserList and the adapter.
 * The first load uses type 501 and pull-to-refresh uses 502. A refresh starts when the list
 * reports state 3, or when REFRESH_FRIEND_ACTION is broadcast and clickrefresh is called. Tapping
 * a row opens ProfileActivity for that user's uid.
 */
package com.talritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talritro.adapter.MenberAdapter;
import com.talritro.entity.User;
import com.talritro.entity.UserList;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.widget.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的人界面
 *
 */
public class MyFriendActivity extends BaseActivity implements View.OnClickListener, 
	MyPullToRefreshListView.OnChangeStateListener, AdapterView.OnItemClickListener{

	/**
	 * Broadcasting this action makes an open instance of this screen refresh its list.
	 */
	public static final String REFRESH_FRIEND_ACTION = "com.talritro.intent.action.REFRESH_FRIEND_ACTION";
	private MyPullToRefreshListView mContainer;
	private ListView mListView;
	private TextView mRefreshViewLastUpdated;
	private MenberAdapter mAdapter;
	/**
	 * This flag stops a second pull-to-refresh load from starting while one is running. It is set
	 * when 11117 starts a load and cleared when 11118 arrives.
	 */
	private boolean mIsRefreshing = false;
	/**
	 * The adapter holds this same instance, so results are copied in with clear and addAll rather
	 * than by replacing the reference.
	 */
	private List<User> mUserList = new ArrayList<User>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annoucement_layout);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(REFRESH_FRIEND_ACTION);
		registerReceiver(mReceiver, intentFilter);
		initComponent();
		Message message = new Message();
		message.obj = Strings.getString(R.string.add_more_loading);
		message.what = 11112;
		mHandler.sendMessage(message);
		// The progress dialog is queued before the load starts, and the 11113 reply hides it.
		getFriendList(501);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	@Override
	public void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.my_friend));
		findViewById(R.id.left_btn).setOnClickListener(this);
		mRefreshViewLastUpdated = (TextView)findViewById(R.id.pull_to_refresh_time);
		mContainer = (MyPullToRefreshListView)findViewById(R.id.container);
		mContainer.setOnChangeStateListener(this);
		mListView = mContainer.getList();
		if (Build.VERSION.SDK_INT >= 9) {
			mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	private void updateListView(){
		if (mAdapter == null) {
			// The adapter is created on the first result, even an empty one, and later results
			// only notify it.
			mAdapter = new MenberAdapter(mContext, mUserList, false, false, null);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Created during activity construction, this Handler runs on the main thread, so all list and
	 * view updates happen there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11112:// 显示加载框
				String tip = (String) msg.obj;
				showProgressDialog(tip);
				break;
			/**显示操作错误信息**/  
			case 11818: {
				String error_info = (String) msg.obj;
				// A null or empty error text falls back to the generic load_error string.
				if (error_info != null && !error_info.equals("")) {
					showToast(error_info);
				} else {
					showToast(Strings.getString(R.string.load_error));
				}
				break;
			}
			case 11307: {
				String timeout_info = (String) msg.obj;
				showToast(timeout_info == null || timeout_info.equals("") ? Strings.getString(R.string.timeout) : timeout_info);
				break;
			}
			case 11306:
				showToast(Strings.getString(R.string.network_error));
				break;
			case 11105:
			case 11106:
				break;
			case 11117://下拉刷新
				// If a refresh is already running, a new pull only ends the pull animation rather
				// than starting a second thread.
				if(mIsRefreshing){
					mContainer.onRefreshComplete();
				}else{
					mIsRefreshing = true;
					getFriendList(502);
				}
				break;
			case 11113://加载结束
				hideProgressDialog();
				UserList mUserListObj = (UserList)msg.obj;
				// mUserList is replaced only when the result code is 0. On a failure the old rows
				// stay, but updateListView still runs, which creates the adapter on the first
				// load.
				if (mUserListObj != null && mUserListObj.mState != null && mUserListObj.mState.code == 0) {
					if(mUserList != null)
						mUserList.clear();
					if (mUserListObj.mUserList != null) {
						mUserList.addAll(mUserListObj.mUserList);
					}
				}
				updateListView();
				break;
			case 11118://下拉更新结束
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				UserList mUser = (UserList)msg.obj;
				// Unlike 11113, a null result here skips updateListView; the network-unavailable
				// path sends exactly that.
				if (mUser != null) {
					if (mUser.mState != null && mUser.mState.code == 0) {
						if(mUserList != null)
							mUserList.clear();
						if (mUser.mUserList != null) {
							mUserList.addAll(mUser.mUserList);
						}
					}
					updateListView();
				}
				break;
			}
		}
	};
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action) && action.equals(REFRESH_FRIEND_ACTION)) {
				mContainer.clickrefresh();
			}
		}
	};

	@Override
	public void onChangeState(MyPullToRefreshListView list, int state) {
		// The last-updated time text is refreshed on every state change, not only when a load
		// starts.
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
        if(state == 3){
        	mHandler.sendEmptyMessage(11117);
        }
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The tapped position is used directly as an index into mUserList.
		startActivity(new Intent(mContext, ProfileActivity.class).putExtra("fuid", mUserList.get(position).uid));
	}
	
	private void getFriendList(final int loadType){
		new Thread(){
			public void run() {
				// With no network, the completion code for the load type is sent with no result
				// object, so the dialog or refresh animation ends with the list unchanged. The
				// network_error toast is queued afterwards.
				if (!Common.verifyNetwork(mContext)) {
					switch (loadType) {// 501代表第一次加载数据，502代表下拉刷新数据
					case 501:
						mHandler.sendEmptyMessage(11113);
						break;
					case 502:
						mHandler.sendEmptyMessage(11118);
						break;
					case 503:
						mHandler.sendEmptyMessage(11106);
						break;
					}
					mHandler.sendEmptyMessage(11306);
					return;
				}
				UserList friendList = null;
				try {
					// On a non-zero code the server's errorMsg is shown if present. In every case
					// the completion message below is still sent, carrying whatever friendList
					// holds.
					friendList = Common.getUniversityInfo().getFriendList();
					if (friendList == null || friendList.mState == null || friendList.mState.code != 0) {
						Message msg = new Message();
						msg.what = 11818;
						if (friendList != null && friendList.mState != null && !TextUtils.isEmpty(friendList.mState.errorMsg)) {
							msg.obj = friendList.mState.errorMsg;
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
				
				Message msg = new Message();
				// Type 503 maps to 11106, for which the handler does nothing.
				switch (loadType) {// 501代表第一次加载数据，502代表下拉刷新数据
				case 501:
					msg.what = 11113;
					break;
				case 502:
					msg.what = 11118;
					break;
				case 503:
					msg.what = 11106;
					break;
				}
				msg.obj = friendList;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
