/*
 * The transition a screen closes with: it fades out while the next one fades in.
 */
package com.talritro.global;

import android.app.Activity;

public class AnimationUtil {

	/** Call right after finish(). */
	public static void finishActivityAnimation(Activity activity) {
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
