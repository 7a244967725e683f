/*
 * Runs a search when a broadcast with search text arrives and lists the matching ChildSearch
 * entries; tapping one opens ProfileActivity. The request is scoped by the "groupid" extra of the
 * host activity's intent. A worker thread posts the SearchContent result to mHandler, which
 * refills mList and rebuilds the adapter, and the receiver lives from onCreate to onDestroy.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.talritro.ProfileActivity;
import com.talritro.R;
import com.talritro.adapter.SearchGroupAdapter;
import com.talritro.entity.ChildSearch;
import com.talritro.entity.SearchContent;
import com.talritro.global.Common;
import com.talritro.global.ListViewUtlis;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

public class HobbyTagFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private ListView mListView;
	private SearchGroupAdapter mAdapter;
	private View mView;
	private List<ChildSearch> mList = new ArrayList<ChildSearch>();
	int mType = 1;
	String mGroupID;
	private String mInputSearch;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras come from the launching activity's intent; groupid is null when absent and
		// is passed to the search as is.
		mType = getActivity().getIntent().getIntExtra("type", 1);
		mGroupID = getActivity().getIntent().getStringExtra("groupid");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talritro.intent.action.get.hobby.tag.data");
		mContext.registerReceiver(mReceiver, intentFilter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if (action.equals("com.talritro.intent.action.get.hobby.tag.data")) {
				String searchContent = intent.getStringExtra("search_content");
				// Missing or empty search text is ignored and no request is sent.
				if (searchContent != null && !searchContent.equals("")) {
					mInputSearch = searchContent;
					Common.sendMsg(mBaseHandler, 11112,
							Strings.getString(R.string.add_more_loading));
					getSearchHobbyTag(501);
				}
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView != null) {
			ViewGroup parentGroup = (ViewGroup) mView.getParent();
			if (parentGroup != null) {
				parentGroup.removeView(mView);
			}
		} else {
			// Reuses the group_fragment layout, so the list is found under groupList; a cached
			// view is detached from its old parent before being returned.
			mView = LayoutInflater.from(getActivity()).inflate(R.layout.group_fragment,	null);
		}
		return mView;
	}

	void setupViews(View view) {
		mListView = (ListView) mView.findViewById(R.id.groupList);
		mListView.setOnItemClickListener(this);
	}

	private void getSearchHobbyTag(final int loadType) {
		if (!checkNet(loadType, mHandler)) {
			return;
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					SearchContent result = Common
							.getUniversityInfo().Search(mInputSearch, 3,1,mGroupID);
					// Sent right after the call returns, before success or failure is known, so it
					// fires on both paths.
					mBaseHandler.sendEmptyMessage(11113);
					if (result != null && result.state != null
							&& result.state.code == 0) {
						Common.sendMsg(mHandler, 3, result);

					} else {
						String errorMsg;
						if (result != null&&result.state!=null&&!TextUtils.isEmpty(result.state.errorMsg)) {
							errorMsg = result.state.errorMsg;
						} else {
							errorMsg = Strings.getString(R.string.load_error);
						}
						Common.sendMsg(mHandler, 11818, errorMsg);
					}
				} catch (UniversityException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions other than UniversityException only re-run checkNet; no 11113 or
					// timeout message is sent.
					checkNet(loadType, mHandler);
				}

			}
		};
		thread.start();

	}

	private void updateListView() {
		mAdapter =new SearchGroupAdapter<ChildSearch>(mContext, mList,2);
		mListView.setAdapter(mAdapter);
		// Called after setAdapter so the height is taken from the new adapter's rows.
		ListViewUtlis.setListViewHeightBasedOnChildren(mListView);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				SearchContent result = (SearchContent) msg.obj;
				// mList is replaced only on a code of 0; otherwise updateListView still rebuilds
				// the adapter over the unchanged list.
				if (result != null && result.state != null
						&& result.state.code == 0) {
					if (mList != null) {
						mList.clear();
					}
					if (result.searchList != null) {
						mList.addAll(result.searchList);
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
	public void onDestroy() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
		 super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(mContext, ProfileActivity.class);
		// The current user's own entry opens ProfileActivity without a fuid extra; any other uid
		// is passed as fuid.
		if (!mList.get(position).uid.equals(Common.getUid(mContext))) {
			intent.putExtra("fuid", mList.get(position).uid);
		}
		startActivity(intent);
	}
}
