/*
 * Lists the sort orders of the home group list (R.array.order_array) in MainActivity's order
 * sheet; a row is just the order's name, and its position is the order picked.
 */
package com.talritro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talritro.R;

public class GroupOrderAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final String[] mData;

	public GroupOrderAdapter(Context context, String[] data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_order_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(mData[position]);
		return convertView;
	}
}
