/*
 * Shows the fans of the group whose id comes in the "groupid" extra, one page at a time, and opens
 * a profile when a row is tapped. initComponent shows a progress dialog and starts getList(501);
 * when scrolling stops on the last row while more pages exist, 11105 is posted and starts
 * getList(503). getList fetches page mPage on a worker thread, advances mPage and mNoMore from the
 * page info, and hands the UserList to mHandler, which replaces the list on the first load and
 * appends on later ones. The worker writes mLoading and mNoMore, and the scroll listener reads
 * them to decide whether to ask for more, setting mLoading when it asks.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talritro.adapter.SearchUserAdapter;
import com.talritro.entity.User;
import com.talritro.entity.UserList;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

public class FansListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView mListView;
	private List<User> mUserList = new ArrayList<User>();
	private SearchUserAdapter mAdapter;
	private LinearLayout mButtomLayout;
	
	private volatile boolean mLoading = false;
	private volatile boolean mNoMore = false;
	/**
	 * Next page to request; it starts at 1 and is advanced only after a successful response that
	 * carries page info.
	 */
	private int mPage = 1;
	private String mGroupID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_list_layout);
		initComponent();
	}
	
	@Override
	public void initComponent(){
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.my_fans));
		findViewById(R.id.leftBtn).setOnClickListener(this);
		
		mGroupID = getIntent().getStringExtra("groupid");
		
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		mButtomLayout = (LinearLayout) findViewById(R.id.bottomlayout);
		mButtomLayout.setVisibility(View.GONE);
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				//lastVisiblePosition 表示列表中的底部一项，该变量在手指离开屏幕，ListView停止滚动时取到
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() -1 
						&& !mNoMore && !mLoading) {//当滚动到最后一行  				
					mLoading = true;
					mHandler.sendEmptyMessage(11105);
				}				
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {				
			}
		});

		// The dialog message is queued before the thread starts, so it is handled before the
		// first-load result closes the dialog.
		Message message = new Message();
		message.obj = Strings.getString(R.string.add_more_loading);
		message.what = 11112;
		mHandler.sendMessage(message);
		getList(501);
		
	}
	
	/**
	 * The adapter is created on the first call and given mUserList; later calls only tell it that
	 * the list changed.
	 */
	private void updateListView(){
		if (mAdapter == null) {
			mAdapter = new SearchUserAdapter(mContext, mUserList);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}	
	}
	
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, ProfileActivity.class);
		//如果不是自己的，则传递fuid
		if (!mUserList.get(position).uid.equals(Common.getUid(mContext))) {
			intent.putExtra("fuid", mUserList.get(position).uid);//用来判断不是自己的个人主页
		}
		startActivity(intent);
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11112://开始向服务器请求,进度条
				String text1 = (String) msg.obj;
				showProgressDialog(text1);
				break;
			// A failed first load leaves the current list untouched but still closes the dialog
			// and refreshes the view.
			case 11113://首次加载粉丝列表返回
				hideProgressDialog();
				UserList fanList = (UserList)msg.obj;
				if (fanList != null && fanList.mState != null && fanList.mState.code == 0) {//成功
					if (mUserList != null) {
						mUserList.clear();//先清空原来的查询结果
					}
					if (fanList.mUserList != null) {
						mUserList.addAll(fanList.mUserList);
					}
				}
				updateListView();
				break;
			// On success this appends; on a failed state or a null obj it stops, since the worker
			// has already posted its error message.
			case 11106://加载上拉数据返回
				UserList temp3 = (UserList)msg.obj;
				if (temp3 != null && temp3.mState != null && temp3.mState.code == 0) {
					if (temp3.mUserList != null) {
						mUserList.addAll(temp3.mUserList);
					}
					updateListView();
					break;
				}
				break;//失败时错误提示已由请求线程发出
			case 11818://加载失败提示
				String text3 = msg.obj instanceof String ? (String) msg.obj : null;
				if (text3 != null && !text3.equals("")) {
					showToast(text3);
				}else {
					showToast(Strings.getString(R.string.load_error));//"加载失败"
				}
				break;
			case 11105://滚动到底部，加载更多
				getList(503);
				break;
			case 11307://网络请求超时
				String text4 = (String) msg.obj;
				if (text4 == null || text4.equals("")) {
					text4 = Strings.getString(R.string.timeout);
				}
				showToast(text4);
				break;
			case 11306://网络未连接
				showToast(Strings.getString(R.string.network_error));
				break;
			default:
				break;
			}
		};
	};
	
	
	
	/** 取数据*/
	private void getList(final int loadType){
		new Thread(){
			UserList userList = null;
			@Override
			public void run() {
				if(Common.verifyNetwork(mContext)){//网络通畅的话
					try {
						mLoading = true;
						if (loadType == 502) {//刷新时从第一页开始
							mPage = 1;
						}
						
						userList = Common.getUniversityInfo().getFansList(mGroupID, mPage);
						if(userList != null && userList.mState != null && userList.mState.code == 0){//成功
							// Without page info a refresh keeps paging open, while the other load
							// types mark the end of data.
							if (userList.mPageInfo == null) {
								if (loadType == 502) {//刷新
									mNoMore = false;
								}else {
									mNoMore = true;
								}
							}else if (userList.mPageInfo.currentPage < userList.mPageInfo.totalPage) {//还有下一页
								mPage = userList.mPageInfo.currentPage + 1;//上拉之后页数应该是当前页数加1
								mNoMore = false;
							}else{
								mNoMore = true;
							}
						}else{//请求失败
							// The result message below is still sent after this error message,
							// whatever happened here.
							Message message = new Message();
							message.what = 11818;
							if(userList!= null && userList.mState != null && userList.mState.errorMsg != null 
									&& !userList.mState.errorMsg.equals("")){//联网请求服务器 失败
								message.obj = userList.mState.errorMsg;//错误信息
							}else{
								message.obj = Strings.getString(R.string.load_error);//加载失败
							}
							mHandler.sendMessage(message);
						}
					} catch (UniversityException e) {
						e.printStackTrace();
						Message message = new Message();
						message.what = 11307;//请求超时
						message.obj = Strings.getString(R.string.timeout);//"请求超时"
						mHandler.sendMessage(message);
					}
					// Cleared after success, failure and exception alike, before the result is
					// posted; without a network it is cleared after the network toast.
					mLoading = false;
					
					Message message = new Message();
					switch (loadType) {
					case 501://首次加载
						message.what = 11113;
						break;
					case 502://刷新
						message.what = 11118;
						break;
					case 503://加载上拉数据
						message.what = 11106;
						break;
					
					default:
						break;
					}					
					message.obj = userList;
					mHandler.sendMessage(message);
				}
				else{//网络不通畅
					// Without a network the result code is still sent with no obj, so a first load
					// still closes its dialog, and then the network error toast follows.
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

					default:
						break;
					}
					
					mHandler.sendEmptyMessage(11306);//dialog提示网络错误
					mLoading = false;
				}
			};
		}.start();
	}
	
	
}
