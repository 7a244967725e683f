/*
 * The controller of the vote header video and the start-up video: DKPlayer's standard controller
 * (tap to show, double tap to pause, gestures), with the components each screen adds.
 */
package com.talritro.view;

import android.content.Context;

import xyz.doikki.videocontroller.StandardVideoController;

public class StandardVideoController1 extends StandardVideoController {

	public StandardVideoController1(Context context) {
		super(context);
	}
}
