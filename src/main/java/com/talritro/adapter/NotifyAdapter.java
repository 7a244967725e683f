/*
 * Displays chat-SDK TCNotifyVo notifications with the sender's name and avatar, emoji-rendered
 * content, a colour for the read state and a formatted time. For types 10001 to 10004, getView
 * rewrites the notification's content to the sender's name plus a fixed phrase, changing the list
 * item itself. While mIsCancel is true, each row shows a delete button. The button removes the
 * notification through TCChatManager, drops it from mData, refreshes the list and broadcasts an
 * update-count intent. setData swaps the list and leaves refreshing to the caller.
 */
package com.talritro.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talritro.R;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;
import com.talritro.widget.CircleImageView;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;

import java.util.List;

public class NotifyAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private List<TCNotifyVo> mData;
	private Context mContext;
	/**
	 * Read on every bind, so a change shows up only after the list redraws, for example after
	 * notifyDataSetChanged.
	 */
	public boolean mIsCancel = false;
	private ImageLoader mImageLoader;

	public NotifyAdapter(Context context, List<TCNotifyVo> data) {

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mData = data;

		mImageLoader = new ImageLoader();
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the backing list without calling notifyDataSetChanged.
	 */
	public void setData(List<TCNotifyVo> data) {
		mData = data;
	}

	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.notify_item, null);
			holder = new ViewHolder();

			holder.mContentView = (TextView) convertView
					.findViewById(R.id.content);
			holder.mTimeView = (TextView) convertView
					.findViewById(R.id.releasetime);
			holder.mDeleteBtn = (ImageView) convertView
					.findViewById(R.id.deletebtn);

			holder.mHeaderImageView = (CircleImageView) convertView
					.findViewById(R.id.header);
			holder.mNameTextView = (TextView) convertView
					.findViewById(R.id.username);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TCNotifyVo vo = mData.get(position);

		// The content is overwritten on each bind, so for these four types the stored content
		// always becomes name plus phrase; other types keep their own content.
		if (vo.getType() == 10002) {
			vo.setContent(vo.getUser().getName()
					+ Strings
							.getString(R.string.agree_add_friend_with_you));
		} else if (vo.getType() == 10001) {
			vo.setContent(vo.getUser().getName()
					+ Strings
							.getString(R.string.apply_add_friend_with_you));
		} else if (vo.getType() == 10003) {
			vo.setContent(vo.getUser().getName()
					+ Strings
							.getString(R.string.refuse_add_friend_with_you));
		}else if (vo.getType() == 10004) {
			vo.setContent(vo.getUser().getName()
					+ Strings
					.getString(R.string.unbind_friendship));
		}

		// A null user is shown as a system message, with a fixed title and the system icon.
		if (vo.getUser() != null)
		{
			holder.mNameTextView.setText(vo.getUser().getName());
		    
		    // The head value is used both as the view tag and as the buffer key.
		    if(!TextUtils.isEmpty(vo.getUser().getHead())) {
	            holder.mHeaderImageView.setTag(vo.getUser().getHead());
	            if (mImageLoader.getImageBuffer().get(vo.getUser().getHead()) == null) {
					holder.mHeaderImageView.setImageBitmap(null);
					holder.mHeaderImageView.setImageResource(R.drawable.chat_default_header);
				}
	            
	            mImageLoader.getBitmap(mContext, holder.mHeaderImageView, null, vo.getUser().getHead(), 0, false, false);
		    }
		    else {
		    	holder.mHeaderImageView.setTag("");
		    	holder.mHeaderImageView.setImageResource(R.drawable.chat_default_header);
		    }
		}
		else
		{
			holder.mNameTextView.setText(Strings.getString(R.string.message));
			holder.mHeaderImageView.setTag("");
			holder.mHeaderImageView.setImageResource(R.drawable.system_icon);
		}

		// EmojiUtil receives the pattern emoji_ followed by up to three digits, so tokens such as
		// emoji_12 in the content are matched for rendering.
		holder.mContentView.setText(EmojiUtil.getExpressionString(mContext, vo.getContent(), "emoji_[\\d]{0,3}"));
		// Read state 1 greys the text; any other value uses black.
		if (vo.getNotifyReadState() == 1) {
			holder.mContentView.setTextColor(mContext.getResources().getColor(
					R.color.content_gray_color));
		} else {
			holder.mContentView.setTextColor(mContext.getResources().getColor(
					R.color.black_text_color));
		}
		Log.d("时间", vo.getTime() + "");
		holder.mTimeView.setText(FeatureFunction.getSecondTime(vo.getTime()));
		// Shown or hidden on every bind, so recycled rows follow the current mIsCancel.
		holder.mDeleteBtn.setVisibility(mIsCancel ? View.VISIBLE : View.GONE);
		// A new listener is attached on each bind, so it captures this call's position.
		holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// The SDK deletes the same item before it is removed from the local list.
				TCChatManager.getInstance().deleteNotify(
						mData.get(position));
				mData.remove(position);
				notifyDataSetChanged();
				// Tells receivers of this action that the notification count has changed.
				mContext.sendBroadcast(new Intent("com.talritro.intent.action.UPDATE_COUNT_ACTION"));
			}
		});
		return convertView;
	}

	static final class ViewHolder {
		ImageView mDeleteBtn;
		TextView mContentView;
		TextView mTimeView;
		private CircleImageView mHeaderImageView;
		private TextView mNameTextView;

		/**
		 * Sums all five child views' hash codes, so every one of them must be set.
		 */
		public int hashCode() {
			return mContentView.hashCode() + mTimeView.hashCode()
					+ mHeaderImageView.hashCode() + mDeleteBtn.hashCode() + mNameTextView.hashCode();
		}
	}
}
