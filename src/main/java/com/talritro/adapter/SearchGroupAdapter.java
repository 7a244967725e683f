/*
 * Lists what a search tab found, in group_fragment_item rows: groups (type 0: logo, name and
 * description) or users as ChildSearch (type 1 users, 2 users with a matching interest label, 3
 * users with a matching seat or station number: head and name). The list is held by reference.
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
import com.talritro.entity.ChildSearch;
import com.talritro.entity.Group;
import com.talritro.global.ImageLoader;

import java.util.List;

/**
 * T must be Group when the type is 0 and ChildSearch otherwise: getView casts by mType, so a
 * mismatch throws ClassCastException.
 */
public class SearchGroupAdapter<T> extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final Context mContext;
	private final List<T> mData;
	/**
	 * The type is fixed at construction, and any value other than 0 gives user rows.
	 */
	private final int mType;
	private final ImageLoader mImageLoader = new ImageLoader();

	public SearchGroupAdapter(Context context, List<T> data, int type) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mData = data;
		mType = type;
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_fragment_item, parent, false);
			// The number and the checkbox are hidden only when a row is inflated; since no bind
			// shows them again, reused rows keep them hidden.
			convertView.findViewById(R.id.number).setVisibility(View.GONE);
			convertView.findViewById(R.id.chooseCheckBox).setVisibility(View.GONE);
		}
		ImageView header = (ImageView) convertView.findViewById(R.id.header);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView desc = (TextView) convertView.findViewById(R.id.sign);
		String logo;
		if (mType == 0) {
			Group group = (Group) mData.get(position);
			title.setText(group.getGroupName());
			desc.setText(group.getGroupDescription());
			logo = group.getGroupLogoSmall();
			// The default image is set before the load, so a recycled row does not keep the
			// previous group's logo.
			header.setImageResource(R.drawable.group_default_header2);
		} else {
			ChildSearch user = (ChildSearch) mData.get(position);
			title.setText(user.name);
			// User rows have no second line, so the sign text is cleared.
			desc.setText("");
			logo = user.head;
			header.setImageResource(R.drawable.chat_default_header);
		}
		// The logo URL becomes the tag before the load is asked for; unlike the other adapters,
		// the load is asked for even when the logo is empty.
		header.setTag(logo);
		mImageLoader.getBitmap(mContext, header, null, logo, 0, false, false);
		return convertView;
	}
}
