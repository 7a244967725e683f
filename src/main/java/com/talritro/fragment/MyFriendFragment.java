/*
 * Displays the users returned by getFriendList in a pull-to-refresh list, and opens
 * ProfileActivity for a tapped row. A load starts when the list reports state 3 to onChangeState,
 * which posts 11117 to mHandler. A REFRESH_FRIEND_ACTION broadcast calls clickrefresh on the list
 * again. getFriendList fetches on a worker thread and posts its reply to mHandler, and only
 * mHandler changes mUserList and the adapter. mIsRefreshing stops a second load from starting
 * while one is still running.
 */
package com.talritro.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talritro.ProfileActivity;
import com.talritro.R;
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
 * 我的好友页面
 */
public class MyFriendFragment extends BaseFragment implements View.OnClickListener,
		MyPullToRefreshListView.OnChangeStateListener, AdapterView.OnItemClickListener {
	/**
	 * The receiver registered in onCreate listens for this action; when it arrives, the receiver
	 * calls clickrefresh on the pull-to-refresh list.
	 */
	public static final String REFRESH_FRIEND_ACTION = "com.talritro.intent.action.REFRESH_FRIEND_ACTION";
	private MyPullToRefreshListView mContainer;

	/** 是否在刷新的标志 */
	private boolean mIsRefreshing = false;

	private ListView mListView;
	private MenberAdapter mAdapter;
	/**
	 * The adapter wraps this same list, so it is cleared and refilled in place and the adapter
	 * sees the change on notifyDataSetChanged.
	 */
	private List<User> mUserList = new ArrayList<User>();

	private TextView mRefreshViewLastUpdated;

	/**
	 * Inflated once and kept for later calls, so onCreateView returns the same hierarchy every
	 * time.
	 */
	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A cached view may still be attached to the previous container; it is detached first
		// because Android refuses to add a view that already has a parent.
		if (mView != null) {
			ViewGroup viewGroup = (ViewGroup) mView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(mView);
			}
		} else {
			mView = LayoutInflater.from(getActivity()).inflate(
					R.layout.annoucement_layout, null);
		}

		return mView;
	}

	@Override
	public void setupViews(View view) {
		// Hides the title bar of the shared layout; this lookup goes through getView() while the
		// others use the passed view.
		getView().findViewById(R.id.title_layout).setVisibility(View.GONE);
		mRefreshViewLastUpdated = (TextView) view
				.findViewById(R.id.pull_to_refresh_time);
		mContainer = (MyPullToRefreshListView) view
				.findViewById(R.id.container);
		mContainer.setOnChangeStateListener(this);
		mListView = mContainer.getList();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});

		// Triggers the list's refresh on first display; the load itself begins only once
		// onChangeState reports state 3.
		mContainer.clickrefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the fragment.
		mContext.unregisterReceiver(mReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter Ifilter = new IntentFilter();
		Ifilter.addAction(REFRESH_FRIEND_ACTION);
		mContext.registerReceiver(mReceiver, Ifilter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equals(REFRESH_FRIEND_ACTION)) {
					mContainer.clickrefresh();
				}
			}
		}
	};

	/**
	 * Runs on the looper of the thread that constructed the fragment, so worker-thread replies
	 * from getFriendList touch mUserList and the views only here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11105:
			case 11106:
				break;
			case 11112:
				String showPRrogressInfo = (String) msg.obj;
				showProgressDialog(showPRrogressInfo);
				break;
			case 11113:
				hideProgressDialog();
				UserList data = (UserList) msg.obj;
				if (data != null) {
					// Rows are replaced only when the state code is 0; a failed or null result
					// keeps the previous rows, but the adapter is still refreshed.
					if (data.mState != null && data.mState.code == 0) {
						if (mUserList != null) {
							mUserList.clear();
						}
						if (data.mUserList != null) {
							mUserList.addAll(data.mUserList);
						}
					}
				}
				updateListView();
				break;
			case 11117:
				// A load is already running, so this request only closes the pull indicator
				// instead of starting a second load.
				if (mIsRefreshing) {
					mContainer.onRefreshComplete();
				} else {
					mIsRefreshing = true;
					// loadType 502 makes getFriendList reply with 11118.
					getFriendList(502);
				}
				break;
			case 11118:
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				UserList dataList = (UserList) msg.obj;
				// Without network, getFriendList sends 11118 with no object, so the indicator
				// closes and mIsRefreshing resets while the list stays untouched.
				if (dataList != null) {
					if (dataList.mState != null && dataList.mState.code == 0) {
						if (mUserList != null) {
							mUserList.clear();
						}
						if (dataList.mUserList != null) {
							mUserList.addAll(dataList.mUserList);
						}
					}
					updateListView();
				}
				break;
			case 11306:
				showToast(Strings.getString(R.string.network_error));
				break;
			case 11307:
				String errorMsg = (String) msg.obj;
				if (errorMsg == null || errorMsg.equals("")) {
					errorMsg = Strings.getString(R.string.timeout);
				}
				showToast(errorMsg);
				break;
			case 11818:
				String errorInfo = (String) msg.obj;
				if (errorInfo == null || errorInfo.equals("")) {
					showToast(Strings.getString(R.string.load_error));
				} else {
					showToast(errorInfo);
				}
				break;
			}
		}
	};

	private void updateListView() {
		// The adapter is created on the first result and wraps mUserList itself; later results
		// only notify it.
		if (mAdapter == null) {
			mAdapter = new MenberAdapter(mContext, mUserList, false, false,
					null);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onChangeState(MyPullToRefreshListView listView,
			int currentStatus) {
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
		// 3: 正在刷新
		if (currentStatus == 3) {
			mHandler.sendEmptyMessage(11117);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
		Intent profileIntent = new Intent(mContext, ProfileActivity.class);
		// pos indexes mUserList directly, and the row's uid is passed to ProfileActivity under the
		// fuid key.
		profileIntent.putExtra("fuid", mUserList.get(pos).uid);
		startActivity(profileIntent);
	}

	/***
	 * 获取好友列表
	 */
	private void getFriendList(final int loadType) {
		new Thread() {
			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					UserList rs = null;
					try {
						rs = Common.getUniversityInfo().getFriendList();
						// A missing result or a non-zero code posts 11818 with the server's
						// errorMsg or the load_error text, then still falls through to the result
						// message carrying the same rs.
						if (rs == null || rs.mState == null
								|| rs.mState.code != 0) {
							Message msg = new Message();
							msg.what = 11818;
							if (rs != null && rs.mState != null
									&& !TextUtils.isEmpty(rs.mState.errorMsg)) {
								msg.obj = rs.mState.errorMsg;
							} else {
								msg.obj = Strings
										.getString(R.string.load_error);
							}
							mHandler.sendMessage(msg);
						}
					} catch (UniversityException e) {
						// After an exception rs stays null, so the 11307 timeout toast is followed
						// by a result message with no data.
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = Strings.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
					Message msg = new Message();
					// Maps loadType to the reply: 503 to 11106, 501 to 11113, 502 to 11118; any
					// other value leaves what at 0, which mHandler does not handle.
					switch (loadType) {
					case 503:
						msg.what = 11106;
						break;
					case 501:
						msg.what = 11113;
						break;
					case 502:
						msg.what = 11118;
						break;
					}
					msg.obj = rs;
					mHandler.sendMessage(msg);
				} else {
					switch (loadType) {
					case 503:
						mHandler.sendEmptyMessage(11106);
						break;
					case 501:
						mHandler.sendEmptyMessage(11113);
						break;
					case 502:
						mHandler.sendEmptyMessage(11118);
						break;
					}
					// The network_error toast is posted after the empty result message.
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}
}
