/*
 * The controller of the chat room's bulletin video: DKPlayer's standard controller that also
 * tells the screen when the player goes full screen and back, so it can change the scaling.
 */
package com.talritro.view;

import android.content.Context;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.player.VideoView;

public class StandardVideoController2 extends StandardVideoController {

	public interface OnToggleFullScreenListener {
		void onToggle(boolean isFullScreen);
	}

	private OnToggleFullScreenListener mToggleListener;

	public StandardVideoController2(Context context) {
		super(context);
	}

	public void setToggleFullScreenListener(OnToggleFullScreenListener listener) {
		mToggleListener = listener;
	}

	@Override
	protected void onPlayerStateChanged(int playerState) {
		super.onPlayerStateChanged(playerState);
		if (mToggleListener == null) {
			return;
		}
		if (playerState == VideoView.PLAYER_FULL_SCREEN) {
			mToggleListener.onToggle(true);
		} else if (playerState == VideoView.PLAYER_NORMAL) {
			mToggleListener.onToggle(false);
		}
	}
}
