/*
 * Loads pictures for list rows and headers and keeps each decoded bitmap in a buffer keyed by its
 * URL (or file path), which screens read and free. getBitmap shows a buffered bitmap at once;
 * otherwise it fetches the picture on a worker thread and sets it on the main thread, but only
 * into a view whose tag is unset or still the same URL, so a reused list row does not get another
 * row's picture. isLoad turns true once a picture has been shown.
 */
package com.talritro.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final HashMap<String, Bitmap> mImageBuffer = new HashMap<String, Bitmap>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public boolean isLoad = false;

	public HashMap<String, Bitmap> getImageBuffer() {
		return mImageBuffer;
	}

	/**
	 * progressBar, when given, shows until the picture is in. Every caller passes 0, false, false
	 * for the last three arguments: no failure picture, no rounding, no saving to disk.
	 */
	public void getBitmap(Context context, final ImageView imageView, final ProgressBar progressBar,
			final String url, int defaultResId, boolean isRound, boolean isSave) {
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap buffered;
		synchronized (mImageBuffer) {
			buffered = mImageBuffer.get(url);
		}
		if (buffered != null && !buffered.isRecycled()) {
			show(imageView, progressBar, url, buffered);
			return;
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap != null) {
					synchronized (mImageBuffer) {
						mImageBuffer.put(url, bitmap);
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						show(imageView, progressBar, url, bitmap);
					}
				});
			}
		});
	}

	private void show(ImageView imageView, ProgressBar progressBar, String url, Bitmap bitmap) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		Object tag = imageView.getTag();
		if (bitmap == null || (tag != null && !url.equals(tag))) {
			return;
		}
		imageView.setImageBitmap(bitmap);
		isLoad = true;
	}

	/** An http(s) URL is downloaded; anything else is read as a local file path. */
	private static Bitmap load(String url) {
		if (!url.startsWith("http")) {
			return BitmapFactory.decodeFile(url);
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
