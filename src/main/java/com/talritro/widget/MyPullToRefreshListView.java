/*
 * A ListView under a pull-down header. Pulling the list down from its top shows the header; let
 * go past the header's height and the list starts refreshing, shorter and it springs back. Each
 * change of state goes to the OnChangeStateListener: 1 pulling, 2 far enough to release, 3
 * refreshing (the caller then loads), 0 done. The caller ends a refresh with onRefreshComplete;
 * clickrefresh starts one without a pull. The header holds pull_to_refresh_time, which the
 * screens fill with the last refresh time.
 */
package com.talritro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talritro.R;

public class MyPullToRefreshListView extends LinearLayout {

	public interface OnChangeStateListener {
		void onChangeState(MyPullToRefreshListView container, int state);
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private final View mHeader;
	private final TextView mHeaderText;
	private final ProgressBar mHeaderProgress;
	private final ListView mListView;
	private final int mHeaderHeight;
	private final int mTouchSlop;

	private OnChangeStateListener mListener;
	private int mState = STATE_DONE;
	private float mDownY;
	private boolean mPulling;

	public MyPullToRefreshListView(Context context) {
		this(context, null);
	}

	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.pull_to_refresh_progress);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_header_height);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		mListView = new ListView(context);
		mListView.setCacheColorHint(0);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setHeaderOffset(0);
	}

	public ListView getList() {
		return mListView;
	}

	public void setOnChangeStateListener(OnChangeStateListener listener) {
		mListener = listener;
	}

	/** Shows the header as refreshing and reports state 3, as a released pull does. */
	public void clickrefresh() {
		setHeaderOffset(mHeaderHeight);
		setState(STATE_REFRESHING);
	}

	/** Hides the header again once the caller's load has finished. */
	public void onRefreshComplete() {
		setHeaderOffset(0);
		setState(STATE_DONE);
	}

	private boolean listAtTop() {
		return mListView.getChildCount() == 0
				|| (mListView.getFirstVisiblePosition() == 0
						&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - mDownY > mTouchSlop && listAtTop()) {
				mPulling = true;
			}
			break;
		default:
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return super.onTouchEvent(ev);
		}
		// The header follows half the finger's travel.
		int offset = (int) Math.max(0, (ev.getY() - mDownY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderOffset(Math.min(offset, mHeaderHeight * 2));
			setState(offset >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			if (mState == STATE_RELEASE) {
				clickrefresh();
			} else {
				onRefreshComplete();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** offset is how much of the header shows, from 0 (hidden) upwards. */
	private void setHeaderOffset(int offset) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.height = Math.max(offset, 0);
		mHeader.setLayoutParams(lp);
	}

	private void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		int text = state == STATE_REFRESHING ? R.string.pull_to_refresh_refreshing
				: state == STATE_RELEASE ? R.string.pull_to_refresh_release : R.string.pull_to_refresh_pull;
		mHeaderText.setText(text);
		if (mListener != null) {
			mListener.onChangeState(this, state);
		}
	}
}
