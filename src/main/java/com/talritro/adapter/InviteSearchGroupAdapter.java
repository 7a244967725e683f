/*
 * Lists Group search results in rows that can show a checkbox for picking groups. Rows are
 * recycled through a ViewHolder tag. Each bind sets the title, description, checkbox and avatar
 * from the Group at that position. setIsShowCheckBox switches the checkbox for every row but only
 * reaches rows bound after the call. The checkbox mirrors the group's isShow flag, and nothing
 * here writes that flag back.
 */
package com.talritro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talritro.R;
import com.talritro.entity.Group;
import com.talritro.global.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class InviteSearchGroupAdapter extends BaseAdapter{

	private final LayoutInflater mInflater;
	
	private List<Group> mData;
	private Context mContext;
	private ImageLoader mImageLoader;
	
	/**
	 * False by default, so checkboxes stay hidden until setIsShowCheckBox(true) is called and the
	 * rows are bound again.
	 */
	private boolean mIsShowCheckBox = false;
	
	public InviteSearchGroupAdapter(Context context, List<Group> data){
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		this.mData = data;
		
		mImageLoader = new ImageLoader();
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

	public HashMap<String,Bitmap> getImageBuffer() {
		return mImageLoader.getImageBuffer();
	}
	
	public void setIsShowCheckBox(boolean isShowCheckBox){
		this.mIsShowCheckBox = isShowCheckBox;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.group_fragment_item, null);

			viewHolder = new ViewHolder();
			viewHolder.mHeaderView = (ImageView) convertView.findViewById(R.id.header);
			viewHolder.mUserNameTextView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.mDescTextView = (TextView) convertView.findViewById(R.id.sign);
			viewHolder.mNumberTextView = (TextView) convertView.findViewById(R.id.number);
			viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.chooseCheckBox);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The number view of the row layout is always hidden in this list.
		viewHolder.mNumberTextView.setVisibility(View.GONE);

		Group group = mData.get(position);
		if(mIsShowCheckBox){
			viewHolder.mCheckBox.setVisibility(View.VISIBLE);
		}else {
			viewHolder.mCheckBox.setVisibility(View.GONE);
		}
		// The checked state is set from group.isShow even while the box is hidden, so a recycled
		// row never carries another group's tick.
		viewHolder.mCheckBox.setChecked(group.isShow);
		
		viewHolder.mUserNameTextView.setText(group.getGroupName());
		viewHolder.mDescTextView.setText(group.getGroupDescription());
		
		// With a logo URL the view is tagged, shows group_default_header while nothing is
		// buffered, and then the bitmap is requested.
		if (!TextUtils.isEmpty(group.getGroupLogoSmall())) {
			viewHolder.mHeaderView.setTag(group.getGroupLogoSmall());

			if (mImageLoader.getImageBuffer().get(group.getGroupLogoSmall()) == null) {
				viewHolder.mHeaderView.setImageBitmap(null);
				viewHolder.mHeaderView.setImageResource(R.drawable.group_default_header);
			}

			mImageLoader.getBitmap(mContext, viewHolder.mHeaderView, null, group.getGroupLogoSmall(), 0, false, false);

		} else {
			// Without a logo URL the fallback is chat_default_header, a different drawable from
			// the one shown while a URL loads.
			viewHolder.mHeaderView.setTag("");
			viewHolder.mHeaderView.setImageResource(R.drawable.chat_default_header);
		}

		
		return convertView;
	}
	
	static final class ViewHolder {
		private ImageView mHeaderView;
		private TextView mUserNameTextView;
		private TextView mNumberTextView;
		private TextView mDescTextView;
		private CheckBox mCheckBox;
		
		@Override
		public int hashCode() {
			return mHeaderView.hashCode() + mUserNameTextView.hashCode() +
					mNumberTextView.hashCode() + mDescTextView.hashCode();
		}
	}
}
