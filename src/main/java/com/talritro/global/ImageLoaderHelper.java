/*
 * Loads a picture from its URL into an ImageView through Glide, which fetches, caches and sizes
 * it and drops the request when the view is reused.
 */
package com.talritro.global;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoaderHelper {

	private static ImageLoaderHelper sInstance;

	private final Context mContext;

	private ImageLoaderHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ImageLoaderHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ImageLoaderHelper(context);
		}
		return sInstance;
	}

	public void loadImage(String url, ImageView imageView) {
		Glide.with(mContext).load(url).into(imageView);
	}
}
