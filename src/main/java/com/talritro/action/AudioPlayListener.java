/*
 * Plays voice messages when their row is tapped; the row's tag is its TCMessage. A downloaded or
 * own clip plays at once; a clip not yet on the device goes to down, where the screen fetches it
 * and then calls play. Tapping the playing row again stops it. While a clip plays, getMessageTag
 * names its message and the tapped row's voice icon animates; stop resets both.
 */
package com.talritro.action;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.cynora.thinkchatsdk.entity.TCMessage;
import com.talritro.R;
import com.talritro.global.FeatureFunction;

import java.io.File;

public class AudioPlayListener implements View.OnClickListener {

	private final Context mContext;
	private MediaPlayer mPlayer;
	private AnimationDrawable mAnimation;
	private String mMessageTag = "";

	public AudioPlayListener(Context context) {
		mContext = context;
	}

	/** The tag of the message now selected for playing, "" when none. */
	public String getMessageTag() {
		return mMessageTag;
	}

	@Override
	public void onClick(View v) {
		if (!(v.getTag() instanceof TCMessage)) {
			return;
		}
		TCMessage message = (TCMessage) v.getTag();
		boolean same = mMessageTag.equals(message.getMessageTag());
		stop();
		if (same) {
			return;
		}
		mMessageTag = message.getMessageTag();
		View icon = v.findViewById(R.id.chat_talk_msg_info_msg_voice);
		if (icon instanceof ImageView && ((ImageView) icon).getDrawable() instanceof AnimationDrawable) {
			mAnimation = (AnimationDrawable) ((ImageView) icon).getDrawable();
			mAnimation.start();
		}
		if (voiceFile(message).exists()) {
			play(message);
		} else {
			down(message);
		}
	}

	/** The clip is not on the device yet; the screen downloads it, then calls play. */
	public void down(TCMessage message) {
	}

	public void play(TCMessage message) {
		releasePlayer();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(voiceFile(message).getAbsolutePath());
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			stop();
		}
	}

	public void stop() {
		releasePlayer();
		if (mAnimation != null) {
			mAnimation.stop();
			mAnimation.selectDrawable(0);
			mAnimation = null;
		}
		mMessageTag = "";
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/** A received clip is kept under ReaderImpl's audio folder; an own clip is its local path. */
	private File voiceFile(TCMessage message) {
		String url = message.getVoiceMessageBody().getVoiceUrl();
		if (url.startsWith("http")) {
			return new File(ReaderImpl.getAudioPath(mContext), FeatureFunction.generator(url));
		}
		return new File(url);
	}
}
