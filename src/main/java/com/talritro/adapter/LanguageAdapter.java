/*
 * Shows the available languages as rows and marks the row whose type equals
 * Common.getLanguageType() with a visible icon. Rows are recycled through a ViewHolder tag. The
 * mark is worked out again on every bind, so after the language type changes, redrawing the list
 * moves the icon. Every non-matching row hides its icon with GONE, so a recycled row never keeps
 * an old mark.
 */
package com.talritro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talritro.R;
import com.talritro.entity.Language;
import com.talritro.global.Common;

import java.util.List;

public class LanguageAdapter extends BaseAdapter{
	private final LayoutInflater mInflater;
	
	private List<Language> mData;
	private Context mContext;
	
	public LanguageAdapter(Context context, List<Language> data){
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		this.mData = data;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.language_item, null);

			viewHolder = new ViewHolder();

			viewHolder.mLanguageTextView = (TextView) convertView.findViewById(R.id.language);
			viewHolder.mChoosedIcon = (ImageView) convertView.findViewById(R.id.choosed_icon);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.mLanguageTextView.setText(mData.get(position).name);


		// The comparison calls equals on the value from Common.getLanguageType() against this
		// row's type; only equal strings show the icon.
		if(Common.getLanguageType().equals(mData.get(position).type)){
			viewHolder.mChoosedIcon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mChoosedIcon.setVisibility(View.GONE);
		}

		return convertView;
	}
	

	static final class ViewHolder {
		private TextView mLanguageTextView;
		private ImageView mChoosedIcon;
		
		@Override
		public int hashCode() {
			return mLanguageTextView.hashCode() + mChoosedIcon.hashCode();
		}
	}
}
