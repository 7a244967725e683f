/*
 * Turns a list of User records into list rows, each showing an avatar, a nickname, a signature and
 * a vote-side label. getView reuses rows through a ViewHolder stored as the row's tag, so the
 * findViewById lookups run once per inflated row. Avatars load through an ImageLoader owned by
 * this adapter. getImageBuffer exposes that loader's bitmap buffer to the owner.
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
import com.talritro.entity.User;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;
import com.talritro.widget.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class MenberSettingAdapter extends BaseAdapter
{
	private final LayoutInflater mInflater;
	private List<User> mData;
	private Context mContext;
	/**
	 * Owned by this adapter; every avatar request in getView goes through it.
	 */
	private ImageLoader mImageLoader;
	
	  public MenberSettingAdapter(Context context,
		      List<User> data) {
		    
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
	  
	  public HashMap<String,Bitmap> getImageBuffer() {
		  return mImageLoader.getImageBuffer();
	  }
	  
	  public long getItemId(int position) {
		    // The row position doubles as the id, so ids change whenever items are added or
		    // removed before a row.
		    return position;
	  }

	 @SuppressWarnings("deprecation")
	  public View getView(int position, View convertView, ViewGroup parent) {
		    ViewHolder holder;

		    if (convertView == null) {
		    	convertView = mInflater.inflate(R.layout.menber_setting_item, null);
		    	holder = new ViewHolder();
		    	holder.mHeaderView = (CircleImageView)convertView.findViewById(R.id.header);
		    	holder.mNicknameTextView = (TextView)convertView.findViewById(R.id.name);
		    	holder.mSignTextView = (TextView)convertView.findViewById(R.id.sign);
		    	holder.mVotePartyTextView = (TextView)convertView.findViewById(R.id.voteParty);
		    	convertView.setTag(holder);
		    } else {
		    	// Recycled row: the same holder is reused, so every field below must be
		    	// overwritten or the previous user's values would stay visible.
		    	holder = (ViewHolder) convertView.getTag();
		    }

		    User data = mData.get(position);
		    
		    holder.mNicknameTextView.setText(data.nickName);
		    
		    // A null or empty signature falls back to the default_sign string.
		    if(!TextUtils.isEmpty(data.sign))
		    	holder.mSignTextView.setText(data.sign);
		    else
		    	holder.mSignTextView.setText(Strings.getString(R.string.default_sign));
		    
		    // voteParty 1 and 2 pick the two side labels; any other value, including 0, clears the
		    // label so a recycled row does not keep an old one.
		    if(data.voteParty == 1)
		    	holder.mVotePartyTextView.setText(Strings.getString(R.string.a_party_voted_person));
		    else if(data.voteParty == 2)
		    	holder.mVotePartyTextView.setText(Strings.getString(R.string.b_party_voted_person));
		    else
		    	holder.mVotePartyTextView.setText("");
		    
	        if (!TextUtils.isEmpty(data.mSmallHead)) {
	            // The view is tagged with its avatar URL before the request, so the view records
	            // which image the current row expects.
	            holder.mHeaderView.setTag(data.mSmallHead);
	            // The placeholder is set first only when the bitmap is not yet in the loader's
	            // buffer; a cached image is left to getBitmap without showing the default header
	            // in between.
	            if (mImageLoader.getImageBuffer().get(data.mSmallHead) == null) {
					holder.mHeaderView.setImageBitmap(null);
					holder.mHeaderView
							.setImageResource(R.drawable.chat_default_header);

				}
	            mImageLoader.getBitmap(mContext, holder.mHeaderView, null, data.mSmallHead, 0, false, false);
	        } else {
	        	// With no avatar URL the default header replaces any image left from a recycled
	        	// row.
	        	holder.mHeaderView.setTag("");
	        	holder.mHeaderView.setImageResource(R.drawable.chat_default_header);
	        }
 
		    return convertView;
	  }

	  /**
	   * hashCode sums the four child views' hash codes, so all four must be set before it is
	   * called.
	   */
	  static final class ViewHolder {
		private CircleImageView mHeaderView;
		private TextView  mNicknameTextView;
		private TextView  mSignTextView;
		private TextView  mVotePartyTextView;
		
		public int hashCode() {
			return mHeaderView.hashCode()+mNicknameTextView.hashCode()+mSignTextView.hashCode() + mVotePartyTextView.hashCode();
		}
	  }
 }
