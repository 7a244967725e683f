/*
 * Lists the members of a group so the user can pick some of them, either several with a select-all
 * toggle or exactly one. The chosen uids and nicknames are returned as comma-joined strings in the
 * activity result. getList fetches pages on a worker thread, keeping the next page in mPage and
 * end-of-data in mNoMore. mHandler then replaces or appends the users in mList on the main thread
 * and refreshes the adapter. Scrolling to the last row while idle requests the next page.
 */
package com.talritro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.talritro.adapter.SearchUserAdapter;
import com.talritro.entity.User;
import com.talritro.entity.UserList;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

public class ChooseGroupMessagePersonActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView mListView;
	private SearchUserAdapter mAdapter;
	private List<User> mList = new ArrayList<User>();
	
	private Button mSelectAllBtn;
	private Button mOkBtn;
	
	// 是否正在加载
	private boolean mLoading = false;
	// 是否显示了完毕
	private boolean mNoMore = false;
	private int mPage = 1;
	/**
	 * Counts checked users in multi-select mode only, and drives the select-all button's text; the
	 * single-select path never updates it.
	 */
	private int mSelectCount = 0;
	private String mGroupID="";
	/**
	 * Decides the screen title and whether the adapter shows checkboxes.
	 */
	private	boolean mIsShowCheck = true;
	private	boolean mIsSingle = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_group_message_person_layout);
		mIsShowCheck = getIntent().getBooleanExtra("mIsShowCheck", true);
		mIsSingle = getIntent().getBooleanExtra("mIsSingle", false);
		initComponent();
	}

	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, 
				mIsShowCheck?Strings.getString(R.string.choose_send_object):Strings.getString(R.string.choose_live_object));

		findViewById(R.id.leftIcon).setOnClickListener(this);
		mGroupID = getIntent().getStringExtra("groupid");
		
		mListView = (ListView) findViewById(R.id.list);
		
		mSelectAllBtn = (Button) findViewById(R.id.selectAllBtn);
		mSelectAllBtn.setText(Strings.getString(R.string.select_all));
		mSelectAllBtn.setOnClickListener(this);

		if (mIsSingle) {
			mSelectAllBtn.setVisibility(View.GONE);
		}
		mOkBtn = (Button) findViewById(R.id.okBtn);
		mOkBtn.setText(Strings.getString(R.string.ok));
		mOkBtn.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		// 注册监听事件，如果滚动到最后一个并且是空闲状态就加载更多
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row visible; mNoMore and mLoading
				// prevent requests past the end and overlapping requests.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					if(!mNoMore && !mLoading){
						mLoading = true;
						mHandler.sendEmptyMessage(11105);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// The progress dialog is opened through the handler before the first load, which uses load
		// type 501.
		Message msg = new Message();
		msg.what = 11112;
		msg.obj = Strings.getString(R.string.add_more_loading);
		mHandler.sendMessage(msg);
		
		getList(501);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftIcon:
			finish();
			break;
		case R.id.selectAllBtn:
			if(mList == null
					|| mList.size() == 0){
				return;
			}
			// If any user is unchecked, every user gets checked; otherwise every user gets
			// unchecked. For example, with 3 of 5 checked, all 5 become checked, the count becomes
			// 5 and the button switches to the cancel text.
			if(mSelectCount < mList.size()){
				for(int i = 0; i < mList.size(); i++){
					mList.get(i).isCheck = true;
				}
				mSelectCount = mList.size();
			}else{
				for(int i = 0; i < mList.size(); i++){
					mList.get(i).isCheck = false;
				}
				mSelectCount = 0;
			}
			if(mSelectCount < mList.size()){
				mSelectAllBtn.setText(Strings.getString(R.string.select_all));
			}else if(mSelectCount == mList.size()){
				mSelectAllBtn.setText(Strings.getString(R.string.cancel_select_all));
			}
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.okBtn:
			String uids = "";
			String names = "";
			for(int i = 0;i < mList.size(); i++){
				if(mList.get(i).isCheck){
					// The separator is added only when uids already holds a value. For example,
					// checked users with uids 7 and 9 and names A and C give "7,9" and "A,C".
					if(!TextUtils.isEmpty(uids)){
						uids = uids + "," + mList.get(i).uid;
						names = names + "," + mList.get(i).nickName;
					}else{
						uids = uids + mList.get(i).uid;
						names = names + mList.get(i).nickName;
					}
				}
			}
			// With nothing checked, the screen shows a toast and stays open.
			if(TextUtils.isEmpty(uids)){
				showToast(Strings.getString(R.string.please_choose_send_user));
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("uids", uids);
			intent.putExtra("names", names);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		User user = mList.get(position);
		// Single-select: tapping the user who is already checked does nothing; otherwise every
		// other user is unchecked and this one is checked.
		if (mIsSingle) {
			if (user.isCheck) {
				return;
			}
			for (User ruser : mList) {
				if (user != ruser) {
					ruser.isCheck = false;
				}
			}

			user.isCheck = true;
			mAdapter.notifyDataSetChanged();
			return;
		}
		// Multi-select: toggles the user, adjusts the count by one, then updates the button text.
		if(user.isCheck){
			user.isCheck = false;
			mSelectCount --;
		}else{
			user.isCheck = true;
			mSelectCount ++;
		}
		mAdapter.notifyDataSetChanged();
		if (mSelectCount < mList.size()) {
			mSelectAllBtn.setText(Strings.getString(R.string.select_all));
		} else if (mSelectCount == mList.size()) {
			mSelectAllBtn.setText(Strings.getString(R.string.cancel_select_all));
		}
	}

	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11112:
				String cue = (String) msg.obj;
				showProgressDialog(cue);
				break;
			case 11113:
				hideProgressDialog();

				UserList list = (UserList) msg.obj;
				// The list and count are replaced only on state code 0. updateListView still runs
				// on failure or a null result, so an adapter exists after the first load either
				// way.
				if (list != null && list.mState != null && list.mState.code == 0) {
					mSelectCount = 0;
					if (mList != null) {
						mList.clear();
					}
					if (list.mUserList != null) {
						mList.addAll(list.mUserList);
					}
				}
				updateListView();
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
			// Next-page result: users are appended to the existing list, and the adapter is
			// refreshed only on success.
			case 11106:
				list = (UserList) msg.obj;
				if (list != null && list.mState != null && list.mState.code == 0) {
					if (list.mUserList != null) {
						mList.addAll(list.mUserList);
					}
					updateListView();
				}
				break;
			case 11818:
				errorMsg = (String) msg.obj;
				if (errorMsg == null || errorMsg.equals("")) {
					errorMsg = Strings.getString(R.string.load_error);
				}
				showToast(errorMsg);
				break;
			// Sent by the scroll listener, and starts an appending load.
			case 11105:
				getList(503);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The adapter is created on the first result and keeps the mList instance, so later clears and
	 * appends appear after notifyDataSetChanged.
	 */
	private void updateListView(){
		if(mAdapter == null){
			mAdapter = new SearchUserAdapter(mContext, mList);
			mAdapter.setIsShowCheckBox(mIsShowCheck);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void getList(final int loadType){
		Thread loadThread = new Thread(){
			@Override
			public void run() {
				if(Common.verifyNetwork(mContext)){
					UserList list = null;
					try {
						// mLoading is set again on the worker thread and cleared only after the
						// result message is posted.
						mLoading = true;
						// 刷新时从第一页开始加载
						if (loadType == 502) {
							mPage = 1;
						}
						list = Common.getUniversityInfo().groupUserList(mGroupID, mPage, 0, 0);
						if (list != null && list.mState != null && list.mState.code == 0) {
							boolean noMore = false;
							// Without page info, any load other than a refresh marks the end. For
							// example, currentPage 2 of totalPage 3 sets mPage to 3, while 3 of 3
							// sets noMore.
							if (list.mPageInfo == null) {
								noMore = loadType != 502;
							} else {
								if (list.mPageInfo.currentPage < list.mPageInfo.totalPage) {
									noMore = false;
									mPage = list.mPageInfo.currentPage + 1;
								} else {
									noMore = true;
								}
							}
							mNoMore = noMore;
						} else {
							// A server error sends 11818 with the server's message, or with the
							// generic load error when there is none.
							Message msg = new Message();
							msg.what = 11818;
							if (list == null || list.mState == null || TextUtils.isEmpty(list.mState.errorMsg)) {
								msg.obj = Strings.getString(R.string.load_error);
							} else {
								msg.obj = list.mState.errorMsg;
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
					// The result message is sent after success, server error or exception alike;
					// after an exception, list is still null.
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
					default:
						break;
					}
					msg.obj = list;
					mHandler.sendMessage(msg);
					mLoading = false;
				}else{
					// Offline, the load type's result code is still sent with no object, so the
					// first load hides its dialog and builds an empty adapter; then the
					// network-error toast is sent.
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
					mLoading = false;
				}
			}
		};
		loadThread.start();
	}
}
