/*
 * Loads a paged list of comments for a bulletin (or, when type is 2, for a vote message) and lets
 * users with role 0 post a new one. Network calls run on plain background threads, which report
 * back by posting message codes to mHandler and progress codes to mBaseHandler. The handler then
 * changes mDataList, mComment and the footer on the UI thread. getCommentList runs with 501 on
 * create, 502 after pull-to-refresh and 503 when scrolling reaches the end. Each run ends with a
 * completion message that rebuilds or refreshes the list, while posting a comment goes from
 * onClick through comment() to the COMMENT_SUCCESS/COMMENT_2_SUCCESS branch.
 */
package com.talritro;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talritro.adapter.CommentAdapter;
import com.talritro.entity.AppState;
import com.talritro.entity.ChildComment;
import com.talritro.entity.Comment;
import com.talritro.entity.CommentResult;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.widget.MyPullToRefreshListView;
import com.talritro.widget.ResizeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Gim 留言 Activity
 */
public class GimMovingCommentListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnTouchListener {

	private MyPullToRefreshListView mContainer;
	private TextView mRefreshViewLastUpdated;
	private ListView mListView;
	private CommentAdapter mAdapter;

	private EditText mContentEditText;
	private Button mSendBtn;
	private ResizeLayout mRootLayout;
	/**
	 * mType 2 selects the vote path, which needs mVoteid and mMessageid; any other type needs a
	 * non-zero mBulletinid and also passes mType and mGroupId to the server.
	 */
	private int mBulletinid, mType;
    private String mGroupId;
	/**
	 * Read from the edit box on the UI thread in onClick before comment() starts its thread, which
	 * then reads this field.
	 */
	private String mInputComment;

	/*
	 * 留言
	 */
	private static final int COMMENT_SUCCESS = 0X114;
	/**
	 * COMMENT_2_SUCCESS always carries a CommentResult and COMMENT_SUCCESS an AppState, so the
	 * handler must tell them apart before casting msg.obj.
	 */
	private static final int COMMENT_2_SUCCESS = 0X115;

	private boolean mIsRefreshing = false;

	private boolean mLoading = false;
	private boolean mNoMore = false;
	private LinearLayout mFootView;

	/**
	 * Backs the CommentAdapter and is changed only in the 11119 branch of mHandler, so all edits
	 * happen on the UI thread.
	 */
	public List<ChildComment> mDataList = new ArrayList<ChildComment>();
	/**
	 * Holds the last successful page response; its pageInfo decides whether another page exists
	 * and which page number comes next, and null means the next request starts over as if more
	 * data exists.
	 */
	private Comment mComment;
	 
