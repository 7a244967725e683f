/*
 * Shows a paged list of bulletins in a pull-to-refresh list, fetching each page on a background
 * thread and applying the result on the main thread through mHandler. getBulletin requests one
 * page, then posts a data message followed by a completion message, and the completion handler
 * rebuilds or refreshes the adapter. Pulling down restarts at page 1, and stopping a scroll at the
 * bottom requests the next page while the footer shows progress. A broadcast receiver, registered
 * in onCreate and unregistered in onDestroy, bumps the comment or share count of a matching row,
 * and tapping a row opens its detail screen.
 */
package com.talritro;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talritro.adapter.AnnoucementAdapter;
import com.talritro.entity.Bulletin;
import com.talritro.entity.ChildBulletin;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.widget.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class AnnoucementActivity extends BaseActivity implements
		View.OnClickListener, MyPullToRefreshListView.OnChangeStateListener,
		AdapterView.OnItemClickListener {

	/**
	 * Broadcast action whose "moving_id" extra names the row whose comment count goes up by one;
	 * the share action below works the same way for the share count.
	 */
	public static final String ACTION_UPDATE_LIST_COMMEMT_COUNT = "com.talritro.intent.action.ACTION_UPDAT_LIST_COMMENT";

	public static final String ACTION_UPDATE_LIST_SHARE_COUNT = "com.talritro.intent.action.ACTION_UPDATE_LIST_SHARE_COUNT";

	private MyPullToRefreshListView mContainer;

	private ListView mListView;

	private TextView mRefreshViewLastUpdated;

	private LinearLayout mFootView;

	private AnnoucementAdapter mAdapter;

	/**
	 * Set when a pull-down refresh starts (message 11117) and cleared when its finish message
	 * 11118 arrives.
	 */
	private boolean mIsRefreshing = false;

	private boolean mLoading = false;

	private boolean mNoMore = false;

	/**
	 * Last successful page response; its pageInfo gives the next page number and decides whether
	 * the load-more footer is shown. A refresh sets it to null so the next load always runs.
	 */
	private Bulletin mBulletin;

	/**
	 * Rows from every loaded page, in order. The adapter is built over this same list, so
	 * notifyDataSetChanged shows later additions without rebuilding the adapter.
	 */
	public List<ChildBulletin> mDataList = new ArrayList<ChildBulletin>();

	private String mTitle;

	private int mType;

	private String mGroupId;

	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions do a linear search for the row whose id matches and add one to its
			// count. A missing extra reads as 0 and is ignored.
			int movingID = 0;
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action == null || action.equals("")) {
				return;
			}
			if (action.equals(ACTION_UPDATE_LIST_COMMEMT_COUNT)) {
				movingID = intent.getIntExtra("moving_id", 0);
				if (movingID == 0) {
					return;
				}
				if (mDataList == null || mDataList.size() <= 0) {
					return;
				}
				for (int index = 0; index < mDataList.size(); index++) {
					if (mDataList.get(index).id == movingID) {
						int comment = mDataList.get(index).comment;
						comment = comment + 1;
						mDataList.get(index).comment = comment;
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			} else if (action.equals(ACTION_UPDATE_LIST_SHARE_COUNT)) {
				movingID = intent.getIntExtra("moving_id", 0);
				if (movingID == 0) {
					return;
				}
				if (mDataList == null || mDataList.size() <= 0) {
					return;
				}
				for (int index = 0; index < mDataList.size(); index++) {
					if (mDataList.get(index).id == movingID) {
						int share = mDataList.get(index).share;
						share = share + 1;
						mDataList.get(index).share = share;
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annoucement_layout);
		mType = getIntent().getIntExtra("type", 0);
		mGroupId = getIntent().getStringExtra("group_id");
		// The receiver is registered before the first load so count changes are caught for the
		// whole life of the screen; onDestroy must unregister it.
		IntentFilter refreshIntent = new IntentFilter();
		refreshIntent.addAction(ACTION_UPDATE_LIST_COMMEMT_COUNT);
		refreshIntent.addAction(ACTION_UPDATE_LIST_SHARE_COUNT);
		registerReceiver(mRefreshReceiver, refreshIntent);
		initComponent();
		// initial load
		getBulletin(501);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshReceiver);
	}

	@Override
	public void initComponent() {
		// Type 0 uses a fixed title string; any other type takes the title from the intent's
		// "title" extra.
		if (mType == 0) {
			mTitle = Strings.getString(R.string.university_dynamic);
		} else {
			mTitle = getIntent().getStringExtra("title");
		}
		setTitleContent(R.drawable.back_btn, 0, mTitle);
		findViewById(R.id.common_title_left).setOnClickListener(this);
		mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);
		mContainer = (MyPullToRefreshListView) findViewById(R.id.container);
		mContainer.setOnChangeStateListener(this);
		mListView = mContainer.getList();
		// setOverScrollMode exists only from API level 9 on, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// getCount includes the footer, so this fires when the footer row is the
						// last one visible. Example: currentPage 2 of totalPage 5 sends 11105, and
						// getBulletin(503) then asks for page 3; when currentPage equals totalPage,
						// or while a next-page load is still running, nothing is sent.
						if (mBulletin != null && mBulletin.pageInfo != null) {
							if (!mLoading && mBulletin.pageInfo.currentPage != mBulletin.pageInfo.totalPage) {
								// start loading the next page
								mLoading = true;
								Common.sendMsg(mHandler, 11105, mFootView);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
	}

	private void updateListView(boolean reset) {
		// With reset false the current adapter is only notified; with reset true a new adapter is
		// built over mDataList and the footer is attached if pages remain.
		if (reset == false && mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			return;
		}
		mAdapter = new AnnoucementAdapter(mContext, mDataList);
		if (mListView != null) {
			if (mBulletin != null && mBulletin.pageInfo != null) {
				if (mBulletin.pageInfo.currentPage != mBulletin.pageInfo.totalPage) {
					if (mFootView == null) {
						mFootView = (LinearLayout) LayoutInflater.from(mContext)
								.inflate(R.layout.listview_footer, null);
					}
					ProgressBar progress = (ProgressBar) mFootView
							.findViewById(R.id.hometab_addmore_progressbar);
					progress.setVisibility(View.GONE);
					TextView text = (TextView) mFootView
							.findViewById(R.id.hometab_footer_text);
					text.setText(mContext.getString(R.string.add_more));
					// The footer is inflated once and added only when the list has none, so
					// repeated resets don't stack footers. It is added before setAdapter because
					// older Android versions require footers to be added before the adapter is
					// set.
					if (mListView.getFooterViewsCount() == 0) {
						mListView.addFooterView(mFootView);
					}
				}
			}
		}
		mListView.setAdapter(mAdapter);

	}

	/**
	 * Loads a page of bulletins: 501 initial load, 502 pull-down refresh,
	 * 503 load more.
	 */
	private void getBulletin(final int loadType) {
		if (!checkNet(loadType, mHandler)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				int page = 0;
				boolean needLoading = false;
				try {
					if (loadType == 501) {
						Common.sendMsg(mBaseHandler, 11112,
								Strings.getString(R.string.refreshloading));
					}
					// A request is needed when nothing is loaded yet, when there is no page info,
					// or when the server reports more pages. Otherwise message 2 removes the
					// footer instead.
					if (mBulletin == null || mBulletin.pageInfo == null
							|| mBulletin.pageInfo.mHasMore) {
						needLoading = true;
					}
					// Initial load and refresh always start at page 1; load-more asks for the page
					// after the last one loaded.
					if (loadType == 501 || loadType == 502) {
						page = 1;
					} else if (loadType == 503) {
						page = mBulletin.pageInfo.currentPage + 1;
					}
					if (needLoading) {
						Bulletin bulletin = Common.getUniversityInfo()
								.getBulletinList(page, mType, mGroupId);
						if (bulletin != null && bulletin.state != null
								&& bulletin.state.code == 0) {
							// The load type travels with the success message, and the handler
							// reads it back from arg1 to decide between replacing and appending.
							// On failure the server's error text is sent, falling back to the
							// generic load_error string.
							Common.sendMsg(mHandler, 11119, bulletin, loadType);
						} else {
							String errorMsg = "";
							if (bulletin != null && bulletin.state != null
									&& !TextUtils.isEmpty(bulletin.state.errorMsg)) {
								errorMsg = bulletin.state.errorMsg;
							} else {
								errorMsg = Strings
										.getString(R.string.load_error);
							}
							Common.sendMsg(mHandler, 11818, errorMsg);
						}
					}
					if (loadType == 501) {
						mBaseHandler.sendEmptyMessage(11113);
					}
					// Each completion message is posted after the data message on the same
					// handler, so mDataList is already updated when the adapter is rebuilt or
					// notified.
					switch (loadType) {
					case 501:
						mHandler.sendEmptyMessage(3);
						break;
					case 502:
						mHandler.sendEmptyMessage(11118);
						break;
					case 503:
						mHandler.sendEmptyMessage(11106);
						break;
					}
					if (!needLoading) {
						mHandler.sendEmptyMessage(2);
					}
				} catch (UniversityException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mBaseHandler, 11307,
							Strings.getString(R.string.timeout));
					sendLoadFinished(loadType);
				} catch (Exception e) {
					e.printStackTrace();
					if (checkNet(loadType, mHandler)) {
						if (loadType == 501) {
							mBaseHandler.sendEmptyMessage(11113);
						}
						sendLoadFinished(loadType);
					}
				}
			}
		}.start();
	}

	private void sendLoadFinished(int loadType) {
		if (loadType == 502) {
			mHandler.sendEmptyMessage(11118);
		} else if (loadType == 503) {
			mHandler.sendEmptyMessage(11106);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.common_title_left:
			finish();
			break;
		}
	}

	@Override
	public void onChangeState(MyPullToRefreshListView view, int value) {
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
		// The refresh time label is updated on every state change, but only state 3 starts a
		// reload.
		if (value == 3) {
			mHandler.sendEmptyMessage(11117);

		}

	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// initial load finished
			case 3:
				updateListView(true);
				break;
			// show progress dialog
			case 11112:
				showProgressDialog((String) msg.obj);
				break;
			// hide progress dialog
			case 11113:
				hideProgressDialog();
				break;
			// page loaded
			case 11119:
				Bulletin bulletin = (Bulletin) msg.obj;
				if (bulletin != null && bulletin.state != null) {
					if (bulletin.state.code == 0) {
						mBulletin = bulletin;
						// Initial load and refresh replace the rows, while load-more (503)
						// appends. The adapter is notified right after clearing so it never holds
						// positions past the end of the emptied list.
						if (msg.arg1 == 501 || msg.arg1 == 502) {
							if (mDataList != null && mDataList.size() > 0) {
								mDataList.clear();
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
							}
						}
						if (bulletin.bulletinList != null
								&& bulletin.bulletinList.size() > 0) {
							mDataList.addAll(bulletin.bulletinList);
						}

					}
				}
				break;
			// loading error
			case 11818:
				String str = (String) msg.obj;
				if (str != null && !str.equals("")) {
					showToast(str);
				} else {
					str = Strings.getString(R.string.load_error);
					showToast(str);
				}
				break;

			// pull-down refresh started
			case 11117:
				// Sets the flag, drops mBulletin so the page check in getBulletin passes, and
				// reloads from page 1.
				mIsRefreshing = true;
				if (!mIsRefreshing) {
					mContainer.onRefreshComplete();
				} else {
					if (mBulletin != null) {
						mBulletin = null;
					}
					getBulletin(502);
				}
				break;
			// pull-down refresh finished
			case 11118:
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				updateListView(true);
				break;

			// network error
			case 11306:
				showToast(Strings.getString(R.string.network_error));
				break;

			// timeout
			case 11307:
				str = (String) msg.obj;
				if (str == null || str.equals("")) {
					str = Strings.getString(R.string.timeout);
				}
				showToast(str);
				break;

			// load more started
			case 11105: {
				// msg.obj is the footer passed by the scroll listener. Its spinner and loading
				// text are shown before the request starts.
				if (mFootView != null) {
					LinearLayout loadingLayout = (LinearLayout) msg.obj;
					ProgressBar progressbar = (ProgressBar) loadingLayout
							.findViewById(R.id.hometab_addmore_progressbar);
					progressbar.setVisibility(View.VISIBLE);
					TextView text = (TextView) loadingLayout
							.findViewById(R.id.hometab_footer_text);
					text.setText(Strings
							.getString(R.string.add_more_loading));
				}
				getBulletin(503);
				break;
			}
			// load more finished
			case 11106: {
				mLoading = false;
				if (mFootView != null) {
					ProgressBar progressbar = (ProgressBar) mFootView
							.findViewById(R.id.hometab_addmore_progressbar);
					progressbar.setVisibility(View.GONE);
					TextView text = (TextView) mFootView
							.findViewById(R.id.hometab_footer_text);
					text.setText(R.string.add_more);
				}
				if (mBulletin != null && mBulletin.pageInfo != null
						&& mBulletin.pageInfo.currentPage == mBulletin.pageInfo.totalPage) {
					mHandler.sendEmptyMessage(2);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}

			// nothing more to load
			case 2:
				// No more pages to load, so the footer is removed and the adapter is notified.
				if (mFootView != null) {
					if (mListView.getFooterViewsCount() > 0) {
						mListView.removeFooterView(mFootView);
					}
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;

			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past the end of mDataList, such as the footer row, are ignored.
		if (position < 0 || position >= mDataList.size()) {
			return;
		}
		Intent detailIntent = new Intent(mContext, MovingDetailActivity.class);
		detailIntent.putExtra("bulletinid", mDataList.get(position).id);
		detailIntent
				.putExtra("pageUrl", mDataList.get(position).url);
		detailIntent.putExtra("group_id", mGroupId);
		detailIntent.putExtra("title", mDataList.get(position).title);
		detailIntent.putExtra("type", mType);
		// Rows with no group id send their logo as "picurl"; rows with a group id send their
		// picture.
		if (mDataList.get(position).groupId == null
				|| mDataList.get(position).groupId.equals("")) {
			detailIntent.putExtra("picurl",
					mDataList.get(position).logo);
		} else {
			detailIntent.putExtra("picurl",
					mDataList.get(position).picture);
		}
		detailIntent.putExtra("videourl",
				mDataList.get(position).video);
		detailIntent.putExtra("commentCount",
				mDataList.get(position).comment);
		startActivity(detailIntent);
	}
}
