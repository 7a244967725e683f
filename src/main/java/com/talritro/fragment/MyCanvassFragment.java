/*
 * Loads one vote's list for a given type and shows it in a plain list. setupViews posts a progress
 * dialog message and starts getList(501). The worker thread fetches with mVoteID and mType and
 * posts 11818 or 11307 on failure. It always finishes with the completion code for the load type,
 * carrying the result; for 501 that hides the dialog and refills mList. mList backs the adapter,
 * so it is cleared and refilled in place rather than replaced.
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
import com.talritro.adapter.MyCanvassAdapter;
import com.talritro.entity.MyVoteData;
import com.talritro.entity.MyVoteDataList;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

public class MyCanvassFragment extends BaseFragment {

	private int mType = 0 ;
	private String mGroupID = "";
	private String mVoteID = "";
	private ListView mListView;
	private View mView;
	private MyCanvassAdapter mAdapter;
	private List<MyVoteData> mList = new ArrayList<MyVoteData>();

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// mType is 0 if the argument is missing, and it is passed to both the fetch and the
		// adapter.
		mType = getArguments().getInt("type");
		mGroupID = getArguments().getString("groupid");
		mVoteID = getArguments().getString("voteid");
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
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
		
		mListView = (ListView)view.findViewById(R.id.list);
		
		// The dialog request is queued on the same handler as the result, so it is handled before
		// the fetch thread can post 11113.
		Message msg = new Message();
		msg.what = 11112;
		msg.obj = Strings.getString(R.string.add_more_loading);
		mHandler.sendMessage(msg);
		getList(501);
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 11117: // 刷新
				break;

			case 11118:
				break;
				
			case 11112:
				String str = (String)msg.obj;
				showProgressDialog(str);
				break;
				
			case 11113:
				hideProgressDialog();
				// Any result, even a null or failed one, hides the dialog and builds the adapter.
				// Only a code-0 result replaces the rows, so a failure keeps the old ones.
				MyVoteDataList dataList = (MyVoteDataList)msg.obj;
				if(dataList != null && dataList.mState != null && dataList.mState.code == 0 ){
					if(mList != null){
						mList.clear();
					}
					if(dataList.mList != null){
						mList.addAll(dataList.mList);
					}
				}
				
				updateListView();
				break;
			case 11105:
				break;

			case 11106:
				break;

			

			case 11818:
				String error = (String)msg.obj;
				if(error != null && !error.equals("")){
					showToast(error);
				}else{
					showToast(Strings.getString(R.string.load_error));
				}
				break;

			case 11306:
				showToast(Strings.getString(R.string.network_error));
				break;

			case 11307:
				String errorStr = (String)msg.obj;
				if(errorStr == null || errorStr.equals("")){
					errorStr = Strings.getString(R.string.timeout);
				}
				showToast(errorStr);
				break;
			
			}
		};
	};

	private void updateListView() {

		// The adapter is created once and holds a reference to mList, so later loads only need a
		// notify.
		if (mAdapter == null) {
			mAdapter = new MyCanvassAdapter(mContext, mList,mType);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void  getList(final int loadType){
		new Thread(){
			public void run() {

				// Without a network, the completion code is sent with no data so that the dialog
				// closes, followed by a network error toast.
				if (!Common.verifyNetwork(mContext)) {
					switch (loadType) {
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

				MyVoteDataList dataList = null;
				
				try {
					dataList = Common.getUniversityInfo().getMyCanvassList(mVoteID, mType);
					// A failed response is reported here, but the completion message below is
					// still sent with it.
					if(dataList == null || dataList.mState == null || dataList.mState.code != 0){
						Message msg = new Message();
						msg.what = 11818;
						if(dataList != null && dataList.mState != null && !TextUtils.isEmpty(dataList.mState.errorMsg)){
							msg.obj = dataList.mState.errorMsg;
						}else{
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

				// Reached after both success and failure; after an exception dataList is still
				// null.
				Message msg = new Message();

				switch (loadType) {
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
				msg.obj = dataList;
				mHandler.sendMessage(msg);

			};
		}.start();
	}
}
