/*
 * Shows a paged list of users tied to a group message, choosing by the "type" extra among five
 * server queries for praise or share lists. getList runs the chosen query on a worker thread and
 * sends the result and follow-up codes to mHandler, which merges rows into mUserList on the main
 * thread and then rebuilds or refreshes the adapter. mResult keeps the last page info and decides
 * whether the scroll listener may ask for the next page and whether the footer stays. Tapping a
 * row opens that user's profile.
 */
package com.talritro;

import android.content.Intent;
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

import com.talritro.adapter.ZanPersonAdapter;
import com.talritro.entity.MessageZan;
import com.talritro.entity.MessageZanResult;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看赞的人的信息
 */
public class ViewZanPersonListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	// 查看谁赞我
	public static final int VIEW_ZAN_ME = 0;
	// 查看我赞谁
	public static final int VIEW_ZAN_TA = 1;
	//查看全部赞我的人
	public static final int VIEW_ALL_ZAN_ME = 2;
	//查看转发的人
	public static final int VIEW_WHO_SHARE = 3;
	//查看我的转发
	public static final int VIEW_MY_SHARE = 4;

	
	/**
	 * Both ids come from the launching intent; mGroupid is dereferenced on item click, so a launch
	 * without it fails there.
	 */
	private String mGroupid;
	private String mMessageid;
	/** 列表 */
	private ListView mListView;

	/** 底部加载 */
	private LinearLayout mFootView;

	/** 适配器 */
	private ZanPersonAdapter mAdapter;

	/** 赞的人列表 */
	private List<MessageZan> mUserList = new ArrayList<MessageZan>();
	/** 缓存分页码 */
	private MessageZanResult mResult;
	private boolean mLoading = false;
	/** 区分查看类型 */
	private int mType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_zan_person_list_layout);
		mGroupid = getIntent().getStringExtra("groupid");
		mMessageid = getIntent().getStringExtra("messageid");
		initComponent();
	}

	public void initComponent() {
		// Any type outside 0 to 4 leaves the title empty, and getList then makes no query.
		mType = getIntent().getIntExtra("type", VIEW_ZAN_ME);
		String titleString = "";
		if (mType == VIEW_ZAN_ME) {
			titleString = Strings.getString(R.string.who_parise);
		} else if (mType == VIEW_ZAN_TA) {
			titleString = Strings.getString(R.string.view_zan_ta);
		} else if (mType == VIEW_ALL_ZAN_ME) {
			titleString = Strings.getString(R.string.view_zan_me);
		}else if (mType == VIEW_WHO_SHARE) {
			titleString = Strings.getString(R.string.who_share_msg);
		}else if (mType == VIEW_MY_SHARE) {
			titleString = Strings.getString(R.string.my_share_msg);
		}
		setTitleContent(R.drawable.back_btn, 0, titleString);
		findViewById(R.id.left).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The last position counts the footer when it is attached, so this fires once
					// the user has scrolled to the very bottom.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (mResult != null && mResult.pageInfo != null) {
							// More pages remain, for example currentPage 2 of totalPage 5, so the
							// footer is passed to the handler, which shows its spinner and calls
							// getList(503); nothing is sent while a next-page load is still running.
							if (!mLoading && mResult.pageInfo.currentPage != mResult.pageInfo.totalPage) {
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
		// The first load uses 501, which starts at page 1, shows the loading dialog and ends by
		// rebuilding the adapter.
		getList(501);
	}

	private void getList(final int loadType) {
		// checkNet gets the load type and handler and decides whether to go on; when it returns
		// false no thread starts.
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
					boolean isRequest = true;
					// With no earlier result the request is always made; otherwise it is skipped
					// once the stored page is the last one.
					if (mResult != null && mResult.pageInfo != null) {
						isRequest = (mResult.pageInfo.currentPage != mResult.pageInfo.totalPage);
					}
					int nextCursor = 0;
					if (loadType == 501
							|| loadType == 502) {
						// 501 and 502 both restart at page 1, while 503 asks for the page after
						// the stored one, for example currentPage 2 gives nextCursor 3.
						nextCursor = 1;
					} else if (loadType == 503) {
						nextCursor = mResult.pageInfo.currentPage + 1;
					}
					if (isRequest) {
						MessageZanResult result = null;
						if (mType == VIEW_ZAN_ME) {
							result= Common.getUniversityInfo()
									.praiseUserList(mGroupid, mMessageid,
											nextCursor);
						}else if (mType == VIEW_ZAN_TA) {
							result = Common.getUniversityInfo()
									.praiseList(mGroupid,1, nextCursor,mMessageid);
						}else if (mType == VIEW_ALL_ZAN_ME) {
							result = Common.getUniversityInfo()
									.praiseList(mGroupid,2, nextCursor,mMessageid);
						}else if (mType == VIEW_WHO_SHARE) {
							result = Common.getUniversityInfo().shareList(mGroupid, nextCursor, mMessageid, "whosharethemessage");
						}else if (mType == VIEW_MY_SHARE) {
						result = Common.getUniversityInfo().shareList(mGroupid, nextCursor, "", "mysharemessage");
						}
						if (result != null && result.state != null
								&& result.state.code == 0) {
							Common.sendMsg(mHandler, 11119, result, loadType);
							if (result.pageInfo != null
									&& result.pageInfo.currentPage == result.pageInfo.totalPage) {
								isRequest = false;
							}
						} else {
							// Falls back to the generic load error text when the response is
							// missing, has no state or has an empty error message.
							String error = result == null
									|| result.state == null
									|| TextUtils.isEmpty(result.state.errorMsg) ? Strings
									.getString(R.string.load_error)
									: result.state.errorMsg;
							Common.sendMsg(mHandler, 11818, error);
						}
					}
					if (loadType == 501) {
						mBaseHandler.sendEmptyMessage(11113);
					}
					// The follow-up code is queued after 11119 on the same handler, so the new
					// rows are already in mUserList when the list is rebuilt (3) or refreshed
					// (11106).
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
					// 不需要请求了，就直接删除加载更多
					if (!isRequest) {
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
					// Other failures go back through checkNet, and online end the load as well.
					if (checkNet(loadType, mHandler)) {
						if (loadType == 501) {
							mBaseHandler.sendEmptyMessage(11113);
						}
						sendLoadFinished(loadType);
					}
				}
			};
		}.start();
	}

	private void sendLoadFinished(int loadType) {
		if (loadType == 502) {
			mHandler.sendEmptyMessage(11118);
		} else if (loadType == 503) {
			mHandler.sendEmptyMessage(11106);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11105:
				LinearLayout itemFooter = (LinearLayout) msg.obj;
				ProgressBar pb = (ProgressBar) itemFooter
						.findViewById(R.id.hometab_addmore_progressbar);
				pb.setVisibility(View.VISIBLE);
				TextView moreBtn = (TextView) itemFooter
						.findViewById(R.id.hometab_footer_text);
				moreBtn.setText(Strings.getString(R.string.add_more_loading));
				getList(503);
				break;
			case 11119: {
				MessageZanResult result = (MessageZanResult) msg.obj;
				if (result != null && result.state != null
						&& result.state.code == 0) {
					// Only a response with code 0 replaces mResult and touches the list; anything
					// else is dropped here.
					mResult = result;
					if (msg.arg1 == 501
							|| msg.arg1 == 502) {
						// A first-page load (501 or 502) empties the old rows before adding, while
						// 503 appends to them.
						if (mUserList != null && mUserList.size() > 0) {
							mUserList.clear();
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
					}
					if (result.zanList != null && result.zanList.size() > 0) {
						mUserList.addAll(result.zanList);
					}
				}
			}
				break;
			case 3:
				updateListView(true);
				break;
			case 11106:
				// Puts the footer back to its idle text with the spinner hidden once a next-page
				// load has finished.
				mLoading = false;
				if (mFootView != null) {
					((ProgressBar) mFootView
							.findViewById(R.id.hometab_addmore_progressbar))
							.setVisibility(View.GONE);
					((TextView) mFootView.findViewById(R.id.hometab_footer_text))
							.setText(R.string.add_more);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 11818: {
				String errorStr = (String) msg.obj;
				if (errorStr != null && !errorStr.equals("")) {
					showToast(errorStr);
				} else {
					showToast(Strings.getString(R.string.load_error));
				}
			}
				break;
			case 2:
				// Removes the footer only if one is attached, so repeated code 2 messages do
				// nothing more.
				if (mFootView != null && mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(mFootView);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 11306:
				showToast(Strings.getString(R.string.network_error));
				break;
			default:
				break;
			}
		}
	};

	private void updateListView(boolean update) {
		// With update true a new adapter is always built over the same mUserList; the notify
		// branch runs only when update is false and an adapter exists.
		if (update || mAdapter == null) {
			mAdapter = new ZanPersonAdapter(mContext,mUserList,mType);
			if (mListView != null) {
				if (mResult != null && mResult.pageInfo != null) {
					if (mResult.pageInfo.currentPage != mResult.pageInfo.totalPage) {
						// The footer is inflated once and reused; it is added only while more
						// pages remain and only if no footer is attached yet.
						if (mFootView == null) {
							mFootView = (LinearLayout) LayoutInflater.from(
									mContext).inflate(R.layout.listview_footer,
									null);
						}
						((ProgressBar) mFootView
								.findViewById(R.id.hometab_addmore_progressbar))
								.setVisibility(View.GONE);
						TextView moreBtn = ((TextView) mFootView
								.findViewById(R.id.hometab_footer_text));
						moreBtn.setText(mContext.getString(R.string.add_more));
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.left) {
			finish();
		}
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer row sits at position mUserList.size() and opens nothing.
		if (position >= mUserList.size()) {
			return;
		}
		String uid = null;
		// Rows carry the uid either directly or inside a nested user; the nested one is read only
		// when the direct uid is null.
		if (mUserList.get(position).uid != null) {
			uid = mUserList.get(position).uid;
		}else {
			uid = mUserList.get(position).user.uid;
		}
		if (!TextUtils.isEmpty(uid)) {
			Intent profile = new Intent(mContext, ProfileActivity.class);
			// For the current user the profile opens with no extras; for anyone else the target
			// uid, group and a careseat flag are passed.
			if (!uid.equals(Common.getUid(mContext))) {
				profile.putExtra("fuid", uid);
				profile.putExtra("groupid", mGroupid.toString());
				profile.putExtra("careseat", 1);
			}
			startActivity(profile);
		}
	}
}
