/*
 * Lists saved MapInfo addresses, each row with a delete icon whose taps are passed to an
 * ItemButtonClickListener along with the row position. The adapter never changes its own data; the
 * listener set through setItemBtnListener decides what a tap does. Taps made before any listener
 * is set do nothing. Rows are recycled through a ViewHolder tag, and the address text is set again
 * on every bind.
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
import com.talritro.entity.MapInfo;
import com.talritro.listener.ItemButtonClickListener;

import java.util.List;

public class LocationClassAdapter extends BaseAdapter{

	private final LayoutInflater mInflater;
	
	private List<MapInfo> mData;
	private Context mContext;
	private ItemButtonClickListener mListener;
	
	public LocationClassAdapter(Context context, List<MapInfo> data){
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

	public void setItemBtnListener(ItemButtonClickListener listener) {
		mListener = listener;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.location_class_item, null);

			viewHolder = new ViewHolder();

			viewHolder.addressTextView = (TextView) convertView.findViewById(R.id.address_tv);
			viewHolder.delImageView = (ImageView) convertView.findViewById(R.id.delete_iv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.addressTextView.setText(mData.get(position).getAddr());
		
		// A final copy of the holder, so the anonymous click listener can reach the delete view.
		final ViewHolder itemHolder = viewHolder;
		// Replaced on every bind so that a recycled row reports its current position, not the
		// position it was inflated for.
		viewHolder.delImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (mListener != null) {
					// Passes the tapped icon and the position, which indexes mData as it stood
					// when this row was last bound.
					mListener.onItemBtnClick(itemHolder.delImageView, position);
				}
			}
		});

		return convertView;
	}

	static final class ViewHolder {
		private TextView addressTextView;
		private ImageView delImageView;
	}
}
