/*
 * One page of the emoji keyboard: a grid cell per emoji drawable name, seven to a row, each cell
 * a square of a seventh of the given width. The last name of a page is the delete key.
 */
package com.talritro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talritro.R;
import com.talritro.global.FeatureFunction;

import java.util.List;

public class EmojiAdapter extends BaseAdapter {

	private static final int COLUMNS = 7;

	private final Context mContext;
	private final List<String> mNames;
	private final int mCellSize;

	public EmojiAdapter(Context context, List<String> names, int width) {
		mContext = context;
		mNames = names;
		mCellSize = width / COLUMNS;
	}

	@Override
	public int getCount() {
		return mNames.size();
	}

	@Override
	public String getItem(int position) {
		return mNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.emoji_new_item, parent, false);
			convertView.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
		}
		ImageView emotion = (ImageView) convertView.findViewById(R.id.emotion);
		emotion.setImageResource(FeatureFunction.getSourceIdByName(mNames.get(position)));
		return convertView;
	}
}
