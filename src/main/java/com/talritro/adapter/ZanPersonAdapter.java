/*
 * Rows of ViewZanPersonListActivity: the person who liked or shared (or was liked or shared to),
 * with avatar, name, signature and the time, and for a tip its amount or coupon.
 */
package com.talritro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talritro.R;
import com.talritro.entity.MessageZan;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;

import java.util.List;

/**
 * Holds the caller's list without copying it, so getCount and getView always read its current
 * contents, and the caller must call notifyDataSetChanged after changing it.
 */
public class ZanPersonAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final Context mContext;
	private final List<MessageZan> mData;
	/** the list's kind, ViewZanPersonListActivity.VIEW_*: 0 to 2 are likes (tips), 3 and 4 shares */
	private final int mType;
	/**
	 * One loader per adapter, so its image buffer is shared by every row that this adapter draws.
	 */
	private final ImageLoader mImageLoader = new ImageLoader();

	public ZanPersonAdapter(Context context, List<MessageZan> data, int type) {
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
		// The id is just the position, so an id follows the slot rather than the person when the
		// list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; the holder is kept in the
		// view's tag, so later calls skip the findViewById lookups. Every field below must be set
		// on each call, or a recycled row keeps the previous person's text and image.
		if (convertView == null) {
			// With a null parent, the layout_* attributes on the item layout's root are not
			// applied from any parent.
			convertView = mInflater.inflate(R.layout.view_zan_person_list_item, null);
			holder = new ViewHolder();
			holder.mHeaderView = (ImageView) convertView.findViewById(R.id.header);
			holder.mNicknameTextView = (TextView) convertView.findViewById(R.id.name);
			holder.mSignTextView = (TextView) convertView.findViewById(R.id.sign);
			holder.mZanTimeTextView = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MessageZan data = mData.get(position);
		// the person's fields are on the row, or in its nested user
		String name = data.nickName;
		String head = data.mSmallHead;
		String sign = data.sign;
		// Each field falls back on its own: a row with nickName "Ann" but an empty mSmallHead
		// shows "Ann" with the nested user's avatar.
		if (data.user != null) {
			if (TextUtils.isEmpty(name)) name = data.user.nickName;
			if (TextUtils.isEmpty(head)) head = data.user.mSmallHead;
			if (TextUtils.isEmpty(sign)) sign = data.user.sign;
		}
		holder.mNicknameTextView.setText(name);
		holder.mSignTextView.setText(sign);

		// A createtime of 0 means no time, which gives an empty string rather than a formatted
		// epoch.
		String time = data.createtime == 0 ? "" : FeatureFunction.formartTime(data.createtime, "yyyy-MM-dd HH:mm");
		// For the like kinds a coupon title wins over an amount. With count "5" and no coupon the
		// text becomes "￥5  " followed by the time, and with createtime 0 it is "￥5  " alone.
		// Share kinds (3 and 4) show only the time.
		if (mType <= 2) {
			if (data.coupon != null && !TextUtils.isEmpty(data.coupon.title)) {
				time = data.coupon.title + "  " + time;
			} else if (!TextUtils.isEmpty(data.count)) {
				time = "￥" + data.count + "  " + time;
			}
		}
		holder.mZanTimeTextView.setText(time);

		// The placeholder is set only when the buffer has no image for this head, so a cached
		// avatar does not flash the default first. getBitmap is called in both cases.
		if (!TextUtils.isEmpty(head)) {
			holder.mHeaderView.setTag(head);
			if (mImageLoader.getImageBuffer().get(head) == null) {
				holder.mHeaderView.setImageResource(R.drawable.chat_default_header);
			}
			mImageLoader.getBitmap(mContext, holder.mHeaderView, null, head, 0, false, false);
		} else {
			// Clears the tag and image so a recycled row does not keep the last person's avatar.
			holder.mHeaderView.setTag("");
			holder.mHeaderView.setImageResource(R.drawable.chat_default_header);
		}
		return convertView;
	}

	static final class ViewHolder {
		private ImageView mHeaderView;
		private TextView mNicknameTextView;
		private TextView mSignTextView;
		private TextView mZanTimeTextView;
	}
}
