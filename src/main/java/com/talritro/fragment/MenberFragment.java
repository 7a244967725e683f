/*
 * Shows a group's members in a pull-to-refresh list, loads them from the server one page at a time
 * and flags members reported as nearby. Releasing the pull posts 11117 to mHandler, which starts
 * getBulletin on a worker thread. That thread posts the parsed page as 11119, then a completion
 * code for the load type (3, 11118 or 11106), then 2 once the last page is reached, so every list
 * and footer change happens on the handler's thread. mDataList backs each adapter, while mUserList
 * is filled from the arguments and from EventBus bundles. Location events start a background
 * submit whose result marks matching users nearby.
 */
package com.talritro.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talritro.ProfileActivity;
import com.talritro.R;
import com.talritro.adapter.MenberAdapter;
import com.talritro.entity.LocationData;
import com.talritro.entity.LocationResult;
import com.talritro.entity.User;
import com.talritro.entity.UserList;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.LogUtil;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.widget.MyPullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MenberFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, MyPullToRefreshListView.OnChangeStateListener{

	/**
	 * Backing list for every adapter built here. Pages are appended to it on the handler thread,
	 * and a fresh load (501 or 502) clears it first.
	 */
	private List<User> mDataList = new ArrayList<User>();
	
	private String mGroupId;

	private MyPullToRefreshListView mContainer;
	private ListView mListView;
	private MenberAdapter mAdapter;
	private LinearLayout mFootView;

	private boolean mIsRefreshing = false;

	private boolean mLoading = false;

	private TextView mRefreshViewLastUpdated;

	/**
	 * Holds the last successful page result. Its mPageInfo decides whether more pages exist, and
	 * it is dropped before a pull refresh.
	 */
	private UserList mUserResult;

	private View mView;

	private UserList userList;

	/**
	 * The same list instance is always refilled in place, so an adapter built with it sees updates
	 * after notifyDataSetChanged.
	 */
	private List<User> mUserList = new ArrayList<User>();

	/**
	 * Message code under which sumbitGps posts its result to mHandler.
	 */
	private static final int LOCATION_MEMBER_SUCCESS = 0x2714;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Arguments must be present. A missing groupid becomes an empty string, which setupViews
		// treats as no group and so skips the first refresh.
		mGroupId = getArguments().getString("groupid","");
		userList = (UserList) getArguments().getSerializable("userList");
		
		if(userList != null && userList.mUserList != null){
			mUserList.clear();
			mUserList.addAll(userList.mUserList);
		}
		
		EventBus.getDefault().register(this);
	}
	
	/**
	 * The bundle must carry a key string, because it is dereferenced without a null check.
	 */
	public void onEventMainThread(Bundle msg){
		if(msg.getString("key").equals("com.talritro.fragment.intent.action.UPDATE_ON_LINE")){
			userList = (UserList)msg.getSerializable("userList");
			
			// If no list arrives, the previous members stay as they were, but the adapter is still
			// notified.
			if(userList != null && userList.mUserList != null){
				mUserList.clear();
				mUserList.addAll(userList.mUserList);
			}
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void onEventMainThread(LocationData data) {
		LogUtil.e("MenberFragment 获取定位==mLat，mLng " +  data.getLatitude()+ ",============"+ data.getLongitude());
		sumbitGps(data.getLatitude(), data.getLongitude());
	}
	/**
	 * Makes the network call off the main thread and hands the result to mHandler. A
	 * UniversityException is only printed, so nothing is posted and the nearby flags keep their
	 * values.
	 */
	private void sumbitGps(final double mLat, final double mLng) {
		new Thread(){ 
			public void run() {
				try {
					LocationResult result = Common.getUniversityInfo().submitLoc(mLat, mLng, mGroupId);
					LogUtil.e("======来自member :::111111"
							+ result.toString());
					Common.sendMsg(mHandler, LOCATION_MEMBER_SUCCESS, result);
				} catch (UniversityException e) {
					e.printStackTrace();

				}
			};
		}.start();
		
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached when the view is recreated. It is detached from its old
		// parent first, because a view can have only one parent.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = LayoutInflater.from(getActivity()).inflate(
					R.layout.group_menber_fragment_layout, null);

		}

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	void setupViews(View view) {
		mRefreshViewLastUpdated = (TextView) mView
				.findViewById(R.id.pull_to_refresh_time);
		mContainer = (MyPullToRefreshListView) mView
				.findViewById(R.id.container);
		mContainer.setOnChangeStateListener(this);
		mListView = mContainer.getList();

		if (Build.VERSION.SDK_INT >= 9) {
			/*
			 * 去处模拟器滑动到最顶端或者最低端时的回弹效果
			 */
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		// Only a non-empty group id starts the automatic first refresh through the pull-to-refresh
		// widget.
		if (mGroupId != null && !mGroupId.equals("")) {
			mContainer.clickrefresh();
		}
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Loads more only when scrolling has stopped (state 0 is idle), the last row is
				// visible, the current page is below the total and no next-page load is running.
				// For example, reaching the bottom on page 2 of 5 posts 11105 with the footer.
				if (scrollState == 0) {
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& mUserResult != null
							&& mUserResult.mPageInfo != null
							&& mUserResult.mPageInfo.currentPage != mUserResult.mPageInfo.totalPage
							&& !mLoading) {
						mLoading = true;
						Common.sendMsg(mHandler, 11105, mFootView);

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Created with the fragment on the main thread. It applies the UI changes that the worker
	 * threads request.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11117:// 刷新
				mIsRefreshing = true;
				if(!mIsRefreshing){
					mContainer.onRefreshComplete();
					return;
				}
				// With the stored result cleared, getBulletin no longer sees a last page, so the
				// refresh always asks for page 1.
				if(mUserResult != null){
					mUserResult = null;
				}
				getBulletin(502);
				break;
			case 11118:
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				updateListView(true);
				break;

			case 11119:
				UserList bll = (UserList) msg.obj;

				// Only a response with code 0 is stored. For other responses the worker thread has
				// already posted 11818 with the error.
				if (bll != null&&bll.mState!=null && 0 == bll.mState.code) {
					mUserResult = bll;

					// 每次刷新成功后全部删除
					if (msg.arg1 == 501 || msg.arg1 == 502) {
						// The adapter is notified right after clearing, so the list never shows
						// rows that were removed from its backing list.
						if (mDataList != null && mDataList.size() > 0) {
							mDataList.clear();
							if(mAdapter != null){
								mAdapter.notifyDataSetChanged();
							}
						}
					}
					if (bll.mUserList !=null&&bll.mUserList.size() > 0) {
						// A 503 load skips the clear above, so rows pile up across pages in the
						// order they arrive.
						mDataList.addAll(bll.mUserList);
					}
				} 
				break;
			case 11818:
				String str = (String) msg.obj;
				if (str != null && !str.equals("")) {
					showToast(str);
				} else {
					showToast(Strings.getString(R.string.load_error));
				}
				break;

			case 11105:
				// Switches the footer to its loading state and then fetches the next page.
				LinearLayout fv = (LinearLayout) msg.obj;
				ProgressBar pb = (ProgressBar) fv
						.findViewById(R.id.hometab_addmore_progressbar);
				pb.setVisibility(View.VISIBLE);
				TextView tv = (TextView) fv
						.findViewById(R.id.hometab_footer_text);
				tv.setText(Strings.getString(R.string.add_more_loading));
				getBulletin(503);
				break;

			// Ends a load-more: the footer returns to idle text and the appended rows are shown.
			case 11106:
				mLoading = false;
				if (mFootView != null) {
					ProgressBar pb1 = (ProgressBar) mFootView
							.findViewById(R.id.hometab_addmore_progressbar);
					pb1.setVisibility(View.GONE);
					TextView tv1 = (TextView) mFootView
							.findViewById(R.id.hometab_footer_text);
					tv1.setText(R.string.add_more);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;

			// Posted once the last page is loaded. Removing the footer takes away the load-more
			// row.
			case 2:
				if (mFootView != null) {
					if (mListView.getFooterViewsCount() > 0) {
						mListView.removeFooterView(mFootView);
					}
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;

			case 3:
				updateListView(true);
				break;

			// Marks every adapter row whose uid appears in the returned list. This case only sets
			// the flags and never clears them.
			case LOCATION_MEMBER_SUCCESS: 
				
				LocationResult res = (LocationResult)msg.obj;
				List<String> uid = res.mUid;
				if(uid != null && uid.size() > 0){
					if(mAdapter != null){
						List<User> mList = mAdapter.getmData();
						if(mList != null && mList.size() > 0){
						for (User user : mList) {
							if(uid.contains(user.uid)){
								user.isNearby = true;
							}
						}
						mAdapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 11306:
				showToast(Strings.getString(R.string.network_error));
				break;

			case 11307:
				String error = (String) msg.obj;
				if (error == null || error.equals("")) {
					error = Strings.getString(R.string.timeout);
				}
				showToast(error);
				break;
			}
		};
	};

	/**
	 * loadType 501 is a first load with a progress dialog on mBaseHandler, 502 is a pull refresh
	 * and 503 is the next page. Messages arrive in order: the page data (11119), then the
	 * completion code for the type, then 2 if no pages remain. The list is therefore rebuilt after
	 * the rows have been added.
	 */
	private void getBulletin(final int loadType) {

		if (!checkNet(loadType, mHandler)) {
			return;
		}
		new Thread() {
			public void run() {

				try {
					if (loadType == 501) {
						Common.sendMsg(mBaseHandler, 11112,
								Strings.getString(R.string.refreshloading));
					}

					int pageNo = 0;// 当前页数
					// true while there is another page to load
					boolean hasNet = !(mUserResult != null && mUserResult.mPageInfo != null && mUserResult.mPageInfo.currentPage == mUserResult.mPageInfo.totalPage);

					// If the last page is already loaded, nothing is fetched and only the
					// completion messages below are sent.
					if (hasNet) {
						if (loadType == 501 || loadType == 502) {
							pageNo = 1;
						} else if (loadType == 503) {
							// The next page follows the stored one: currentPage 2 gives pageNo 3.
							pageNo = mUserResult.mPageInfo.currentPage + 1;
						}
						
						UserList bll = Common.getUniversityInfo()
								.groupUserList(mGroupId, pageNo, 0,0);

						if (bll != null && bll.mState!=null && 0 ==  bll.mState.code ) {

							// loadType goes along with the page so that case 11119 knows whether
							// to clear the list first.
							Common.sendMsg(mHandler, 11119, bll, loadType);

							if (bll.mPageInfo != null
									&& bll.mPageInfo.currentPage == bll.mPageInfo.totalPage) {
								// Reaching the last page, such as page 5 of 5, makes the thread
								// post 2 to drop the footer.
								hasNet = false;
							}
						} else {
							String error = "";
							if(bll != null && bll.mState!=null && !TextUtils.isEmpty(bll.mState.errorMsg)){
								error =  bll.mState.errorMsg;
							}else{
								error = Strings.getString(R.string.load_error);
							}
							Common.sendMsg(mHandler, 11818, error);
						}
					}
					if (loadType == 501) {
						mBaseHandler.sendEmptyMessage(11113);
					}
					if (loadType == 501) {
						mHandler.sendEmptyMessage(3);
					} else if (loadType == 502) {
						mHandler.sendEmptyMessage(11118);
					} else if (loadType == 503) {
						mHandler.sendEmptyMessage(11106);
					}
					if (!hasNet) {
						mHandler.sendEmptyMessage(2);
					}
				} catch (UniversityException e) {
					e.printStackTrace();
					// On this path the base handler hides its progress and shows a timeout text,
					// and a refresh or load-more still gets its completion code.
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mBaseHandler, 11307,
							Strings.getString(R.string.timeout));
					if (loadType == 502) {
						mHandler.sendEmptyMessage(11118);
					} else if (loadType == 503) {
						mHandler.sendEmptyMessage(11106);
					}
				}catch(Exception e){
					e.printStackTrace();
					checkNet(loadType, mHandler);
					if (loadType == 501) {
						mBaseHandler.sendEmptyMessage(11113);
					} else if (loadType == 502) {
						mHandler.sendEmptyMessage(11118);
					} else if (loadType == 503) {
						mHandler.sendEmptyMessage(11106);
					}
				}
			}
		}.start();

	}

	/**
	 * 初始化界面
	 * 
	 * @param isNew
	 *            标记
	 */
	private void updateListView(boolean isNew) {
		// With isNew set, the adapter is always rebuilt over mDataList and mUserList. The footer
		// is added only while more pages remain, and at most once, which the footer count check
		// ensures.
		if (isNew || mAdapter == null) {
			mAdapter = new MenberAdapter(mContext,
					this.mDataList,true,true,mUserList);
			if (mListView != null) {
				if (mUserResult != null&&mUserResult.mPageInfo!=null
						&& mUserResult.mPageInfo.currentPage != mUserResult.mPageInfo.totalPage) {
					if (mFootView == null) {
						mFootView = (LinearLayout) LayoutInflater.from(
								mContext).inflate(R.layout.listview_footer,
								null);
					}
					ProgressBar pb1 = (ProgressBar) mFootView
							.findViewById(R.id.hometab_addmore_progressbar);
					pb1.setVisibility(View.GONE);
					TextView tv1 = (TextView) mFootView
							.findViewById(R.id.hometab_footer_text);
					tv1.setText(mContext.getString(R.string.add_more));
					if (mListView.getFooterViewsCount() == 0) {
						mListView.addFooterView(mFootView);
					}
				}
			}
			mListView.setAdapter(this.mAdapter);
		} else {
			this.mAdapter.notifyDataSetChanged();
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// The bounds check against mDataList means a tap on the footer row, whose position equals
		// the list size, never indexes past the end.
		if (arg2 >= 0 && arg2 < mDataList.size()) {
			Intent intent = new Intent(mContext, ProfileActivity.class);
			// fuid is set only for other users, so tapping your own row opens the profile without
			// it.
			if (!mDataList.get(arg2).uid.equals(Common.getUid(mContext))) {
				intent.putExtra("fuid", mDataList.get(arg2).uid);
			}
			intent.putExtra("groupid", mGroupId);
			intent.putExtra("careseat", 1);
			startActivity(intent);
		}
	}



	@Override
	public void onStart() {
		super.onStart();
		// The guard is needed because onCreate already registered, and EventBus rejects a second
		// registration of the same subscriber.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering together with the view means that onStart registers again when the view is
		// recreated.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onChangeState(MyPullToRefreshListView refreshView,
			int staticState) {
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());

		// state 3: released, start refreshing
		if (staticState == 3) {
			// Starts the refresh through the handler, so the work begins on the main thread.
			mHandler.sendEmptyMessage(11117);
		}
	}

}
