/*
 * Rows of the conversation list (SessionFragment): head, name, the last message (text with its
 * emoji drawn, or a word for the other types), its time and the unread count. A row scrolls
 * sideways: its content area is as wide as the screen (the width given to the constructor) and
 * the delete button sits beside it. Taps on the content area and on the delete button go to the
 * ItemButtonClickListener with the row position. Notification entries show the system icon and
 * no delete button.
 */
package com.talritro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talritro.R;
import com.talritro.entity.NotifyType;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;
import com.talritro.listener.ItemButtonClickListener;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.Date;
import java.util.List;

public class SessionAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private Context mContext;
	private List<TCSession> mData;
	private int mWidth;
	private ImageLoader mImageLoader = new ImageLoader();
	private ItemButtonClickListener mListener;

	public SessionAdapter(Context context, List<TCSession> data, int width) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mData = data;
		mWidth = width;
	}

	public void setData(List<TCSession> data) {
		mData = data;
	}

	public void setItemBtnClickListener(ItemButtonClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.session_item, null);
			holder = new ViewHolder();
			holder.mContentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
			holder.mContentLayout.getLayoutParams().width = mWidth;
			holder.mHeaderView = (ImageView) convertView.findViewById(R.id.header);
			holder.mNameTextView = (TextView) convertView.findViewById(R.id.name);
			holder.mContentTextView = (TextView) convertView.findViewById(R.id.content);
			holder.mTimeTextView = (TextView) convertView.findViewById(R.id.time);
			holder.mCountTextView = (TextView) convertView.findViewById(R.id.count);
			holder.mDeleteBtn = (Button) convertView.findViewById(R.id.deletebtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row starts with its delete button out of sight.
		((HorizontalScrollView) convertView).scrollTo(0, 0);

		TCSession session = mData.get(position);
		boolean isNotify = NotifyType.isNotify(session.getChatType());
		holder.mNameTextView.setText(session.getSessionName());

		if (isNotify) {
			holder.mHeaderView.setTag("");
			holder.mHeaderView.setImageResource(R.drawable.system_icon);
		} else if (!TextUtils.isEmpty(session.getSessionHead())) {
			holder.mHeaderView.setTag(session.getSessionHead());
			if (mImageLoader.getImageBuffer().get(session.getSessionHead()) == null) {
				holder.mHeaderView.setImageResource(R.drawable.chat_default_header);
			}
			mImageLoader.getBitmap(mContext, holder.mHeaderView, null, session.getSessionHead(), 0, false, false);
		} else {
			holder.mHeaderView.setTag("");
			holder.mHeaderView.setImageResource(R.drawable.chat_default_header);
		}

		holder.mContentTextView.setText(getContent(session.getTCMessage()));
		holder.mTimeTextView.setText(session.getLastMessageTime() == 0 ? ""
				: FeatureFunction.calculaterChatTime(mContext, new Date(session.getLastMessageTime())));

		if (session.getUnreadCount() > 0) {
			holder.mCountTextView.setVisibility(View.VISIBLE);
			holder.mCountTextView.setText(String.valueOf(session.getUnreadCount()));
		} else {
			holder.mCountTextView.setVisibility(View.GONE);
		}

		holder.mDeleteBtn.setVisibility(isNotify ? View.GONE : View.VISIBLE);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemBtnClick(v, position);
				}
			}
		};
		holder.mContentLayout.setOnClickListener(click);
		holder.mDeleteBtn.setOnClickListener(click);
		return convertView;
	}

	/** The last message as one line: text with its emoji, or the word for its type. */
	private CharSequence getContent(TCMessage message) {
		if (message == null) {
			return "";
		}
		switch (message.getMessageType()) {
		case 2:
			return "[" + Strings.getString(R.string.session_picture) + "]";
		case 3:
			return "[" + Strings.getString(R.string.session_voice) + "]";
		case 4:
			return "[" + Strings.getString(R.string.location) + "]";
		case 6:
			return "[" + Strings.getString(R.string.vedio) + "]";
		case 9:
			return "[" + Strings.getString(R.string.session_file) + "]";
		default:
			if (message.getTextMessageBody() == null) {
				return "";
			}
			return EmojiUtil.getExpressionString(mContext, message.getTextMessageBody().getContent(),
					"emoji_[\\d]{0,3}");
		}
	}

	static final class ViewHolder {
		LinearLayout mContentLayout;
		ImageView mHeaderView;
		TextView mNameTextView;
		TextView mContentTextView;
		TextView mTimeTextView;
		TextView mCountTextView;
		Button mDeleteBtn;
	}
}
