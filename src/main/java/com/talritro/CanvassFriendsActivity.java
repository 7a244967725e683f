/*
 * Shows the user's friends as a selectable list and sends the chosen ones either a vote canvass or
 * a group share, depending on the "jump" extra (1 means share). getFriendList fetches friends on a
 * background thread and posts the result to mHandler, which fills mUserList and builds or
 * refreshes the adapter on the main thread. Row taps and the select-all button keep each User's
 * isShow flag in step with mSelectedUser. The OK button joins the selected uids into mIds and
 * calls canvass, whose message 2 opens CanvassSuccessActivity on success.
 */
package com.talritro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.cynora.thinkchatsdk.entity.TCMessage;

import java.util.ArrayList;
import java.util.List;

public class CanvassFriendsActivity extends BaseActivity implements AdapterView.OnItemClickListener, MyPullToRefreshListView.OnChangeStateListener{
	
	private LinearLayout mHintLayout;
	private EditText mEditText;
	
	private MyPullToRefreshListView mContainer;
	private TextView mRefreshViewLastUpdated;
	/**
	 * True while a pull-to-refresh fetch is running; message 11117 checks it so that a second pull
	 * only closes the header, and message 11118 clears it.
	 */
	private boolean mIsRefreshing = false;
	
	//列表
	private ListView mListView;	
	private CanvassFriendsAdapter mAdapter;
	private Button mSelectAllBtn;
	private Button mOkBtn;
	
	/**
	 * Text sent with the request: for a share it comes from the "share_content" extra; otherwise
	 * it stays null until the OK button copies the edit box into it.
	 */
	private String mInputHintText;
	/**
	 * Read from the "tag" extra (default -1) and only passed on to CanvassSuccessActivity.
	 */
	private int mTag;
	private int mVoteId;
	private int mJumpType;
	private String mFromGroupId;
	
	/**
	 * Comma-joined uids, e.g. uids 7, 9 and 12 give "7,9,12"; set by the OK button just before
	 * canvass reads it on its worker thread.
	 */
	private String mIds;//要拉票的人的ids
	
	/**
	 * Taken from the "message" extra; on the canvass path, canvass reads its sender id and message
	 * id.
	 */
	private TCMessage mMessage;
	
