/*
 * Shows the vote topic with the "vote_id" extra again, as it was put to the group: its title,
 * picture, text, the two sides and the end time (UniversityInfo.voteDetail).
 */
package com.talritro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talritro.entity.VoteItem;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

public class ViewTopicActivity extends BaseActivity {
	/**
	 * Read from the "vote_id" extra. It is 0 when the extra is missing and is sent to voteDetail
	 * as it is.
	 */
	private int mVoteId;
	private TextView mTitleTextView;
	private TextView mContentTextView;
	private TextView mSidesTextView;
	private TextView mEndTimeTextView;
	private ImageView mPictureView;
	/**
	 * Loads the topic picture into mPictureView once the detail arrives.
	 */
	private ImageLoader mImageLoader = new ImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_topic_layout);
		mVoteId = getIntent().getIntExtra("vote_id", 0);
		initComponent();
		// initComponent must run first, since mHandler writes to the views it finds.
		getTopic();
	}

	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.view_topic_again));
		mLeftBtn.setOnClickListener(this);
		mTitleTextView = (TextView) findViewById(R.id.topic_title);
		mContentTextView = (TextView) findViewById(R.id.topic_content);
		mSidesTextView = (TextView) findViewById(R.id.topic_sides);
		mEndTimeTextView = (TextView) findViewById(R.id.topic_endtime);
		mPictureView = (ImageView) findViewById(R.id.topic_picture);
	}

	private void getTopic() {
		// With no network, message 11306 is sent and the fields stay empty.
		if (!Common.verifyNetwork(mContext)) {
			mBaseHandler.sendEmptyMessage(11306);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					VoteItem item = Common.getUniversityInfo().voteDetail(mVoteId);
					// Success needs a non-null item, a non-null state and a code of 0. Otherwise
					// the server's message or load_error is shown.
					if (item != null && item.state != null && item.state.code == 0) {
						// The item goes to mHandler so the views are set on the main thread.
						Common.sendMsg(mHandler, 1, item);
					} else {
						Common.sendMsg(mBaseHandler, 11818, item != null && item.state != null
								&& !TextUtils.isEmpty(item.state.errorMsg) ? item.state.errorMsg
								: Strings.getString(R.string.load_error));
					}
				} catch (UniversityException e) {
					e.printStackTrace();
					Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				VoteItem item = (VoteItem) msg.obj;
				mTitleTextView.setText(item.title);
				mContentTextView.setText(item.content);
				// The two sides are joined as "A  VS  B", using groupa and groupb as they stand.
				mSidesTextView.setText(item.groupa + "  VS  " + item.groupb);
				// The end time is shown after the end_time label in the "yyyy-MM-dd HH:mm" format.
				mEndTimeTextView.setText(Strings.getString(R.string.end_time) + ": "
						+ FeatureFunction.formartTime(item.endtime, "yyyy-MM-dd HH:mm"));
				// The picture view is made visible only when the topic has a picture. Otherwise it
				// keeps the visibility the layout gives it.
				if (!TextUtils.isEmpty(item.picture)) {
					mPictureView.setVisibility(View.VISIBLE);
					mImageLoader.getBitmap(mContext, mPictureView, null, item.picture, 0, false, false);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The base handling runs first, then the back button closes the screen.
		super.onClick(v);
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}
}
