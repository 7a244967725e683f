/*
 * Shows the GalleryComment entries of a gallery picture as comment_list_item rows: the author's
 * header image, nickname, time and comment text. Header images load through the adapter's own
 * ImageLoader, whose buffer getImageBuffer hands out for freeing.
 */
package com.talritro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talritro.R;
import com.talritro.entity.GalleryComment;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Rows are recycled without a holder, so each bind looks up the row's child views by id again.
 */
public class GalleryCommentAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<GalleryComment> mData;
	private final LayoutInflater mInflater;
	/**
	 * Each adapter has its own loader, so getImageBuffer exposes only this instance's buffer.
	 */
	private final ImageLoader mImageLoader = new ImageLoader();

	public GalleryCommentAdapter(Context context, List<GalleryComment> data) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(context);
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

	/**
	 * getView looks this map up by head URL to see whether a header is already loaded.
	 */
	public HashMap<String, Bitmap> getImageBuffer() {
		return mImageLoader.getImageBuffer();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_list_item, null);
		}
		ImageView header = (ImageView) convertView.findViewById(R.id.header);
		// createtime is multiplied by 1000L, which makes the product a long; a value like
		// 1500000000 times an int 1000 would not fit in an int.
		GalleryComment comment = mData.get(position);
		((TextView) convertView.findViewById(R.id.time)).setText(FeatureFunction.getSecondTime(comment.createtime * 1000L));
		((TextView) convertView.findViewById(R.id.content)).setText(comment.content);
		((TextView) convertView.findViewById(R.id.name)).setText(comment.user != null ? comment.user.nickName : "");
		// A comment with no user, or a user with no small head, takes the else branch: the default
		// header and an empty name.
		String head = comment.user != null ? comment.user.mSmallHead : null;
		if (!TextUtils.isEmpty(head)) {
			// The URL becomes the view's tag before the load is asked for, the same order
			// GalleryReviewAdapter uses.
			header.setTag(head);
			// The default header is drawn only when the buffer has no bitmap for this URL, so a
			// header already loaded is not first replaced by the default on every bind.
			if (mImageLoader.getImageBuffer().get(head) == null) {
				header.setImageResource(R.drawable.chat_default_header);
			}
			mImageLoader.getBitmap(mContext, header, null, head, 0, false, false);
		} else {
			// The tag is cleared so a reused row stops carrying the previous comment's URL.
			header.setTag("");
			header.setImageResource(R.drawable.chat_default_header);
		}
		return convertView;
	}
}
