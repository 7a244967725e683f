/*
 * Lists the users who liked one picture, identified by the "picID" extra, and opens a tapped
 * user's profile. initComponent posts a progress message and starts getList, whose background
 * thread fetches the list and posts the result to mHandler. On code 11113 the handler copies the
 * users into mUserList and refreshes the adapter that shares it. The error codes end in toasts.
 */
package com.talritro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talritro.adapter.MenberAdapter;
import com.talritro.entity.User;
import com.talritro.entity.UserList;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

public class GalleryZanActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place rather than replaced;
	 * onItemClick indexes into it by position.
	 */
	private List<User> mUserList = new ArrayList<User>();
	private MenberAdapter mAdapter;
	private LinearLayout mBottomlayout;

	private String mPictureID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_list_layout);
		initComponent();
	}

	@Override
	public void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, "谁赞的");
		findViewById(R.id.back).setOnClickListener(this);
		mBottomlayout = (LinearLayout) findViewById(R.id.bottomlayout);
		// The bottom bar of the shared list layout is hidden on this screen.
		mBottomlayout.setVisibility(View.GONE);
		mPictureID = getIntent().getStringExtra("picID");
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		Message msg = new Message();
		msg.obj = Strings.getString(R.string.add_more_loading);
		msg.what = 11112;
		mHandler.sendMessage(msg);
		// Mode 501 makes the thread report with code 11113, the result code this handler reads.
		getList(501);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows a progress dialog with the message text; the 11113 case hides it again.
			case 11112:
				String str = (String) msg.obj;
				showProgressDialog(str);
				break;

			// Hides the dialog even on failure. The list is cleared and refilled only when the
			// state code is 0; otherwise the old rows stay and are redrawn.
			case 11113:
				hideProgressDialog();
				UserList result = (UserList) msg.obj;
				if (null != result && result.mState != null && result.mState.code == 0) {
					if (null != mUserList) {
						mUserList.clear();
					}
					if (null != result.mUserList) {
						mUserList.addAll(result.mUserList);
					}

				}
				updateListView();
				break;

			case 11306:
				showToast(Strings.getString(R.string.network_error));
				break;

			case 11307:
				String timeout = (String) msg.obj;
				if (timeout == null || timeout.equals("")) {
					timeout = Strings.getString(R.string.timeout);
				}
				showToast(timeout);
				break;

			case 11818:

				String detail = (String) msg.obj;
				if (detail != null && !detail.equals("")) {
					showToast(detail);
				} else {
					showToast(Strings.getString(R.string.load_error));
				}

				break;

			default:
				break;
			}
		}

	};

	/**
	 * Builds the adapter on first use and only notifies it afterwards, so it keeps pointing at the
	 * same mUserList.
	 */
	private void updateListView() {
		if (null == mAdapter) {
			mAdapter = new MenberAdapter(mContext, mUserList, false, false, null);
			mListView.setAdapter(mAdapter);

		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, ProfileActivity.class);
		// The position maps straight into mUserList because the adapter shows that same list.
		intent.putExtra("fuid", mUserList.get(position).uid);
		startActivity(intent);
	}

	/**
	 * A failed fetch posts its error message first and then the mode's result message anyway,
	 * carrying a null or unsuccessful result. With no network, the result message is sent empty,
	 * followed by 11306. Either way the handler hides the progress dialog.
	 */
	private void getList(final int mode) {

		new Thread() {
			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					UserList result = null;
					try {

						result = Common.getUniversityInfo().getGalleryZanList(mPictureID);
						if (result != null && result.mState != null && result.mState.code == 0) {
						} else {
							Message msg = new Message();
							msg.what = 11818;
							if (null != result && result.mState != null && !TextUtils.isEmpty(result.mState.errorMsg)) {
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
					switch (mode) {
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
					switch (mode) {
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

}
