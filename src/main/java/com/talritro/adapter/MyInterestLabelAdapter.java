/*
 * Shows Interest names as labels, each inside a CardView whose width is set to one third of the
 * available width, so three labels fit across. The constructor subtracts 10 dp from the given
 * width once. getView then applies that one value to every row, whether newly inflated or
 * recycled.
 */
package com.talritro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.talritro.R;
import com.talritro.entity.Interest;
import com.talritro.global.FeatureFunction;

import java.util.List;

public class MyInterestLabelAdapter extends BaseAdapter
{
	private final LayoutInflater mInflater;
	private List<Interest> mData;
	private Context mContext;
	private int mWidth = 0;
	  public MyInterestLabelAdapter(Context context,
		      List<Interest> data, int width) {
		    
		mInflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mData = data;
		// For example, if dip2px turns 10 dp into 30 px, a width of 1080 px is stored as 1050.
		mWidth = width - FeatureFunction.dip2px(mContext, 10);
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

	  public View getView(int position, View convertView, ViewGroup parent) {
		    ViewHolder holder;

		    if (convertView == null) {
		    	convertView = mInflater.inflate(R.layout.my_interest_option_item, null);
		    	holder = new ViewHolder();
		    	holder.mOptionNameTextView = (TextView)convertView.findViewById(R.id.optionName);
		    	holder.mNameLayout = (CardView)convertView.findViewById(R.id.cardViewBack);
		    	convertView.setTag(holder);
		    } else {
		    	holder = (ViewHolder) convertView.getTag();
		    }
		    
	    	// Set on every bind, including recycled rows. Integer division drops the remainder:
	    	// 1050/3 gives 350, and 1000/3 gives 333.
	    	holder.mNameLayout.getLayoutParams().width = mWidth/3;

		    Interest data = mData.get(position);
		    
		    holder.mOptionNameTextView.setText(data.name);
		    
		    
		    return convertView;
	  }

	  static final class ViewHolder {
		private CardView mNameLayout;
		private TextView  mOptionNameTextView;
		
		/**
		 * Hashes only the text view; mNameLayout is not part of it.
		 */
		public int hashCode() {
			return mOptionNameTextView.hashCode();
		}
	  }
 }
