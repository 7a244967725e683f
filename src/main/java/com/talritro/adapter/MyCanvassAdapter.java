/*
 * Renders MyVoteData records as rows showing a user's avatar and nickname, an event phrase and a
 * "+count" line with the time. The mType passed to the constructor picks the wording. In mode 0
 * the phrases are first-person, and when mFUser is the current user the row shows data.mUser
 * instead. Any other mode uses third-person phrases and always shows mFUser. Rows are recycled
 * through a ViewHolder in the row tag, and avatars load through the adapter's own ImageLoader,
 * whose buffer getImageBuffer returns.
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

public class MyCanvassAdapter extends BaseAdapter
{
	private final LayoutInflater mInflater;
	private List<MyVoteData> mData;
	private Context mContext;
	private ImageLoader mImageLoader;
	/**
	 * 0 selects the first-person wording and the user swap; any other value selects the
	 * third-person wording.
	 */
	private int mType = 0;

	public MyCanvassAdapter(Context context, List<MyVoteData> data, int type)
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
			convertView = mInflater.inflate(R.layout.canvass_item, null);
			holder = new ViewHolder();
			holder.mHeaderImageView = (CircleImageView) convertView
					.findViewById(R.id.header);
			holder.mNameTextView = (TextView) convertView
					.findViewById(R.id.name);
			holder.mContentTextView = (TextView) convertView.findViewById(R.id.vote_content);
			holder.mDetailTextView = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		MyVoteData data = mData.get(position);
		
		// Starts as mFUser and may be replaced by mUser below.
		User user = data.mFUser;
		
		// When mFUser is null the row's views are cleared, so nothing from a recycled row remains.
		if(data.mFUser!=null)
		{
			// Compares case-insensitively with Common.getUid. For example, mFUser.uid "AB12"
			// against a local uid "ab12" counts as the current user, so the row shows data.mUser.
			if(mType==0&&user.uid.equalsIgnoreCase(Common.getUid(mContext)))
				user = data.mUser;
			holder.mNameTextView.setText(user.nickName);

			// Type codes 2, 3 and 4 map to event phrases; any other type leaves the phrase empty.
			String strEvent = "";

			if(mType==0)
			{
				if(data.type==2)
					strEvent = Strings.getString(R.string.become_to_my_fans);
				else if(data.type==3)
					strEvent = Strings.getString(R.string.become_to_menber);
				else if(data.type==4)
					strEvent = Strings.getString(R.string.support_me);
				
				holder.mDetailTextView.setText(strEvent);
				// createtime is multiplied by 1000L, so it is treated as seconds and turned into
				// milliseconds. The L suffix makes the product a long: 1,500,000,000 s gives
				// 1.5e12 ms, which is far above int's 2,147,483,647.
				holder.mContentTextView.setText("+"+data.count+"\n"+
						Strings.getString(R.string.canvass_time)+"\n"+FeatureFunction.getChatTime(data.createtime*1000L));
			}
			else
			{
				holder.mDetailTextView.setText("");
				
				if(data.type==2)
					strEvent = Strings.getString(R.string.become_to_his_fans);
				else if(data.type==3)
					strEvent = Strings.getString(R.string.become_to_menber);
				else if(data.type==4)
					strEvent = Strings.getString(R.string.support_him);

				holder.mDetailTextView.setText(strEvent);
				holder.mContentTextView.setText("+"+data.count+"\n"+
						Strings.getString(R.string.canvass_time)+"\n"+FeatureFunction.getChatTime(data.createtime*1000L));
			}
			
			if (!TextUtils.isEmpty(user.mSmallHead))
			{
				// The view is tagged with the URL it should show before the load is requested.
				holder.mHeaderImageView.setTag(user.mSmallHead);
				// The default header is shown only while the bitmap is missing from the buffer, so
				// cached avatars are not briefly replaced.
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
				// No avatar path: the default header overwrites any image left from a recycled
				// row, and the empty tag makes a load still pending for that row skip it.
				holder.mHeaderImageView.setTag("");
				holder.mHeaderImageView
						.setImageResource(R.drawable.chat_default_header);
			}
		} else
		{
			holder.mHeaderImageView.setTag("");
			holder.mHeaderImageView
					.setImageResource(R.drawable.chat_default_header);
			holder.mNameTextView.setText("");
			holder.mDetailTextView.setText("");
			holder.mContentTextView.setText("");
		}

		return convertView;
	}

	/**
	 * hashCode adds the four child views' hash codes and needs all of them to be set.
	 */
	static final class ViewHolder
	{
		private CircleImageView mHeaderImageView;
		private TextView mNameTextView;
		private TextView mContentTextView;
		private TextView mDetailTextView;

		public int hashCode()
		{
			return mHeaderImageView.hashCode() + mNameTextView.hashCode()
					+ mContentTextView.hashCode() + mDetailTextView.hashCode();
		}
	}
}
