/*
 * Runs a group search whenever a broadcast with search text arrives, fetches the matching groups
 * off the main thread and lists them. The receiver stores the text in mInputSearch, posts a
 * loading message to mBaseHandler and calls getSearchGroup. The worker thread then posts the
 * result to mHandler, which refills mList and rebuilds the adapter. Tapping a row opens a screen
 * chosen by membership and login role. The receiver lives from onCreate to onDestroy.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talritro.ApplyGroupActivity;
import com.talritro.GroupActivity;
import com.talritro.R;
import com.talritro.adapter.SearchGroupAdapter;
import com.talritro.entity.Group;
import com.talritro.entity.GroupListResult;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

public class GroupFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private ListView mListView;
	private SearchGroupAdapter mAdapter;
	private View mView;
	private List<Group> mList = new ArrayList<Group>();
	private LinearLayout mFootView;
	private String mInputSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talritro.intent.action.get.group.data");
		// Registered on mContext rather than the fragment, so it must be removed by the
		// unregisterReceiver call in onDestroy on the same context.
		mContext.registerReceiver(mReceiver, intentFilter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if (action.equals("com.talritro.intent.action.get.group.data")) {
				String searchContent = intent.getStringExtra("search_content");
				if (searchContent != null && !searchContent.equals("")) {
					mInputSearch = searchContent;
					Common.sendMsg(mBaseHandler, 11112,
							Strings.getString(R.string.add_more_loading));
					// mInputSearch is set before the thread starts because the worker reads the
					// field, not a parameter.
					getSearchGroup(501);
				}
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation; a View can have only one parent, so it
		// is detached from its old container before being returned again.
		if (mView != null) {
			ViewGroup parentGroup = (ViewGroup) mView.getParent();
			if (parentGroup != null) {
				parentGroup.removeView(mView);
			}
		} else {
			mView = LayoutInflater.from(getActivity())
					.inflate(R.layout.group_fragment, null);
		}
		return mView;
	}

	void setupViews(View view) {
		// Looks the list up in mView, not in the view argument, so mView must already be inflated
		// when this runs.
		mListView = (ListView) mView.findViewById(R.id.groupList);
		mListView.setOnItemClickListener(this);
		// setOverScrollMode exists only from API level 9, hence the version check.
		if (Build.VERSION.SDK_INT>=9) {
			mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
		mListView.setDivider(null);
	}

	private void getSearchGroup(final int loadType) {
		if (!checkNet(loadType, mHandler)) {
			return;
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// The second argument is always 0 and mHandler clears mList before adding, so
					// each search replaces the previous results.
					GroupListResult result = Common.getUniversityInfo()
							.SearchGroup(mInputSearch, 0);
					// Sent as soon as the call returns, before success or failure is dispatched,
					// so it fires on both paths; the UniversityException branch sends it too.
					mBaseHandler.sendEmptyMessage(11113);
					if (result != null&&result.mState != null&&result.mState.code == 0) {
						Common.sendMsg(mHandler, 3, result);

					} else {
						String errorMsg;
						if (result != null&&result.mState!=null&&!TextUtils.isEmpty(result.mState.errorMsg)) {
							errorMsg = result.mState.errorMsg;
						} else {
							errorMsg = Strings.getString(R.string.load_error);
						}
						// The server's errorMsg is preferred; a null result, a missing state or a
						// blank message falls back to load_error.
						Common.sendMsg(mHandler, 11818, errorMsg);
					}
				} catch (UniversityException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
				} catch (Exception e) {
					e.printStackTrace();
					// Other exceptions dismiss the loading message and show load_error.
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mHandler, 11818, Strings.getString(R.string.load_error));
				}

			}
		};
		thread.start();

	}

	private void updateListView() {
		// A new adapter with mode 0 is built on every refresh, over the same mList instance the
		// handler mutates.
		mAdapter =new SearchGroupAdapter<Group>(mContext, mList,0);
		mListView.setAdapter(mAdapter);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				GroupListResult result = (GroupListResult) msg.obj;
				// Only a code of 0 clears and refills mList; a null mGroupList then leaves it
				// empty, and updateListView runs either way.
				if (result != null&&result.mState != null&&result.mState.code == 0) {
					if (mList != null) {
						mList.clear();
					}
					if (result.mGroupList != null) {
						mList.addAll(result.mGroupList);
					}

				}
				updateListView();
				break;

			case 11818:
				String msgSting = (String) msg.obj;
				if (msgSting != null && !msgSting.equals("")) {
					showToast(msgSting);
				} else {
					showToast(Strings.getString(R.string.load_error));
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position >= 0 && position < mList.size()) {
			// A join value of 1 opens GroupActivity; otherwise a non-zero login role broadcasts
			// the register-page action instead of opening a screen, and role 0 opens
			// ApplyGroupActivity. Every branch also broadcasts finish.groupsearch.
			if (mList.get(position).getGroupIsJoin()==1) {
				Intent intent = new Intent(mContext,GroupActivity.class);
				intent.putExtra("group", mList.get(position));
				startActivity(intent);
				mContext.sendBroadcast(new Intent("com.talritro.intent.action.finish.groupsearch"));
			}else if (Common.getLoginResult(mContext).role != 0) {
				mContext.sendBroadcast(new Intent("com.talritro.intent.action.jump.register.page"));
				mContext.sendBroadcast(new Intent("com.talritro.intent.action.finish.groupsearch"));
			}else {
				Intent intent = new Intent(mContext,ApplyGroupActivity.class);
				intent.putExtra("group", mList.get(position));
				startActivity(intent);
				mContext.sendBroadcast(new Intent("com.talritro.intent.action.finish.groupsearch"));
			}
		}
	}
	@Override
	public void onDestroy() {
		// mReceiver is set at construction and never reassigned, so this check always passes and
		// the receiver from onCreate is removed.
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
		 super.onDestroy();
	}
}
