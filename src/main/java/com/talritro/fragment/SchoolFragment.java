/*
 * Searches schools when a get.school.data broadcast carries a non-empty search_content extra, and
 * lists the results in an ExpandableListView. The search runs on a worker thread. Loading, network
 * and timeout messages go to the inherited mBaseHandler, while results and server errors go to the
 * local mHandler. mHandler replaces mList and rebuilds the adapter. Tapping a child entry opens
 * GroupActivity, broadcasts the register-page action, or opens ApplyGroupActivity, and each branch
 * then broadcasts finish.groupsearch.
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
import android.widget.ExpandableListView;

import com.talritro.ApplyGroupActivity;
import com.talritro.GroupActivity;
import com.talritro.R;
import com.talritro.adapter.SearchUniversityAdapter;
import com.talritro.entity.University;
import com.talritro.entity.UniversityResult;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校
 */
public class SchoolFragment extends BaseFragment {
	private ExpandableListView mExpandableListView;
	private SearchUniversityAdapter mAdapter;
	/**
	 * These are the groups shown by the adapter; each University's childList holds the entries
	 * that are passed to the group screens.
	 */
	private List<University> mList = new ArrayList<University>();
	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		// Registered here and removed in onDestroy.
		filter.addAction("com.talritro.intent.action.get.school.data");
		mContext.registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the cached view, detaching it from its old parent so it can be attached again.
		if (mView != null) {
			ViewGroup viewGroup = (ViewGroup) mView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(mView);
			}
		} else {
			mView = LayoutInflater.from(getActivity()).inflate(
					R.layout.school_fragment_layout, null);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	void setupViews(View view) {
		mExpandableListView = (ExpandableListView) view.findViewById(R.id.list);
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View clickView,
					int groupClickPosition, int childClickPosition, long id) {
				// Only the group and its childList are checked; childClickPosition is taken to be
				// within childList.
				if (mList.get(groupClickPosition) != null
						&& mList.get(groupClickPosition).childList != null) {
					// A join flag of 1 opens the group screen directly with this entry.
					if (mList.get(groupClickPosition).childList.get(
							childClickPosition).getGroupIsJoin() == 1) {// 1:已加入
						Intent intent = new Intent(mContext, GroupActivity.class);
						intent.putExtra("group",
								mList.get(groupClickPosition).childList
										.get(childClickPosition));
						startActivity(intent);
						mContext.sendBroadcast(new Intent(
								"com.talritro.intent.action.finish.groupsearch"));
					} else if (Common.getLoginResult(mContext).role != 0) {
						// The entry is not joined and the login role is non-zero, so the
						// register-page action is broadcast instead of opening the apply screen.
						mContext.sendBroadcast(new Intent(
								"com.talritro.intent.action.jump.register.page"));
						mContext.sendBroadcast(new Intent(
								"com.talritro.intent.action.finish.groupsearch"));
					} else {
						// The entry is not joined and the role is 0, so ApplyGroupActivity opens
						// for this entry.
						Intent intent = new Intent(mContext,
								ApplyGroupActivity.class);
						intent.putExtra("group",
								mList.get(groupClickPosition).childList.get(childClickPosition));
						startActivity(intent);
						mContext.sendBroadcast(new Intent(
								"com.talritro.intent.action.finish.groupsearch"));
					}
				}
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Missing or empty search text is ignored: no dialog is shown and no request is made.
			if (!TextUtils.isEmpty(action)
					&& action.equals("com.talritro.intent.action.get.school.data")) {
				String searchSchoolContent = intent
						.getStringExtra("search_content");
				if (searchSchoolContent != null
						&& !searchSchoolContent.equals("")) {
					// The loading message goes to mBaseHandler before the request starts.
					Common.sendMsg(mBaseHandler, 11112,
							Strings.getString(R.string.add_more_loading));
					getSearchSchoolData(searchSchoolContent);
				}
			}
		}
	};

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				// getSearchSchoolData posts 3 only for a code-0 result; the check is repeated here
				// before mList is replaced.
				UniversityResult infor = (UniversityResult) msg.obj;
				if (infor != null && infor.state != null
						&& infor.state.code == 0) {
					if (mList != null) {
						mList.clear();
					}
					if (infor.universityList != null) {
						mList.addAll(infor.universityList);
					}
				}
				updateListView();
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

	/***
	 * 搜索学校信息
	 */
	private void getSearchSchoolData(final String search) {
		// Without network the request is skipped and 11306 is posted to mBaseHandler.
		if (!Common.getNetWorkState()) {
			mBaseHandler.sendEmptyMessage(11306);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					UniversityResult rs = Common.getUniversityInfo()
							.SearchSchool(search, 0);
					// 11113 goes to mBaseHandler before the result is examined, on success and
					// failure alike, after the 11112 sent earlier.
					mBaseHandler.sendEmptyMessage(11113);
					if (rs != null && rs.state != null && rs.state.code == 0) {
						Common.sendMsg(mHandler, 3, rs);
					} else {
						String errorInfo = "";
						if (rs != null && rs.state != null
								&& !TextUtils.isEmpty(rs.state.errorMsg)) {
							errorInfo = rs.state.errorMsg;
						} else {
							errorInfo = Strings.getString(R.string.load_error);
						}
						Common.sendMsg(mHandler, 11818,
								errorInfo);
					}
				} catch (UniversityException e) {
					e.printStackTrace();
					// The exception path also sends 11113 first, then the timeout text as 11307.
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mBaseHandler, 11307,
							Strings.getString(R.string.timeout));
				}
			}
		}.start();
	}

	/***
	 * 更新listview
	 */
	private void updateListView() {
		// A new adapter is built and set for every result, rather than notifying an existing one.
		mAdapter = new SearchUniversityAdapter(mContext, mList);
		mExpandableListView.setAdapter(mAdapter);
	}
}
