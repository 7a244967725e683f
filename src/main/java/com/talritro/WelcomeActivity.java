/*
 * Plays a timed splash sequence of chained animations, then sets the first-login flag and closes
 * itself. Each stage starts from the previous stage's onAnimationEnd or from a delayed Handler
 * post. After 500 ms parent_animation fades in for 1 s, then fades out for 1 s and is hidden.
 * After another 500 ms img fades in, then you_too is shown and youtooAnimation and
 * translateAnimation run before the activity finishes. All posts run on the main thread, so the
 * view fields set in onCreate are filled before any stage reads them.
 */
package com.talritro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talritro.global.AnimationUtil;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.LogUtil;

public class WelcomeActivity extends Activity{

	/**
	 * In mHandler only MSG_SHOW_METOO_VIEW changes anything, by making img visible;
	 * MSG_UPDATEA_TIP_TIME is accepted but has no effect.
	 */
	public static final int MSG_SHOW_METOO_VIEW = 41;
	public static final int MSG_UPDATEA_TIP_TIME = 40;

	private RelativeLayout mNormalLayout;
	private LinearLayout mImgParentayout;
	private ImageView mImageView;
	private ImageView mYouTooImageView;
	private int mTotalTime = 5;
	private Context mContext;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATEA_TIP_TIME:
				break;
			case MSG_SHOW_METOO_VIEW:
				mImageView.setVisibility(View.VISIBLE);
				break;
			    
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.welcome);
		mNormalLayout =(RelativeLayout) findViewById(R.id.parent_animation);
		mImgParentayout = (LinearLayout) findViewById(R.id.img_parent);
		mImageView = (ImageView) findViewById(R.id.img);
		mYouTooImageView = (ImageView) findViewById(R.id.you_too);
		// The views must be looked up before this call, because every animation stage reads these
		// fields.
		loadAnimation();
		
		LogUtil.e("WelcomeActivity 界面执行。。。。");
	}

	public void loadAnimation(){
		// Starts 500 ms after onCreate; from here the chain is driven by animation callbacks, not
		// a fixed schedule.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				//第一遍动画
				AnimationSet animationSet =new AnimationSet(true);
				AlphaAnimation alphaAnimation=new AlphaAnimation(0.0f, 1.0f);
				alphaAnimation.setDuration(1000);
				animationSet.addAnimation(alphaAnimation);
				// Visibility is set in the same main-thread pass as the start, so the layout first
				// draws at alpha 0 and fades in.
				mNormalLayout.startAnimation(animationSet);
				mNormalLayout.setVisibility(View.VISIBLE);
				// The listener is attached after startAnimation but before the first animation
				// frame runs, so the end callback is still delivered.
				alphaAnimation.setAnimationListener(new AnimationListener(){

					@Override
					public void onAnimationEnd(Animation animation) {
						//第二遍动画
						AnimationSet animationSet =new AnimationSet(true);
						AlphaAnimation alphaAnimation=new AlphaAnimation(1.0f, 0.0f);
						alphaAnimation.setDuration(1000);
						animationSet.addAnimation(alphaAnimation);
						mNormalLayout.startAnimation(animationSet);

						alphaAnimation.setAnimationListener(new AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								// Without fill-after, the layout would return to full alpha when
								// the fade-out ends, so it is hidden here instead.
								mNormalLayout.setVisibility(View.GONE);
								//第三遍动画
								new Handler().postDelayed(new Runnable(){
									@Override
									public void run() {
										AnimationSet animationSet =new AnimationSet(true);
										AlphaAnimation alphaAnimation=new AlphaAnimation(0.0f, 1.0f);
										alphaAnimation.setDuration(1000);
										animationSet.addAnimation(alphaAnimation);
										mImageView.startAnimation(animationSet);
										mImageView.setVisibility(View.VISIBLE);
										alphaAnimation.setAnimationListener(new AnimationListener() {
											
											@Override
											public void onAnimationStart(Animation animation) {
											}
											
											@Override
											public void onAnimationRepeat(Animation animation) {
												
											}
											
											@Override
											public void onAnimationEnd(Animation animation) {
												// you_too becomes visible only after img has fully
												// faded in, and then starts its own fades.
												mYouTooImageView.setVisibility(View.VISIBLE);
												youtooAnimation();
											}
										});
										
									}
									
								}, 500);
							}
						});
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationStart(Animation animation) {
						
					}
				});
			}
		}, 500);
		
	}
	
	/**
	 * Runs two fades on you_too. The first starts at once, fades from 0 to 0.5 alpha over 1 s and
	 * swaps in white_youtoo when it ends. The second is posted 1 s later, fades from 1.0 to 0.5
	 * over 1.5 s, then swaps in youtoo and starts the slide. Traced: the white image appears at
	 * about 1 s and the slide begins at about 2.5 s.
	 */
	private void youtooAnimation(){
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				AnimationSet animationSet =new AnimationSet(true);
				AlphaAnimation alphaAnimation=new AlphaAnimation(1.0f, 0.5f);
				alphaAnimation.setDuration(1500);
				animationSet.addAnimation(alphaAnimation);
				mYouTooImageView.startAnimation(animationSet);
				alphaAnimation.setAnimationListener(new AnimationListener(){

					@Override
					public void onAnimationEnd(Animation animation) {
						mYouTooImageView.setImageResource(R.drawable.youtoo);
						translateAnimation();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationStart(Animation animation) {}
				});
			}
		}, 1000);
		
		// This fade starts immediately, while the Runnable posted above is still waiting its 1000
		// ms.
		AnimationSet animationSet =new AnimationSet(true);
		AlphaAnimation alphaAnimation=new AlphaAnimation(0.0f, 0.5f);
		alphaAnimation.setDuration(1000);
		animationSet.addAnimation(alphaAnimation);
		mYouTooImageView.startAnimation(animationSet);
		alphaAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mYouTooImageView.setImageResource(R.drawable.white_youtoo);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});
	}
	
	private void translateAnimation(){
		// Only the y end value is non-zero: img_parent moves up by the pixel value dip2px returns
		// for 156, with no horizontal movement.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,  
		        0, 0 - FeatureFunction.dip2px(mContext, 156));  
		// Fill-after keeps img_parent drawn at its raised position after the slide ends, through
		// the 500 ms wait before finishing.
		translateAnimation.setFillAfter(true);  
		translateAnimation.setDuration(1000);
		translateAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						// The first-login flag is set to true before finish, then
						// AnimationUtil.finishActivityAnimation is called with this activity.
						Common.setIsFirstLogin(mContext, true);
						finish();
						AnimationUtil.finishActivityAnimation(WelcomeActivity.this);
					}
				}, 500);
			}
		});
		mImgParentayout.startAnimation(translateAnimation);
	}

	public void showMainpage() {
	}
	
}
