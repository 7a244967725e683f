/*
 * Lists MyVoteData records with an avatar, a nickname and a multi-line vote summary. In mType 1, a
 * record whose mFUser is the current user is shown with data.mUser instead and its count gets a
 * "-" prefix; other records get "+". Any other mType shows the plain count under different labels.
 * Rows are reused through a ViewHolder in the row tag, and avatars come through the adapter's
 * ImageLoader, whose buffer getImageBuffer exposes.
 */
package com.talritro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talritro.R;
import com.talritro.entity.MyVoteData;
import com.talritro.entity.User;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;
import com.talritro.widget.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class MyVoteAdapter extends BaseAdapter
{
	private final LayoutInflater mInflater;
	private List<MyVoteData> mData;
	private Context mContext;
	private ImageLoader mImageLoader;
	/**
	 * 1 enables the current-user swap and signed counts; any other value shows unsigned counts.
	 */
	private int mType = 0;

	public MyVoteAdapter(Context context, List<MyVoteData> data, int type)
	{

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mData = data;

		mImageLoader = new ImageLoader();
		
		mType = type;
	}

	public int getCount()
	{
		return mData.size();
	}

	public Object getItem(int position)
	{
		return mData.get(position);
	}

	public HashMap<String, Bitmap> getImageBuffer()
	{
		return mImageLoader.getImageBuffer();
	}

	public long getItemId(int position)
	{
		return position;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.vote_item, null);
			holder = new ViewHolder();
			holder.mHeaderImageView = (CircleImageView) convertView
					.findViewById(R.id.header);
			holder.mNameTextView = (TextView) convertView
					.findViewById(R.id.name);
			holder.mContentTextView = (TextView) convertView.findViewById(R.id.vote_content);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		MyVoteData data = mData.get(position);
		
		User user = data.mFUser;
		// Becomes true only in mode 1 when the sender matches the current uid, and it decides the
		// sign of the count below.
		boolean isMe = false;
		
		// The summary text further down is written even when mFUser is null; the name is then
		// cleared and the default avatar is shown. An empty tag on the avatar makes a load still
		// pending for a recycled row skip it.
		if(data.mFUser!=null)
		{
			// Case-insensitive match against Common.getUid; on a match, the row shows the other
			// user from data.mUser.
			if(mType==1&&user.uid.equalsIgnoreCase(Common.getUid(mContext)))
			{
				user = data.mUser;
				isMe = true;
			}
			holder.mNameTextView.setText(user.nickName);
			if (!TextUtils.isEmpty(user.mSmallHead))
			{
				holder.mHeaderImageView.setTag(user.mSmallHead);
				// The default header is shown only when the buffer has no bitmap for this URL yet,
				// so cached avatars are not replaced.
				if (mImageLoader.getImageBuffer().get(user.mSmallHead) == null)
				{
					holder.mHeaderImageView.setImageBitmap(null);
					holder.mHeaderImageView
							.setImageResource(R.drawable.chat_default_header);

				}
				mImageLoader.getBitmap(mContext, holder.mHeaderImageView,
						null, user.mSmallHead, 0, false, false);
			} else
			{
				holder.mHeaderImageView.setTag("");
				holder.mHeaderImageView
						.setImageResource(R.drawable.chat_default_header);
			}
		}
		else
		{
			holder.mNameTextView.setText("");
			holder.mHeaderImageView.setTag("");
			holder.mHeaderImageView
					.setImageResource(R.drawable.chat_default_header);
		}
		
		if(mType==1)
		{
			// With count 5, the current user's own record reads "-5" and any other record reads
			// "+5"; createtime is in seconds and is scaled to milliseconds by 1000L.
			if(isMe)
				holder.mContentTextView.setText(Strings.getString(R.string.gived_vote_count)+"\n-"+data.count+"\n"+
						Strings.getString(R.string.the_newest_gived_vote_time)+"\n"+FeatureFunction.getChatTime(data.createtime*1000L));
			else
				holder.mContentTextView.setText(Strings.getString(R.string.gived_vote_count)+"\n+"+data.count+"\n"+
						Strings.getString(R.string.the_newest_gived_vote_time)+"\n"+FeatureFunction.getChatTime(data.createtime*1000L));
		}
		else
		{
			// Modes other than 1 show the count with no sign, under the plain vote-count and
			// newest-vote-time labels.
			holder.mContentTextView.setText(Strings.getString(R.string.vote_count)+"\n"+data.count+"\n"+
					Strings.getString(R.string.the_newest_vote_time)+"\n"+FeatureFunction.getChatTime(data.createtime*1000L));
		}

		return convertView;
	}

	static final class ViewHolder
	{
		private CircleImageView mHeaderImageView;
		private TextView mNameTextView;
		private TextView mContentTextView;

		public int hashCode()
		{
			return mHeaderImageView.hashCode() + mNameTextView.hashCode()
					+ mContentTextView.hashCode();
		}
	}
}
