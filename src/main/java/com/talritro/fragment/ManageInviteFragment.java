/*
 * Shows a paged list of users invited to the group named in the fragment arguments. Page one loads
 * when the views are set up, the next page when the list is scrolled to its end, and the list
 * reloads on ACTION_REFRESH_INVITED_USER_LIST. getList works on a worker thread, updates the
 * shared mPage, mNoMore and mLoading, and posts the result to mHandler under a code chosen by the
 * load type. The handler then replaces or extends mUserList.
 */
package com.talritro.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.talritro.ProfileActivity;
import com.talritro.R;
import com.talritro.adapter.SearchUserAdapter;
import com.talritro.entity.User;
import com.talritro.entity.UserList;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

public class ManageInviteFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private View mView;
	public static final String ACTION_REFRESH_INVITED_USER_LIST="com.talritro.fragment.intent.action.ACTION_REFRESH_INVITED_USER_LIST";
	private SearchUserAdapter mAdapter;
	private ListView mListView;
	private List<User> mUserList = new ArrayList<User>();
	private volatile boolean mLoading = false;
	private boolean mNoMore = false;
	private int mPage = 1;
	private String mGroupID="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be given arguments before onCreate; getArguments() is dereferenced
		// without a check.
		mGroupID = getArguments().getString("groupid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView != null) {
			ViewGroup parentGroup = (ViewGroup) mView.getParent();
			if (parentGroup != null) {
				parentGroup.removeView(mView);
			}
		} else {
			mView = LayoutInflater.from(getActivity()).inflate(R.layout.manage_invite_fragment_layout, null);
		}
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_REFRESH_INVITED_USER_LIST);
		mContext.registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		mContext.unregisterReceiver(mReceiver);
		super.onDestroyView();
	}
	
	void setupViews(View view){
		mListView = (ListView) view.findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row visible, e.g. 20 rows and last
				// visible position 19, and only if more pages exist and no load is running.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1&&!mNoMore&&!mLoading) {
					mLoading = true;
					mHandler.sendEmptyMessage(11105);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		
		Message message = new Message();
		message.obj = Strings.getString(R.string.add_more_loading);
		message.what = 11112;

		// Shows the loading dialog through case 11112; case 11113 hides it when the first load's
		// result arrives.
		mHandler.sendMessage(message);
		getList(501);

	}
	
	private void updateListView() {
		if (mAdapter == null) {
			// Created once; mUserList is only cleared and appended to, never reassigned, so later
			// calls just notify the adapter.
			mAdapter = new SearchUserAdapter(mContext, mUserList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 11105:
			getList(503);
			break;
		case 11106:
			UserList addAdditionalResult = (UserList)msg.obj;
			if (addAdditionalResult != null&&addAdditionalResult.mState!=null&&addAdditionalResult.mState.code == 0) {
				if (addAdditionalResult.mUserList != null) {
					mUserList.addAll(addAdditionalResult.mUserList);
				}
				updateListView();
			}
			break;
		case 11306:
			showToast(Strings.getString(R.string.network_error));
			break;
		case 11307:
			String msgSting = (String) msg.obj;
			if (msgSting == null || msgSting.equals("")) {
				msgSting = Strings.getString(R.string.timeout);
			}
			showToast(msgSting);
			break;
		case 11818:
			String errorMsg = (String) msg.obj;
			if (errorMsg != null && !errorMsg.equals("")) {
				showToast(errorMsg);
			} else {
				showToast(Strings.getString(R.string.load_error));
			}
			break;
		case 11112:
			String progressMsg = (String) msg.obj;
			showProgressDialog(progressMsg);
			break;
		case 11113:
			hideProgressDialog();
			UserList result = (UserList)msg.obj;
			// Only a successful result replaces the list; a null result, which follows a timeout
			// or a missing network, keeps the old rows but still hides the dialog.
			if (result != null&&result.mState!=null&&result.mState.code == 0) {
				if (mUserList != null) {
					mUserList.clear();
				}
				if (result.mUserList != null) {
					mUserList.addAll(result.mUserList);
				}
			}
			updateListView();
			break;
		case 11117:

			break;
		// Results from load type 502 arrive here and are discarded.
		case 11118:
			break;
		default:
			break;
		}
	};
	};
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if (action.equals(ACTION_REFRESH_INVITED_USER_LIST)) {
				// Load type 501 starts again from page one and its users replace the list.
				getList(501);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext,ProfileActivity.class);
		if (!mUserList.get(position).uid.equals(Common.getUid(mContext))) {
			intent.putExtra("fuid", mUserList.get(position).uid);
		}
		startActivity(intent);	
	}
	
	// loadType: 501 first load, 502 reload from page 1, 503 next page
	private void getList(final int loadType) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Checked on the worker thread; without network the load-type message is still
				// sent with a null result, followed by a network_error toast through 11306.
				if (Common.verifyNetwork(mContext)) {
					UserList invitedResult = null;
					try {
						// Set by the scroll listener before it queues a page request and on the
						// worker thread; read by the scroll listener, which starts no page request
						// while a load is running.
						mLoading = true;
						if (loadType==501 || loadType==502) {
							mPage = 1;
						}
						invitedResult =Common.getUniversityInfo().getInvitedUserList(mGroupID, mPage);
						if (invitedResult != null&&invitedResult.mState!=null&&invitedResult.mState.code == 0) {
							// With no page info there are no more pages, except on a 502 reload.
							// currentPage 1 of totalPage 3 sets mPage to 2; currentPage 3 of 3
							// sets mNoMore.
							if (invitedResult.mPageInfo == null) {
								mNoMore = loadType == 502 ? false : true;
							} else {
								if (invitedResult.mPageInfo.currentPage < invitedResult.mPageInfo.totalPage) {
									mNoMore = false;
									mPage = invitedResult.mPageInfo.currentPage + 1;
								} else {
									mNoMore = true;
								}
							}
						} else {
							// A failed state posts 11818 with the server's message or load_error,
							// and the load-type message below still follows with the same result.
							Message message = new Message();
							message.what = 11818;
							if (invitedResult != null&&invitedResult.mState!=null&&!TextUtils.isEmpty(invitedResult.mState.errorMsg)) {
								message.obj = invitedResult.mState.errorMsg;
							} else {
								message.obj = Strings.getString(R.string.load_error);
							}
							mHandler.sendMessage(message);
						}
					} catch (UniversityException e) {
						e.printStackTrace();
						Message message = new Message();
						message.what = 11307;
						message.obj = Strings
								.getString(R.string.timeout);
						mHandler.sendMessage(message);
					}
					Message message = new Message();

					// 501 maps to 11113 (replace), 503 to 11106 (append), 502 to 11118 (ignored);
					// any other type leaves what at 0, which mHandler ignores.
					switch (loadType) {
					case 501:
						message.what = 11113;
						break;
					case 503:
						message.what = 11106;
						break;
					case 502:
						message.what = 11118;
						break;
					default:
						break;
					}
					message.obj = invitedResult;
					mHandler.sendMessage(message);
					// Cleared only after the result message is queued, so a scroll cannot start
					// another page request before then.
					mLoading = false;
				} else {
					switch (loadType) {
					case 501:
						mHandler.sendEmptyMessage(11113);
						break;
					case 503:
						mHandler.sendEmptyMessage(11106);
						break;
					case 502:
						mHandler.sendEmptyMessage(11118);
						break;
					default:
						break;
					}
					mHandler.sendEmptyMessage(11306);
					mLoading = false;
				}
			}
		};
		thread.start();
	}
}
