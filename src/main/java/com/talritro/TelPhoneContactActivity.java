/*
 * Lets the user pick phone contacts and send them either an invitation tied to a vote or a share
 * message. Once both contacts permissions are granted, a SystemContactGlobal is built with
 * mHandler; its message 40 copies the loaded contacts into mUserList and rebuilds the list
 * adapter. Taps and the select-all button flip each Contact's isShow flag and keep mSelectedUser
 * in step. OK joins the selected phone numbers into mIds and runs canvass() on a worker thread,
 * which posts the AppState back as message 2. On success it opens CanvassSuccessActivity and
 * finishes.
 */
package com.talritro;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.talritro.adapter.ContactAdapter;
import com.talritro.entity.AppState;
import com.talritro.entity.Contact;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.global.SystemContactGlobal;
import com.talritro.net.UniversityException;
import com.cynora.thinkchatsdk.entity.TCMessage;

import java.util.ArrayList;
import java.util.List;

public class TelPhoneContactActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private List<Contact> mUserList = new ArrayList<Contact>();
	private ListView mListView;
	private ContactAdapter mAdapter;
	private Button mOkBtn;
	private EditText mHintTxt;
	private int mTag;
	private String mInputHintText;
	/**
	 * Mirrors the contacts whose isShow is true; entries are removed by matching contactid, not by
	 * object identity.
	 */
	private List<Contact> mSelectedUser = new ArrayList<Contact>();
	private String mIds;
	private Button mSelectAllBtn;
	private LinearLayout mHintLayout;
	private SystemContactGlobal mSystemContactGlobal;
	/**
	 * Read only outside share mode, where its from id and message id are passed to canvass().
	 */
	private TCMessage mMessage;
	private String mFromGroupId;
	private int mVoteId;
	private int mJumpType;

	/**
	 * 处理提交结果、加载提示和联系人列表刷新
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Result of the worker thread: null gives a generic data-error toast, a nonzero code
			// shows the server's errorMsg, and only code 0 leads to the success screen.
			case 2:
				AppState appState = (AppState) msg.obj;
				if (appState == null) {
					Toast.makeText(mContext,
							Strings.getString(R.string.comment_data_error),
							Toast.LENGTH_LONG).show();
				} else {
					if (appState.code != 0) {
						Toast.makeText(mContext, appState.errorMsg,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent();
						intent.setClass(mContext,
								CanvassSuccessActivity.class);
						intent.putExtra("tag", mTag);
						intent.putExtra("voteid", mVoteId);
						intent.putExtra("jump", mJumpType);
						startActivity(intent);
						finish();
					}
				}
				break;
			case 39:
				Common.sendMsg(mBaseHandler, 11112,
						Strings.getString(R.string.add_more_loading));
				break;
			// Message 11113 goes to mBaseHandler in both branches, so it is sent whether or not
			// any contacts were loaded.
			case 40:
				if (mSystemContactGlobal.getmUserList() != null
						&& mSystemContactGlobal.getmUserList().size() > 0) {
					mBaseHandler.sendEmptyMessage(11113);
					// Clearing before addAll keeps a repeated message 40 from duplicating rows.
					if (mUserList != null && mUserList.size() > 0) {
						mUserList.clear();
					}
					mUserList.addAll(mSystemContactGlobal.getmUserList());
					// A new adapter is built on every load instead of notifying the old one.
					updateListView();
				} else {
					mBaseHandler.sendEmptyMessage(11113);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.tel_phone_contact_view);
		// Missing extras default to tag -1, vote id 0 and jump 0; jump 1 selects share mode.
		mTag = getIntent().getIntExtra("tag", -1);
		mVoteId = getIntent().getIntExtra("voteid",0);
		mJumpType = getIntent().getIntExtra("jump", 0);
		mFromGroupId = getIntent().getStringExtra("fromgroupid");
		mMessage = (TCMessage) getIntent().getSerializableExtra("message");
		initComponent();
	}

	@Override
	void initComponent() {
		mHintTxt = (EditText) findViewById(R.id.hint_txt);
		mHintLayout = (LinearLayout) findViewById(R.id.hint_layout);
		String tip = Strings.getString(R.string.canvass_title);
		// In share mode the hint input is hidden and the outgoing text comes from the
		// share_content extra, so OK reads the EditText only when that extra is null or empty.
		if (mJumpType == 1) {
			tip = Strings.getString(R.string.share);
			mHintLayout.setVisibility(View.GONE);
			mInputHintText = getIntent().getStringExtra("share_content");
		} else {
			mHintLayout.setVisibility(View.VISIBLE);
			mHintTxt.setHint(Strings.getString(R.string.want_talk_words));
		}
		setTitleContent(R.drawable.back_btn, 0, tip);
		mLeftBtn.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.groupList);
		mListView.setOnItemClickListener(this);
		mSelectAllBtn = (Button) findViewById(R.id.selectallBtn);
		mSelectAllBtn.setText(Strings.getString(R.string.select_all));
		mOkBtn = (Button) findViewById(R.id.okBtn);
		mOkBtn.setText(Strings.getString(R.string.ok));
		mSelectAllBtn.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);

		// Contacts are loaded only when both permissions are granted; on any denial
		// mSystemContactGlobal stays null and the list stays empty.
		XXPermissions.with(this)
				// 申请多个权限
				.permission(Manifest.permission.READ_CONTACTS,
						Manifest.permission.WRITE_CONTACTS)
				.request(new OnPermissionCallback() {
					@Override
					public void onGranted(List<String> permissions,
							boolean allGranted) {
						if (allGranted) {
							mSystemContactGlobal = new SystemContactGlobal(mContext, mHandler);
						}
					}

					@Override
					public void onDenied(List<String> permissions,
							boolean neverAskAgain) {
						if (neverAskAgain) {
							showToast("被永久拒绝授权，请手动授予手机联系人权限");
							// 如果是被永久拒绝就跳转到应用权限系统设置页面
							XXPermissions.startPermissionActivity(
									TelPhoneContactActivity.this, permissions);
						} else {
							showToast("获取手机联系人权限失败");
						}
					}
				});
	}

	private void updateListView() {
		mAdapter = new ContactAdapter(mContext, mUserList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggle. Tapping an unselected row adds it and sets isShow; tapping it again clears
		// isShow and removes the first selected entry with the same contactid.
		if (mUserList.get(position).isShow) {
			mUserList.get(position).isShow = false;
			for (int i = 0; i < mSelectedUser.size(); i++) {
				if (mSelectedUser.get(i).contactid
						.equals(mUserList.get(position).contactid)) {
					mSelectedUser.remove(i);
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

	private void canvass() {
		// Without a network, message 11306 is sent and no request is made.
		if (!Common.getNetWorkState()) {
			mBaseHandler.sendEmptyMessage(11306);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				AppState appState = null;
				try {
					Common.sendMsg(mBaseHandler, 11112,
							Strings.getString(R.string.commenting_data));
					// Share mode calls groupShare with 0 and the source group id; otherwise
					// canvass gets the vote id, the literal 5 and the ids from mMessage.
					if(mJumpType==1){
						appState = Common.getUniversityInfo().groupShare(mInputHintText,
								mIds, 0, mFromGroupId);
					}else{
						appState = Common.getUniversityInfo().canvass(
								mVoteId, mInputHintText, mIds, 5, mMessage.getFromId(),mMessage.getMessageID());
					}


					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mHandler, 2, appState);
				} catch (UniversityException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mBaseHandler, 11307,
							Strings.getString(R.string.timeout));
				} catch (Exception e) {
					e.printStackTrace();
					mBaseHandler
							.sendEmptyMessage(11113);
					mHandler.sendEmptyMessage(2);
				}

			}
		}.start();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.okBtn:
			if (mJumpType != 1 || mInputHintText == null || mInputHintText.equals("")) {
				mInputHintText = mHintTxt.getText().toString();
			}
			if (mSelectedUser == null || mSelectedUser.size() <= 0) {
				Toast.makeText(mContext,
						Strings.getString(R.string.please_canvass_user_is_null),
						Toast.LENGTH_LONG).show();
				return;
			}
			// Joins phones with commas and no trailing separator, e.g. phones 111 and 222 give
			// "111,222".
			StringBuffer buff = new StringBuffer();
			for (int i = 0; i < mSelectedUser.size(); i++) {
				if (i != mSelectedUser.size() - 1) {
					buff.append(mSelectedUser.get(i).phone);
					buff.append(",");
				} else {
					buff.append(mSelectedUser.get(i).phone);
				}
			}
			Log.e("bf", buff.toString());
			mIds = buff.toString();
			// An empty phone at either end shows up as a leading or trailing comma, e.g. phones ""
			// and 222 give ",222", which is rejected here; mIds is never null at this point.
			if (mIds == null || mIds.startsWith(",") || mIds.endsWith(",")) {
				Toast.makeText(mContext, Strings.getString(R.string.ids_error),
						Toast.LENGTH_LONG).show();
				return;
			}

			canvass();

			break;
		// Each row's selection is inverted rather than set, e.g. with 2 of 5 contacts selected,
		// pressing this leaves the other 3 selected.
		case R.id.selectallBtn:
			if (mUserList.isEmpty()) {
				return;
			}
			for(int i=0;i<mUserList.size();i++){
				if (mUserList.get(i).isShow) {
					mUserList.get(i).isShow = false;
					for (int j = 0; j < mSelectedUser.size(); j++) {
						if (mSelectedUser.get(j).contactid
								.equals(mUserList.get(i).contactid)) {
							mSelectedUser.remove(j);
							break;
						}
					}
				} else {
					mSelectedUser.add(mUserList.get(i));
					mUserList.get(i).isShow = true;
				}
			}
			
			
			// mAdapter is set here because mUserList is filled only by message 40, which always
			// calls updateListView() right after filling it.
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}
}
