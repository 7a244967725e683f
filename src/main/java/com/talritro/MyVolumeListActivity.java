/*
 * Shows the current user's "volume" entries for the group id passed in the intent, as a
 * pull-to-refresh list that loads more pages as you scroll. getMyVolumeList runs the request on a
 * worker thread, and it only posts messages. mHandler then merges each page into mUserList on the
 * main thread and rebuilds or refreshes the adapter. Load type 501 is the first load with a
 * progress dialog, 502 is a pull refresh and 503 is the next page. Scrolling to the bottom sends
 * 11105, which starts a 503 load. A pull state of 3 sends 11117, which starts a 502 load.
 */
package com.talritro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talritro.adapter.CommonAdapter;
import com.talritro.adapter.ViewHolder;
import com.talritro.entity.User;
import com.talritro.entity.UserList;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.widget.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的卷列表
 */
public class MyVolumeListActivity extends BaseActivity implements MyPullToRefreshListView.OnChangeStateListener, AdapterView.OnItemClickListener {

	private MyPullToRefreshListView mContainer;
	private TextView mRefreshViewLastUpdated;
	private ListView mListView;
	private LinearLayout mFootView;
	
	private ListView listView;
	private CommonAdapter adapter;
	
	/**
	 * This single list backs every adapter built in updateListView, and it is only changed inside
	 * mHandler on the main thread.
	 */
	private List<User> mUserList = new ArrayList<User>();
	/**
	 * This is the last successful page response. Its mPageInfo decides whether another page exists
	 * and whether the footer is shown.
	 */
	private UserList userList;
	private String groupid; //圈子id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annoucement_layout);
		initComponent();
	}

	@Override
	void initComponent() {
		groupid = getIntent().getStringExtra("groupid");
		
		setRightText(R.drawable.back_btn, Strings.getString(R.string.use_explain),Strings.getString(R.string.my_receive_enity_reward));
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_text_btn).setOnClickListener(this);
		TextView right_text_btn = (TextView)findViewById(R.id.right_text_btn);
		right_text_btn.setTextColor(getResources().getColor(R.color.black));
		
		
		mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);
		mContainer = (MyPullToRefreshListView) findViewById(R.id.container);
		mContainer.setOnChangeStateListener(this);

		mListView = mContainer.getList();
		if (Build.VERSION.SDK_INT >= 9) {
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		mListView.setDivider(getResources().getDrawable(R.color.backgroud_color));
		mListView.setDividerHeight(FeatureFunction.dip2px(mContext, 20));
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// getCount includes the footer view, so the load is triggered when the footer
					// itself scrolls fully into view.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (userList != null && userList.mPageInfo != null) {
							// For example, currentPage 2 of totalPage 3 asks for page 3, while 3
							// of 3 sends nothing.
							if (userList.mPageInfo.currentPage != userList.mPageInfo.totalPage) {//加载下一页
								Common.sendMsg(mHandler, 11105, mFootView);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		getMyVolumeList(501);
	}
	
	/**
	 * 获取我的卷列表
	 * 
	 * @param loadType
	 *            501,首次加载(显示进度) 502,刷新重新加载 503,加载下一页
	 */
	private void getMyVolumeList(int loadType) {
		if (!checkNet(loadType, mHandler)) {
			return;
		}
		// The worker thread never touches views. Every UI change goes through mHandler or
		// mBaseHandler.
		new Thread() {
			public void run() {
				try {
					if (loadType == 501) {
						Common.sendMsg(mBaseHandler, 11112, Strings.getString(R.string.refreshloading));
					}

					boolean getdata = true;
					// When the previous response said mHasMore is false, no request is made. The
					// completion message is still sent, followed by message 2, which removes the
					// footer.
					if (userList != null && userList.mPageInfo != null) {
						if (!userList.mPageInfo.mHasMore) {
							getdata = false;
						}
					}
					int pageNo = 0;
					if (loadType == 501 || loadType == 502) {
						pageNo = 1;
					} else if (loadType == 503) {
						// This depends on userList being set. The scroll listener only sends 11105
						// after checking userList and mPageInfo. For example, current page 2 gives
						// pageNo 3.
						pageNo = userList.mPageInfo.currentPage + 1;
					}

					if (getdata) {
						UserList uList = Common.getUniversityInfo().getMyVolumeList(groupid, pageNo);
						// A state code of 0 means success. The handler reads the load type from
						// arg1 to decide whether to replace or append.
						if (uList != null && uList.mState != null && uList.mState.code == 0) {
							Common.sendMsg(mHandler, 11119, uList, loadType);
						} else {
							String info = null;
							if (uList != null && uList.mState != null && !TextUtils.isEmpty(uList.mState.errorMsg)) {
								info = uList.mState.errorMsg;
							} else {
								info = Strings.getString(R.string.load_error);
							}
							Common.sendMsg(mHandler, 11818, info);
						}
					}
					if (loadType == 501) {
						mBaseHandler.sendEmptyMessage(11113);
					}

					// These completion messages are posted after the data message to the same
					// handler, so they run after the new page has been merged into mUserList.
					sendLoadDone(loadType);
					if (!getdata) {
						mHandler.sendEmptyMessage(2);
					}
				} catch (UniversityException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
					sendLoadDone(loadType);
				} catch (Exception e) {
					e.printStackTrace();
					checkNet(loadType, mHandler);
					if (loadType == 501) {
						mBaseHandler.sendEmptyMessage(11113);
					}
					sendLoadDone(loadType);
				}
			};
		}.start();
	}
	
	private void sendLoadDone(int loadType) {
		switch (loadType) {
		case 501:
			mHandler.sendEmptyMessage(3);
			break;
		case 503:
			mHandler.sendEmptyMessage(11106);
			break;
		case 502:
			mHandler.sendEmptyMessage(11118);
			break;
		}
	}

	private boolean mIsRefreshing; // 是否正在刷新 (a refresh or a next-page load is running)
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11119:// 获取数据
				UserList result = (UserList) msg.obj;
				// The worker's success test is repeated here, so a bad result leaves both userList
				// and mUserList untouched.
				if (result == null || result.mState == null || result.mState.code != 0) {
					return;
				}
				userList = result;
				
				// First load and refresh replace the list, while 503 appends to it. The adapter is
				// notified right after clearing so it never draws from a list that changed without
				// notice.
				if(msg.arg1 == 501 || msg.arg1 == 502){
					if (mUserList != null && mUserList.size() > 0) {
						mUserList.clear();
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
				}
				
				if(result.mUserList != null && result.mUserList.size() > 0){
					mUserList.addAll(result.mUserList);
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
				break;

			case 11112:
				showProgressDialog((String) msg.obj); // 显示progressdialog
				break;
			case 11113:
				hideProgressDialog(); // 取消progressdialog
				break;
			case 3:// 首次加载完成
				// The adapter is rebuilt so the footer can be added or kept according to the new
				// userList.
				updateListView(true);
				break;
			case 11118:// 刷新完成
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				updateListView(true);
				break;
			case 11105:// 加载更多
				if (mIsRefreshing) {
					break;
				}
				mIsRefreshing = true;
				if (mFootView != null) {
					LinearLayout loadingView = (LinearLayout) msg.obj;
					((ProgressBar) loadingView.findViewById(R.id.hometab_addmore_progressbar)).setVisibility(View.VISIBLE);
					((TextView) loadingView.findViewById(R.id.hometab_footer_text)).setText(Strings.getString(R.string.add_more_loading));
				}
				getMyVolumeList(503);
				break;
			// Only notifying the existing adapter keeps the current scroll position after
			// appending a page.
			case 11106:// 下一页加载完成
				mIsRefreshing = false;
				if (mFootView != null) {
					((ProgressBar) mFootView.findViewById(R.id.hometab_addmore_progressbar)).setVisibility(View.GONE);
					((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(R.string.add_more);
				}
				if (userList != null && userList.mPageInfo != null && userList.mPageInfo.currentPage == userList.mPageInfo.totalPage) {
					mHandler.sendEmptyMessage(2);
				}
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:// 没有更多数据
				if (mFootView != null && mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(mFootView);
				}
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				break;
			case 11117:// 开始刷新
				if (mIsRefreshing) {
					mContainer.onRefreshComplete();
				} else {
					mIsRefreshing = true;
					// Clearing userList skips the mHasMore check in getMyVolumeList, so a refresh
					// always requests page 1.
					if (userList != null) {
						userList = null;
					}
					getMyVolumeList(502);
				}
				break;
			case 11307:// 服务器异常
				String ERROR_INFO = (String) msg.obj;
				if (ERROR_INFO == null || ERROR_INFO.equals("")) {
					ERROR_INFO = Strings.getString(R.string.timeout);
				}
				showToast(ERROR_INFO);
				break;
			case 11306:// 网络异常
				showToast(Strings.getString(R.string.network_error));
				break;
			case 11818:
				String msgInfo = (String) msg.obj;
				if (msgInfo != null && !msgInfo.equals("")) {
					showToast(msgInfo);
				} else {
					showToast(Strings.getString(R.string.load_error));
				}
				break;
			}
		}
	};
	
	/**
	 * With refresh false and an existing adapter, this only notifies. Otherwise it builds a new
	 * CommonAdapter over mUserList, sets up the footer and sets the adapter. Every caller in this
	 * class passes true.
	 */
	private void updateListView(boolean refresh) {
		if (!refresh && adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new CommonAdapter<User>(mContext, mUserList, R.layout.my_volume_list_item) {
				@Override
				public void convert(ViewHolder holder, final User user) {
					if(user.uid_head != null){
						holder.setImageByUrl(R.id.user_iv, user.uid_head,mContext);
					}
					if(user.img != null){
						holder.setImageByUrl(R.id.volume_iv, user.img,mContext);
					}
					if(user.title != null){
						holder.setText(R.id.name_tv, user.title);
					}
					// This produces a line such as "label:2020-01-01-2020-02-01", from starttime
					// to endtime.
					holder.setText(R.id.time_tv, Strings.getString(R.string.validity)+":"+FeatureFunction.formartTime(user.starttime, "yyyy-MM-dd")+"-"+FeatureFunction.formartTime(user.endtime, "yyyy-MM-dd"));
					// Only isused == 0 counts as unused, and any other value is shown as used.
					if(user.isused == 0){
						holder.setText(R.id.state_tv, Strings.getString(R.string.state)+":"+Strings.getString(R.string.not_use));
					}else{
						holder.setText(R.id.state_tv, Strings.getString(R.string.state)+":"+Strings.getString(R.string.used));
					}
					
					holder.setOnClickListener(R.id.user_iv, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent(mContext, ProfileActivity.class);
							mIntent.putExtra("fuid", user.uid);
							startActivity(mIntent);
						}
					});
				}
			};
			if (mListView != null) {
				// The footer is shown only while currentPage differs from totalPage, and removed
				// otherwise. It is inflated once, reused, and reset to its idle "add more" state.
				if (userList != null && userList.mPageInfo != null && userList.mPageInfo.currentPage != userList.mPageInfo.totalPage) {
					if (mFootView == null) {
						mFootView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.listview_footer, null);
					}
					((ProgressBar) mFootView.findViewById(R.id.hometab_addmore_progressbar)).setVisibility(View.GONE);
					((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(mContext.getString(R.string.add_more));
					// This check keeps the same footer from being added a second time when the
					// adapter is rebuilt.
					if (mListView.getFooterViewsCount() == 0) {
						mListView.addFooterView(mFootView);
					}
				} else if (mFootView != null && mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(mFootView);
				}
			}
			// The footer is added before setAdapter, which older ListView versions require.
			mListView.setAdapter(adapter);
		}
	}

	@Override
	public void onChangeState(MyPullToRefreshListView listView, int state) {
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
		// Every state change updates the time label, and only state 3 starts a refresh.
		if (state == 3) {
			mHandler.sendEmptyMessage(11117); // 开始刷新
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row has position mUserList.size(), so this bounds check ignores taps on it.
		if(position>=0 && position < mUserList.size()){
			startActivity(new Intent(mContext, VolumeDetailActivity.class)
			.putExtra("volumeDetail", mUserList.get(position)));
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.left_btn){
			finish();
		}else if(v.getId() == R.id.right_text_btn){ //使用规则
			mContext.startActivity(new Intent(mContext, WebViewActivity.class).putExtra("title", Strings.getString(R.string.use_explain)).putExtra("url",Common.getUniversityInfo().SERVER+"/group/wap/usecoupon"));
		}
		// The base class onClick is also called for every click, including the two handled above.
		super.onClick(v);
	}
}
