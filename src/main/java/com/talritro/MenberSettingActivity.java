/*
 * Shows the members of the group whose id arrives in the "groupid" extra, fetching them page by
 * page on worker threads and handing each result back through mHandler, which runs on the UI
 * thread that built it. A first load (SEARCH) resets mPage to 1 and replaces mUserList. Scrolling
 * to the last row while idle queues LOAD_MORE, which appends the next page. mLoading and mNoMore,
 * written by the worker, decide whether another load-more may start. Tapping a row opens
 * MenberSettingDetailActivity, and the refresh broadcast it sends back triggers a fresh first
 * load.
 */
package com.talritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talritro.adapter.MenberSettingAdapter;
import com.talritro.entity.User;
import com.talritro.entity.UserList;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员管理
 * 
 * 
 */
public class MenberSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	/** 刷新群成员管理列表的Action */
	public static final String ACTION_REFRESH_MENBER_SETTING_USER_LIST = "com.talritro.intent.action.ACTION_REFRESH_MENBER_SETTING_USER_LIST";
	
	private ListView mListView;
	/**
	 * Created once by updateListView around mUserList; later changes only call
	 * notifyDataSetChanged, so mUserList must stay the same list object and is cleared and
	 * appended in place.
	 */
	private MenberSettingAdapter mAdapter;
	private LinearLayout mButtomLayout;
	
	/** 数据列表 */
	private List<User> mUserList = new ArrayList<User>();  
	
	/** 群号 */
	private String mGroupID = "";
	
	/** 是否正在加载 */
	private boolean mLoading = false;	
	
	/** 是否加载到最大值	 */
	private boolean mNoMore = false;		
	
	/** 加载更多请求的页数 */
	private int mPage = 1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_list_layout);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_REFRESH_MENBER_SETTING_USER_LIST);
		// Lets the detail screen ask for a reload after it changes a member; mReceiver answers
		// with getList(SEARCH).
		registerReceiver(mReceiver, intentFilter);
		
		initComponent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	@Override
	public void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.menber_setting));
		findViewById(R.id.noticelayout).setOnClickListener(this);
		// May be null if the extra is absent; it goes unchanged to every member request and on to
		// the detail screen.
		mGroupID = getIntent().getStringExtra("groupid");
		mButtomLayout = (LinearLayout)findViewById(R.id.bottomlayout);
		mButtomLayout.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		
		//滑动到底部时加载更多
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {				
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row visible: with 20 rows,
				// getLastVisiblePosition() must be 19.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {									
					// mNoMore stops requests past the last page, and mLoading stops a second
					// request while one is running.
					if (!mNoMore && !mLoading) {												
						mHandler.sendEmptyMessage(ADD_MORE);			
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
			}
		});		
		
		// Shows the progress dialog before the first load; SEARCH_RESPONSE hides it whether or not
		// the load succeeds.
		Message message = new Message();
		message.obj = Strings.getString(R.string.add_more_loading);
		message.what = ADD_MORE_LOADING;
		mHandler.sendMessage(message);
	
		getList(SEARCH);
	}

	
	/**
	 * 更新ListView
	 */
	private void updateListView() {
		// The adapter wraps mUserList itself, so after the first call only a change notification
		// is needed.
		if (mAdapter == null) {
			mAdapter = new MenberSettingAdapter(mContext, mUserList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.noticelayout:
			this.finish();		
			
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, MenberSettingDetailActivity.class);
		// The detail screen reads this back with getSerializableExtra, so position must index
		// mUserList in the order the adapter shows it.
		intent.putExtra("user", mUserList.get(position));
		intent.putExtra("groupid", mGroupID);
		startActivity(intent);
	}

	/**
	 * Runs one page request off the UI thread and always ends by posting the response code that
	 * matches loadtype, carrying the UserList or null. This lets the handler hide the dialog and
	 * refresh the list, while errors are posted separately as toasts.
	 */
	private void getList(final int loadtype){
		new Thread(){
			public void run() {
				if (Common.verifyNetwork(mContext)) {	
					
					UserList userList = null;
					
					try {
						mLoading = true;										
						// First load and pull to refresh start over from page 1; LOAD_MORE keeps
						// the page set by the last reply.
						if (loadtype == SEARCH || loadtype == PULL_TO_REFRESH) {
							mPage = 1;
						}				

						userList = Common.getUniversityInfo().getMenberSettingList(mGroupID, mPage);						
						if (userList != null && userList.mState != null && userList.mState.code == 0) {
							// Paging example: a reply with currentPage 1 of totalPage 3 sets mPage
							// to 2 and keeps loading allowed, while page 3 of 3 leaves noMore true
							// and mPage unchanged. Without page info, only pull to refresh stays
							// open.
							boolean noMore = true;
							if(userList.mPageInfo == null){
								if(loadtype == PULL_TO_REFRESH){
									noMore = false;
								}				
							}else if (userList.mPageInfo.currentPage < userList.mPageInfo.totalPage) {								
								mPage = userList.mPageInfo.currentPage + 1;
								noMore = false;								
							}
							mNoMore = noMore;											
						} else {
							// A failed state posts REQUEST_ERROR with the server message or
							// load_error; the response message below still follows, so the
							// response handling runs too.
							Message message = new Message();
							message.what = REQUEST_ERROR;
							if (userList != null && userList.mState != null && !TextUtils.isEmpty(userList.mState.errorMsg)) {
								message.obj = userList.mState.errorMsg;
							} else {
								message.obj = Strings.getString(R.string.load_error);
							}
							mHandler.sendMessage(message);							
						}
					} catch (UniversityException e) {
						e.printStackTrace();
						// userList stays null here, so the response posted below changes no rows.
						Message message = new Message();
						message.what = REQUEST_TIMEOUT;
						message.obj = Strings.getString(R.string.timeout);
						mHandler.sendMessage(message);						
					}
					
					Message message = new Message();
					switch (loadtype) {
					case SEARCH:
						message.what = SEARCH_RESPONSE;
						break;
						
					case PULL_TO_REFRESH:
						message.what = PULL_TO_REFRESH_RESPONSE;
						break;
						
					case LOAD_MORE:
						message.what = ADD_MORE_RESPONSE;				
						break;
					}
					message.obj = userList;											
					mHandler.sendMessage(message);										
					mLoading = false;		
				} else {
					// 无网络情况下的操作					
					switch (loadtype) {
					case SEARCH:
						// Without network the response still goes out with no UserList, so a first
						// load still hides its dialog, and the network toast follows.
						mHandler.sendEmptyMessage(SEARCH_RESPONSE);
						break;
						
					case PULL_TO_REFRESH:
						mHandler.sendEmptyMessage(PULL_TO_REFRESH_RESPONSE);
						break;
						
					case LOAD_MORE:
						mHandler.sendEmptyMessage(ADD_MORE_RESPONSE);				
						break;
					}
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				}
			}
		}.start();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!TextUtils.isEmpty(action)){
				if(action.equals(ACTION_REFRESH_MENBER_SETTING_USER_LIST)){
					// Reloads from page 1, replacing the whole list after a member was changed or
					// removed.
					getList(SEARCH);
				}				
			}
		}
	};
	
	
	/**
	 * Load types passed to getList; the constants after them are Message.what codes for mHandler.
	 */
	private static final int SEARCH = 501;						//首次加载列表
	private static final int PULL_TO_REFRESH = 502;			//上拉刷新
	private static final int LOAD_MORE = 503;					//加载更多
	private static final int ADD_MORE = 11105;					//加载更多
	private static final int ADD_MORE_LOADING = 11112;		//加载更多Loading
	private static final int ADD_MORE_RESPONSE = 11106;		//加载更多Response
	private static final int SEARCH_RESPONSE = 11113;			//首次加载列表Response	
	private static final int PULL_TO_REFRESH_RESPONSE = 11118;	//上拉刷新Response
	private static final int NETWORK_ERROR = 11306;			//网络错误
	private static final int REQUEST_TIMEOUT = 11307;			//请求超时	
	private static final int REQUEST_ERROR = 11818;			//请求异常
		
	/**
	 * Built on the UI thread with the activity's fields, so handleMessage runs there and may touch
	 * views and mUserList, which the worker threads never change directly.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
				
			switch (msg.what) {
			case ADD_MORE:
				getList(LOAD_MORE);
				break;
			case ADD_MORE_LOADING:
				String title = (String) msg.obj;
				showProgressDialog(title);
				break;
			case ADD_MORE_RESPONSE:
				// Appends the next page; a failed reply leaves the list as it was.
				UserList userList = (UserList) msg.obj;
				if(userList != null && userList.mState != null && userList.mState.code == 0){
					if(userList.mUserList != null){
						mUserList.addAll(userList.mUserList);
					}		
					updateListView();
				}
				break;
			case SEARCH_RESPONSE:
				hideProgressDialog();
				// Clears and refills only on success; updateListView runs either way, so the
				// adapter exists even after a failed first load.
				userList = (UserList) msg.obj;				
				if(userList != null && userList.mState != null && userList.mState.code == 0){
					if(mUserList != null){
						mUserList.clear();		
					}					
					if(userList.mUserList != null){
						mUserList.addAll(userList.mUserList);
					}	
				}		
				updateListView();
				break;
			case PULL_TO_REFRESH_RESPONSE:
				break;
			case NETWORK_ERROR:
				showToast(Strings.getString(R.string.network_error));
				break;
			case REQUEST_TIMEOUT:
				// Falls back to the timeout text when the message carries none.
				String info = (String) msg.obj;
				if(info == null || info.equals("")){
					info = Strings.getString(R.string.timeout);
				}
				showToast(info);
				break;
			case REQUEST_ERROR:
				info = (String) msg.obj;
				if(info != null && !info.equals("")){
					showToast(info);
				}else{
					showToast(Strings.getString(R.string.load_error));
				}
				break;				
			}
			
		}
	};
	
}