	/**
	 * 朋友列表
	 */
	private List<User> mUserList = new ArrayList<User>();
	/**
	 * 已经选择了朋友列表
	 */
	private List<User> mSelectedUser = new ArrayList<User>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that the worker threads, toasts and adapter all use this activity.
		mContext = this;
		setContentView(R.layout.canvass_friends_view);
		// Missing extras fall back to -1 for tag and 0 for voteid and jump, so any jump value
		// other than 1 takes the canvass path.
		mTag = getIntent().getIntExtra("tag", -1);
		mVoteId = getIntent().getIntExtra("voteid", 0);
		mJumpType = getIntent().getIntExtra("jump", 0);
		mFromGroupId = getIntent().getStringExtra("fromgroupid");
		mMessage = (TCMessage) getIntent().getSerializableExtra("message");
		initComponent();
	}

	@Override
	void initComponent() {
		mHintLayout = (LinearLayout) findViewById(R.id.hint_layout);
		mEditText = (EditText) findViewById(R.id.hint_txt);
		String title = "";
		// 1 = 分享
		if (mJumpType == 1) {
			// Sharing hides the message box, so the text to send comes only from the share_content
			// extra.
			title = Strings.getString(R.string.share);
			mHintLayout.setVisibility(View.GONE);
			mInputHintText = getIntent().getStringExtra("share_content");
		} else {
			// Canvassing shows the box; its text is read only when OK is pressed.
			title = Strings.getString(R.string.canvass_title);	
			mHintLayout.setVisibility(View.VISIBLE);
			mEditText.setHint(Strings.getString(R.string.want_talk_words));
		}
		this.setTitleContent(R.drawable.back_btn, 0, title);
		mLeftBtn.setOnClickListener(this);
		mSelectAllBtn = (Button) findViewById(R.id.selectallBtn);
		mSelectAllBtn.setText(Strings.getString(R.string.select_all));
		mOkBtn = (Button) findViewById(R.id.okBtn);
		mOkBtn.setText(Strings.getString(R.string.ok));
		mSelectAllBtn.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
		mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);
		
		mContainer = (MyPullToRefreshListView) findViewById(R.id.container);
		mContainer.setOnChangeStateListener(this);
		mListView = mContainer.getList();
		// setOverScrollMode exists only from API 9 (GINGERBREAD), hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		// 11112: 显示加载进度
		Message msg = new Message();
		// Shows the progress dialog before the first fetch; message 11113 hides it when that fetch
		// ends, whether or not it worked.
		msg.obj = getString(R.string.add_more_loading);
		msg.what = 11112;
		mHandler.sendMessage(msg);
		
		// 501: 首次加载
		getFriendList(501);
	}
	
	/**
	 * 获取好友列表；loadType 501 首次加载，502 下拉刷新，503 底部加载
	 */
	private void getFriendList(final int loadType) {
		// 获取数据
		new Thread() {			
			// Runs off the main thread, so every result reaches the UI only through mHandler
			// messages.
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					UserList userLists = null;
					try {
						// A null result or a non-zero state code counts as failure; the server's
						// errorMsg is shown when present, otherwise load_error.
						userLists = Common.getUniversityInfo().getFriendList();
						
						if (userLists != null && userLists.mState != null && userLists.mState.code == 0) {
				
						} else {
							Message msg = new Message();
							msg.what = 11818;
							if (userLists != null && userLists.mState != null && !TextUtils.isEmpty(userLists.mState.errorMsg)) {
								msg.obj = userLists.mState.errorMsg;
							} else {
								msg.obj = getString(R.string.load_error);
							}
							mHandler.sendMessage(msg);
						}
					} catch (UniversityException e) {
						e.printStackTrace();
						// A UniversityException leaves userLists null and posts a timeout toast;
						// execution still falls through to the completion message below.
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
					// With the network up, the completion message is sent even after an error, so
					// the dialog or refresh header is always closed. Its what comes from loadType,
					// e.g. 502 maps to 11118; an unknown loadType leaves what at 0, which the
					// handler ignores.
					Message msg = new Message();
					switch (loadType) {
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
					msg.obj = userLists;
					mHandler.sendMessage(msg);
				} else {
					// Without a network the completion message carries no list, so the handler
					// only closes the dialog or header and keeps the current rows; 11306 then
					// shows the network error toast.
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
				}
			};
		}.start();
	}
	
	/**
	 * 更新ListView
	 */
	private void updateListView() {
		// The adapter is built once around mUserList itself, so later clear and addAll calls on
		// that list only need notifyDataSetChanged.
		if (mAdapter == null) {
			mAdapter = new CanvassFriendsAdapter(mContext, mUserList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	//拉票
	private void canvass() {
		// Checked before any thread starts; with no network, only message 11306 is sent to
		// mBaseHandler.
		if (!Common.getNetWorkState()) {
			mBaseHandler.sendEmptyMessage(11306);
			return;
		}
		new Thread(){
			public void run() {
				try{
					// Progress goes through mHandler; the request's result reaches mHandler later
					// as message 2.
					Common.sendMsg(mHandler, 11112,
							Strings.getString(R.string.commenting_data));
							
					AppState state = null;
					// Reads mIds and mInputHintText, which the OK button set on the main thread
					// just before starting this thread.
					if (mJumpType == 1) {
						state = Common.getUniversityInfo().groupShare(mInputHintText, mIds, 2, mFromGroupId);
					} else {
						state = Common.getUniversityInfo().canvass(mVoteId, mInputHintText, mIds, 6, mMessage.getFromId(), mMessage.getMessageID());
					}							
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mHandler, 2, state);
				} catch (UniversityException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
				} catch (Exception e) {
					// Any other exception closes the dialog and sends message 2 with no state.
					e.printStackTrace();
					mBaseHandler
					.sendEmptyMessage(11113);
					mHandler.sendEmptyMessage(2);
				}
			};
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.selectallBtn:
			// Inverts every row rather than selecting all. Selected friends are removed from
			// mSelectedUser by uid and unselected ones are added, e.g. with A selected and B not,
			// A ends unselected and B selected.
			for (int i = 0 ; i < mUserList.size() ; i++) {
				if (mUserList.get(i).isShow) {
					mUserList.get(i).isShow = false;
					for (int j = 0 ; j < mSelectedUser.size() ; j++){
						// Matches by uid rather than object identity and stops at the first match.
						if (mSelectedUser.get(j).uid.equals( mUserList.get(i).uid)) {
							mSelectedUser.remove(j) ;
							break;
						}
					}
				} else {
					mSelectedUser.add(mUserList.get(i));
					mUserList.get(i).isShow = true;
				}
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.okBtn:
			// A share keeps its extra text. For a canvass, the box is copied on every press, so
			// the current text of the box is always the one sent.
			if (mJumpType != 1 || mInputHintText == null || mInputHintText.equals("")) {
				mInputHintText = mEditText.getText().toString();
			}
			if (mSelectedUser != null && mSelectedUser.size() >0 ){
				StringBuffer bf = new StringBuffer(); 
				// Joins the uids with commas and no trailing separator; a single friend gives just
				// that uid.
				for (int i = 0; i < mSelectedUser.size(); i++) {
					if (i != mSelectedUser.size() - 1) {
						bf.append(mSelectedUser.get(i).uid).append(",");
					} else {
						bf.append(mSelectedUser.get(i).uid);
					}
				}
				Log.e("bf", bf.toString());
				mIds = bf.toString();
				// A leading or trailing comma, as an empty first or last uid would give, stops the
				// send with the ids_error toast.
				if (mIds ==null || mIds.startsWith(",") || mIds.endsWith(",")) {
					Toast.makeText(mContext, Strings.getString(R.string.ids_error) ,Toast.LENGTH_LONG).show();
					return;
				}
				canvass();
			} else {
				Toast.makeText(mContext,Strings.getString(R.string.please_canvass_user_is_null) , Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Toggles one row the same way select-all does, keeping isShow and mSelectedUser in step.
		if (mUserList.get(position).isShow) {
			mUserList.get(position).isShow = false;
			for (int i = 0 ; i < mSelectedUser.size() ; i++){
				if (mSelectedUser.get(i).uid.equals( mUserList.get(position).uid)) {
					mSelectedUser.remove(i) ;
					break;
				}
			}
		} else {
			mSelectedUser.add(mUserList.get(position));
			mUserList.get(position).isShow = true;
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs on the main thread and is where fetched friends replace the contents of mUserList and
	 * where the result of the send is handled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11818:
				// 加载好友列表出错
				String str = (String) msg.obj;
				if (str != null && !str.equals("")) {
					showToast(str);
				} else {
					showToast(getString(R.string.load_error));
				}
				break;
			case 11112:
				// 显示加载进度
				String hintString = (String) msg.obj;
				showProgressDialog(hintString);
				break;
			case 11306:
				// 网络错误
				showToast(getString(R.string.network_error));
				break;
			case 11307:
				// 超时
				String errorString = (String) msg.obj;
				if (errorString == null || errorString.equals("")) {
					errorString = getString(R.string.timeout);
				}
				showToast(errorString);
				
				break;
			case 11117:
				// 开始下拉刷新
				if (mIsRefreshing) {
					// A pull while a refresh is running just closes the header.
					mContainer.onRefreshComplete();
				} else {
					// The flag is set before the fetch so that further pulls are ignored until
					// 11118 arrives.
					mIsRefreshing = true;
					getFriendList(502);
				}
				break;
			case 11118:
				// 下拉刷新成功
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				// A good state replaces the old rows and clears the selection, and a bad state
				// keeps them; updateListView runs only when a list object arrived.
				final UserList userList = (UserList) msg.obj;
				if (userList != null) {
					if (userList.mState != null && userList.mState.code == 0) {	
						if(mUserList != null){
							mUserList.clear();
						}
						mSelectedUser.clear();
						if (userList.mUserList != null) {
							mUserList.addAll(userList.mUserList);
							
						}
					}
					updateListView();
				}
				break;
			case 11113:
				// 首次加载完成
				hideProgressDialog();
				// Unlike 11118, the list view is updated even when no list arrived, which also
				// builds the adapter on the first load.
				final UserList userList2 = (UserList) msg.obj;
				if (userList2 != null && userList2.mState != null && userList2.mState.code == 0) {
					if(mUserList != null){
						mUserList.clear();
					}
					if (userList2.mUserList != null) {
						mUserList.addAll(userList2.mUserList);
					}
				}
				updateListView();
				break;
			case 2:
				// 拉票或分享的结果
				AppState appState = (AppState) msg.obj;
				// A null state means no reply; a non-zero code shows the server's errorMsg; code 0
				// opens the success screen with tag and jump and closes this one.
				if (null == appState) {
					Toast.makeText(mContext, Strings.getString(R.string.comment_data_error)
							, Toast.LENGTH_LONG).show();
				} else if (0 != appState.code) {
					Toast.makeText(mContext, appState.errorMsg
							, Toast.LENGTH_LONG).show();
				} else {
					
					Intent intent = new Intent();
					intent.setClass(mContext, CanvassSuccessActivity.class);
					intent.putExtra("tag", mTag);
					intent.putExtra("voteid", mVoteId);
					intent.putExtra("jump", mJumpType);
					startActivity(intent);
					finish();
				}
				break;
			default:
			}
		}
		

	};

	@Override
	public void onChangeState(MyPullToRefreshListView container,int state) {
		
		// Every state change stamps the refresh time; state 3 posts 11117, which starts a refresh
		// or closes the header.
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
		if(state == 3) {
			mHandler.sendEmptyMessage(11117);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

}
