/*
 * The topics of one group, newest first, by the "type" extra: 1 my votes and 2 my canvassing (the
 * vote topics I started or took a side in), 3 the group's vote topics, 4 the topics discussed in
 * the chat room (its bulletins). A tap opens the matching screen: MyVoteActivity,
 * MyCanvassActivity, TopicDetailActivity or ChatTopicDetail. "is_edit" (default true) is passed on
 * to the detail screens, "title" overrides the title.
 */
package com.talritro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talritro.adapter.CommonAdapter;
import com.talritro.adapter.ViewHolder;
import com.talritro.entity.TopicList;
import com.talritro.entity.VoteItem;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopicListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * The values of the "type" extra. Any other value is treated like TYPE_VOTE_TOPIC by the
	 * title, the request and the item clicks.
	 */
	public static final int TYPE_MY_VOTE = 1;
	public static final int TYPE_MY_CANVASS = 2;
	public static final int TYPE_VOTE_TOPIC = 3;
	public static final int TYPE_CHAT_TOPIC = 4;

	private int mType;
	private String mGroupId;
	private boolean mIsEdit;
	private ListView mListView;
	private TextView mEmptyView;
	/**
	 * The adapter's list. Only mHandler refills it, on the main thread, followed by
	 * notifyDataSetChanged.
	 */
	private List<VoteItem> mTopics = new ArrayList<VoteItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_list_layout);
		// A missing "type" extra means the group's vote topics.
		mType = getIntent().getIntExtra("type", TYPE_VOTE_TOPIC);
		mGroupId = getIntent().getStringExtra("groupid");
		// This is passed on only to the detail screens of types 3 and 4.
		mIsEdit = getIntent().getBooleanExtra("is_edit", true);
		initComponent();
		getTopicList();
	}

	@Override
	void initComponent() {
		String title = getIntent().getStringExtra("title");
		// A missing or empty "title" extra picks a title by type. Type 3 and any unknown type get
		// keti_list.
		if (TextUtils.isEmpty(title)) {
			if (mType == TYPE_MY_VOTE) {
				title = Strings.getString(R.string.my_vote);
			} else if (mType == TYPE_MY_CANVASS) {
				title = Strings.getString(R.string.my_canvass);
			} else if (mType == TYPE_CHAT_TOPIC) {
				title = Strings.getString(R.string.history_topic);
			} else {
				title = Strings.getString(R.string.keti_list);
			}
		}
		setTitleContent(R.drawable.back_btn, 0, title);
		mLeftBtn.setOnClickListener(this);
		mEmptyView = (TextView) findViewById(R.id.empty);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setEmptyView(mEmptyView);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(new CommonAdapter<VoteItem>(mContext, mTopics, R.layout.topic_list_item) {
			@Override
			public void convert(ViewHolder holder, VoteItem item) {
				holder.setText(R.id.topic_title, item.title);
				// A createtime of 0 shows an empty time rather than a formatted date.
				holder.setText(R.id.topic_time, item.createtime == 0 ? ""
						: FeatureFunction.formartTime(item.createtime, "yyyy-MM-dd HH:mm"));
			}
		});
	}

	/** type 4 reads the chat room's topics, the others the vote topics */
	private void getTopicList() {
		// With no network, message 11306 is sent and no request is made, so the list stays empty.
		if (!Common.verifyNetwork(mContext)) {
			mBaseHandler.sendEmptyMessage(11306);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					TopicList result = mType == TYPE_CHAT_TOPIC
							? Common.getUniversityInfo().getChatTopicList(mGroupId)
							: Common.getUniversityInfo().getTopicList(mGroupId);
					if (result != null && result.mState != null && result.mState.code == 0) {
						// The result goes to mHandler so the list is changed on the main thread.
						Common.sendMsg(mHandler, 1, result);
					} else {
						Common.sendMsg(mBaseHandler, 11818, result != null && result.mState != null
								&& !TextUtils.isEmpty(result.mState.errorMsg) ? result.mState.errorMsg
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
				TopicList result = (TopicList) msg.obj;
				// The list is cleared first, so a result with a null mVoteList shows an empty
				// list.
				mTopics.clear();
				if (result.mVoteList != null) {
					mTopics.addAll(result.mVoteList);
					// The server's order is reversed. For example, items a, b, c show as c, b, a.
					Collections.reverse(mTopics);
				}
				// The empty text is set only after a successful load, so it does not show while
				// loading.
				mEmptyView.setText(Strings.getString(R.string.no_topic));
				((CommonAdapter<?>) mListView.getAdapter()).notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position maps straight onto mTopics because the list has no header rows.
		VoteItem topic = mTopics.get(position);
		Intent intent;
		// My vote and my canvassing pass the id as a string under "voteid". The other types pass
		// it as an int under "vote_id", together with is_edit.
		if (mType == TYPE_MY_VOTE || mType == TYPE_MY_CANVASS) {
			intent = new Intent(mContext, mType == TYPE_MY_VOTE ? MyVoteActivity.class : MyCanvassActivity.class);
			intent.putExtra("voteid", String.valueOf(topic.id));
		} else {
			intent = new Intent(mContext, mType == TYPE_CHAT_TOPIC ? ChatTopicDetail.class : TopicDetailActivity.class);
			intent.putExtra("vote_id", topic.id);
			intent.putExtra("is_edit", mIsEdit);
		}
		// Every detail screen gets the group id, null when none was given.
		intent.putExtra("groupid", mGroupId);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The base handling runs first, then the back button closes the screen.
		super.onClick(v);
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}
}
