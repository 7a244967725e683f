/*
 * Shows the confirmation screen after a vote has been canvassed or shared, choosing the title and
 * message from the intent's "jump" and "tag" extras. When a vote id is present, onCreate starts a
 * background request that reports the share and then clears the pending share record kept in the
 * "share_shared" preferences. The returned count comes back through mHandler and fills the count
 * views. With no vote id, the record is cleared locally and no request is made.
 */
package com.talritro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talritro.entity.AppState;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

public class CanvassSuccessActivity extends BaseActivity{
	private TextView mCollectionCountTextView;
	private LinearLayout mCollectBtn;
	private String title;
	/**
	 * Selects the per-platform message in initComponent. It is -1 when the extra is missing, which
	 * matches no case, so the share text keeps whatever the layout holds.
	 */
	private int mTag;
	private int mVoteId;
	/**
	 * A value of 0 means the canvass flow: the collect button is shown and every tag gets the
	 * generic "wait for response" text. Any other value hides the button and picks the platform
	 * text, and 1 also switches the title to share-success.
	 */
	private int mJumpType;
	
	private TextView mVoteCount;
	private TextView mShareContent;
	
	/**
	 * Created as a field on the main thread, so its messages are handled on the UI thread. Message
	 * 2 carries the AppState from voteShareCount, and only a state with code 0 replaces the
	 * placeholders.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				AppState state = (AppState) msg.obj;
				if (state != null && state.code == 0) {
					Log.e("state.voteCode", "" + state.count);
					mCollectionCountTextView.setText(state.count + "");
					// For example, a count of 3 gives the add_vote text, then "3", then the
					// add_vote_count_success text.
					mVoteCount.setText(Strings.getString(R.string.add_vote) + state.count + Strings.getString(R.string.add_vote_count_success));
				}
			}
			
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		Log.e("CanvassSuccessActivity", "++++++++++++++onCreate+++++++++++++++");
		mContext = this;
		setContentView(R.layout.canvass_success_view);

		mTag = getIntent().getIntExtra("tag", -1);
		mVoteId = getIntent().getIntExtra("voteid", 0);
		mJumpType = getIntent().getIntExtra("jump", 0);
		// When the extra is absent, voteid defaults to 0 and takes this branch.
		if (mVoteId == 0 || (mTag == 4 && mTag == 5 && mTag ==6)) {
			// Uses the same preference file and keys that voteShareCount clears, so either path
			// leaves no stored share record behind.
			SharedPreferences myShared = mContext.getSharedPreferences("share_shared", Activity.MODE_PRIVATE);
			Editor myEditor = myShared.edit();
			myEditor.remove("share_type");
			myEditor.remove("vote_id");
			myEditor.commit();
		}else {
			// This runs before initComponent binds the views. The order still works because the
			// result only reaches mHandler on the main thread after onCreate returns, and by then
			// the TextViews are assigned.
			voteShareCount();
		}
			
		initComponent();
	}
	
	/**
	 * Binds the views and fills their text from mJumpType and mTag. It must finish before any
	 * mHandler message is handled, because the handler writes to the TextViews assigned here.
	 */
	@Override
	void initComponent() {
		if (mJumpType == 1) {
			title = Strings.getString(R.string.share_success);
		}else {
			title = Strings.getString(R.string.canvass_success);
		}		

		setTitleContent(R.drawable.back_btn, 0, title);
		findViewById(R.id.left_btn).setOnClickListener(this);
		mCollectionCountTextView = (TextView) findViewById(R.id.collect_count);
		mShareContent = (TextView) findViewById(R.id.share_content);
		mVoteCount = (TextView) findViewById(R.id.hint_vote_count);
		mVoteCount.setText(Strings.getString(R.string.click_collection));
		// The vote-count hint starts hidden, and later setText calls here or in mHandler do not
		// make it visible.
		mVoteCount.setVisibility(View.GONE);
		mCollectBtn = (LinearLayout)findViewById(R.id.collect_btn);		
		mCollectBtn.setOnClickListener(this);

		if (mJumpType != 0) {
			mCollectBtn.setVisibility(View.GONE);
		} else {
			mCollectBtn.setVisibility(View.VISIBLE);
		}
		
		// Cases 0–3 and 7–11 only change the message. Cases 4–6 also reset the count to "0" and
		// rebuild the vote-count text, which mHandler may later overwrite with the server count.
		switch (mTag) {
		case 0:
			if (mJumpType == 0) {
				mShareContent.setText(Strings.getString(R.string.canvass_vote_success_wait_for_response));
			} else {
				mShareContent.setText(Strings.getString(R.string.share_to_weixin_success));
			}
			break;
		case 1:
			if (mJumpType == 0) {
				mShareContent.setText(Strings.getString(R.string.canvass_vote_success_wait_for_response));
			} else {
				mShareContent.setText(Strings.getString(R.string.share_to_qq_success));
			}
			break;
		case 2:
			if (mJumpType == 0) {
				mShareContent.setText(Strings.getString(R.string.canvass_vote_success_wait_for_response));
			} else {
				mShareContent.setText(Strings.getString(R.string.share_to_sina_success));
			}
			break;
		case 3:
			if (mJumpType == 0) {
				mShareContent.setText(Strings.getString(R.string.canvass_vote_success_wait_for_response));
			} else {
				mShareContent.setText(Strings.getString(R.string.share_to_person_success));
			}
			break;
		case 4:
			mCollectionCountTextView.setText("0");
			if (mJumpType == 0) {
				mShareContent.setText(Strings.getString(R.string.canvass_vote_success_wait_for_response));
			} else {
				mShareContent.setText(Strings.getString(R.string.share_to_phone_contact_success));
			}
			mVoteCount.setText(Strings.getString(R.string.add_vote) + "0" + Strings.getString(R.string.add_vote_count_success));
			break;
		case 5:
			mCollectionCountTextView.setText("0");
			if (mJumpType == 0) {
				mShareContent.setText(Strings.getString(R.string.canvass_vote_success_wait_for_response));
			} else {
				mShareContent.setText(Strings.getString(R.string.share_to_group_success));
			}
			mVoteCount.setText(Strings.getString(R.string.add_vote) + "0" + Strings.getString(R.string.add_vote_count_success));
			break;
		case 6:
			mCollectionCountTextView.setText("0");
			if (mJumpType == 0) {
				mShareContent.setText(Strings.getString(R.string.canvass_vote_success_wait_for_response));
			} else {
				mShareContent.setText(Strings.getString(R.string.share_to_friends_success));
			}
			mVoteCount.setText(Strings.getString(R.string.add_vote) + "0" + Strings.getString(R.string.add_vote_count_success));
			break;
		case 7:
			if (mJumpType == 0) {
				mShareContent.setText(Strings.getString(R.string.canvass_vote_success_wait_for_response));
			} else {
				mShareContent.setText(Strings.getString(R.string.share_to_dd_success));
			}
			break;
		case 8:
			if (mJumpType == 0) {
				mShareContent.setText(Strings.getString(R.string.canvass_vote_success_wait_for_response));
			} else {
				mShareContent.setText(Strings.getString(R.string.share_to_facebook_success));
			}
			break;
		case 9:
			if (mJumpType == 0) {
				mShareContent.setText(Strings.getString(R.string.canvass_vote_success_wait_for_response));
			} else {
				mShareContent.setText(Strings.getString(R.string.share_to_twitter_success));
			}
			break;
		case 10:
			if (mJumpType == 0) {
				mShareContent.setText(Strings.getString(R.string.canvass_vote_success_wait_for_response));
			} else {
				mShareContent.setText(Strings.getString(R.string.share_to_instagram_success));
			}
			break;
		case 11:
			if (mJumpType == 0) {
				mShareContent.setText(Strings.getString(R.string.canvass_vote_success_wait_for_response));
			} else {
				mShareContent.setText(Strings.getString(R.string.share_to_linkedin_success));
			}
			break;
		}
	}
	
	/**
	 * When the network is unavailable, this posts 11306 to the base handler and returns, keeping
	 * the stored share record. Otherwise a worker thread calls voteShareCount(mVoteId, 0), clears
	 * the record only if the call returns without a UniversityException, and forwards the possibly
	 * null state as message 2. On an exception, nothing is cleared or sent.
	 */
	private void voteShareCount() {
		if (!Common.getNetWorkState()) {
			mBaseHandler.sendEmptyMessage(11306);
			return;
		}
		Thread thread = new Thread() {
			public void run() {
				try {
					AppState state = Common.getUniversityInfo().voteShareCount(mVoteId, 0);
					SharedPreferences myShared = mContext.getSharedPreferences("share_shared", Activity.MODE_PRIVATE);
					Editor myEditor = myShared.edit();
					myEditor.remove("share_type");
					myEditor.remove("vote_id");
					// commit writes synchronously, which blocks this worker thread rather than the
					// UI thread.
					myEditor.commit();
					Common.sendMsg(mHandler, 2, state);
				} catch (UniversityException e) {
					e.printStackTrace();
				}
			}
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
		case R.id.collect_btn:

			break;
		}
	}
	
}
