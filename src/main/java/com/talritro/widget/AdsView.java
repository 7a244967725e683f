/*
 * The carousel at the top of the home group list: the platform bulletins as pictures that turn
 * every few seconds. The caller hands over the header views that describe the shown bulletin
 * (title, time, comment and share counts), the row of page dots and the header's root, which is
 * hidden while there is no bulletin. getAdsList fetches the bulletins on a worker thread and
 * shows them on the main thread; tapping a picture opens that bulletin's detail screen, as the
 * bulletin list does. dismiss stops the turning when the screen goes away.
 */
package com.talritro.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talritro.R;
import com.talritro.entity.Bulletin;
import com.talritro.entity.ChildBulletin;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class AdsView extends FrameLayout {

	private static final long TURN_INTERVAL = 5000;

	private final ViewPager mPager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<ChildBulletin> mList = new ArrayList<ChildBulletin>();

	private TextView mTitleView;
	private TextView mTimeView;
	private TextView mCommentView;
	private TextView mShareView;
	private LinearLayout mCircleLayout;
	private View mRootView;
	private boolean mDismissed;

	private final Runnable mTurn = new Runnable() {
		@Override
		public void run() {
			if (mList.size() > 1) {
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mList.size());
			}
			mHandler.postDelayed(this, TURN_INTERVAL);
		}
	};

	public AdsView(Context context) {
		this(context, null);
	}

	public AdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		mPager.setId(View.generateViewId());
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showInfo(position);
			}
		});
	}

	public void setViews(TextView title, TextView time, TextView comment, TextView share,
			LinearLayout circleLayout, View root) {
		mTitleView = title;
		mTimeView = time;
		mCommentView = comment;
		mShareView = share;
		mCircleLayout = circleLayout;
		mRootView = root;
	}

	/**
	 * Loads the bulletins shown at the given place of the app; the home list ("index") shows the
	 * platform's own bulletins.
	 */
	public void getAdsList(String position) {
		new Thread() {
			@Override
			public void run() {
				Bulletin bulletin = null;
				try {
					if (Common.verifyNetwork(getContext())) {
						bulletin = Common.getUniversityInfo().getBulletinList(0, 0, "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bulletin result = bulletin;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mDismissed && result != null && result.state != null && result.state.code == 0) {
							setList(result.bulletinList);
						}
					}
				});
			}
		}.start();
	}

	public void dismiss() {
		mDismissed = true;
		mHandler.removeCallbacksAndMessages(null);
	}

	private void setList(List<ChildBulletin> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		mPager.setAdapter(new AdsAdapter());
		if (mRootView != null) {
			mRootView.setVisibility(mList.isEmpty() ? View.GONE : View.VISIBLE);
		}
		showInfo(0);
		mHandler.removeCallbacks(mTurn);
		mHandler.postDelayed(mTurn, TURN_INTERVAL);
	}

	private void showInfo(int position) {
		if (mCircleLayout != null) {
			mCircleLayout.removeAllViews();
			int size = FeatureFunction.dip2px(getContext(), 5);
			for (int i = 0; i < mList.size(); i++) {
				ImageView dot = new ImageView(getContext());
				dot.setImageResource(i == position ? R.drawable.circle_d : R.drawable.circle_n);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.leftMargin = size;
				lp.rightMargin = size;
				mCircleLayout.addView(dot, lp);
			}
		}
		if (position >= mList.size() || mTitleView == null) {
			return;
		}
		ChildBulletin item = mList.get(position);
		mTitleView.setText(item.title);
		mTimeView.setText(FeatureFunction.formartTime(item.createtime, "yyyy-MM-dd HH:mm"));
		mCommentView.setText(String.valueOf(item.comment));
		mShareView.setText(String.valueOf(item.share));
	}

	/** Platform bulletins show their logo, group bulletins their picture. */
	private static String pictureOf(ChildBulletin item) {
		return TextUtils.isEmpty(item.groupId) ? item.logo : item.picture;
	}

	private class AdsAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final ChildBulletin item = mList.get(position);
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(R.drawable.default_annoucement_logo);
			if (!TextUtils.isEmpty(pictureOf(item))) {
				ImageLoaderHelper.getInstance(getContext()).loadImage(pictureOf(item), image);
			}
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Named, not referenced, so the widget builds without the screens it opens.
					Intent intent = new Intent().setClassName(getContext(), "com.talritro.MovingDetailActivity");
					intent.putExtra("bulletinid", item.id);
					intent.putExtra("pageUrl", item.url);
					intent.putExtra("title", item.title);
					intent.putExtra("type", 0);
					intent.putExtra("picurl", pictureOf(item));
					intent.putExtra("videourl", item.video);
					intent.putExtra("commentCount", item.comment);
					getContext().startActivity(intent);
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
