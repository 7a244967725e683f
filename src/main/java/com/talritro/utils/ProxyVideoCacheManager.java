/*
 * Keeps played videos in the app's cache folder. getProxyUrl gives the player the cached file
 * when a video was downloaded whole before; otherwise the player streams the original URL while
 * a copy is downloaded into the cache for the next time.
 */
package com.talritro.utils;

import android.content.Context;

import com.talritro.global.FeatureFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves one shared instance to all callers and keeps each finished download under a file name
 * derived from its URL. getProxyUrl checks that file and, when it is absent, hands the URL to
 * download, which starts one background thread per URL. The mDownloading set is shared between
 * callers and those threads.
 */
public class ProxyVideoCacheManager {

	private static ProxyVideoCacheManager sProxy;

	private final File mCacheDir;
	/**
	 * URLs whose download thread is running; guarded by locking the set itself.
	 */
	private final Set<String> mDownloading = new HashSet<String>();

	private ProxyVideoCacheManager(Context context) {
		mCacheDir = new File(context.getCacheDir(), "video-cache");
	}

	public static synchronized ProxyVideoCacheManager getProxy(Context context) {
		if (sProxy == null) {
			// The application context is kept, so the shared instance holds no screen.
			sProxy = new ProxyVideoCacheManager(context.getApplicationContext());
		}
		return sProxy;
	}

	public String getProxyUrl(String url) {
		if (url == null || !url.startsWith("http")) {
			return url;
		}
		File cached = new File(mCacheDir, FeatureFunction.generator(url));
		if (cached.isFile()) {
			return cached.getAbsolutePath();
		}
		download(url, cached);
		return url;
	}

	private void download(final String url, final File target) {
		synchronized (mDownloading) {
			// add returns false for a URL already downloading, so repeated calls start no second
			// thread.
			if (!mDownloading.add(url)) {
				return;
			}
		}
		new Thread() {
			@Override
			public void run() {
				// Renaming only after the whole body is read keeps isFile from seeing a
				// half-written video.
				File part = new File(target.getPath() + ".part");
				try {
					mCacheDir.mkdirs();
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						try (InputStream in = connection.getInputStream();
								OutputStream out = new FileOutputStream(part)) {
							byte[] buffer = new byte[8192];
							int n;
							while ((n = in.read(buffer)) != -1) {
								out.write(buffer, 0, n);
							}
						}
						part.renameTo(target);
					}
					connection.disconnect();
				} catch (Exception e) {
					part.delete();
				} finally {
					// Removed whatever happened, so a later call can try again.
					synchronized (mDownloading) {
						mDownloading.remove(url);
					}
				}
			}
		}.start();
	}
}
