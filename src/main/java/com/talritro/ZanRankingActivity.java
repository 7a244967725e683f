/*
 * Shows one ranking list for a group, with the list kind picked by the integer "type" extra (0 to
 * 7), which chooses both the title and the server call. Loads run on a worker thread and report
 * back through mHandler on the UI thread, using load type 501 for the first load, 502 for
 * pull-to-refresh and 503 for load-more. The worker posts the result message 11119 before a
 * per-load-type completion message (3, 11118 or 11106), so mDataList is filled before
 * updateListView or notifyDataSetChanged runs. mRankingResult is shared: the handler writes it and
 * the worker reads its pageInfo to decide whether to fetch at all.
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

import com.talritro.adapter.RankingAdapter;
import com.talritro.entity.Ranking;
import com.talritro.entity.RankingResult;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.widget.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 按 type 显示对应的排名列表
 * */
public class ZanRankingActivity extends BaseActivity implements
		MyPullToRefreshListView.OnChangeStateListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	private MyPullToRefreshListView mContainer;
	private LinearLayout mFootView;
	private TextView mRefreshViewLastUpdated;

	private RankingAdapter mAdapter;
	/**
	 * Last result whose state code was 0; its pageInfo drives footer visibility and whether
	 * another fetch is made, and a pull-to-refresh resets it to null.
	 */
	private RankingResult mRankingResult;
	private String mGroupId;
	/**
	 * Selects the title in initComponent and the endpoint in getRankingResult; any value outside 0
	 * to 7 leaves the title empty and makes no request.
	 */
	private int mType;
	/**
	 * 是否刷新
	 * */
	private boolean mIsRefreshing = false;
	// Set while a next-page load runs, so a second stop at the bottom does not ask for the same page.
	private boolean mLoading = false;

	/**
	 * Backing list handed to RankingAdapter; it is only changed inside mHandler, so adapter
	 * updates stay on the UI thread.
	 */
	public List<Ranking> mDataList = new ArrayList<Ranking>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annoucement_layout);
		mContext = ZanRankingActivity.this;
		mGroupId = getIntent().getStringExtra("group_id");
		mType = getIntent().getIntExtra("type", 0);
		initComponent();
		// 501 marks the first load, which is the only load type that shows and hides the progress
		// dialog.
		getRankingResult(501);
	}

	@Override
	void initComponent() {
		// An unmatched type keeps this empty string as the title.
		String title = "";
		if (mType == 0) {
			title = Strings.getString(R.string.view_zan_top);
		} else if (mType == 1) {
			title = Strings.getString(R.string.send_msg_count);
		} else if (mType == 2) {
			title = Strings.getString(R.string.message_zan_ranking);
		} else if (mType == 3) {
			title = Strings.getString(R.string.message_share_ranking);
		} else if (mType == 4) {
			title = Strings.getString(R.string.message_canvass);
		} else if (mType == 5) {
			title = Strings.getString(R.string.voting_weight);
		} else if (mType == 6) {
			title = Strings.getString(R.string.zan_ranking);
		} else if (mType == 7) {
			title = Strings.getString(R.string.apprise_ranking);
		}
		setTitleContent(R.drawable.back_btn, 0, title);
		mLeftBtn.setOnClickListener(this);

		mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);
		mContainer = (MyPullToRefreshListView) findViewById(R.id.container);
		mContainer.setOnChangeStateListener(this);
		mListView = mContainer.getList();
		if (Build.VERSION.SDK_INT >= 9) {
			mListView.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);
		}
		mListView.setDivider(null);
		mListView.setOnItemClickListener(ZanRankingActivity.this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more fires only when scrolling stops with the last row, which is the footer
				// when it is attached, in view and pages remain, and no next-page load is running.
				// For example, currentPage 1 of totalPage 3 sends 11105, while page 3 of 3 sends
				// nothing.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (!mLoading && mRankingResult != null
							&& mRankingResult.pageInfo != null
							&& mRankingResult.pageInfo.currentPage != mRankingResult.pageInfo.totalPage) {
						mLoading = true;
						Common.sendMsg(mHandler, 11105,
								mFootView);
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
	 * Built during field initialisation, so it is tied to the thread that creates the activity,
	 * and every list and view change happens here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11818:
				String resultStr = (String) msg.obj;
				if (resultStr == null || resultStr.equals("")) {
					showToast(Strings.getString(R.string.load_error));
				} else {
					showToast(resultStr);
				}
				break;
			case 11307:
				String timeout = (String) msg.obj;
				if (TextUtils.isEmpty(timeout)) {
					timeout = Strings.getString(R.string.timeout);
				}
				showToast(timeout);
				break;
			case 11306:
				showToast(Strings.getString(R.string.network_error));
				break;
			case 11119:
				RankingResult rankingResult = (RankingResult) msg.obj;
				if (rankingResult != null && rankingResult.state != null
						&& rankingResult.state.code == 0) {
					mRankingResult = rankingResult;
					// A first load or refresh replaces the list, so old rows are cleared; a 503
					// load-more skips this and appends to the rows already shown.
					if (msg.arg1 == 501
							|| msg.arg1 == 502) {
						if (mDataList != null && mDataList.size() > 0) {
							mDataList.clear();
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
					}
					if (rankingResult.rankingList != null
							&& rankingResult.rankingList.size() > 0) {
						mDataList.addAll(rankingResult.rankingList);
					}
				}
				break;
			case 11106:
				mLoading = false;
				if (mFootView != null) {
					ProgressBar progressBar = ((ProgressBar) mFootView
							.findViewById(R.id.hometab_addmore_progressbar));
					progressBar.setVisibility(View.GONE);
					TextView refreshTv = (TextView) mFootView
							.findViewById(R.id.hometab_footer_text);
					refreshTv.setText(R.string.add_more);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			// Shows the footer spinner, then starts the next-page load; the worker answers with
			// 11106, which restores the footer text.
			case 11105:
				if (mFootView != null) {
					LinearLayout loadingLL = (LinearLayout) msg.obj;
					ProgressBar loadingPb = (ProgressBar) loadingLL
							.findViewById(R.id.hometab_addmore_progressbar);
					// 加载更多时显示 progressBar 转圈
					loadingPb.setVisibility(View.VISIBLE);
					TextView refreshTv = (TextView) loadingLL
							.findViewById(R.id.hometab_footer_text);
					refreshTv.setText(Strings
							.getString(R.string.add_more_loading));
				}
				getRankingResult(503);
				break;
			case 11117:
				mIsRefreshing = true;
				if (!mIsRefreshing) {
					mContainer.onRefreshComplete();
					return;
				}
				// Dropping the old result makes the worker's isValidRefresh stay true, so a
				// refresh always fetches even after a result that reported no more pages.
				if (mRankingResult != null) {
					mRankingResult = null;
				}
				getRankingResult(502);
				break;
			// Sent by the worker after a 502 refresh, after its 11119 result, so the rebuilt
			// adapter already sees the new rows.
			case 11118:
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				updateListView(true);
				break;
			case 3:
				updateListView(true);
				break;
			// Sent when the last result had mHasMore false and no fetch was made, so load-more
			// stops being offered.
			case 2:
				// 没有更多数据时移除 footerView
				if (mFootView != null && mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(mFootView);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 11112:
				String str = (String) msg.obj;
				showProgressDialog(str);
				break;
			case 11113:
				hideProgressDialog();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The adapter is rebuilt whenever reload is true, which is every call here. The footer is
	 * inflated once and reused, and it is attached only while currentPage differs from totalPage.
	 * The getFooterViewsCount check keeps it from being added twice.
	 */
	private void updateListView(boolean reload) {
		if (reload || mAdapter == null) {
			mAdapter = new RankingAdapter(mContext, mDataList, mType);
			if (mListView != null) {
				if (mRankingResult != null && mRankingResult.pageInfo != null) {
					// 判断footerView显示状态
					if (mRankingResult.pageInfo.currentPage != mRankingResult.pageInfo.totalPage) {
						if (mFootView == null) {
							mFootView = (LinearLayout) LayoutInflater.from(
									mContext).inflate(
									R.layout.listview_footer, null);
						}
						ProgressBar pb = (ProgressBar) mFootView
								.findViewById(R.id.hometab_addmore_progressbar);
						pb.setVisibility(View.GONE);
						TextView tv = ((TextView) mFootView
								.findViewById(R.id.hometab_footer_text));
						tv.setText(mContext.getString(R.string.add_more));
						if (mListView.getFooterViewsCount() == 0) {
							mListView.addFooterView(mFootView);
						}
					}
				}
			}
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取排名列表
	 * */
	private void getRankingResult(final int loadType) {
		// When checkNet returns false, no thread is started, so no completion message arrives.
		if (!checkNet(loadType, mHandler))
			return;
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					if (loadType == 501) {
						Common.sendMsg(mBaseHandler,
								11112,
								Strings.getString(R.string.refreshloading));
					}
					// Defaults to true when there is no previous result, as on the first load or
					// after a refresh clears it; otherwise the last result's mHasMore decides
					// whether to fetch.
					boolean isValidRefresh = true;
					if (mRankingResult != null
							&& mRankingResult.pageInfo != null) {
						isValidRefresh = mRankingResult.pageInfo.mHasMore;
					}
					// 501 and 502 ask for page 1, 503 for the page after the one shown.
					int page = 1;
					switch (loadType) {
					case 501:
						break;
					case 502:
						break;
					case 503:
						page = mRankingResult.pageInfo.currentPage + 1;
						break;
					default:
						break;
					}
					RankingResult rankingResult = null;
					if (isValidRefresh) {
						if (mType == 0) {
							rankingResult = Common.getUniversityInfo()
									.userPraiseList(mGroupId, page);
						} else if (mType == 1) {
							rankingResult = Common.getUniversityInfo()
									.messageCountLis(mGroupId, page);
						} else if (mType == 2) {
							rankingResult = Common.getUniversityInfo()
									.praiseMesageList(mGroupId, page);
						} else if (mType == 3) {
							rankingResult = Common.getUniversityInfo()
									.shareMesageList(mGroupId, page);
						} else if (mType == 4) {
							rankingResult = Common.getUniversityInfo()
									.voteList(mGroupId, "votesingleshare", page);
						} else if (mType == 5) {
							rankingResult = Common.getUniversityInfo()
									.voteList(mGroupId, "votequanzhong", page);
						} else if (mType == 6) {
							rankingResult = Common.getUniversityInfo()
									.voteList(mGroupId,
											"galleryzanlist", page);
						} else if (mType == 7) {
							rankingResult = Common
									.getUniversityInfo()
									.voteList(
											mGroupId,
											"gallerycommentlistrank", page);
						}
						// A null result, missing state or non-zero code becomes an 11818 toast,
						// using the server's errorMsg when one is present. For example, with mType
						// 9 rankingResult stays null and load_error is shown.
						if (rankingResult == null
								|| rankingResult.state == null
								|| rankingResult.state.code != 0) {
							String errStr = Strings
									.getString(R.string.load_error);
							if (rankingResult != null
									&& rankingResult.state != null
									&& !TextUtils
											.isEmpty(rankingResult.state.errorMsg)) {
								errStr = rankingResult.state.errorMsg;
							}
							Common.sendMsg(mHandler,
									11818, errStr);
						} else {
							Common.sendMsg(mHandler,
									11119,
									rankingResult, loadType);
						}
					}
					// Only 501 showed the dialog, so only 501 hides it here.
					if (loadType == 501) {
						mBaseHandler.sendEmptyMessage(11113);
					}
					// The completion message is sent even after a failed fetch, so the
					// pull-to-refresh header and footer spinner always reset.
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
					default:
						break;
					}
					if (!isValidRefresh)
						mHandler.sendEmptyMessage(2);
				} catch (UniversityException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mBaseHandler, 11307,
							Strings.getString(R.string.timeout));
					if (loadType == 502) {
						mHandler.sendEmptyMessage(11118);
					} else if (loadType == 503) {
						mHandler.sendEmptyMessage(11106);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// For any other exception, checkNet is called again with the same load type,
					// and the completion message for the load type is still sent.
					checkNet(loadType, mHandler);
					if (loadType == 501) {
						mBaseHandler.sendEmptyMessage(11113);
						mHandler.sendEmptyMessage(3);
					} else if (loadType == 502) {
						mHandler.sendEmptyMessage(11118);
					} else if (loadType == 503) {
						mHandler.sendEmptyMessage(11106);
					}
				}
			}
		};
		thread.start();
	}

	@Override
	public void onChangeState(MyPullToRefreshListView container, int state) {
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
		// Only state 3 starts a refresh; every state change still updates the last-refreshed time
		// text.
		if (state == 3) {
			mHandler.sendEmptyMessage(11117);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Footer clicks are ignored because the footer sits at position mDataList.size(). For
		// example, with 10 rows the footer is at position 10, and this check returns early.
		if (position < 0 || position >= mDataList.size())
			return;
		Intent intent = new Intent(mContext, ProfileActivity.class);
		// For the current user's own entry, ProfileActivity is opened with no extras; other users
		// get fuid, groupid and careseat.
		if (!mDataList.get(position).uid.equals(Common.getUid(mContext))) {
			intent.putExtra("fuid",
					mDataList.get(position).uid);
			intent.putExtra("groupid", mGroupId.toString());
			intent.putExtra("careseat", 1);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}
}
