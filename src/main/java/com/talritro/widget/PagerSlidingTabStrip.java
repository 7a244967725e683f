/*
 * A row of tab titles over a ViewPager, taken from the pager adapter's page titles. An indicator
 * bar slides under the current tab as the pages move, over a thin underline; tapping a tab shows
 * its page. Page changes are passed on to the listener set here. Each tab can carry a red badge:
 * a number, or a plain dot when the count is not to be shown.
 */
package com.talritro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talritro.R;

/**
 * A HorizontalScrollView whose single child is a horizontal LinearLayout of tab frames, one per
 * adapter page, indexed by page position. setViewPager has to come first: it installs the page
 * listener and builds the tabs, and until then the style setters and badge calls find no tabs to
 * change. Each tab frame has the title as child 0 and the badge as child 1, and updateTabStyles
 * and badge() read them back by those indexes.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabsContainer;
	private final Paint mPaint = new Paint();
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegateListener;

	/**
	 * Position and offset follow the scroll in progress and drive only the indicator in onDraw;
	 * mSelectedPosition is the settled page and only picks which title gets the selected colour.
	 */
	private int mCurrentPosition = 0;
	private float mCurrentOffset = 0f;
	private int mSelectedPosition = 0;

	private boolean mShouldExpand = false;
	private int mIndicatorColor = Color.DKGRAY;
	private int mUnderlineColor = 0x1A000000;
	private int mDividerColor = 0x1A000000;
	private int mIndicatorHeight;
	private int mUnderlineHeight;
	private int mDividerWidth;
	private int mTextSize;
	private int mTextColor = Color.DKGRAY;
	private int mSelectedTextColor = Color.DKGRAY;
	/**
	 * 0 means no background, and updateTabStyles then clears any background left on a tab.
	 */
	private int mTabBackground = 0;
	private final int mTabPadding;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab container to the view's width when the tabs are narrower, which is
		// what lets weighted, expanded tabs share the full row.
		setFillViewport(true);
		// A ViewGroup skips onDraw unless this flag is cleared, and the indicator, underline and
		// dividers are all drawn there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicatorHeight = dp(3);
		mUnderlineHeight = dp(1);
		mDividerWidth = dp(1);
		mTabPadding = dp(12);
		// Text size is kept in pixels but derived from sp, so it follows the user's font scale;
		// updateTabStyles applies it with the PX unit.
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());
	}

	/**
	 * Converts with the display density and truncates toward zero: at density 2.0, dp(12) gives 24
	 * px; at 1.5, dp(3) gives 4.5, cut to 4.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the left of the two pages on screen and positionOffset runs from 0
				// toward 1 as the next page slides in; onDraw blends the two tabs with them.
				mCurrentPosition = position;
				mCurrentOffset = positionOffset;
				invalidate();
				if (mDelegateListener != null) {
					mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				mSelectedPosition = position;
				updateTabStyles();
				View tab = mTabsContainer.getChildAt(position);
				if (tab != null) {
					// Centres the selected tab by scrolling to its left edge minus half the spare
					// width: a 400 px view and a 100 px tab at left 500 give 500 - 150 = 350, so
					// the tab sits at 150..250 on screen. HorizontalScrollView clamps the target
					// into its scroll range, so the first tabs scroll to 0.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
				if (mDelegateListener != null) {
					mDelegateListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mDelegateListener != null) {
					mDelegateListener.onPageScrollStateChanged(state);
				}
			}
		});
		// Seeds both positions from the pager so the indicator and selected colour start on the
		// current page before any scroll callback arrives.
		mCurrentPosition = mSelectedPosition = pager.getCurrentItem();
		notifyDataSetChanged();
	}

	/**
	 * Holds one listener only; a later call replaces it. The strip's listener forwards each event
	 * after updating its own state.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegateListener = listener;
	}

	/** Rebuilds the tabs from the pager adapter's titles. */
	private void notifyDataSetChanged() {
		// Rebuilds every tab from scratch, so badges shown earlier are dropped: the new badge
		// views start hidden.
		mTabsContainer.removeAllViews();
		// With no adapter the loop runs zero times and the strip ends up empty.
		int count = mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			// The click listener captures this final copy, so each tab opens its own page.
			final int position = i;
			FrameLayout tab = new FrameLayout(getContext());
			TextView title = new TextView(getContext());
			CharSequence text = mPager.getAdapter().getPageTitle(i);
			// A null title becomes empty text so the tab is still created and tab indexes stay
			// equal to page indexes.
			title.setText(text == null ? "" : text);
			title.setGravity(Gravity.CENTER);
			title.setSingleLine();
			title.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			TextView badge = new TextView(getContext());
			badge.setBackgroundResource(R.drawable.tab_msg_tip);
			badge.setTextColor(Color.WHITE);
			badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			badge.setGravity(Gravity.CENTER);
			badge.setVisibility(View.GONE);
			FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.END);
			badgeParams.topMargin = dp(4);
			badgeParams.rightMargin = dp(2);
			tab.addView(badge, badgeParams);
			// A click only moves the pager; the selected colour and centring follow through
			// onPageSelected.
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Expanded tabs get width 0 and weight 1, splitting the row equally; otherwise each
			// tab is as wide as its title plus padding.
			mTabsContainer.addView(tab, mShouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		updateTabStyles();
	}

	/**
	 * Reapplies background, text size and colour to every tab; run after a rebuild, on each page
	 * selection and by each text or background setter.
	 */
	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			FrameLayout tab = (FrameLayout) mTabsContainer.getChildAt(i);
			if (mTabBackground != 0) {
				tab.setBackgroundResource(mTabBackground);
			} else {
				tab.setBackground(null);
			}
			TextView title = (TextView) tab.getChildAt(0);
			// mTextSize is already in pixels, so the PX unit keeps it from being scaled a second
			// time.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			title.setTextColor(i == mSelectedPosition ? mSelectedTextColor : mTextColor);
		}
	}

	/** Shows a badge on tab position: the count when showCount, else a dot. */
	public void setNewMsgTip(int count, int position, boolean showCount) {
		// badge() returns null for an index outside the tabs, so a call before the tabs exist or
		// with a bad position changes nothing.
		TextView badge = badge(position);
		if (badge == null) {
			return;
		}
		// In dot mode the text is cleared so only the badge background shows.
		badge.setText(showCount ? String.valueOf(count) : "");
		// With a count the badge is at least 16dp square with 4dp side padding, so longer numbers
		// widen it; the dot is 8dp with no padding.
		int size = showCount ? dp(16) : dp(8);
		badge.setMinWidth(size);
		badge.setMinHeight(size);
		badge.setPadding(showCount ? dp(4) : 0, 0, showCount ? dp(4) : 0, 0);
		badge.setVisibility(View.VISIBLE);
	}

	public void hideMsgTip(int position) {
		TextView badge = badge(position);
		if (badge != null) {
			badge.setVisibility(View.GONE);
		}
	}

	private TextView badge(int position) {
		if (position < 0 || position >= mTabsContainer.getChildCount()) {
			return null;
		}
		// Child 1 is the badge added second in notifyDataSetChanged.
		return (TextView) ((FrameLayout) mTabsContainer.getChildAt(position)).getChildAt(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mTabsContainer.getChildCount();
		// No tabs means nothing to measure against; in the layout editor the drawing is skipped.
		if (isInEditMode() || count == 0) {
			return;
		}
		int height = getHeight();
		View current = mTabsContainer.getChildAt(mCurrentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		// Blends toward the next tab by the scroll offset: current 0..100, next 100..250 and
		// offset 0.4 give left 0.4*100 + 0.6*0 = 40 and right 0.4*250 + 0.6*100 = 160. The last
		// tab has no next tab, so the indicator stays on it.
		if (mCurrentOffset > 0f && mCurrentPosition < count - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			left = mCurrentOffset * next.getLeft() + (1f - mCurrentOffset) * left;
			right = mCurrentOffset * next.getRight() + (1f - mCurrentOffset) * right;
		}
		mPaint.setColor(mIndicatorColor);
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
		// The underline is painted after the indicator, so it covers the indicator's bottom rows
		// where the two overlap.
		mPaint.setColor(mUnderlineColor);
		// Spans the whole tab container, which can be wider than the view; the coordinates are the
		// same ones as the tab edges, so it scrolls with the tabs.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
		mPaint.setColor(mDividerColor);
		// count - 1 dividers, one at the right edge of each tab but the last, inset 12dp from top
		// and bottom.
		for (int i = 0; i < count - 1; i++) {
			View tab = mTabsContainer.getChildAt(i);
			canvas.drawRect(tab.getRight(), dp(12), tab.getRight() + mDividerWidth, height - dp(12), mPaint);
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		// Before setViewPager there are no tabs to rebuild; the flag is read when setViewPager
		// builds them.
		if (mPager != null) {
			notifyDataSetChanged();
		}
	}

	public void setDividerColor(int color) {
		mDividerColor = color;
		// Colour and size setters for drawn parts only need a redraw, not a relayout.
		invalidate();
	}

	public void setUnderlineHeight(int px) {
		mUnderlineHeight = px;
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		mIndicatorHeight = px;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		mIndicatorColor = color;
		invalidate();
	}

	/**
	 * Takes pixels, not sp, unlike the default set in the constructor.
	 */
	public void setTextSize(int px) {
		mTextSize = px;
		updateTabStyles();
	}

	public void setTextColor(int color) {
		mTextColor = color;
		updateTabStyles();
	}

	public void setSelectedTextColor(int color) {
		mSelectedTextColor = color;
		updateTabStyles();
	}

	/** A drawable resource behind each tab; 0 for none. */
	public void setTabBackground(int resId) {
		// A resource id of 0 means no background.
		mTabBackground = resId;
		updateTabStyles();
	}
}
