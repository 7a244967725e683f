/*
 * Opens the picture picker (PictureSelector) for the screens that attach a photo or a video. The
 * picked or taken item comes back to the given listener; photos come compressed, read with
 * getCompressPath. The picker shows its thumbnails through Glide.
 */
package com.talritro.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

public class CameraUtils {

	/** One photo from the gallery. */
	public static void openGallery(Activity activity, OnResultCallbackListener<LocalMedia> listener) {
		PictureSelector.create(activity).openGallery(PictureMimeType.ofImage())
				.imageEngine(GlideEngine.INSTANCE)
				.selectionMode(PictureConfig.SINGLE)
				.isCamera(false)
				.isCompress(true)
				.forResult(listener);
	}

	/** One photo taken with the camera. */
	public static void openCamera(Activity activity, OnResultCallbackListener<LocalMedia> listener) {
		PictureSelector.create(activity).openCamera(PictureMimeType.ofImage())
				.imageEngine(GlideEngine.INSTANCE)
				.isCompress(true)
				.forResult(listener);
	}

	/** The camera for a photo or a clip; only a photo comes back with a compressed path. */
	public static void openVideo(Activity activity, OnResultCallbackListener<LocalMedia> listener) {
		PictureSelector.create(activity).openCamera(PictureMimeType.ofAll())
				.imageEngine(GlideEngine.INSTANCE)
				.isCompress(true)
				.forResult(listener);
	}

	/** One video from the gallery, or recorded from the picker's camera cell. */
	public static void showVideoDialog(Activity activity, int requestCode,
			OnResultCallbackListener<LocalMedia> listener) {
		PictureSelector.create(activity).openGallery(PictureMimeType.ofVideo())
				.imageEngine(GlideEngine.INSTANCE)
				.selectionMode(PictureConfig.SINGLE)
				.isCamera(true)
				.forResult(requestCode, listener);
	}

	private static class GlideEngine implements ImageEngine {
		static final GlideEngine INSTANCE = new GlideEngine();

		@Override
		public void loadImage(Context context, String url, ImageView imageView) {
			Glide.with(context).load(url).into(imageView);
		}

		@Override
		public void loadImage(Context context, String url, ImageView imageView,
				SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
			Glide.with(context).load(url).into(imageView);
		}

		@Override
		public void loadFolderImage(Context context, String url, ImageView imageView) {
			Glide.with(context).load(url).into(imageView);
		}

		@Override
		public void loadGridImage(Context context, String url, ImageView imageView) {
			Glide.with(context).load(url).into(imageView);
		}
	}
}
