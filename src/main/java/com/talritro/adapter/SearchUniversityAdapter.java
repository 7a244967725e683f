/*
 * Lists fields (University) with their groups as an expandable list: a field row shows its name,
 * a child row a group's logo, name and description and, when setIsShowCheckBox(true), a tick
 * mirroring the group's isShow (the invite screen toggles isShow on a child tap). The list is held
 * by reference; setData hands a new one.
 */
package com.talritro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talritro.R;
import com.talritro.entity.Group;
import com.talritro.entity.University;
import com.talritro.global.ImageLoader;

import java.util.List;

/**
 * Field rows and group rows are inflated from different layouts, and each kind is recycled only
 * among its own kind.
 */
public class SearchUniversityAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater mInflater;
	private final Context mContext;
	/**
	 * The list is not final because setData replaces it; the list view redraws only after
	 * notifyDataSetChanged.
	 */
	private List<University> mData;
	/**
	 * False by default, so ticks stay hidden unless a screen turns them on.
	 */
	private boolean mIsShowCheckBox = false;
	private final ImageLoader mImageLoader = new ImageLoader();

	public SearchUniversityAdapter(Context context, List<University> data) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mData = data;
	}

	public void setIsShowCheckBox(boolean isShowCheckBox) {
		mIsShowCheckBox = isShowCheckBox;
	}

	public void setData(List<University> data) {
		mData = data;
	}

	@Override
	public int getGroupCount() {
		return mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A field whose childList is null counts as having no children, so it expands to nothing;
		// getChild has no guard, but it is only asked for positions below this count.
		List<Group> children = mData.get(groupPosition).childList;
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mData.get(groupPosition).childList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids are the child positions, so they repeat across fields, which is one reason
	 * hasStableIds returns false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_university_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(mData.get(groupPosition).name);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_fragment_item, parent, false);
			// The number view is hidden once, at inflation, and no bind shows it again.
			convertView.findViewById(R.id.number).setVisibility(View.GONE);
		}
		Group group = mData.get(groupPosition).childList.get(childPosition);
		((TextView) convertView.findViewById(R.id.title)).setText(group.getGroupName());
		((TextView) convertView.findViewById(R.id.sign)).setText(group.getGroupDescription());
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.chooseCheckBox);
		// Visibility is set on every bind, so a call to setIsShowCheckBox shows up on the next
		// redraw of existing rows.
		checkBox.setVisibility(mIsShowCheckBox ? View.VISIBLE : View.GONE);
		// The tick is rebound from isShow every time, so a recycled row never keeps another
		// group's tick; after the screen flips isShow and notifies, the row redraws with the new
		// value.
		checkBox.setChecked(group.isShow);
		ImageView header = (ImageView) convertView.findViewById(R.id.header);
		// The default logo goes in before the load, so the previous group's logo does not linger
		// on a reused row.
		header.setImageResource(R.drawable.group_default_header2);
		header.setTag(group.getGroupLogoSmall());
		mImageLoader.getBitmap(mContext, header, null, group.getGroupLogoSmall(), 0, false, false);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable for child clicks to reach the screen's listener, which
		// toggles isShow.
		return true;
	}
}
