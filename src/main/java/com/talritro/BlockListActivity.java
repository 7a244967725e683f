/*
 * Shows the list returned by getBlockList in a paged ListView and lets each row be removed from
 * it. Network work runs on plain background threads, which report back only by posting Message
 * objects to mHandler. The handler then changes mUserList and refreshes the adapter on the main
 * thread, so the what codes sent by getList and block are the contract between the two sides. The
 * fetch thread writes the paging fields mPage, mNoMore and mLoading, and the scroll listener reads
 * them to decide when to ask for another page, setting mLoading when it asks.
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
import android.widget.ListView;

import com.talritro.adapter.BlockUserAdapter;
import com.talritro.entity.AppState;
import com.talritro.entity.User;
import com.talritro.entity.UserList;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.listener.ItemButtonClickListener;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

public class BlockListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private ListView mListView;
	/**
	 * The adapter is built over this same list object, so it is only cleared, appended to or
	 * shrunk in place and never replaced.
	 */
	private List<User> mUserList = new ArrayList<User>();
	private BlockUserAdapter mAdapter;
	private boolean mLoading = false;
	/**
	 * Becomes true once the server reports the last page; after that, scrolling to the bottom no
	 * longer requests more rows.
	 */
	private boolean mNoMore = false;
	/**
	 * The page number that the next request will send. A successful reply with page info moves it
	 * to currentPage + 1.
	 */
	private int mPage = 1;
	private String mGroupID = "";
	/**
	 * Used as a message what code. It is a final int initialised with a constant, which is what
	 * lets it serve as a case label in mHandler.
	 */
	private final int mDeleteItem = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.block_list_layout);
		initComponent();
	}

	/**
	 * Calls block(uid, "0") on a new thread. A reply with code 0 posts mDeleteItem, carrying the
	 * server text and the row position in arg1, so the handler drops that row. Any other reply
	 * posts an error toast, an exception posts the timeout text, and having no network posts
	 * 11306. The position is the one captured at click time.
	 */
	private void block(final String uid,final int position) {

		if (Common.verifyNetwork(mContext)) {
			new Thread() {
				public void run() {
					try {
						AppState result = Common.getUniversityInfo().block(uid, "0");
						if (result!=null&&result.code==0) {
							Message msg = new Message();
							msg.what = mDeleteItem;
							msg.obj = result.errorMsg;
							msg.arg1 = position;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 11818;

							// Uses the server's own error text when it is non-empty, otherwise the
							// generic operate_failed string.
							if (result != null && result.errorMsg != null && !result.errorMsg.equals("")) {
								msg.obj = result.errorMsg;
							} else {
								msg.obj = mContext.getString(R.string.operate_failed);
							}

							mHandler.sendMessage(msg);
						}
					} catch (UniversityException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = mContext.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(11306);
		}
	
	}
	private ItemButtonClickListener mListener = new ItemButtonClickListener() {

		@Override
		public void onItemBtnClick(View v, int position) {
			if (v.getId() == R.id.delBtn) {
				// Only the row's delete button acts; clicks on other child views with this
				// listener are ignored.
				block(mUserList.get(position).uid, position);
			}
		}
	};
	
	@Override
	public void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.heimingdan));

		findViewById(R.id.left_btn).setOnClickListener(this);

		mGroupID = this.getIntent().getStringExtra("groupid");

		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Fires only when scrolling stops with the last row on screen. For example,
					// with 20 rows, a last visible position of 19 equals count - 1 and triggers
					// the next-page request.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!mNoMore) {
							if (!mLoading) {
								// request the next page
								mLoading = true;
								mHandler.sendEmptyMessage(11105);
							}
						}
					}
					break;

				default:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Shows the progress dialog before the first fetch; the 11113 reply hides it.
		Message msg = new Message();
		msg.obj = Strings.getString(R.string.add_more_loading);
		msg.what = 11112;
		mHandler.sendMessage(msg);

		getList(501);
	}

	/**
	 * Creates the adapter on the first call and wires the delete listener. Later calls only
	 * notify, because the adapter already holds mUserList.
	 */
	private void updateListView() {

		if (mAdapter == null) {
			mAdapter = new BlockUserAdapter(mContext, mUserList);
			mAdapter.setItemBtnClickListener(mListener);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	// 501: first load, 502: reload from page 1, 503: load next page
	private void getList(final int refresh) {
		// The network check happens inside the thread, so every outcome reaches the UI only
		// through mHandler.
		new Thread() {

			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					UserList result = null;
					try {
						mLoading = true;
						// A reload restarts from page 1 before the request goes out.
						if (refresh == 502) {
							mPage = 1;
						}
						result = Common.getUniversityInfo().getBlockList(mPage);

						if (result != null && result.mState != null && result.mState.code == 0) {

							// If the reply carries no page info, a reload keeps paging open, while
							// a first load or a next-page load stops it.
							if (result.mPageInfo == null) {
								if (refresh == 502) {
									mNoMore = false;
								} else {
									mNoMore = true;
								}
							} else {
								// Example: currentPage 2 with totalPage 5 sets mPage to 3 and
								// keeps paging open. currentPage 5 with totalPage 5 sets mNoMore.
								if (result.mPageInfo.currentPage < result.mPageInfo.totalPage) {
									mPage = result.mPageInfo.currentPage + 1;
									mNoMore = false;
								} else {
									mNoMore = true;
								}
							}

						} else {
							Message msg = new Message();
							msg.what = 11818;
							if (result != null && result.mState != null
									&& !TextUtils.isEmpty(result.mState.errorMsg)) {
								msg.obj = result.mState.errorMsg;
							} else {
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

					mLoading = false;

					// Posted after success, error or exception alike, with a result that may be
					// null. The handler checks code == 0 before using the rows.
					Message msg = new Message();
					switch (refresh) {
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
					msg.obj = result;

					mHandler.sendMessage(msg);
				} else {
					// Still posts the completion code, with no payload, so a first load hides its
					// progress dialog. The network toast follows.
					switch (refresh) {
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

					mHandler.sendEmptyMessage(11306);
					mLoading = false;
				}

			}

		}.start();

	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11105:
				getList(503);
				break;
			case 11112: {
				String text = (String) msg.obj;
				showProgressDialog(text);
			}
				break;

			// A first load replaces the list rather than appending. updateListView runs even on
			// failure, so the adapter always gets attached.
			case 11113: {
				hideProgressDialog();
				UserList result = (UserList) msg.obj;
				if (result != null && result.mState != null && result.mState.code == 0) {
					if (mUserList != null) {
						mUserList.clear();
					}
					if (result.mUserList != null) {
						mUserList.addAll(result.mUserList);
					}
				}
				updateListView();
			}
				break;
			case 11306:
				showToast(Strings.getString(R.string.network_error));
				break;
			case 11307: {
				String msgStr = (String) msg.obj;
				if (msgStr == null || msgStr.equals("")) {
					msgStr = Strings.getString(R.string.timeout);
				}

				showToast(msgStr);
			}
				break;
			
			// Removes the row at the position captured when the button was clicked, then shows the
			// server's message.
			case mDeleteItem: {
				String msgStr = (String) msg.obj;
				int position = msg.arg1;
				mUserList.remove(position);
				updateListView();
				showToast(msgStr);
			}
			break;
			case 11106: {
				// Appends the next page after the rows already shown.
				UserList result = (UserList) msg.obj;
				if (result != null && result.mState != null && result.mState.code == 0) {
					if (result.mUserList != null) {
						mUserList.addAll(result.mUserList);
					}
					updateListView();
				}
			}
				break;
			case 11818: {
				String msgStr = (String) msg.obj;
				
				if(msgStr!=null&&!msgStr.equals("")){
					showToast(msgStr);
				}else{
					showToast(Strings.getString(R.string.load_error));
				}
			}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Opens the profile screen. "fuid" is added only when the row is not the logged-in user, so
	 * tapping your own row opens the profile without it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent(mContext, ProfileActivity.class);
		if (!mUserList.get(position).uid.equals(Common.getUid(mContext))) {
			intent.putExtra("fuid", mUserList.get(position).uid);
		}
		startActivity(intent);

	}

}
