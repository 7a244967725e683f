/*
 * Shows a pull-to-refresh list of users, loaded for the group id and type passed in the launching
 * Intent, and opens a profile when a row is tapped. onCreate shows a progress dialog and starts
 * the first load. getMoreList runs the request on a background thread and always posts a
 * completion message for its load type to mHandler, plus an error message when the request fails.
 * The handler runs on the main thread and refills mUserList, which the adapter shares, then
 * updates the list view. mIsRefreshing stops a second pull from starting another refresh while one
 * is running.
 */
package com.talritro;

import android.content.Intent;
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

import com.talritro.adapter.SearchUserNewAdapter;
import com.talritro.entity.User;
import com.talritro.entity.UserList;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.widget.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MoreInterestLabelActivity extends BaseActivity implements
		View.OnClickListener, MyPullToRefreshListView.OnChangeStateListener,
		AdapterView.OnItemClickListener {

	// load types passed to getMoreList
	private static final int LOAD_TYPE_FIRST = 501;
	private static final int LOAD_TYPE_REFRESH = 502;
	private static final int LOAD_TYPE_MORE = 503;

	// handler messages
	private static final int MSG_LOAD_MORE = 11105;
	private static final int MSG_LOAD_MORE_COMPLETE = 11106;
	private static final int MSG_LOAD_LOADING = 11112;
	private static final int MSG_LOAD_FIRST_COMPLETE = 11113;
	private static final int MSG_LOAD_REFRESH = 11117;
	private static final int MSG_LOAD_REFRESH_COMPLETE = 11118;
	private static final int MSG_NETWORK_ERROR = 11306;
	private static final int MSG_REQUEST_TIMEOUT = 11307;
	private static final int MSG_LOAD_ERROR = 11818;

	// pull-to-refresh state meaning "refreshing"
	private static final int STATE_REFRESHING = 3;

	private TextView mRefreshViewLastUpdated;

	private String mGroupID;

	private MyPullToRefreshListView mContainer;
	private ListView mListView;

	private SearchUserNewAdapter mAdapter;
	/**
	 * Set when a refresh request starts and cleared when its completion message arrives. While it
	 * is true, any further refresh trigger only closes the refresh header.
	 */
	private boolean mIsRefreshing = false;

	/**
	 * The adapter is built over this same list instance, so it must be cleared and refilled in
	 * place, never reassigned, or the adapter would keep showing the old list.
	 */
	private List<User> mUserList = new ArrayList<User>();
	/**
	 * Defaults to 0 when the Intent has no "type" extra, and is passed unchanged to
	 * getMoreInterestLabel together with mGroupID.
	 */
	private int mType = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annoucement_layout);

		initComponent();

		// The loading message goes through mHandler, so the dialog is shown on the same path that
		// hides it on MSG_LOAD_FIRST_COMPLETE.
		Message msg = new Message();
		msg.obj = Strings.getString(R.string.add_more_loading);
		msg.what = MSG_LOAD_LOADING;
		mHandler.sendMessage(msg);

		getMoreList(LOAD_TYPE_FIRST);
	}

	@Override
	public void initComponent() {
		setTitleContent(R.drawable.back_btn, 0,
				Strings.getString(R.string.interest_label));

		findViewById(R.id.btn_left).setOnClickListener(this);
		mGroupID = getIntent().getStringExtra("groupid");
		mType = getIntent().getIntExtra("type", 0);
		mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);

		mContainer = (MyPullToRefreshListView) findViewById(R.id.container);
		mContainer.setOnChangeStateListener(this);
		mListView = mContainer.getList();
		// setOverScrollMode is available from API 9
		if (Build.VERSION.SDK_INT >= 9)
			mListView
					.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * The first call creates the adapter over mUserList and attaches it. Later calls only notify,
	 * relying on the shared list having already been changed in place.
	 */
	private void updateListView() {
		if (mAdapter == null) {
			mAdapter = new SearchUserNewAdapter(mContext, this.mUserList);
			mListView.setAdapter(mAdapter);
		} else {
			// 更新界面，通知listView刷新
			mAdapter.notifyDataSetChanged();
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Updates the last-refresh time on every state change, but only the refreshing state asks for
	 * a reload, and it does so through the handler.
	 */
	public void onChangeState(MyPullToRefreshListView view, int pre_position) {
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
		if (pre_position == STATE_REFRESHING) {
			mHandler.sendEmptyMessage(MSG_LOAD_REFRESH);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent in = new Intent(mContext, ProfileActivity.class);

		// Relies on each row position matching an index in mUserList, the list that backs the
		// adapter.
		in.putExtra("fuid", mUserList.get(position).uid);

		startActivity(in);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String errorMsg = null;
			switch (msg.what) {
			case MSG_LOAD_LOADING:
				errorMsg = (String) msg.obj;
				showProgressDialog(errorMsg);
				break;
			case MSG_LOAD_MORE:
			case MSG_LOAD_MORE_COMPLETE:
				break;
			// Also arrives with a null obj, when there is no network or after an exception, or
			// with a failed response. In those cases the old rows stay, and updateListView still
			// attaches the adapter.
			case MSG_LOAD_FIRST_COMPLETE:
				hideProgressDialog();
				UserList userList = (UserList) msg.obj;
				if (userList != null && userList.mState != null
						&& userList.mState.code == 0) {
					if (mUserList != null) {
						mUserList.clear();
					}

					if (userList.mUserList != null) {
						mUserList.addAll(userList.mUserList);
					}
				}

				updateListView();
				break;
			// For example, if a second pull arrives while mIsRefreshing is true, only the header
			// is closed and no second thread is started.
			case MSG_LOAD_REFRESH: {
				if (mIsRefreshing) {
					mContainer.onRefreshComplete();
				} else {
					mIsRefreshing = true;
					getMoreList(LOAD_TYPE_REFRESH);
				}
			}
				break;
			// Clears the flag first, so even a null result still allows the next pull. With a null
			// obj the list and adapter are left untouched.
			case MSG_LOAD_REFRESH_COMPLETE: {
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				UserList userList1 = (UserList) msg.obj;
				if (userList1 != null) {
					if (userList1 != null && userList1.mState != null
							&& userList1.mState.code == 0) {
						if (mUserList != null) {
							mUserList.clear();
						}

						if (userList1.mUserList != null) {
							mUserList.addAll(userList1.mUserList);
						}
					}

					updateListView();
				}
			}
				break;
			case MSG_REQUEST_TIMEOUT:
				errorMsg = (String) msg.obj;
				// Falls back to the generic timeout text when the message carries no text.
				if (errorMsg == null || errorMsg.equals("")) {
					errorMsg = Strings.getString(R.string.timeout);
				}
				showToast(errorMsg);
				break; // timeout
			case MSG_NETWORK_ERROR: {
				showToast(Strings.getString(R.string.network_error));
				break;
			}
			case MSG_LOAD_ERROR:
				errorMsg = (String) msg.obj;
				if (errorMsg == null || errorMsg.equals("")) {
					errorMsg = Strings.getString(R.string.load_error);
				}
				showToast(errorMsg);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts a new thread on every call. All UI work is posted back to mHandler, because views may
	 * only be touched on the main thread.
	 */
	private void getMoreList(final int loadType) {
		new Thread() {
			public void run() {
				// no network: finish the pending load and report the error
				if (!Common.verifyNetwork(mContext)) {
					switch (loadType) {
					case LOAD_TYPE_FIRST: {
						mHandler.sendEmptyMessage(MSG_LOAD_FIRST_COMPLETE);
					}
						break;
					case LOAD_TYPE_REFRESH: {
						mHandler.sendEmptyMessage(MSG_LOAD_REFRESH_COMPLETE);
					}
						break;
					case LOAD_TYPE_MORE: {
						mHandler.sendEmptyMessage(MSG_LOAD_MORE_COMPLETE);
					}
						break;
					default:
						break;
					}

					mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
					return;
				}

				UserList object = null;
				try {
					object = Common.getUniversityInfo().getMoreInterestLabel(
							mGroupID, mType);

					// server response error
					if (object == null || object.mState == null
							|| object.mState.code != 0) {
						// Does not return after reporting the error. Execution falls through, and
						// the completion message below still carries this object, which the
						// handler ignores unless its code is 0.
						Message msg = new Message();
						msg.what = MSG_LOAD_ERROR;
						if (object != null && object.mState != null
								&& !TextUtils.isEmpty(object.mState.errorMsg)) {
							msg.obj = object.mState.errorMsg;
						} else {
							msg.obj = Strings.getString(R.string.load_error);
						}

						mHandler.sendMessage(msg);
					}
				} catch (UniversityException e) {
					// On an exception, object stays null, so a null-carrying completion message
					// follows the timeout message.
					e.printStackTrace();
					Message msg = new Message();
					msg.what = MSG_REQUEST_TIMEOUT;
					msg.obj = Strings.getString(R.string.timeout);
					mHandler.sendMessage(msg);
				}

				Message msg = new Message();
				switch (loadType) {
				case LOAD_TYPE_FIRST:
					msg.what = MSG_LOAD_FIRST_COMPLETE;
					break;
				case LOAD_TYPE_REFRESH:
					msg.what = MSG_LOAD_REFRESH_COMPLETE;
					break;
				// The handler takes no action on MSG_LOAD_MORE_COMPLETE, so this result is
				// discarded.
				case LOAD_TYPE_MORE:
					msg.what = MSG_LOAD_MORE_COMPLETE;
					break;
				default:
					break;
				}

				msg.obj = object;
				mHandler.sendMessage(msg);

			}
		}.start();
	}
}
