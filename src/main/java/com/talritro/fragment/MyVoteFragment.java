/*
 * Loads a MyVoteDataList for the group, vote and type given in the fragment arguments and shows it
 * in a plain ListView through MyVoteAdapter. setupViews shows a progress dialog and calls
 * getList(501). The worker thread posts the result as 11113 to mHandler, which hides the dialog,
 * replaces mList on success and refreshes the adapter. Error paths post their toast messages
 * first, and that same result message always follows them.
 */
package com.talritro.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talritro.R;
import com.talritro.adapter.MyVoteAdapter;
import com.talritro.entity.MyVoteData;
import com.talritro.entity.MyVoteDataList;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

public class MyVoteFragment extends BaseFragment {
	public static final String ACTION_GET_MY_VOTE_DATA = "com.talritro.fragment.intent.action.ACTION_GET_MY_VOTE_DATA";
	/**
	 * Read from the type argument and passed both to the server request and to MyVoteAdapter.
	 */
	private int mType = 0;
	private ListView mListView;
	private MyVoteAdapter mAdapter;
	private List<MyVoteData> mList = new ArrayList<MyVoteData>();
	private String mGroupID = "";
	private String mVoteID = "";
	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null, so the fragment has to be created with a Bundle; a
		// missing groupid or voteid key puts null here in place of the empty default.
		mType = getArguments().getInt("type");
		mGroupID = getArguments().getString("groupid");
		mVoteID = getArguments().getString("voteid");
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// These codes are accepted and ignored here.
			case 11105:
			case 11106:
				break;
			case 11112:
				String showPRrogressInfo = (String) msg.obj;
				showProgressDialog(showPRrogressInfo);
				break;
			case 11113:
				hideProgressDialog();
				MyVoteDataList data = (MyVoteDataList) msg.obj;
				if (data != null) {
					// Rows are replaced only for state code 0; otherwise the old rows stay, but
					// the adapter is still refreshed.
					if (data.mState != null && data.mState.code == 0) {
						if (mList != null) {
							mList.clear();
						}
						if (data.mList != null) {
							mList.addAll(data.mList);
						}
					}
				}
				updateListView();
				break;
			case 11117:
			case 11118:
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
					R.layout.my_vote_layout, null);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	void setupViews(View view) {
		mListView = (ListView) view.findViewById(R.id.list);
		Message msg = new Message();
		msg.what = 11112;
		// The loading dialog is shown before the request; the 11113 reply always dismisses it,
		// because without network getList posts an empty 11113.
		msg.obj = Strings.getString(R.string.add_more_loading);
		mHandler.sendMessage(msg);
		getList(501);
	}

	private void updateListView() {
		// Built on the first reply around mList itself, so later replies only need
		// notifyDataSetChanged.
		if (mAdapter == null) {
			mAdapter = new MyVoteAdapter(mContext, mList, mType);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void getList(final int loadType) {
		new Thread() {
			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					MyVoteDataList rs = null;
					try {
						rs = Common.getUniversityInfo().getMyVoteDataList(
								mGroupID, mVoteID, mType);
						// A failure posts 11818 with the server text or load_error, and the result
						// message with the same rs still follows.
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
						// After an exception rs stays null, so the 11113 reply only hides the
						// dialog and refreshes the unchanged list.
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = Strings.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
					Message msg = new Message();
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
					// The network error toast follows the empty result message.
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}
}
