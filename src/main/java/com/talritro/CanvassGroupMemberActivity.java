/*
 * Shows a group's members in a pull-to-refresh list, lets the user tick members, and then acts on
 * the chosen uids. Depending on the jump type it sends a share or canvass request, or for type 3
 * asks for invite text and hands it back to the caller. getGroupMemberList fetches pages on
 * background threads and only posts messages to mHandler. The handler merges the pages into
 * mUserList on the main thread and rebuilds or refreshes the adapter. mUserResult keeps the paging
 * info of the last page, which decides whether more pages are requested and whether the footer
 * stays.
 */
package com.talritro;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talritro.adapter.CanvassFriendsAdapter;
import com.talritro.entity.AppState;
import com.talritro.entity.User;
import com.talritro.entity.UserList;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.widget.MyPullToRefreshListView;
import com.talritro.widget.MyPullToRefreshListView.OnChangeStateListener;
import com.cynora.thinkchatsdk.entity.TCMessage;

import java.util.ArrayList;
import java.util.List;

public class CanvassGroupMemberActivity extends BaseActivity implements
		OnItemClickListener ,OnChangeStateListener {

	private Button mOkBtn ;
	/**
	 * Passed unchanged to CanvassSuccessActivity; -1 when the intent lacks it.
	 */
	private int mTag ;
	private MyPullToRefreshListView mContainer;
	private TextView mRefreshViewLastUpdated;
	private ListView mListView;
	private	LinearLayout mFootView;
	private CanvassFriendsAdapter mAdapter;
	private boolean mIsRefreshing = false;
	private boolean mIsLoadingMore = false;
	/**
	 * Last successful page response; its mPageInfo gives the next page number for load-more and
	 * tells whether the footer is shown. It is set to null before a pull refresh so that the next
	 * fetch is not held back by a finished paging state.
	 */
	private UserList mUserResult ;
	private int mVoteId ;
	private String mGroupId ;
	private String mFromGroupId ;
	private String mInputHintText ;
	/**
	 * 1 gives the share title and calls groupShare, 2 the canvass title, 3 the invite title and
	 * dialog; any other value gets an empty title and takes the canvass path.
	 */
	private int mJumpType ;
	
	/**
	 * Rows behind the adapter; changed only in mHandler and onItemClick, both of which run on the
	 * main thread.
	 */
	private List<User> mUserList = new ArrayList<User>();
	/**
	 * Ticked users in tap order; they are the same objects as in mUserList and are matched back by
	 * uid when unticked.
	 */
	private List<User> mSelectedUser = new ArrayList<User>();
	private TCMessage mMessage ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.canvass_group_member_view);
		mTag = getIntent().getIntExtra("tag" , -1);
		mVoteId = getIntent().getIntExtra("voteid" , 0);
		mGroupId =getIntent().getStringExtra("groupId") ;
		mFromGroupId = getIntent().getStringExtra("fromgroupid");
		mInputHintText = getIntent().getStringExtra("hint_text") ;
		mJumpType = getIntent().getIntExtra("jump", 0) ;
		mMessage = (TCMessage) getIntent().getSerializableExtra("message");
		initComponent();
	}

	@Override
	void initComponent() {
		// Title text is chosen from mJumpType.
		setTitleContent(R.drawable.back_btn, 0,
				 mJumpType==1?Strings
						.getString(R.string.share):(mJumpType==2?Strings
								.getString(R.string.canvass_title):(mJumpType==3?Strings.getString(R.string.invite):"")));
		mLeftBtn.setOnClickListener(this);
		
		mOkBtn = (Button)findViewById(R.id.okBtn);
		mOkBtn.setText(Strings.getString(R.string.ok));
		mOkBtn.setOnClickListener(this);

		mRefreshViewLastUpdated =(TextView) findViewById(R.id.pull_to_refresh_time);
		mContainer = (MyPullToRefreshListView) findViewById(R.id.container);
		mContainer.setOnChangeStateListener(this);
		mListView = mContainer.getList();
		// setOverScrollMode exists only from API level 9, hence the guard.
		if (Build.VERSION.SDK_INT >= 9) {
			mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last row in view; getCount includes the
				// footer. No load starts without paging info or on the last page, e.g. currentPage
				// 2 of totalPage 2.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)	
						) {
					if(null==mUserResult) return ;
					if(mUserResult.mPageInfo==null) return ;
					if(mUserResult.mPageInfo.currentPage==mUserResult.mPageInfo.totalPage) return ;
					if(mIsLoadingMore) return ;
					mIsLoadingMore = true;
	
					// The footer goes as msg.obj so the handler can show its spinner before
					// fetching.
					Common.sendMsg(mHandler, UPDATE_ADDMORE,
							mFootView);

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
		
		// Loading text for the first fetch; 501 marks the initial load.
		Message message = new Message();
		message.obj = getString(R.string.add_more_loading);
		message.what = REQUEST_LOAD_START;
		mHandler.sendMessage(message);
		getGroupMemberList(501);
	
	}

	/**
	 * loadtype 501 is the first load with a loading dialog, 502 a pull refresh and 503 the next
	 * page. Messages are posted in order: GET_GROUP_USER fills mUserList before the completion
	 * message rebuilds or notifies the adapter, and UPDATE_FOOTER comes last.
	 */
	private void getGroupMemberList(final int loadtype) {
		if (!checkNet(loadtype, mHandler))
			return;
		Thread t = new Thread() {
			int page = 0;
			boolean isLoad = true;

			public void run() {
				try {
					if (loadtype == 501)
						Common.sendMsg(mBaseHandler, REQUEST_LOAD_START, Strings
								.getString(R.string.refreshloading));
					// For 501 and after a REFRESH mUserResult is null, so isLoad stays true.
					UserList current = mUserResult;
					if (current != null && current.mPageInfo != null) {
						isLoad = !(current.mPageInfo.currentPage == current.mPageInfo.totalPage);

					}
					// 503 needs mUserResult with page info, which the scroll listener checked
					// before sending UPDATE_ADDMORE; with currentPage 2 this requests page 3.
					if (loadtype == 501 || loadtype == 502)
						page = 1;
					else if (loadtype == 503) {
						if (current == null || current.mPageInfo == null) {
							mHandler.sendEmptyMessage(UPDATE_ADDMOREOVER);
							return;
						}
						page = current.mPageInfo.currentPage + 1;
					}

					if (isLoad) {
						UserList result =Common.getUniversityInfo().groupUserList(mGroupId,
								page, 0, 1);
						if (result != null && result.mState != null
								&& result.mState.code == 0) {
							Common.sendMsg(mHandler, GET_GROUP_USER,
									result, loadtype);
							
							// On the last page isLoad turns false, so UPDATE_FOOTER is posted
							// after the completion message and the footer is removed.
							if (result.mPageInfo != null
									&& result.mPageInfo.currentPage == result.mPageInfo.totalPage) {
								isLoad = false;
							}
						} else {
							// The server's message is shown when present, otherwise the generic
							// load error.
							String errorMsg = null;
							if (result != null && result.mState != null
									&& !TextUtils.isEmpty(result.mState.errorMsg))
								errorMsg = result.mState.errorMsg;
							else
								errorMsg = Strings
										.getString(R.string.load_error);
							Common.sendMsg(mHandler, REQUEST_LOAD_FAILED,
									errorMsg);
						}
					}
					if (loadtype == 501)
						mBaseHandler.sendEmptyMessage(DISMISS_DIALOG);

					// A completion message is sent even when the request failed or was skipped, so
					// the refresh indicator and footer always return to idle.
					sendLoadComplete(loadtype);
					if (!isLoad)
						mHandler.sendEmptyMessage(UPDATE_FOOTER);
				} catch (UniversityException eU) {
					eU.printStackTrace();
					mBaseHandler.sendEmptyMessage(DISMISS_DIALOG);
					Common.sendMsg(mBaseHandler, REQUEST_NETWORK_ERROR, Strings
							.getString(R.string.timeout));
					sendLoadComplete(loadtype);
				} catch (Exception e) {
					e.printStackTrace();
					checkNet(loadtype, mHandler);
					if (loadtype == 501)
						mBaseHandler.sendEmptyMessage(DISMISS_DIALOG);
					sendLoadComplete(loadtype);
				}

			}
		};
		t.start();

	}

	private void sendLoadComplete(int loadtype) {
		switch (loadtype) {
		case 501:
			mHandler.sendEmptyMessage(REFRESH_LIST_VIEW);
			break;
		case 502:
			mHandler.sendEmptyMessage(REFRESH_COMPLETE);
			break;
		case 503:
			mHandler.sendEmptyMessage(UPDATE_ADDMOREOVER);
			break;
		}
	}
	/**
	 * With false and an existing adapter this only notifies. Otherwise it builds a new adapter
	 * over mUserList, adds the idle footer while pages remain, and attaches the adapter last, so
	 * the footer is in place first.
	 */
	private void updateListView(boolean isRefreshList) {
		if (!isRefreshList && mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			return;
		}

		mAdapter = new CanvassFriendsAdapter(mContext, mUserList);
		if (mListView != null) {

			if (null != mUserResult && mUserResult.mPageInfo != null
					&& mUserResult.mPageInfo.currentPage != mUserResult.mPageInfo.totalPage) {
				if (mFootView == null)
					mFootView = (LinearLayout) LayoutInflater.from(mContext)
							.inflate(R.layout.listview_footer, null);

				ProgressBar progressBar = ((ProgressBar) mFootView
						.findViewById(R.id.hometab_addmore_progressbar));
				progressBar.setVisibility(View.GONE);
				((TextView) mFootView.findViewById(R.id.hometab_footer_text))
						.setText(mContext.getString(R.string.add_more));
				// The footer is added once; later rebuilds reuse the already attached view.
				if (mListView.getFooterViewsCount() == 0)
					mListView.addFooterView(mFootView);
			}
		}
		mListView.setAdapter(mAdapter);
	}
	/**
	 * Reads mIds, which onClick sets just before calling this. Jump type 1 shares to mFromGroupId;
	 * other types send a canvass with the vote id and the sender and message ids of mMessage. The
	 * AppState result goes to the COMMENTS case.
	 */
	private void canvass(){
		if(!Common.getNetWorkState()){
			mBaseHandler.sendEmptyMessage(REQUEST_NETWORK_UNAVALIABLE);
			return ;
		}
		Thread thread = new Thread(){
			public void run() {
				try {
					Common.sendMsg(mBaseHandler, REQUEST_LOAD_START, Strings.getString(R.string.commenting_data));
					AppState appState = null ;
					if(mJumpType==1){
						appState = Common.getUniversityInfo().groupShare(mInputHintText, mIds, 1,mFromGroupId);
					}else{
						appState = Common.getUniversityInfo().canvass(mVoteId, mInputHintText, mIds,7,mMessage.getFromId(),mMessage.getMessageID());
					}
					// The dialog is closed before the result is handled, so an error toast is not
					// hidden behind it.
					mBaseHandler.sendEmptyMessage(DISMISS_DIALOG);
					Common.sendMsg(mHandler, COMMENTS, appState);
				} catch (UniversityException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(DISMISS_DIALOG);
					Common.sendMsg(mBaseHandler, REQUEST_NETWORK_ERROR, Strings
							.getString(R.string.timeout));
				}catch (Exception e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(DISMISS_DIALOG);
				}
			};
		};
		thread.start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.okBtn:
			if(null==mSelectedUser||mSelectedUser.size()<=0){
				Toast.makeText(mContext, Strings.getString(R.string.please_canvass_user_is_null), Toast.LENGTH_LONG).show();
				return ;
			}
			// Joins uids with commas and none at the end, e.g. uids 12 and 34 give "12,34".
			StringBuffer buffer = new StringBuffer();
			for(int i = 0 ;i < mSelectedUser.size() ;i ++){
				if(i!=mSelectedUser.size()-1){
					buffer.append(mSelectedUser.get(i).uid+",");
				}else{
					buffer.append(mSelectedUser.get(i).uid);
				}
			}
			Log.e("bf", buffer.toString());
			mIds = buffer.toString() ;
			// A leading or trailing comma, such as one from an empty first or last uid, is
			// rejected before anything is sent.
			if(mIds==null || mIds.startsWith(",") || mIds.endsWith(",")){
				Toast.makeText(mContext, Strings.getString(R.string.ids_error), Toast.LENGTH_LONG).show();
				return;
			}
			// Invites send no request here; the dialog returns the ids to the caller.
			if(mJumpType==3){
				showInviteDialog(mIds ,1);
			}else{
				canvass();
			}
			break;
		}
	}
	/**
	 * Builds the invite text dialog. OK needs non-blank trimmed text, then returns ids, content
	 * and type with RESULT_OK and finishes; Cancel or touching outside only closes it.
	 */
	private void showInviteDialog(final String ids , final int type) {
		final Dialog dlg = new Dialog(mContext,
				R.style.interest_delete_dialog);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.manage_interest_edit_interest_label_dialog, null);
		view.setMinimumWidth(10000);
		final EditText editText = (EditText) view.findViewById(R.id.nameEdit);
		editText.setHint(Strings
				.getString(R.string.please_input_invite_content));
		editText.setSelection(editText.getText().toString().trim().length());
		Button okBtn = (Button) view.findViewById(R.id.okBtn);
		okBtn.setText(Strings.getString(R.string.ok));
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setText(Strings.getString(R.string.cancel));
		
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = editText.getText().toString().trim();
				if(TextUtils.isEmpty(content)){
					showToast(Strings.getString(R.string.please_input_invite_content));
					return ;
				}
				dlg.dismiss();
				
				Intent in = new Intent();
				in.putExtra("ids", ids);
				in.putExtra("content", content);
				in.putExtra("type", type);
				setResult(RESULT_OK, in);
				finish();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (editText != null)
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// Showing and dismissing both toggle the soft keyboard, so the first opens it and the
		// second closes it.
		dlg.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		dlg.show();
	}
	/**
	 * Comma-joined uids built in onClick and read by the canvass thread.
	 */
	private String mIds;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// isShow and the mSelectedUser entry flip together, so a user is never added twice;
		// unticking removes the first entry with the same uid.
		if(position < 0 || position >= mUserList.size())
			return ;
		if(mUserList.get(position).isShow){
			mUserList.get(position).isShow = false ;
			for(int i = 0 ; i < mSelectedUser.size() ;i++){
				if(mSelectedUser.get(i).uid.equals(mUserList.get(position).uid)){
					mSelectedUser.remove(i);
					break;
				}
			}
		}else{
			mSelectedUser.add(mUserList.get(position));
			mUserList.get(position).isShow = true ;
		}
		if(null!=mAdapter){
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onChangeState(MyPullToRefreshListView view, int currentMode) {
		mRefreshViewLastUpdated.setText(FeatureFunction
				.getRefreshTime());
		// state 3 starts a reload of the member list
		if (currentMode == 3)
			mHandler.sendEmptyMessage(REFRESH);
	}

	/**
	 * Message codes used by mHandler and mBaseHandler; each code within one handler must stay
	 * distinct.
	 */
	private static final int DISMISS_DIALOG = 11113;
	private static final int REFRESH = 11117;
	private static final int REFRESH_COMPLETE = 11118;
	private static final int GET_GROUP_USER = 11119 ;
	private static final int UPDATE_ADDMORE = 11105 ;
	private static final int UPDATE_ADDMOREOVER = 11106 ;
	private static final int REFRESH_LIST_VIEW = 3 ;
	private static final int UPDATE_FOOTER = 8 ;
	
	private static final int COMMENTS = 2;

	private static final int REQUEST_LOAD_START = 11112;
	private static final int REQUEST_LOAD_FAILED = 11818;
	private static final int REQUEST_NETWORK_ERROR = 11307;
	private static final int REQUEST_NETWORK_UNAVALIABLE = 11306;
	
	/**
	 * Created during activity construction, so it runs on the main thread; all list and view
	 * changes pass through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Clears mUserResult so the refresh fetch is not blocked by finished paging, then
			// reloads page 1 as 502.
			case REFRESH:
				mIsRefreshing = true;
				if (!mIsRefreshing) {
					mContainer.onRefreshComplete();
				} else {
					if (mUserResult != null)
						mUserResult = null;
					getGroupMemberList(502);

				}
				break;
			// Stops the pull indicator and rebuilds the adapter and footer from the refreshed
			// list.
			case REFRESH_COMPLETE:
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				updateListView(true);
				break;
				// A null result or a nonzero code shows a toast and stays here. On success it
				// broadcasts the destroy action, opens the success screen with tag, vote id and jump type,
				// and finishes.
				case COMMENTS:
					AppState appState = (AppState)msg.obj;
					if(appState==null){
						Toast.makeText(mContext, Strings.getString(R.string.comment_data_error), Toast.LENGTH_LONG).show();
						return ;
					}
					if(appState.code!=0){
						Toast.makeText(mContext, appState.errorMsg, Toast.LENGTH_LONG).show();
						return ;
					}
					mContext.sendBroadcast(new Intent("com.talritro.intent.action.destroy.action"));
					Intent intent = new Intent();
					intent.setClass(mContext, CanvassSuccessActivity.class);
					intent.putExtra("tag", mTag);
					intent.putExtra("voteid", mVoteId);
					intent.putExtra("jump", mJumpType);
					startActivity(intent);
					finish();
					break;
			// Pages from 501 and 502 replace the list and 503 pages are appended; the adapter is
			// updated by the completion message that follows.
			case GET_GROUP_USER:
				UserList userResult = (UserList)msg.obj;
				if(null==userResult||userResult.mState==null||userResult.mState.code!=0){
					return ;
				}
				mUserResult = userResult;
				if (msg.arg1 == 501 || msg.arg1 == 502) {
					mSelectedUser.clear();
					if (mUserList != null && mUserList.size() > 0) {
						mUserList.clear();
						if (mAdapter != null)
							mAdapter.notifyDataSetChanged();
					}
				}
				if(null!=userResult.mUserList&&userResult.mUserList.size()>0)
					mUserList.addAll(userResult.mUserList);
				break;
			case REFRESH_LIST_VIEW:
				updateListView(true);
				break;
			// Load-more has finished, so the footer returns to its idle text and the new rows are
			// shown.
			case UPDATE_ADDMOREOVER:
				mIsLoadingMore = false;
				if (mFootView != null) {
					ProgressBar progressBar = ((ProgressBar) mFootView
							.findViewById(R.id.hometab_addmore_progressbar));
					progressBar.setVisibility(View.GONE);
					((TextView) mFootView.findViewById(R.id.hometab_footer_text))
							.setText(R.string.add_more);
				}
				if(null!=mAdapter)
					mAdapter.notifyDataSetChanged();
				break;
			// Sent when the last page has been reached; the footer is removed so no further load
			// is triggered.
			case UPDATE_FOOTER:
				if (mFootView != null
						&& mListView.getFooterViewsCount() > 0)
					mListView.removeFooterView(mFootView);
				 if(null!=mAdapter)
					 mAdapter.notifyDataSetChanged();
				break;
			case REQUEST_LOAD_FAILED:
				// An empty or missing text falls back to the generic load error.
				String returnMsg=(String) msg.obj;
				if(returnMsg==null
						|| returnMsg.equals(""))
					returnMsg=getString(R.string.load_error);
				showToast(returnMsg);
				break;
			case REQUEST_NETWORK_ERROR:
				String timeoutMsg=(String) msg.obj;
				if(timeoutMsg==null||timeoutMsg.equals(""))
					timeoutMsg=getString(R.string.timeout);
				showToast(timeoutMsg);
				break;
			case REQUEST_NETWORK_UNAVALIABLE:
				showToast(getString(R.string.network_error));
				break;
			// Shows the footer spinner, then fetches the next page as 503.
			case UPDATE_ADDMORE:
				((LinearLayout)msg.obj).findViewById(R.id.hometab_addmore_progressbar).setVisibility(View.VISIBLE);
				(	(TextView)((LinearLayout)msg.obj).findViewById(R.id.hometab_footer_text)).setText(Strings.getString(R.string.add_more_loading));
				getGroupMemberList(503);
				break;
			}
		}

	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
