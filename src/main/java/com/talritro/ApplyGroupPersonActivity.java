/*
 * Shows the pending applications for one group and lets the user select rows, then agree to or
 * refuse them in bulk. getList fetches on a background thread, choosing the server call by mType,
 * and posts the result to mHandler. On the UI thread, mHandler refills mApplyList and refreshes
 * the adapter. A successful agree or refuse broadcasts ACTION_REFRESH_APPLY_PERSON_LIST, and
 * mReceiver answers it with another getList, so the list reloads after every change. Tapping a row
 * hands that row to DealApplyGroupActivity.
 */
package com.talritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.talritro.adapter.ApplyDataAdapter;
import com.talritro.entity.AppState;
import com.talritro.entity.ApplyData;
import com.talritro.entity.ApplyDataList;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请加群成员、申请加入公众投票成员、申请加入群列表
 */
public class ApplyGroupPersonActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private Button mSelectAllBtn;
	private Button mAgreeBtn;
	private Button mRejcetBtn;
	private ListView mListView;
	private LinearLayout mBottomlayout;
	/**
	 * The adapter is built on this same list object, so mHandler changes it in place with clear
	 * and addAll rather than replacing it.
	 */
	private List<ApplyData> mApplyList = new ArrayList<ApplyData>();
	private ApplyDataAdapter mAdapter;
	private String mGroupID = "";
	/**
	 * Read from the "type" extra, with APPLY_GROUP as the default; getList uses it to pick which
	 * list to fetch, and it is forwarded on row clicks.
	 */
	private int mType = APPLY_GROUP;
	public static final int APPLY_GROUP = 1;
	public static final int APPLY_PERSON_GROUP = 2;
	public static final int APPLY_VOTED_PERSON = 3;
	public static final String ACTION_REFRESH_APPLY_PERSON_LIST = "com.talritro.intent.action.ACTION_REFRESH_APPLY_PERSON_LIST";
	/**
	 * Reloads with loadType 501, so the result comes back as message 11113 and goes through the
	 * same path as the first load.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action) && action.equals(ACTION_REFRESH_APPLY_PERSON_LIST)) {
				getList(501);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_list_layout);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_APPLY_PERSON_LIST);
		// Registered before initComponent starts the first fetch, so a refresh broadcast sent
		// while that fetch runs still triggers a reload.
		registerReceiver(mReceiver, filter);
		initComponent();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings
				.getString(R.string.apply_list));
		findViewById(R.id.title_left).setOnClickListener(this);

		// getStringExtra returns null when the caller omits "groupid", and that null then reaches
		// every server call.
		mGroupID = getIntent().getStringExtra("groupid");
		mType = getIntent().getIntExtra("type", APPLY_GROUP);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		mSelectAllBtn = (Button) findViewById(R.id.selectallBtn);
		mSelectAllBtn.setText(Strings.getString(R.string.select_all));
		mSelectAllBtn.setOnClickListener(this);
		mAgreeBtn = (Button) findViewById(R.id.agreeBtn);
		mAgreeBtn.setText(Strings.getString(R.string.agree));
		mAgreeBtn.setOnClickListener(this);
		mRejcetBtn = (Button) findViewById(R.id.rejectBtn);
		mRejcetBtn.setText(Strings.getString(R.string.refuse));
		mRejcetBtn.setOnClickListener(this);
		mBottomlayout = (LinearLayout) findViewById(R.id.bottomlayout);
		// The select-all, agree and refuse bar is only shown for APPLY_GROUP; the other types can
		// only open rows.
		if (mType != APPLY_GROUP) {
			mBottomlayout.setVisibility(View.GONE);
		}

		// Shows the loading dialog through mHandler (11112); the 11113 branch hides it when
		// getList reports back.
		Message msg1 = new Message();
		msg1.obj = Strings.getString(R.string.add_more_loading);
		msg1.what = 11112;
		mHandler.sendMessage(msg1);
		getList(501);
	}

	// 更新列表
	private void updateListView() {
		// The adapter is created on the first result, so the ListView has no adapter until the
		// first load returns; later calls only notify.
		if (mAdapter == null) {
			mAdapter = new ApplyDataAdapter(mContext, mApplyList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 按钮点击事件的监听
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		// 选择所有申请群的按钮
		case R.id.selectallBtn:
			// Flips one shared flag and copies it into every row's isShow, which getIds reads as
			// the selection, so a second press clears all rows.
			mIsSelectAll = !mIsSelectAll;
			for (int index = 0; index < mApplyList.size(); index++) {
				mApplyList.get(index).isShow = mIsSelectAll;
			}
			mAdapter.notifyDataSetChanged();
			break;
		// 同意申请群的按钮
		case R.id.agreeBtn:
			// With nothing selected, the user gets a toast and no request is sent.
			String ids = getIds();
			if (TextUtils.isEmpty(ids)) {
				Toast.makeText(mContext,
						Strings.getString(R.string.choose_send_object),
						Toast.LENGTH_SHORT).show();
				break;
			}
			agreeApplyPersonalGroup(ids);
			break;
		// 拒绝申请群的按钮
		case R.id.rejectBtn:
			String applyIds = getIds();
			if (TextUtils.isEmpty(applyIds)) {
				Toast.makeText(mContext,
						Strings.getString(R.string.choose_send_object),
						Toast.LENGTH_SHORT).show();
				break;
			}
			refuseApplyPersonalGroup(applyIds);
			break;
		}
	}

	/**
	 * 同意申请函数
	 * 
	 * @param fids
	 */
	private void agreeApplyPersonalGroup(final String fids) {
		// Runs off the UI thread. Code 0 posts 11113 and the refresh broadcast. Any other state
		// posts 11818 with the server's errorMsg, or operate_failed if that is empty. A
		// UniversityException posts an empty 11307, which the handler shows as the timeout text.
		new Thread() {
			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						AppState state = Common.getUniversityInfo()
								.agreeApplyPersonalGroups(mGroupID, fids, "");
						if (state != null && state.code == 0) {
							mHandler.sendEmptyMessage(11113);
							sendBroadcast(new Intent(ACTION_REFRESH_APPLY_PERSON_LIST));
						} else {
							Message msg1 = new Message();
							msg1.what = 11818;
							if (state != null && state.errorMsg != null
									&& !state.errorMsg.equals("")) {
								msg1.obj = state.errorMsg;
							} else {
								msg1.obj = Strings
										.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(msg1);
						}
					} catch (UniversityException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}

				} else {
					mHandler.sendEmptyMessage(11306);
				}

			}
		}.start();
	}

	/**
	 * 拒绝申请函数
	 * 
	 * @param fids
	 */
	private void refuseApplyPersonalGroup(final String fids) {
		// Same flow as agreeApplyPersonalGroup; only the server call differs.
		new Thread() {
			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						AppState state = Common.getUniversityInfo()
								.refuseApplyPersonalGroups(mGroupID, fids, "");
						if (state != null && state.code == 0) {
							mHandler.sendEmptyMessage(11113);
							sendBroadcast(new Intent(
									ACTION_REFRESH_APPLY_PERSON_LIST));
						} else {
							Message msg1 = new Message();
							msg1.what = 11818;
							if (state != null && state.errorMsg != null
									&& !state.errorMsg.equals("")) {
								msg1.obj = state.errorMsg;
							} else {
								msg1.obj = Strings
										.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(msg1);
						}
					} catch (UniversityException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}

				} else {
					mHandler.sendEmptyMessage(11306);
				}

			}
		}.start();
	}

	/**
	 * Starts false, so the first select-all press selects every row.
	 */
	boolean mIsSelectAll = false;

	/**
	 * 得到申请列表中选中用户的ID，以逗号分隔
	 */
	private String getIds() {
		// Example: if the rows with uid 7 and 9 are selected, the buffer holds "7,9," and the
		// trailing comma is cut to give "7,9". If no row is selected, it returns the empty string.
		StringBuffer buf = new StringBuffer();
		String applys = "";
		for (int index = 0; index < mApplyList.size(); index++) {
			ApplyData applyData = mApplyList.get(index);
			if (applyData.isShow) {
				buf.append(applyData.uid);
				buf.append(",");
			}
		}
		applys = buf.toString();
		if (!TextUtils.isEmpty(applys)) {
			applys = applys.substring(0, applys.length() - 1);
		}
		return applys;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 显示加载进度条
			case 11112:
				String loadMsg1 = (String) msg.obj;
				showProgressDialog(loadMsg1);
				break;
			// 从网络中获取申请列表后，返回的结果
			case 11113:
				hideProgressDialog();
				ApplyDataList applyDataList1 = (ApplyDataList) msg.obj;
				// The rows are replaced only when the state code is 0. For a failed load, or an
				// empty 11113 after agree or refuse (obj null), the old rows stay, but the list
				// view is still refreshed.
				if (applyDataList1 != null && applyDataList1.mState != null
						&& applyDataList1.mState.code == 0) {
					if (mApplyList != null)
						mApplyList.clear();
					if (applyDataList1.mApplyList != null) {
						mApplyList.addAll(applyDataList1.mApplyList);
					}
				}
				updateListView();
				break;
			// 网络异常
			case 11306:
				showToast(Strings.getString(R.string.network_error));
				break;
			// Falls back to the timeout text when no message object was attached.
			case 11307:
				String errorMsg = (String) msg.obj;
				if (errorMsg == null || errorMsg.equals("")) {
					errorMsg = Strings.getString(R.string.timeout);
				}
				showToast(errorMsg);
				break;
			case 11818:
				String error = (String) msg.obj;
				if (error != null && !error.equals("")) {
					showToast(error);
				} else {
					showToast(Strings.getString(R.string.load_error));
				}
				break;
			}
		}

	};

	/**
	 * 跳转到处理申请群界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, DealApplyGroupActivity.class);
		// ApplyData goes into the Intent as an extra, so it must be Serializable or Parcelable for
		// putExtra to accept it.
		intent.putExtra("applydata", mApplyList.get(position));
		intent.putExtra("groupid", mGroupID);
		intent.putExtra("type", mType);
		startActivity(intent);

	}

	/**
	 * 从网络获得申请列表
	 * 
	 * @param loadType
	 */
	private void getList(final int loadType) {
		// A failed load sends two messages: first 11818 or 11307 with the error, then the loadType
		// message carrying whatever dataList holds, possibly null, which hides the dialog. Only
		// 501 maps to a code this handler handles; 502 and 503 map to codes with no case here. Any
		// other loadType leaves what at 0, which is also ignored.
		new Thread() {
			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					ApplyDataList dataList = null;
					try {
						if (mType == APPLY_GROUP) {
							dataList = Common.getUniversityInfo()
									.getApplyGroupList(mGroupID);
						} else if (mType == APPLY_VOTED_PERSON) {
							dataList = Common.getUniversityInfo()
									.getApplyVotePersonList(mGroupID);
						} else if (mType == APPLY_PERSON_GROUP) {
							dataList = Common.getUniversityInfo()
									.getApplyPersonalGroupList(mGroupID);
						}
						// An mType other than the three constants leaves dataList null and lands
						// here with load_error.
						if (dataList == null || dataList.mState == null
								|| dataList.mState.code != 0) {
							Message msg = new Message();
							msg.what = 11818;
							if (dataList != null && dataList.mState != null
									&& !TextUtils.isEmpty(dataList.mState.errorMsg)) {
								msg.obj = dataList.mState.errorMsg;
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
					// 按加载类型返回对应的结果消息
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
					}
					msg.obj = dataList;
					mHandler.sendMessage(msg);

				} else {
					// Without network there is no fetch, but the loadType message is still sent so
					// the loading dialog closes, followed by the network error toast.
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
					}
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}

}
