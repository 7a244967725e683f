/*
 * Binds a list of Group objects to list rows, reusing each inflated row through a ViewHolder
 * stored as the row's tag. Each getView call fills the name, description, name color, unread
 * badge, member count, countdown and avatar from the Group at that position. It also makes the
 * avatar open AllianceWebActivity with the group's website. Avatars come from a per-adapter
 * ImageLoader, whose bitmap buffer callers can read through getImageBuffer. The constructor keeps
 * a reference to the caller's list rather than a copy, so every count and bind reads that same
 * list.
 */
package com.talritro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talritro.AllianceWebActivity;
import com.talritro.R;
import com.talritro.entity.Group;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;

import java.util.HashMap;
import java.util.List;

public class GroupAdapter extends BaseAdapter{

	private final LayoutInflater mInflater;
	
	/**
	 * Held by reference; getCount, getItem and getView all read it directly, so it has to be
	 * non-null before the list is shown.
	 */
	private List<Group> mData;
	private Context mContext;
	private ImageLoader mImageLoader;
	
	
	public GroupAdapter(Context context, List<Group> data){
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		this.mData = data;
		
		// One loader per adapter, so its bitmap buffer is shared by the rows of this list and
		// exposed through getImageBuffer.
		mImageLoader = new ImageLoader();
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
		// The row position doubles as the id, so an id follows the position, not the group, when
		// the list changes.
		return position;
	}

	public HashMap<String,Bitmap> getImageBuffer() {
		return mImageLoader.getImageBuffer();
	}

	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			
			// Inflated with a null parent, so the layout root's own layout params are not resolved
			// against the list.
			convertView = mInflater.inflate(R.layout.group_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.mHeaderView = (ImageView) convertView.findViewById(R.id.header);
			viewHolder.mGroupNameTextView = (TextView) convertView.findViewById(R.id.group_name);
			viewHolder.mGroupDescTextView = (TextView) convertView.findViewById(R.id.group_desc);
			viewHolder.mMessageCountTextView = (TextView) convertView.findViewById(R.id.count);
			viewHolder.mPersonCountTextView = (TextView) convertView.findViewById(R.id.person_count);
			viewHolder.mHourLeftTextView = (TextView) convertView.findViewById(R.id.left_time);
			viewHolder.mLeftTimeLayout = (LinearLayout) convertView.findViewById(R.id.leftLayout);
			
			// The holder rides on the row view so that recycled rows skip the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Group group = mData.get(position);
		viewHolder.mGroupNameTextView.setText(group.getGroupName());
		
		// A null or empty displayName falls back to the no_vote string; both branches set text, so
		// a recycled row never keeps the previous group's description.
		if(group.displayName != null && !group.displayName.equals("")){
			viewHolder.mGroupDescTextView.setText(group.displayName);
		}else{
			viewHolder.mGroupDescTextView.setText(Strings.getString(R.string.no_vote));
		}
		Log.d("翻红", group.is_university+"");
		// Only is_university == 1 gets the first color; any other value gets the second, which
		// also resets a color left on a recycled row.
		if(group.is_university == 1){
			viewHolder.mGroupNameTextView.setTextColor(Color.parseColor("#fa6702"));
		}else{
			viewHolder.mGroupNameTextView.setTextColor(Color.parseColor("#4B4B4B"));
		}
		// The badge shows only for a positive unread count; zero or a negative count hides it with
		// GONE, so it takes no space.
		if (group.mUnreadCount > 0) {
			viewHolder.mMessageCountTextView.setText(group.mUnreadCount + "");
			viewHolder.mMessageCountTextView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mMessageCountTextView.setVisibility(View.GONE);
		}
		
		viewHolder.mPersonCountTextView.setText(group.getGroupMenberCount() + Strings.getString(R.string.person));
		
		// An endTime of zero hides the whole countdown block; any other value is formatted by
		// getLeftTime.
		if(group.endTime == 0){
			viewHolder.mLeftTimeLayout.setVisibility(View.GONE);
		}else {
			viewHolder.mLeftTimeLayout.setVisibility(View.VISIBLE);
			viewHolder.mHourLeftTextView.setText(getLeftTime(group.endTime));
		}
		
		// The default is set first so the row never shows a recycled row's avatar while the right
		// one is found.
		viewHolder.mHeaderView.setImageResource(R.drawable.group_default_header2);
		if (!TextUtils.isEmpty(group.getGroupLogoSmall())) {
			viewHolder.mHeaderView.setTag(group.getGroupLogoSmall());

			// Nothing is buffered for this URL yet, so the view is cleared and shows the default
			// until the loader supplies a bitmap.
			if (mImageLoader.getImageBuffer().get(group.getGroupLogoSmall()) == null) {
				viewHolder.mHeaderView.setImageBitmap(null);
				viewHolder.mHeaderView.setImageResource(R.drawable.group_default_header2);
			}

			mImageLoader.getBitmap(mContext, viewHolder.mHeaderView, null, group.getGroupLogoSmall(), 0, false, false);

		} else {
			viewHolder.mHeaderView.setTag("");
			viewHolder.mHeaderView.setImageResource(R.drawable.group_default_header2);
		}
		
		//设置头像的点击事件
		viewHolder.mHeaderView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The website is read when tapped, not at bind time; an empty string leaves the
				// tap without effect.
				String url = group.website;
				if(url.equals("")){
					return;
				}
				Intent intent = new Intent();
				intent.setClass(mContext, AllianceWebActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("type", 1);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}
	
	//处理时间返回剩余时间
	private String getLeftTime(long lastMessageTime) {
		// Subtracts the current time in seconds from lastMessageTime, so the value is treated as
		// an epoch-second deadline. Example: 90061 seconds left gives 1 day, 1 hour, 1 minute, 1
		// second and formats days plus heaven and hours plus hour. 125 seconds left has days and
		// hours both 0 and formats as 2 minutes and 5 seconds. Zero or less yields has_expired.
		String leftTime = null;
		long currentTIme = System.currentTimeMillis();
		// Milliseconds are divided down to seconds before subtracting.
		long timeleft = lastMessageTime - currentTIme/1000;
		int days = (int) (timeleft/(24*60*60));
		int hours = (int) ((timeleft/3600)%24);
		int minutes = (int) ((timeleft/60)%60);
		int seconds = (int) (timeleft%60);
			
		if(timeleft <= 0){
			leftTime = Strings.getString(R.string.has_expired);
		}else if(days == 0 && hours == 0){
			leftTime = minutes + Strings.getString(R.string.minutes) + seconds  + Strings.getString(R.string.second);
		}else{
			leftTime = days + Strings.getString(R.string.heaven) + hours + Strings.getString(R.string.hour);
		}
		return leftTime;
	}

	/**
	 * Cached child views of one row, kept as that row's tag.
	 */
	static final class ViewHolder {
		private ImageView mHeaderView;
		private TextView mGroupNameTextView;
		private TextView mMessageCountTextView;
		private TextView mGroupDescTextView;
		private TextView mPersonCountTextView;
		private TextView mHourLeftTextView;
		private LinearLayout mLeftTimeLayout;
		
		@Override
		public int hashCode() {
			return mHeaderView.hashCode() + mGroupNameTextView.hashCode() +
					mMessageCountTextView.hashCode() + mGroupDescTextView.hashCode() +
					mPersonCountTextView.hashCode() + mHourLeftTextView.hashCode() +
					mLeftTimeLayout.hashCode();
		}
	}
}
