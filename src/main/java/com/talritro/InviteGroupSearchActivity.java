/*
 * Lets the user search universities, groups or users with one typed query, tick results, and
 * return a comma-separated id list and invitation text to the calling screen as this activity's
 * result. A three-tab menu built at startup drives selectTab, which chooses the visible list and
 * starts a background fetch. Worker threads post replies to mHandler, which replaces or extends the
 * matching list on the UI thread and refreshes its adapter. mCurrentType, mSelectCount, mPage,
 * mLoading and mNoMore are shared by the tab, search, select-all and click paths, and selectTab
 * resets them before each new load. Only groups and users page on scroll; universities come back
 * in one request.
 */
package com.talritro;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talritro.adapter.InviteSearchGroupAdapter;
import com.talritro.adapter.SearchUniversityAdapter;
import com.talritro.adapter.SearchUserAdapter;
import com.talritro.entity.Group;
import com.talritro.entity.GroupListResult;
import com.talritro.entity.University;
import com.talritro.entity.UniversityResult;
import com.talritro.entity.User;
import com.talritro.entity.UserList;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送邀请群组/用户 界面
 */

public class InviteGroupSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Tab type codes. They equal the menu indexes added in addMenu, so selectTab maps index 0, 1
	 * and 2 straight onto them.
	 */
	public static final int SEARCH_UNIVERSITY = 0;// 大学
	public static final int SEARCH_GROUP = 1;// 群组
	public static final int SEARCH_USER = 2;// 用户

	/**
	 * Query used by every fetch. It is copied from the edit box in selectTab and when the search
	 * button is pressed, so a worker thread sends the text captured at that moment rather than
	 * whatever is typed later.
	 */
	private String mInputSearch = "";// 待查询的内容
	/**
	 * Set by the scroll listeners when they ask for a page and by the group and user worker
	 * threads while a request runs, and cleared after the reply is posted. The scroll listeners
	 * check it so a second page request does not start while one is in flight.
	 */
	private boolean mLoading = false;// 是否正在加载中
	/**
	 * Becomes true once the server reports the last page or sends no page info. The scroll
	 * listeners then stop asking for more.
	 */
	private boolean mNoMore = false;
	/**
	 * Next page to request for groups and users. It starts at 1, is reset by selectTab, and moves
	 * to currentPage + 1 after each successful reply.
	 */
	private int mPage = 1;
	/**
	 * Count of ticked items in the current list. It is compared with the list size, or with the
	 * total child count for universities, to decide whether the select-all button reads select-all
	 * or cancel-select-all. It is reset to 0 on every tab change and on every successful list
	 * replacement.
	 */
	private int mSelectCount = 0;// 选择的大学/群组 数目
	private EditText mSearchContentEditText;// 搜索内容
	private Button mSearchBtn;// 搜索
	private Button mSelectAllBtn;
	private Button mInviteBtn;
	private ExpandableListView mUniversityListView;// 大学列表
	private SearchUniversityAdapter mUniversityAdapter;
	private List<University> mUniversityList = new ArrayList<University>();
	private ListView mGroupListView;// 群组列表
	private InviteSearchGroupAdapter mGroupAdapter;
	private List<Group> mGroupList = new ArrayList<Group>();
	private ListView mUserListView;// 用户列表
	private SearchUserAdapter mUserAdapter;
	private List<User> mUserList = new ArrayList<User>();
	/**
	 * Starts at -1 so the first selectTab(0) call from initComponent skips the same-tab early
	 * return and loads universities.
	 */
	private int mCurrentType = -1;// 当前类型：0-大学；1-群组；2-用户
	private LinearLayout mMenuLayout;// 菜单栏
	private LinearLayout mBottomLayout;
	/**
	 * Index of the highlighted tab. addMenu reads it to mark the initial item, and selectTab
	 * updates it.
	 */
	private int mSelectIndex = 0;
	
	/**
	 * Created while the activity is being constructed on the main thread, so messages sent from
	 * worker threads are handled here on that thread. Every list and view change coming from a
	 * fetch therefore goes through this switch.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11112:{// 显示刷新进度框
				String content = (String)msg.obj;
				showProgressDialog(content);
				break;
			}
			// Reply to a first load (501) or to a university search. The branch is picked by
			// mCurrentType, and a reply of another type is ignored. Only a success code replaces
			// the list and clears the selection count; on failure or a null obj the old list
			// stays. updateListView still runs either way, so the adapter is created on the first
			// reply.
			case 11113:{// 更新数据列表
				// Closes the progress dialog opened by message 11112.
				baseHideProgressDialog();
				if (mCurrentType == SEARCH_UNIVERSITY) {// 大学
					UniversityResult result = msg.obj instanceof UniversityResult ? (UniversityResult)msg.obj : null;
					if (result != null && result.state != null && result.state.code == 0) {
						mSelectCount = 0;
						if (mUniversityList != null) {
							mUniversityList.clear();
						}
						if (result.universityList != null) {
							mUniversityList.addAll(result.universityList);
						}
					}
				}else if (mCurrentType == SEARCH_GROUP) {// 群
					GroupListResult result = msg.obj instanceof GroupListResult ? (GroupListResult)msg.obj : null;
					if (result != null && result.mState != null && result.mState.code == 0) {
						mSelectCount = 0;
						if (mGroupList != null) {
							mGroupList.clear();
						}
						if (result.mGroupList != null) {
							mGroupList.addAll(result.mGroupList);
						}
					}
				}else if (mCurrentType == SEARCH_USER) {// 用户
					UserList result = msg.obj instanceof UserList ? (UserList)msg.obj : null;
					if (result != null && result.mState != null && result.mState.code == 0) {
						mSelectCount = 0;
						if (mUserList != null) {
							mUserList.clear();
						}
						if (result.mUserList != null) {
							mUserList.addAll(result.mUserList);
						}
					}
				}
				updateListView();
				break;
			}
			case 11306:{// 网络错误
				showToast(Strings.getString(R.string.network_error));
				break;
			}
			// Falls back to the generic timeout text when no message was supplied.
			case 11307:{// 连接超时
				String errorMsg = (String)msg.obj;
				if (errorMsg == null || errorMsg.equals("")) {
					errorMsg = Strings.getString(R.string.timeout);
				}
				showToast(errorMsg);
				break;
			}
			// Prefers the server's error text carried in obj and falls back to the default
			// load-error string.
			case 11818:{// 加载数据失败
				String errorMsg = (String)msg.obj;
				if (errorMsg == null || errorMsg.equals("")) {
					errorMsg = Strings.getString(R.string.load_error);
				}
				showToast(errorMsg);
				break;
			}
			// Replies with these codes are ignored; the group and user fetchers post 11118 after a
			// 502 refresh.
			case 11117:
			case 11118:{// 不做处理
				break;
			}
			// Posted by the scroll listeners. It requests the next page (503) for groups or users;
			// the university tab has no paging branch here.
			case 11105:{// 滚动到底部，加载下一页
				if (mCurrentType == SEARCH_GROUP) {
					getGroupList(503);
				}else if (mCurrentType == SEARCH_USER) {
					getUserList(503);
				}
				break;
			}
			// Reply to a 503 page request. On success the returned page's items are appended to
			// the list and existing ticks and the selection count are kept. Unlike 11113,
			// updateListView runs only on success, so a failed page leaves the view as it was.
			case 11106:{// 刷新数据
				if (mCurrentType == SEARCH_GROUP) {// 群
					GroupListResult result = msg.obj instanceof GroupListResult ? (GroupListResult) msg.obj : null;
					if (result != null && result.mState != null
							&& result.mState.code == 0) {
						if (result.mGroupList != null) {
							mGroupList.addAll(result.mGroupList);
						}
						if (mSelectCount < mGroupList.size()) {
							mSelectAllBtn.setText(Strings.getString(R.string.select_all));
						}
						updateListView();
					}
				} else if (mCurrentType == SEARCH_USER) {// 用户
					UserList result = msg.obj instanceof UserList ? (UserList) msg.obj : null;
					if (result != null && result.mState != null
							&& result.mState.code == 0) {
						if (result.mUserList != null) {
							mUserList.addAll(result.mUserList);
						}
						if (mSelectCount < mUserList.size()) {
							mSelectAllBtn.setText(Strings.getString(R.string.select_all));
						}
						updateListView();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initComponent, because every findViewById there depends on
		// it.
		setContentView(R.layout.group_invite_search_layout);
		initComponent();
	}
	
	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0,
				Strings.getString(R.string.send_invite));
		findViewById(R.id.titlebar_left_button).setOnClickListener(this);
		mUniversityListView = (ExpandableListView) findViewById(R.id.universitylist);
		mGroupListView = (ListView) findViewById(R.id.grouplist);
		mUserListView = (ListView) findViewById(R.id.userlist);
		mSearchContentEditText = (EditText) findViewById(R.id.content);
		mSearchContentEditText.setHint(Strings.getString(R.string.search_hint));
		mSearchBtn = (Button) findViewById(R.id.ok_btn);
		mSearchBtn.setText(Strings.getString(R.string.ok));
		mSearchBtn.setOnClickListener(this);
		mSelectAllBtn = (Button) findViewById(R.id.selectAllBtn);
		mSelectAllBtn.setText(Strings.getString(R.string.select_all));
		mSelectAllBtn.setOnClickListener(this);
		mInviteBtn = (Button) findViewById(R.id.inviteBtn);
		mInviteBtn.setText(Strings.getString(R.string.invite));
		mInviteBtn.setOnClickListener(this);
		mMenuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		mBottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		addMenu();
		// Ticks live on university children (isShow), not on the universities. A click flips the
		// child's tick and moves mSelectCount by one, then recounts every child to set the button
		// text. Example: two universities with 3 and 2 children and 4 ticked gives count 5, so the
		// button reads select-all; ticking the last child makes 5 == 5 and it reads
		// cancel-select-all. Returning false leaves default click handling to the list view.
		mUniversityListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (mUniversityList.get(groupPosition) != null && mUniversityList.get(groupPosition).childList != null) {
					if (mUniversityList.get(groupPosition).childList.get(childPosition).isShow) {
						mUniversityList.get(groupPosition).childList.get(childPosition).isShow = false;
						mSelectCount--;
					}else {
						mUniversityList.get(groupPosition).childList.get(childPosition).isShow = true;
						mSelectCount++;
					}
				}
				int count = 0;
				for (int i = 0; i < mUniversityList.size(); i++) {
					if (mUniversityList.get(i).childList != null) {
						count += mUniversityList.get(i).childList.size();
					}
				}
				if (mSelectCount < count) {
					mSelectAllBtn.setText(Strings.getString(R.string.select_all));
				}else if (mSelectCount == count) {
					mSelectAllBtn.setText(Strings.getString(R.string.cancel_select_all));
				}
				mUniversityAdapter.setData(mUniversityList);
				mUniversityAdapter.notifyDataSetChanged();
				return false;
			}
		});
		mGroupListView.setOnItemClickListener(this);
		mUserListView.setOnItemClickListener(this);
		// Fires only when scrolling has stopped with the last row visible. Example: 20 rows with
		// last visible position 19 equals 20 - 1, so if more pages remain and no request is
		// running, message 11105 asks for the next page.
		mGroupListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int lastItemIndex = view.getLastVisiblePosition();
				int totalItemCount = view.getCount();
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemIndex == totalItemCount - 1
						&& !mNoMore && !mLoading) {
					// 滚动到底部，而且有更多数据
					mLoading = true;
					mHandler.sendEmptyMessage(11105);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		// Same rule as the group list: an idle scroll with the last row showing requests the next
		// user page through message 11105.
		mUserListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int lastItemIndex = view.getLastVisiblePosition();
				int totalItemCount = view.getCount();
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemIndex == totalItemCount - 1
						&& !mNoMore && !mLoading) {
					// 滚动到底部，而且有更多数据
					mLoading = true;
					mHandler.sendEmptyMessage(11105);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		// Opens on the university tab and starts its first search.
		selectTab(0);
	}
	
	/**
	 * 添加菜单栏
	 */
	private void addMenu() {
		// The order of these three labels fixes the tab indexes: 0 university, 1 group, 2 user,
		// matching the SEARCH_* constants.
		List<String> nameList = new ArrayList<String>();
		nameList.add(Strings.getString(R.string.daxi));
		nameList.add(Strings.getString(R.string.change));
		nameList.add(Strings.getString(R.string.user));
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		
		final int len = nameList.size();
		for (int i = 0; i < len; i++) {
			// Each tab wraps its width and fills the menu bar's height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			View view = inflater.inflate(R.layout.search_menu_item, null);
			TextView textView = (TextView) view.findViewById(R.id.menu_title);
			textView.setText(nameList.get(i));
			
			if (mSelectIndex == i) {
				view.setSelected(true);
			}
			
			// Copied into a final local so each listener keeps the index of its own iteration.
			final int index = i;
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
			// Inserted at position i so that getChildAt(i) in selectTab refers to tab i.
			mMenuLayout.addView(view, i, params);
		}
	}
	
	/**
	 * 界面菜单的选择
	 * 
	 * @param index
	 */
	private void selectTab(int index) {
		// Paging and selection state are reset before the same-tab check, so these resets also
		// happen when the current tab is tapped again, even though no reload follows.
		mSelectCount = 0;
		mLoading = false;
		mNoMore = false;
		mPage = 1;
		mSelectIndex = index;
		mSelectAllBtn.setText(Strings.getString(R.string.select_all));
		for (int i = 0; i < mMenuLayout.getChildCount(); i++) {
			View view = mMenuLayout.getChildAt(i);
			if (i != index) {
				view.setSelected(false);
			}else {
				view.setSelected(true);
			}
		}
		// The bottom bar is hidden on the group tab (index 1) and shown on the other two.
		if (mSelectIndex == 1) {
			mBottomLayout.setVisibility(View.GONE);
		}else {
			mBottomLayout.setVisibility(View.VISIBLE);
		}
		switch (mSelectIndex) {
		case 0:// 大学
			// Tapping the tab already shown returns here without a reload.
			if (mCurrentType == SEARCH_UNIVERSITY) {// 当前列表正好是大学列表
				return;
			}
			mCurrentType = SEARCH_UNIVERSITY;
			mGroupListView.setVisibility(View.GONE);
			mUserListView.setVisibility(View.GONE);
			mUniversityListView.setVisibility(View.VISIBLE);
			break;
		case 1:// 群
			if (mCurrentType == SEARCH_GROUP) {// 当前列表正好是群组列表
				return;
			}
			mCurrentType = SEARCH_GROUP;
			mUserListView.setVisibility(View.GONE);
			mUniversityListView.setVisibility(View.GONE);
			mGroupListView.setVisibility(View.VISIBLE);
			break;
		case 2:// 用户
			if (mCurrentType == SEARCH_USER) {// 当前列表正好是用户列表
				return;
			}
			mCurrentType = SEARCH_USER;
			mUniversityListView.setVisibility(View.GONE);
			mGroupListView.setVisibility(View.GONE);
			mUserListView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// The query is read from the edit box here. Switching tabs loads even with an empty query,
		// while the search button refuses one.
		mInputSearch = mSearchContentEditText.getText().toString();
		// Opens the loading dialog through the handler; the matching 11113 reply closes it.
		Message msg = new Message();
		msg.what = 11112;
		msg.obj = Strings.getString(R.string.add_more_loading);
		mHandler.sendMessage(msg);
		if (mCurrentType == SEARCH_UNIVERSITY) {
			getUniversityList();
		}else if (mCurrentType == SEARCH_GROUP) {
			getGroupList(501);
		}else if (mCurrentType == SEARCH_USER) {
			getUserList(501);
		}
	}
	
	/**
	 * 更新数据列表视图
	 */
	private void updateListView() {
		// Each adapter is created lazily on its type's first reply and given the activity's own
		// list. Later calls reuse it: the university adapter is handed the list again through
		// setData, while the group and user adapters only get notifyDataSetChanged.
		if (mCurrentType == SEARCH_UNIVERSITY) {// 当前列表是大学列表
			if (mUniversityAdapter == null) {
				mUniversityAdapter = new SearchUniversityAdapter(
						mContext, mUniversityList);
				mUniversityAdapter.setIsShowCheckBox(true);
				mUniversityListView.setAdapter(mUniversityAdapter);
			}else {
				mUniversityAdapter.setData(mUniversityList);
				mUniversityAdapter.notifyDataSetChanged();
			}
		}else if (mCurrentType == SEARCH_GROUP) {// 当前列表是群组列表
			if (mGroupAdapter == null) {
				mGroupAdapter = new InviteSearchGroupAdapter(mContext,
						mGroupList);
				mGroupListView.setAdapter(mGroupAdapter);
			} else {
				mGroupAdapter.notifyDataSetChanged();
			}
		}else if (mCurrentType == SEARCH_USER) {// 当前列表是用户列表
			if (mUserAdapter == null) {
				mUserAdapter = new SearchUserAdapter(mContext, mUserList);
				mUserAdapter.setIsShowCheckBox(true);
				mUserListView.setAdapter(mUserAdapter);
			} else {
				mUserAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.titlebar_left_button:
			finish();
			break;
		// A non-empty query reloads the current tab as a first load (501). An empty query clears
		// the visible list, refreshes it and shows a hint instead of searching.
		case R.id.ok_btn:{
			mInputSearch = mSearchContentEditText.getText().toString();
			if (!TextUtils.isEmpty(mInputSearch)) {
				Message msg = new Message();
				msg.what = 11112;
				msg.obj = Strings.getString(R.string.add_more_loading);
				mHandler.sendMessage(msg);
				mPage = 1;
				mNoMore = false;
				if (mCurrentType == SEARCH_UNIVERSITY) {// 大学
					getUniversityList();
				}else if (mCurrentType == SEARCH_GROUP) {// 群
					getGroupList(501);
				}else if (mCurrentType == SEARCH_USER) {// 用户
					getUserList(501);
				}
			}else {
				if (mCurrentType == SEARCH_UNIVERSITY) {// 大学
					mUniversityList.clear();
				}else if (mCurrentType == SEARCH_GROUP) {// 群组
					mGroupList.clear();
				}else if (mCurrentType == SEARCH_USER) {// 用户
					mUserList.clear();
				}
				updateListView();
				showToast(Strings.getString(R.string.check_search_content_hint));
			}
			break;
		}
		// Acts as a toggle. If fewer than all items are ticked, every item is ticked and the count
		// becomes the total; otherwise every item is unticked and the count becomes 0. Example:
		// with 5 groups and 3 ticked, all 5 become ticked and the button reads cancel-select-all.
		// An empty list returns early, before any adapter is touched.
		case R.id.selectAllBtn:{// 全选
			if (mCurrentType == SEARCH_UNIVERSITY) {// 大学
				if (mUniversityList == null || mUniversityList.size() == 0) {
					return;
				}
				// For universities the total is the number of children across all entries, because
				// only children carry ticks.
				int count = 0;
				for (int i = 0; i < mUniversityList.size(); i++) {
					if (mUniversityList.get(i).childList != null) {
						count += mUniversityList.get(i).childList.size();
					}
				}
				if (mSelectCount < count) {
					for (int i = 0; i < mUniversityList.size(); i++) {
						if (mUniversityList.get(i).childList != null) {
							for (int j = 0; j < mUniversityList.get(i).childList.size(); j++) {
								mUniversityList.get(i).childList.get(j).isShow = true;
							}
						}
					}
					mSelectCount = count;
				}else {
					for (int i = 0; i < mUniversityList.size(); i++) {
						if (mUniversityList.get(i).childList != null) {
							for (int j = 0; j < mUniversityList.get(i).childList.size(); j++) {
								mUniversityList.get(i).childList.get(j).isShow = false;
							}
						}
					}
					mSelectCount = 0;
				}
				// After the toggle the count is either the total or 0, so this picks the matching
				// button text.
				if (mSelectCount < count) {
					mSelectAllBtn.setText(Strings.getString(R.string.select_all));
				}else if (mSelectCount == count) {
					mSelectAllBtn.setText(Strings.getString(R.string.cancel_select_all));
				}
				mUniversityAdapter.setData(mUniversityList);
				mUniversityAdapter.notifyDataSetChanged();
			}else if (mCurrentType == SEARCH_GROUP) {// 群
				if (mGroupList == null || mGroupList.size() == 0) {
					return;
				}
				if (mSelectCount < mGroupList.size()) {
					for (int i = 0; i < mGroupList.size(); i++) {
						mGroupList.get(i).isShow = true;
					}
					mSelectCount = mGroupList.size();
				}else {
					for (int i = 0; i < mGroupList.size(); i++) {
						mGroupList.get(i).isShow = false;
					}
					mSelectCount = 0;
				}
				if (mSelectCount < mGroupList.size()) {
					mSelectAllBtn.setText(Strings.getString(R.string.select_all));
				}else if (mSelectCount == mGroupList.size()) {
					mSelectAllBtn.setText(Strings.getString(R.string.cancel_select_all));
				}
				mGroupAdapter.notifyDataSetChanged();
			}else if (mCurrentType == SEARCH_USER) {// 用户
				if (mUserList == null || mUserList.size() == 0) {
					return;
				}
				if (mSelectCount < mUserList.size()) {
					for (int i = 0; i < mUserList.size(); i++) {
						mUserList.get(i).isCheck = true;
					}
					mSelectCount = mUserList.size();
				}else {
					for (int i = 0; i < mUserList.size(); i++) {
						mUserList.get(i).isCheck = false;
					}
					mSelectCount = 0;
				}
				if (mSelectCount < mUserList.size()) {
					mSelectAllBtn.setText(Strings.getString(R.string.select_all));
				}else if (mSelectCount == mUserList.size()) {
					mSelectAllBtn.setText(Strings.getString(R.string.cancel_select_all));
				}
				mUserAdapter.notifyDataSetChanged();
			}
			break;
		}
		case R.id.inviteBtn:{// 邀请
			// Joins the ticked ids with commas. The university and group tabs both collect group
			// ids and keep type 0; the user tab collects uid and sets type 1. Example: ticked
			// groups with ids 7 and 9 give "7,9".
			String ids = "";
			int type = 0;// 0-群组；1-用户
			if (mCurrentType == SEARCH_UNIVERSITY) {// 大学
				if (mUniversityList != null && mUniversityList.size() != 0) {
					for (int i = 0; i < mUniversityList.size(); i++) {
						if (mUniversityList.get(i).childList == null) {
							continue;
						}
						for (int j = 0; j < mUniversityList.get(i).childList.size(); j++) {
							if (mUniversityList.get(i).childList.get(j).isShow) {
								// The comma is added only once ids already holds a value, so the
								// string never starts with a separator.
								if (!TextUtils.isEmpty(ids)) {
									ids = ids + "," + mUniversityList.get(i).childList.get(j).getGroupID();
								}else {
									ids = ids + mUniversityList.get(i).childList.get(j).getGroupID();
								}
							}
						}
					}
				}
			}else if (mCurrentType == SEARCH_GROUP) {// 群
				if (mGroupList != null && mGroupList.size() != 0) {
					for (int i = 0; i < mGroupList.size(); i++) {
						if (mGroupList.get(i).isShow) {
							if (!TextUtils.isEmpty(ids)) {
								ids = ids + "," + mGroupList.get(i).getGroupID();
							} else {
								ids = ids + mGroupList.get(i).getGroupID();
							}
						}
					}
				}
			}else if (mCurrentType == SEARCH_USER) {// 用户
				type = 1;
				if (mUserList != null && mUserList.size() != 0) {
					for (int i = 0; i < mUserList.size(); i++) {
						if (mUserList.get(i).isCheck) {
							if (!TextUtils.isEmpty(ids)) {
								ids = ids + "," + mUserList.get(i).uid;
							}else {
								ids = ids + mUserList.get(i).uid;
							}
						}
					}
				}
			}
			// With nothing ticked, a toast is shown and the screen stays open; otherwise the
			// invitation-text dialog takes over.
			if (TextUtils.isEmpty(ids)) {
				showToast(Strings.getString(R.string.please_choose_invited_user_or_group));
				return;
			}else {
				showInviteDialog(ids, type);
			}
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// On the group tab a tap opens CanvassGroupMemberActivity for that group with fixed extras
		// and request code 111. A RESULT_OK from it is passed on by onActivityResult.
		if (mCurrentType == SEARCH_GROUP) {// 群
			Intent intent = new Intent();
			intent.setClass(mContext, CanvassGroupMemberActivity.class);
			intent.putExtra("tag", 5);
			intent.putExtra("groupId", mGroupList.get(position).getGroupID());
			intent.putExtra("jump", 3);
			Bundle bundle = new Bundle();
			bundle.putSerializable("message", null);
			intent.putExtras(bundle);
			startActivityForResult(intent, 111);
		}else {
			// On the other tabs the tapped list is picked by view id. The tap flips that row's
			// tick, moves the count by one and resets the button text.
			switch (parent.getId()) {
			case R.id.grouplist:{
				if (mGroupList.get(position).isShow) {
					mGroupList.get(position).isShow = false;
					mSelectCount--;
				}else {
					mGroupList.get(position).isShow = true;
					mSelectCount++;
				}
				mGroupAdapter.notifyDataSetChanged();
				if (mSelectCount < mGroupList.size()) {
					mSelectAllBtn.setText(Strings.getString(R.string.select_all));
				}else if (mSelectCount == mGroupList.size()) {
					mSelectAllBtn.setText(Strings.getString(R.string.cancel_select_all));
				}
				break;
			}
			case R.id.userlist:{
				if (mUserList.get(position).isCheck) {
					mUserList.get(position).isCheck = false;
					mSelectCount--;
				}else {
					mUserList.get(position).isCheck = true;
					mSelectCount++;
				}
				mUserAdapter.notifyDataSetChanged();
				if (mSelectCount < mUserList.size()) {
					mSelectAllBtn.setText(Strings.getString(R.string.select_all));
				}else if (mSelectCount == mUserList.size()) {
					mSelectAllBtn.setText(Strings.getString(R.string.cancel_select_all));
				}
				break;
			}
			default:
				break;
			}
		}
	}
	
	/***
	 * 查询用户
	 * 
	 * @param loadType
	 *            刷新类型 有三种类型：
	 *            <ul>
	 *            <li>501 第一次加载</li>
	 *            <li>502 从第一页重新刷新</li>
	 *            <li>503 翻页</li>
	 *            </ul>
	 */
	private void getUserList(final int loadType) {
		// Runs on a new thread. With a network it sets mLoading, resets mPage on a 502 refresh,
		// and requests page mPage for mInputSearch. A success updates the paging fields; a failed
		// state posts 11818 with the server's message; an exception posts 11307. A reply coded by
		// loadType (501 to 11113, 502 to 11118, 503 to 11106) is then always posted with the
		// result, which may be null.
		new Thread() {
			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					UserList result = null;
					try {
						mLoading = true;
						if (loadType == 502) {
							mPage = 1;// 重新从第一页刷新
						}
						result = Common.getUniversityInfo().getSearchUserList(
								mInputSearch, mPage);
						if (result != null && result.mState != null
								&& result.mState.code == 0) {
							// A success without page info counts as the last page, except after a
							// 502 refresh, where more are still allowed.
							if (result.mPageInfo == null) {
								// 没有分页信息，则认为已经查询完毕
								mNoMore = loadType == 502 ? false
										: true;
							} else {
								// Example: currentPage 2 of totalPage 5 sets the next request to
								// page 3 and keeps paging on; currentPage 5 of 5 sets mNoMore.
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
					// Posted even after an error or exception so the handler still gets a reply
					// for this load type; obj is then null or a failed result, and the handler's
					// null and code checks skip the list update.
					Message msg = new Message();
					switch (loadType) {
					case 501:{
						msg.what = 11113;
						break;
					}
					case 502:{
						msg.what = 11118;
						break;
					}
					case 503:{
						msg.what = 11106;
						break;
					}
					default:
						break;
					}
					msg.obj = result;
					mHandler.sendMessage(msg);
					// Cleared only after the reply is queued, so a scroll cannot start another
					// page request in between.
					mLoading = false;
				} else {
					// Without a network the reply for the load type is posted with no obj, so a
					// first load still closes its progress dialog; the network-error toast
					// follows.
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
					mHandler.sendEmptyMessage(11306);
					mLoading = false;
				}
			}
		}.start();
	}
	
	/***
	 * 查询群
	 * 
	 * @param loadType
	 *            刷新类型 有三种类型：
	 *            <ul>
	 *            <li>501 第一次加载</li>
	 *            <li>502 从第一页重新刷新</li>
	 *            <li>503 翻页</li>
	 *            </ul>
	 */
	private void getGroupList(final int loadType) {
		// Same flow as getUserList, but it calls the group search and carries a GroupListResult.
		// The two methods share mPage, mLoading and mNoMore, so changes to one should be mirrored
		// in the other.
		new Thread() {
			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					GroupListResult result = null;
					try {
						mLoading = true;
						if (loadType == 502) {
							mPage = 1;// 重新从第一页刷新
						}
						result = Common.getUniversityInfo().getSearchGroupList(
								mInputSearch, mPage);
						if (result != null && result.mState != null
								&& result.mState.code == 0) {
							if (result.mPageInfo == null) {
								// 没有分页信息，则认为已经查询完毕
								mNoMore = loadType == 502 ? false
										: true;
							} else {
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
					Message msg = new Message();
					switch (loadType) {
					case 501:{
						msg.what = 11113;
						break;
					}
					case 502:{
						msg.what = 11118;
						break;
					}
					case 503:{
						msg.what = 11106;
						break;
					}
					default:
						break;
					}
					msg.obj = result;
					mHandler.sendMessage(msg);
					mLoading = false;
				} else {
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
					mHandler.sendEmptyMessage(11306);
					mLoading = false;
				}
			}
		}.start();
	}
	
	/**
	 * 查询大学
	 */
	private void getUniversityList() {
		// One unpaged request with page argument 0; it does not touch mPage, mLoading or mNoMore.
		// Only a success code posts 11113 to mHandler with the result. On a failed state, an
		// exception or no network, 11113 goes to mBaseHandler instead, so mHandler's list update
		// does not run and the university list keeps its old contents; an error message then goes
		// to mHandler.
		new Thread() {
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						UniversityResult result = Common.getUniversityInfo()
								.SearchSchool(mInputSearch, 0);
						if (result != null
								&& result.state != null
								&& result.state.code == 0) {
							Message msg = new Message();
							msg.what = 11113;
							msg.obj = result;
							mHandler.sendMessage(msg);
						} else {
							mBaseHandler.sendEmptyMessage(11113);
							Message msg = new Message();
							msg.what = 11818;
							if (result != null
									&& result.state != null
									&& !TextUtils.isEmpty(result.state.errorMsg)) {
								msg.obj = result.state.errorMsg;
							} else {
								msg.obj = Strings
										.getString(R.string.load_error);
							}
							mHandler.sendMessage(msg);
						}
					} catch (UniversityException e) {
						mBaseHandler.sendEmptyMessage(11113);
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = Strings.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
				} else {
					mBaseHandler.sendEmptyMessage(11113);
					mHandler.sendEmptyMessage(11306);
				}
			};
		}.start();
	}
	
	/**
	 * 邀请好友或群组对话框
	 * 
	 * @param ids
	 * @param type
	 *            类型：0-群组；1-用户
	 */
	private void showInviteDialog(final String ids, final int type) {
		// Asks for invitation text. OK with non-empty trimmed text closes the dialog, returns ids,
		// content and type to the caller with RESULT_OK and finishes this activity. Empty text
		// keeps the dialog open and shows a toast.
		final Dialog dlg = new Dialog(mContext, R.style.interest_delete_dialog);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(
				R.layout.manage_interest_edit_interest_label_dialog, null);
		// A minimum width far larger than any screen makes the layout take the full width the
		// dialog allows.
		layout.setMinimumWidth(10000);
		final EditText editText = (EditText) layout
				.findViewById(R.id.nameEdit);
		editText.setHint(Strings.getString(R.string.please_input_invite_content));
		// Puts the cursor after any text the layout already holds.
		int length = editText.getText().toString().trim().length();
		editText.setSelection(length);
		Button okButton = (Button) layout.findViewById(R.id.okBtn);
		okButton.setText(Strings.getString(R.string.ok));
		Button cancelButton = (Button) layout.findViewById(R.id.cancelBtn);
		cancelButton.setText(Strings.getString(R.string.cancel));
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					showToast(Strings.getString(R.string.please_input_invite_content));
				}else {
					dlg.dismiss();
					Intent intent = new Intent();
					intent.putExtra("ids", ids);
					intent.putExtra("content", content);
					intent.putExtra("type", type);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// toggleSoftInput flips the keyboard's visibility, so the calls in the show and dismiss
		// listeners pair up: the keyboard opens when the dialog appears and closes when it goes
		// away.
		dlg.setOnDismissListener(new Dialog.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (editText != null) {
					imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		dlg.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	    		imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
							InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		// The content fills the dialog's width and wraps its height.
		dlg.setContentView(layout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		dlg.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 111, the group member screen, is handled. Its RESULT_OK extras are passed
		// on as this activity's result, with type defaulting to 0, and this activity finishes so
		// the caller receives them directly. Any other outcome leaves this screen open.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 111:
			if (resultCode == RESULT_OK) {
				String ids = data.getStringExtra("ids");
				String content = data.getStringExtra("content");
				int type = data.getIntExtra("type", 0);
				Intent intent = new Intent();
				intent.putExtra("ids", ids);
				intent.putExtra("content", content);
				intent.putExtra("type", type);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;

		default:
			break;
		}
	}
}