	private int mVoteid;
	private String mMessageid = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.gim_moving);
		// Missing extras default to 0 or null, and getCommentList then returns without loading
		// anything.
		mBulletinid = getIntent().getIntExtra("bulletinid", 0);
		mType = getIntent().getIntExtra("type", 0);
		mGroupId = getIntent().getStringExtra("group_id");
		mVoteid = getIntent().getIntExtra("voteid", 0);
		mMessageid = getIntent().getStringExtra("messageid");
		initComponent();
		getCommentList(501);
	}

	/**
	 * 初始化组件
	 */
	@Override
	void initComponent() {
		// type 2: 投票留言
		setTitleContent(R.drawable.back_btn, 0,
				mType == 2 ? Strings
						.getString(R.string.comment) : Strings
						.getString(R.string.detail));
		this.findViewById(R.id.layout_back).setOnClickListener(this);
		mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);
		mContainer = (MyPullToRefreshListView) findViewById(R.id.container);
		mContainer
				.setOnChangeStateListener(new MyPullToRefreshListView.OnChangeStateListener() {

					@Override
					public void onChangeState(MyPullToRefreshListView v,
							int state) {
						mRefreshViewLastUpdated.setText(FeatureFunction
								.getRefreshTime());
						// Only state 3 starts a reload, going through message 11117 and then
						// getCommentList(502).
						if (state == 3) {
							mHandler.sendEmptyMessage(11117);
						}
					}
				});
		mListView = mContainer.getList();
		// setOverScrollMode exists only from API level 9.
		if (Build.VERSION.SDK_INT >= 9)
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setOnItemClickListener(this);
		mListView.setOnTouchListener(this);
		mListView.setDivider(null);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll state 0 is idle; when the last visible row (the footer, once added) is
				// the last item, 11105 shows the loading footer and requests page 503.
				if (scrollState == 0
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !mNoMore && !mLoading) {
					Common.sendMsg(mHandler, 11105,
							mFootView);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});

		mContentEditText = (EditText) findViewById(R.id.comment_edit_box);
		mContentEditText.setHint(Strings.getString(R.string.write_your_comment));
		mContentEditText.setSingleLine(true);
		mSendBtn = (Button) findViewById(R.id.commentBtn);
		mSendBtn.setText(Strings.getString(R.string.comment2));
		// Only users whose login role is 0 see the input bar and get the send button listener.
		if (Common.getLoginResult(mContext).role != 0)
			findViewById(R.id.RelativeLayout1).setVisibility(View.GONE);
		else {
			mSendBtn.setOnClickListener(this);
			findViewById(R.id.RelativeLayout1).setVisibility(View.VISIBLE);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted by getCommentList when the previous response reported no further pages.
			case 2:
				// 没有更多数据，移除底部"加载更多"
				if (mFootView != null
						&& mListView.getFooterViewsCount() > 0)
					mListView.removeFooterView(mFootView);
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				break;

			case COMMENT_SUCCESS:
			case COMMENT_2_SUCCESS:
				// The break here keeps the CommentResult out of the AppState cast below;
				// result.count replaces the send button text.
				if(msg.what == COMMENT_2_SUCCESS){
					CommentResult result = (CommentResult)msg.obj;
					if(result == null) {
						showToast(Strings
								.getString(R.string.comment_data_error));
						break;
					}
					mSendBtn.setText(String.valueOf(result.count));
					mContentEditText.setText("");
					mContainer.clickrefresh();
					showToast(Strings
							.getString(R.string.comment_data_success));
					break;
				}
				
				// Vote path: a null AppState only shows an error toast, and a non-empty server
				// errorMsg always replaces the default success or error text.
				AppState ri = (AppState) msg.obj;
				if(ri == null) 
					Toast.makeText(mContext, Strings
							.getString(R.string.comment_data_error),
							Toast.LENGTH_LONG).show();
				else{
					String errString = ri.errorMsg;
					if (ri.code == 0) {
						/**
						 * 如果type等于个人动态，发个广播出去更新动态列表
						 */
						if (mType == 0)
							sendBroadcast(new Intent(
									"com.talritro.intent.action.ACTION_REFRESH_GROUP_LIST"));

						/**
						 * 发一条评论成功的广播
						 */
						Intent mIntent = new Intent(
								"com.talritro.intent.action.ACTION_COMMENT_ANNOUCEMENT_SUCCESS");
						mIntent.putExtra("moving_id", mBulletinid);
						mContext.sendBroadcast(mIntent);

						/**
						 * 发一条更新列表评论的广播
						 */
						Intent mUpdateCommentIntent = new Intent(
								"com.talritro.intent.action.ACTION_UPDAT_LIST_COMMENT");
						mUpdateCommentIntent.putExtra("moving_id",
								mBulletinid);
						mContext.sendBroadcast(mUpdateCommentIntent);

						mContentEditText.setText("");
						mContainer.clickrefresh();
						if (errString == null || errString.equals(""))
							errString = Strings
									.getString(R.string.comment_data_success);
					} else {
						if (errString == null || errString.equals(""))
							errString = Strings
									.getString(R.string.comment_data_error);
					}
					showToast(errString);
				}
				break;
			// Ends a 502 refresh: stops the pull-to-refresh indicator and rebuilds the adapter.
			case 11118:
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				updateListView(true);
				break;
			case 11119:
				// arg1 carries the refresh_type; 501 and 502 clear old rows so the new page
				// replaces them, while 503 appends. The adapter is not rebuilt here but by the
				// completion message (3, 11118 or 11106) the worker posts right after.
				Comment result = (Comment) msg.obj;
				if (result != null && result.state != null && result.state.code == 0) {
					mComment = result;
					if (msg.arg1 == 501
							|| msg.arg1 == 502) {
						if (mDataList != null && mDataList.size() > 0) {
							mDataList.clear();
							if (mAdapter != null)
								mAdapter.notifyDataSetChanged();
						}
					}

					if (result.commentList != null && result.commentList.size() > 0) {
						mDataList.addAll(result.commentList);
					}
				}
				break;
			case 11818:
				String errString = (String) msg.obj;
				if (errString == null || errString.equals("")) {
					errString = Strings.getString(R.string.load_error);
				}
				showToast(errString);
				break;
			case 11307:
				String errtimeout = (String) msg.obj;
				if (errtimeout == null || errtimeout.equals("")) {
					errtimeout = Strings.getString(R.string.timeout);
				}
				showToast(errtimeout);
				break;
			case 11306:
				showToast(Strings.getString(R.string.network_error));
				break;
			// Clearing mComment makes the next getCommentList treat hasMore as true and request
			// page 1 again.
			case 11117:
				mIsRefreshing = true;
				if (mIsRefreshing) {
					mIsRefreshing = false;
					mContainer.onRefreshComplete();
				}
				mIsRefreshing = true;
				if (mComment != null)
					mComment = null;
				getCommentList(502);
				break;
			case 3:
				updateListView(true);
				break;
			// Ends a 503 load: hides the footer spinner, restores its text and refreshes the rows
			// appended by 11119.
			case 11106:
				mLoading = false;
				if (mFootView != null) {
					((ProgressBar) mFootView
							.findViewById(R.id.hometab_addmore_progressbar))
							.setVisibility(View.GONE);
					((TextView) mFootView
							.findViewById(R.id.hometab_footer_text))
							.setText(R.string.add_more);
				}

				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				break;
			// The footer passed in from the scroll listener is switched to loading state before
			// page 503 is requested.
			case 11105: {
				LinearLayout footView = (LinearLayout) msg.obj;
				if (footView != null && !mLoading) {
					mLoading = true;
					((ProgressBar) footView
							.findViewById(R.id.hometab_addmore_progressbar))
							.setVisibility(View.VISIBLE);
					((TextView) footView.findViewById(R.id.hometab_footer_text))
							.setText(Strings
									.getString((R.string.add_more_loading)));
					getCommentList(503);
				}
				break;
			}

			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 获取留言列表
	 * 501: 首次加载, 502: 下拉刷新, 503: 加载更多
	 */
	private void getCommentList(final int refresh_type) {
		if (mType == 2) {
			if (mVoteid == 0)
				return;
			if(mMessageid == null || mMessageid.equals(""))
				return;
		} else {
			if (mBulletinid == 0)
				return;
		}
		// checkNet comes from BaseActivity; a false result stops the request before any thread is
		// started.
		if (!checkNet(refresh_type, mHandler))
			return;
		new Thread() {
			@Override
			public void run() {
				try {
					if (refresh_type == 501)
						Common.sendMsg(mBaseHandler, 11112,
								Strings.getString(R.string.refreshloading));
					boolean hasMore = mComment == null
							|| mComment.pageInfo == null
							|| mComment.pageInfo.mHasMore;
					int currentPage = 0;
					if (refresh_type == 501
							|| refresh_type == 502)
						currentPage = 1;
					else if (refresh_type == 503) {
						Comment last = mComment;
						if (last == null || last.pageInfo == null) {
							mHandler.sendEmptyMessage(11106);
							return;
						}

						// Depends on mComment.pageInfo from the last successful response.
						currentPage = last.pageInfo.currentPage + 1;
					}

					if (hasMore) {
						Comment result;
						if (mType == 2)
							result = Common.getUniversityInfo()
									.voteCommentList(mVoteid, mMessageid, currentPage);
						else
							result = Common.getUniversityInfo()
									.bullcommentList(mBulletinid, currentPage,
											mType, mGroupId);
						// refresh_type is forwarded so the handler can read it as msg.arg1 and
						// decide whether to clear or append.
						if (result != null && result.state != null && result.state.code == 0)
							Common.sendMsg(mHandler, 11119,
									result, refresh_type);
						else {
							// A server errorMsg is preferred; a null result, null state or empty
							// message falls back to the generic load error.
							String errorString = result != null && result.state != null
									&& !TextUtils.isEmpty(result.state.errorMsg) ? result.state.errorMsg
									: Strings.getString(R.string.load_error);
							Common.sendMsg(mHandler, 11818,
									errorString);
						}
					}

					// Pairs with the 11112 sent at the start, which also happens only for 501.
					if (refresh_type == 501)
						mBaseHandler.sendEmptyMessage(11113);

					// Sent even after a failed request, so the refresh indicator and footer always
					// leave their loading state.
					switch (refresh_type) {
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
					// With no further pages, message 2 removes the footer after the completion
					// message has run.
					if (!hasMore)
						mHandler.sendEmptyMessage(2);
				} catch (UniversityException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mBaseHandler, 11307,
							Strings.getString(R.string.timeout));
					if (refresh_type == 502)
						mHandler.sendEmptyMessage(11118);
					else if (refresh_type == 503)
						mHandler.sendEmptyMessage(11106);
				} catch (Exception e) {
					e.printStackTrace();
					// Any other exception calls checkNet again; a first load still hides its
					// dialog, and a refresh or load-more still gets its completion message.
					checkNet(refresh_type, mHandler);
					if (refresh_type == 501)
						mBaseHandler.sendEmptyMessage(11113);
					else if (refresh_type == 502)
						mHandler.sendEmptyMessage(11118);
					else if (refresh_type == 503)
						mHandler.sendEmptyMessage(11106);
				}
			}
		}.start();
	}

	/**
	 * 更新界面 如果不是第一次构造数据就通知界面改变
	 */
	private void updateListView(boolean flag) {
		if (!flag && mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			return;
		}

		mAdapter = new CommentAdapter(mContext, mDataList);
		if (mListView != null) {
			if (mComment != null && mComment.pageInfo != null
					&& mComment.pageInfo.currentPage != mComment.pageInfo.totalPage) {
				if (mFootView == null)
					mFootView = (LinearLayout) LayoutInflater.from(mContext)
							.inflate(R.layout.listview_footer, null);

				((ProgressBar) mFootView
						.findViewById(R.id.hometab_addmore_progressbar))
						.setVisibility(View.GONE);
				((TextView) mFootView.findViewById(R.id.hometab_footer_text))
						.setText(mContext.getString(R.string.add_more));

				// The footer is added before setAdapter below, since older ListView versions
				// reject addFooterView after an adapter is set.
				if (mListView.getFooterViewsCount() == 0)
					mListView.addFooterView(mFootView);
			}
		}

		mListView.setAdapter(mAdapter);
	}

	/**
	 * Sends the comment on a background thread after a quick network check. The vote path returns
	 * an AppState and the other path a CommentResult, and both send 11113 before posting their
	 * result.
	 */
	private void comment() {
		if (!Common.getNetWorkState()) {
			mBaseHandler.sendEmptyMessage(11306);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					Common.sendMsg(mBaseHandler, 11112,
							Strings.getString(R.string.commenting_data));
					if (mType == 2) {
						 AppState ri = Common
								.getUniversityInfo().voteComment(mVoteid, mMessageid, mInputComment);
						 mBaseHandler.sendEmptyMessage(11113);
						 Common.sendMsg(mHandler, COMMENT_SUCCESS, ri);
					} else {
						CommentResult ri = Common.getUniversityInfo()
								.bulletinComment(mBulletinid, mInputComment, mType);
						mBaseHandler.sendEmptyMessage(11113);

						// Built by hand so that msg.obj holds the CommentResult, which may be
						// null.
						Message msg = new Message();
						msg.what = COMMENT_2_SUCCESS;
						msg.obj = ri;
						mHandler.sendMessage(msg);
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
				} catch (UniversityException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mBaseHandler, 11307,
							Strings.getString(R.string.timeout));
				} catch (Exception e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mHandler, 11818,
							Strings.getString(R.string.comment_data_error));
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.commentBtn:
			mInputComment = mContentEditText.getText().toString();
			// Empty input only shows a toast, and no request is made.
			if (mInputComment == null || mInputComment.equals("")) {
				Toast.makeText(
						mContext,
						Strings.getString(R.string.please_input_comment),
						Toast.LENGTH_LONG).show();
				return;
			}
			// The same id checks as getCommentList; missing ids silently drop the click.
			if (mType == 2) {
				if (mVoteid == 0)
					break;
				if(mMessageid == null || mMessageid.equals(""))
					break;
			} else {
				if (mBulletinid == 0)
					break;
			}

			comment();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch-down on the list hides the soft keyboard for the focused view, and the event
		// is then passed to the activity's onTouchEvent.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes mDataList directly; rows without a user do nothing, and the fuid extra
		// is added only when the uid differs from the logged-in user.
		if (position < 0 || position >= mDataList.size())
			return;
		if (mDataList.get(position).user != null) {
			Intent intent = new Intent(mContext, ProfileActivity.class);
			if (!Common.getUid(mContext).equals(mDataList.get(position).user.uid))
				intent.putExtra("fuid", mDataList.get(position).user.uid);
			startActivity(intent);
		}
	}

}
