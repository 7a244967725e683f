package com.talritro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talritro.R;
import com.talritro.entity.Ranking;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;

import java.util.HashMap;
import java.util.List;

public class RankingAdapter extends BaseAdapter
{
	private final LayoutInflater mInflater;
	private List<Ranking> mData;
	private Context mContext;
	private ImageLoader mImageLoader;
	/**
	 * Chooses the count suffix in getView; 0 and 2 share one suffix.
	 */
	private int mType;
	
	public RankingAdapter(Context context, List<Ranking> data, int type) {
		
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mData = data;
		mType = type;
		
		mImageLoader = new ImageLoader();
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}
	
	public HashMap<String,Bitmap> getImageBuffer() {
		  return mImageLoader.getImageBuffer();
	}

	@Override
	public long getItemId(int position)
	{
		 return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

	    if (convertView == null) {
	    	convertView = mInflater.inflate(R.layout.view_zan_person_list_item, null);
	    	holder = new ViewHolder();
	    	holder.mHeaderView = (ImageView)convertView.findViewById(R.id.header);
	    	holder.mNicknameTextView = (TextView)convertView.findViewById(R.id.name);
	    	holder.mSignTextView = (TextView)convertView.findViewById(R.id.sign);
	    	holder.mZanTimeTextView = (TextView)convertView.findViewById(R.id.time);
	    	convertView.setTag(holder);
	    } else {
	    	holder = (ViewHolder) convertView.getTag();
	    }

	    Ranking data = mData.get(position);
	    
	    holder.mNicknameTextView.setText(data.name);
	    // No default is substituted here, so a null sign shows as empty text.
	    holder.mSignTextView.setText(data.sign);
	    // Set visible on every bind, so recycled rows always show the count.
	    holder.mZanTimeTextView.setVisibility(View.VISIBLE);
	    
	    // For example, count 12 with mType 2 shows "12" followed by the parise string; with mType
	    // 1 it shows "12" followed by the ci string.
	    if(mType==0||mType==2)
	    	holder.mZanTimeTextView.setText(data.count+Strings.getString(R.string.parise));
	    else
	    	holder.mZanTimeTextView.setText(data.count+Strings.getString(R.string.ci));
	    	
	    if (!TextUtils.isEmpty(data.head))
		{
	    	String url;
	    	
	    	// relative head paths are resolved against the file server
	    	if(!data.head.startsWith("http://") && !data.head.startsWith("https://"))
	    		url = "http://files.example/"+data.head;
	    	else
	    		url = data.head;
	    	
			// The tag and the buffer lookup use the full URL, which is the same key passed to
			// getBitmap below.
			holder.mHeaderView.setTag(url);
			// The default header appears only while the bitmap is not yet buffered.
			if (mImageLoader.getImageBuffer().get(url) == null)
			{
				holder.mHeaderView.setImageBitmap(null);
				holder.mHeaderView
						.setImageResource(R.drawable.chat_default_header);

			}

			mImageLoader.getBitmap(mContext, holder.mHeaderView,
					null, url, 0, false, false);
		} else
		{
			// No head path: the default header replaces any image left from a recycled row, and
			// the empty tag makes a load still pending for that row skip it.
			holder.mHeaderView.setTag("");
			holder.mHeaderView.setImageResource(R.drawable.chat_default_header);
		}

		return convertView;
	}
	
	static final class ViewHolder {
		private ImageView mHeaderView;
		private TextView  mNicknameTextView;
		private TextView  mSignTextView;
		private TextView  mZanTimeTextView;
		
		/**
		 * Sums all four child views' hash codes and needs each one to be set.
		 */
		public int hashCode() {
			return mHeaderView.hashCode()+mNicknameTextView.hashCode()+mSignTextView.hashCode()+mZanTimeTextView.hashCode();
		}
	  }
}
