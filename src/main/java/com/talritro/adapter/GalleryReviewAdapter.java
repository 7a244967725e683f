/*
 * Lists the pictures awaiting review in a group: uploader, picture, title and a pass and a delete
 * button. The adapter changes no data itself: taps on the two buttons go, with the row position,
 * to the ItemButtonClickListener set through setItemClickBtnListener, which tells them apart by
 * the button's id. Rows are recycled through a ViewHolder tag.
 */
package com.talritro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talritro.R;
import com.talritro.entity.Picture;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;
import com.talritro.listener.ItemButtonClickListener;
import com.talritro.widget.CircleImageView;

import java.util.List;

/**
 * Rows are recycled through a ViewHolder tag, and every bind resets both images and rebinds both
 * button listeners.
 */
public class GalleryReviewAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	/**
	 * The list is held by reference: the screen changes it after a pass or a delete and then
	 * notifies the adapter.
	 */
	private List<Picture> mData;
	private Context mContext;
	private ImageLoader mImageLoader = new ImageLoader();
	/**
	 * Until setItemClickBtnListener is called this is null, and taps on either button do nothing.
	 */
	private ItemButtonClickListener mListener;

	public GalleryReviewAdapter(Context context, List<Picture> data) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mData = data;
	}

	public void setItemClickBtnListener(ItemButtonClickListener listener) {
		mListener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gallery_review_item, null);
			holder = new ViewHolder();
			holder.mHeaderView = (CircleImageView) convertView.findViewById(R.id.header);
			holder.mNameTextView = (TextView) convertView.findViewById(R.id.name);
			holder.mTimeTextView = (TextView) convertView.findViewById(R.id.time);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.image);
			holder.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
			holder.mPassBtn = (Button) convertView.findViewById(R.id.passBtn);
			holder.mDeleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Picture picture = mData.get(position);
		holder.mTitleTextView.setText(picture.title);
		// A createtime of 0 shows no time; any other value is taken as seconds and multiplied by
		// 1000 for getChatTime.
		holder.mTimeTextView.setText(picture.createtime != 0 ? FeatureFunction.getChatTime(picture.createtime * 1000) : "");
		// A late load only lands on a row whose tag still names its URL.
		String head = picture.mUser != null ? picture.mUser.mSmallHead : null;
		holder.mNameTextView.setText(picture.mUser != null ? picture.mUser.nickName : "");
		// The tag is set even when head is null, so a reused row never keeps the previous
		// uploader's URL.
		holder.mHeaderView.setTag(head);
		// The default header goes in before the load, so a recycled row does not show the previous
		// uploader while the new head loads.
		holder.mHeaderView.setImageResource(R.drawable.chat_default_header);
		if (!TextUtils.isEmpty(head)) {
			mImageLoader.getBitmap(mContext, holder.mHeaderView, null, head, 0, false, false);
		}
		holder.mImageView.setTag(picture.picture);
		// The picture is blanked until its own load lands, for the same reason.
		holder.mImageView.setImageBitmap(null);
		if (!TextUtils.isEmpty(picture.picture)) {
			mImageLoader.getBitmap(mContext, holder.mImageView, null, picture.picture, 0, false, false);
		}

		// One listener serves both buttons. It is created anew on each bind, so a recycled row
		// reports the position it now shows, not the one it was inflated for.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemBtnClick(v, position);
				}
			}
		};
		holder.mPassBtn.setOnClickListener(click);
		holder.mDeleteBtn.setOnClickListener(click);
		return convertView;
	}

	/**
	 * These fields are private but still reachable from getView, since a nested class shares
	 * access with its enclosing class.
	 */
	static final class ViewHolder {
		private CircleImageView mHeaderView;
		private TextView mNameTextView;
		private TextView mTimeTextView;
		private ImageView mImageView;
		private TextView mTitleTextView;
		private Button mPassBtn;
		private Button mDeleteBtn;
	}
}
