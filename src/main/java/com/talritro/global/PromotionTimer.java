/*
 * A countdown label: setPromotionTimer shows the time left until endTime (seconds since the
 * epoch) in the given TextView and updates it every step seconds, as "1天 02:03:04" or "02:03:04".
 * When the time is up the label reads the vote-over text; in mode 1 the two title labels beside
 * it are then hidden too. removeMsg stops the updates, e.g. before the timer is pointed at
 * another label or when the screen pauses.
 */
package com.talritro.global;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talritro.R;

import java.util.Locale;

public class PromotionTimer {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mTick;

	public void setPromotionTimer(Context context, final TextView textView, final long endTime,
			final int step, final int mode, final TextView secondTitle, final TextView title) {
		removeMsg();
		mTick = new Runnable() {
			@Override
			public void run() {
				long left = endTime - System.currentTimeMillis() / 1000;
				if (left <= 0) {
					textView.setText(Strings.getString(R.string.vote_is_over));
					if (mode == 1) {
						if (secondTitle != null) {
							secondTitle.setVisibility(View.GONE);
						}
						if (title != null) {
							title.setVisibility(View.GONE);
						}
					}
					return;
				}
				textView.setText(format(left));
				mHandler.postDelayed(this, Math.max(step, 1) * 1000L);
			}
		};
		mTick.run();
	}

	public void removeMsg() {
		if (mTick != null) {
			mHandler.removeCallbacks(mTick);
			mTick = null;
		}
	}

	static String format(long seconds) {
		long days = seconds / 86400;
		String time = String.format(Locale.US, "%02d:%02d:%02d",
				seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
		return days > 0 ? days + Strings.getString(R.string.day) + " " + time : time;
	}
}
