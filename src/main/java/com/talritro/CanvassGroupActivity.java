/*
 * Shows the user's groups in a pull-to-refresh list; tapping one opens CanvassGroupMemberActivity
 * with the vote, jump type, source group, message and typed text passed on. getFriendList loads
 * the groups on a worker thread and posts message codes to mHandler. Code 11113 handles the first
 * load and 11118 a pull refresh; both refill mGroupList in place and refresh the adapter that
 * shares it. A pull reaching state 3 arrives as 11117. A DESTROY_ACTION broadcast finishes the
 * activity; the receiver is registered in onCreate and unregistered in onDestroy.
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
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talritro.adapter.CanvassGroupAdapter;
import com.talritro.entity.AppState;
import com.talritro.entity.Group;
import com.talritro.entity.GroupListResult;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.widget.MyPullToRefreshListView;
import com.cynora.thinkchatsdk.entity.TCMessage;

import java.util.ArrayList;
import java.util.List;

public class CanvassGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener, MyPullToRefreshListView.OnChangeStateListener{

	/**
	 * Is -1 when the starting intent has no "tag" extra; read only by handler case 2, which passes
	 * it to CanvassSuccessActivity.
	 */
	private int mTag;
	private int mVoteId;
	/**
	 * The value 1 means share mode: the share title, the input row hidden, and the text taken from
	 * the "share_content" extra. Any other value shows the input row.
	 */
	private int mJumpType;
	private LinearLayout mHintLayout; 
	private EditText mEditText;
	/**
	 * Text sent on as "hint_text". Share mode preloads it; otherwise the first tap fills it from
	 * mEditText, and later taps reuse it because only an empty value is refilled.
	 */
	private String mInputHintText;
	private TextView mRefreshViewLastUpdated;
	private MyPullToRefreshListView mContainer;
	private ListView mListView;
	private CanvassGroupAdapter mAdapter;
	
	private String mFromGroupId;
	private TCMessage mMessage;
	
	public final static String DESTROY_ACTION = "com.talritro.intent.action.destroy.action";
	/**
	 * Set when 11117 starts a refresh and cleared when 11118 arrives, so repeated pulls cannot
	 * start overlapping loads.
	 */
	private boolean mIsRefreshing = false;
	/**
	 * The adapter holds this same list instance, so results are cleared and added in place;
	 * assigning a new list would leave the adapter showing stale rows.
	 */
	private List<Group> mGroupList = new ArrayList<Group>();
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action) && action.equals(DESTROY_ACTION)) {
				// 收到该广播直接销毁自己
				finish();
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		setContentView(R.layout.canvass_group_view);
		
		mTag = getIntent().getIntExtra("tag", -1);
		mVoteId = getIntent().getIntExtra("voteid", 0);
		mJumpType = getIntent().getIntExtra("jump", 0);
		mFromGroupId = getIntent().getStringExtra("fromgroupid");
		mMessage = (TCMessage) getIntent().getSerializableExtra("message");
		
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction(DESTROY_ACTION);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mReceiver, intentFilter);
        
		initComponent();
	}
	
	@Override
	void initComponent() {
		mEditText = (EditText)findViewById(R.id.hint_txt);
		mHintLayout = (LinearLayout)findViewById(R.id.hint_layout);
		String title;
		if(mJumpType == 1){
			title = Strings.getString(R.string.share);
			mHintLayout.setVisibility(View.GONE);
			mInputHintText =  getIntent().getStringExtra("share_content");
		}
		else{
			title =  Strings.getString(R.string.canvass_title);
			mHintLayout.setVisibility(View.VISIBLE);
			mEditText.setHint(Strings.getString(R.string.want_talk_words));
		}
		setTitleContent(R.drawable.back_btn,0, title);
		mLeftBtn.setOnClickListener(this);
		mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);
        mContainer = (MyPullToRefreshListView) findViewById(R.id.container);
        mContainer.setOnChangeStateListener(this);
        
        mListView = mContainer.getList(); 

        // setOverScrollMode exists from API level 9 onward.
        if (Build.VERSION.SDK_INT >= 9){
            mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
         }
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
        // 显示加载提示并加载群列表
        Message msgloading = new Message();
        msgloading.obj = Strings.getString(R.string.add_more_loading);
        msgloading.what = 11112;
        // The dialog opened by 11112 is closed by 11113. For load type 501, getFriendList sends
        // 11113 on both the online and offline paths.
        mHandler.sendMessage(msgloading);
        getFriendList(501);
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				AppState state = (AppState) msg.obj;
				if(null == state){
					Toast.makeText(mContext, Strings.getString(R.string.comment_data_error), Toast.LENGTH_LONG).show();
					return;
				}
				if(0 != state.code){
					Toast.makeText(mContext, state.errorMsg, Toast.LENGTH_LONG).show();
					return;
				}
				// 游说成功的页面
				Intent intent = new Intent();
				intent.setClass(mContext, CanvassSuccessActivity.class);
				intent.putExtra("tag", mTag);
				startActivity(intent);
				finish();
				break;
			case 11112:
				String loadingMsg = (String) msg.obj;
				showProgressDialog(loadingMsg);
				break;
			case 11113:
				hideProgressDialog();
				GroupListResult listResult = (GroupListResult) msg.obj;
				// Only a successful result replaces the rows; on failure the old rows stay, but
				// updateListView still runs, so the first load always creates the adapter.
				if (listResult != null && listResult.mState != null && listResult.mState.code == 0) {
					if (mGroupList != null) {
						mGroupList.clear();
					}
					if (listResult.mGroupList != null) {
						mGroupList.addAll(listResult.mGroupList);
					}
				}
				updateListView();
				break;
			case 11306:
				showToast(Strings.getString(R.string.network_error));
				break;
			case 11307:
				String erroMsg = (String) msg.obj;
				if (erroMsg == null || erroMsg.equals("")) {
					erroMsg = Strings.getString(R.string.timeout);
				}
				showToast(erroMsg);
				break;
			case 11818:
				String strMsg = (String) msg.obj;
				if (strMsg != null && !strMsg.equals("")) {
					showToast(strMsg);
				} else {
					showToast(Strings.getString(R.string.load_error));
				}
				break;
			case 11117:
				// A pull during a running refresh only collapses the header instead of starting a
				// second load.
				if(mIsRefreshing){
					mContainer.onRefreshComplete();
				}else{
					mIsRefreshing = true;
					getFriendList(502);
				}
				break;
			case 11118:
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				GroupListResult groupListResult = (GroupListResult) msg.obj;
				// Unlike 11113, a null result, as sent by the offline path, ends the refresh
				// without touching the list.
				if (groupListResult != null) {
					if (groupListResult.mState != null && groupListResult.mState.code == 0) {
						if (mGroupList != null) {
							mGroupList.clear();
						}
						if (groupListResult.mGroupList != null) {
							mGroupList.addAll(groupListResult.mGroupList);
						}
					}
					updateListView();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 获取群列表
	 */
	private void getFriendList(final int loadType) {
		new Thread() {
			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					GroupListResult result = null;
					try {
						// The same request runs for every loadType; only the reply code differs.
						result = Common.getUniversityInfo().getGroupList(0);
						// A failed state posts 11818 with the server text or a fallback. The
						// load-type message below is still sent, so a failure produces both a
						// toast and a list update.
						if (result != null && result.mState != null && result.mState.code == 0) {
						} else {
							Message msg = new Message();
							msg.what = 11818;
							if (result != null && result.mState != null && !TextUtils.isEmpty(result.mState.errorMsg)) {
								msg.obj = result.mState.errorMsg;
							} else {
								msg.obj = Strings.getString(R.string.load_error);

							}
							mHandler.sendMessage(msg);
						}
					} catch (UniversityException e1) {
						e1.printStackTrace();
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = Strings.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
					Message msg = new Message();
					// Maps 501 to 11113, 502 to 11118 and 503 to 11106. mHandler has no case for
					// 11106, and any other loadType leaves what at 0, so both fall to default.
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
					msg.obj = result;
					mHandler.sendMessage(msg);

				} else {
					// Offline replies are empty messages with a null obj, followed by the 11306
					// network toast.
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
			}
		}.start();
	}

	private void updateListView() {
		// The adapter is created lazily on the first result and then only notified, since it
		// already references mGroupList.
		if(mAdapter == null){
			mAdapter = new CanvassGroupAdapter(mContext, mGroupList);
			mListView.setAdapter(mAdapter);
		}
		else{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void canvass(){
		// Posts 11306 to mBaseHandler only when Common.getNetWorkState() is false; otherwise the
		// method does nothing.
		if(!Common.getNetWorkState()){
			mBaseHandler.sendEmptyMessage(11306);
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view.getId() == R.id.left_btn){
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击游说之后，直接到游说讨论页面
		if(mInputHintText == null || mInputHintText.equals("")){
			mInputHintText = mEditText.getText().toString();
		}
		Intent intent = new Intent();
		intent.setClass(mContext, CanvassGroupMemberActivity.class);
		// Always 5, independent of mTag.
		intent.putExtra("tag", 5);
		// position indexes mGroupList directly, the list the adapter displays.
		intent.putExtra("groupId", mGroupList.get(position).getGroupID());
		intent.putExtra("fromgroupid", mFromGroupId);
		intent.putExtra("voteid", mVoteId);
		intent.putExtra("jump", mJumpType);
		intent.putExtra("hint_text", mInputHintText);
		// mMessage goes in as a Serializable and may be null when the starting intent had no
		// "message" extra.
		Bundle b = new Bundle();
		b.putSerializable("message", mMessage);
		intent.putExtras(b);
		
		startActivity(intent);
	}

	@Override
	public void onChangeState(MyPullToRefreshListView view, int state) {
		// The timestamp label updates on every state change; only state 3 requests a reload.
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
		if(state == 3){
			mHandler.sendEmptyMessage(11117);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
	}
	
}
