/*
 * Shows nearby points of interest as rows with a checkbox and keeps a single choice in mChecked,
 * one flag per row. Ticking a box clears every other flag, sets its own, broadcasts
 * UPDATE_CHECK_BOX_STATE with the position, and redraws the list. getView reads mChecked at the
 * row's position, so mChecked must match the list in length. setCheckBox rebuilds it as all false
 * from the current list, which matters after setData swaps the list.
 */
package com.talritro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.talritro.R;

import java.util.ArrayList;
import java.util.List;

public class LocNearAddressAdapter extends BaseAdapter {

	/**
	 * Public and indexed by row position: one Boolean for each item in list.
	 */
	public List<Boolean> mChecked;
	private Context mContext;
	private List<PoiInfo> list;
	private LayoutInflater mInflater;

	public LocNearAddressAdapter(Context context, List<PoiInfo> list) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		this.list = list;

		// Every row starts unchecked; the loop calls list.size(), so the constructor needs a
		// non-null list even though getCount handles null later.
		mChecked = new ArrayList<Boolean>();
		//默认全部负false
		for (int i = 0; i < this.list.size(); i++) {
			mChecked.add(false);
		}
	}

	public void setData(List<PoiInfo> list) {
		this.list = list;
	}

	/**
	 * Clears the selection, sized to whatever list is current.
	 */
	public void setCheckBox() {
		mChecked.clear();
		for (int i = 0; i < list.size(); i++) {
			mChecked.add(false);
		}
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.location_item, null);
			holder.addrressTextView = (TextView) view.findViewById(R.id.address);
			holder.addressDetailTextView = (TextView) view.findViewById(R.id.addrees_detali);
			holder.checkBox = (CheckBox) view.findViewById(R.id.address_cb);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		if (list != null) {
			holder.addressDetailTextView.setText(list.get(position).address);
			holder.addrressTextView.setText(list.get(position).name);
			// A new listener is attached on every bind so that it captures this row's position
			// rather than the one the recycled view had before.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					boolean check = checkBox.isChecked();
					// Only a tick changes state; unticking a box leaves mChecked as it was.
					if (check) {
						
						for (int i = 0; i < list.size(); i++) {
							if (i != position) {
								mChecked.set(i, false);
							}else{
								mChecked.set(position, true);
							}
						}
						//给选中的地址  发送广播
						Intent intent = new Intent("UPDATE_CHECK_BOX_STATE");
						intent.putExtra("position", position);
						mContext.sendBroadcast(intent);
						notifyDataSetChanged();
					}
				}
			});
			// Restores the stored flag for this position, replacing whatever the recycled checkbox
			// showed.
			if (mChecked != null && mChecked.size() > 0) {
				holder.checkBox.setChecked(mChecked.get(position));
			}
		}
		return view;
	}

	static final class ViewHolder {
		TextView addrressTextView;
		TextView addressDetailTextView;
		CheckBox checkBox;
	}
}
