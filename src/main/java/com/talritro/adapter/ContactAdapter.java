/*
 * Lists phone contacts in canvass_group_item_view rows: name and number, and a checkbox that shows
 * the contact's isShow flag, which the screen toggles on a row tap. The list is held by reference.
 */
package com.talritro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talritro.R;
import com.talritro.entity.Contact;

import java.util.List;

/**
 * Rows are recycled through a ViewHolder kept as the row's tag, so findViewById runs only when a
 * row is first inflated.
 */
public class ContactAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	/**
	 * The list must not be null, because getCount reads its size directly.
	 */
	private final List<Contact> mData;

	public ContactAdapter(Context context, List<Contact> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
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
		// The id is only the position, so it changes whenever the list is reordered or shrinks.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.canvass_group_item_view, null);
			holder = new ViewHolder();
			holder.mNameTextView = (TextView) convertView.findViewById(R.id.user_name);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkperson);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Contact contact = mData.get(position);
		// The name and the number are joined by one space, so nickname "Ann" with phone "12345"
		// shows "Ann 12345".
		holder.mNameTextView.setText(contact.nickname + " " + contact.phone);
		// The tick is set on every bind, because a recycled row would otherwise keep the previous
		// contact's state.
		holder.mCheckBox.setChecked(contact.isShow);
		return convertView;
	}

	static final class ViewHolder {
		TextView mNameTextView;
		CheckBox mCheckBox;
	}
}
