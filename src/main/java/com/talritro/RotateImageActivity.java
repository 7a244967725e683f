/*
 * Shows a picked or taken photo (the "path" extra) and lets the user turn it by quarter turns
 * before using it. OK returns RESULT_OK with the path of the photo to use under "path": the
 * original file when it was not turned, else a new JPEG of the turned picture. Cancel returns
 * RESULT_CANCELED.
 */
package com.talritro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RotateImageActivity extends BaseActivity {

	private String mPath;
	private Bitmap mBitmap;
	/** Quarter turns clockwise, 0 to 3. */
	private int mTurns = 0;
	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rotate_image_layout);
		mPath = getIntent().getStringExtra("path");
		mBitmap = TextUtils.isEmpty(mPath) ? null : decode(mPath, Math.max(mWidth, 1));
		if (mBitmap == null) {
			showToast(Strings.getString(R.string.rotate_image_failed));
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		initComponent();
	}

	@Override
	void initComponent() {
		mImageView = (ImageView) findViewById(R.id.rotate_image);
		mImageView.setImageBitmap(mBitmap);
		findViewById(R.id.rotate_left).setOnClickListener(this);
		findViewById(R.id.rotate_right).setOnClickListener(this);
		findViewById(R.id.rotate_ok).setOnClickListener(this);
		findViewById(R.id.rotate_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rotate_left:
			turn(3);
			break;
		case R.id.rotate_right:
			turn(1);
			break;
		case R.id.rotate_ok:
			String path = mTurns == 0 ? mPath
					: FeatureFunction.saveTempBitmap(mBitmap, FeatureFunction.getPhotoFileName());
			if (TextUtils.isEmpty(path)) {
				showToast(Strings.getString(R.string.rotate_image_failed));
				return;
			}
			setResult(RESULT_OK, new Intent().putExtra("path", path));
			finish();
			break;
		case R.id.rotate_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	private void turn(int quarters) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90 * quarters);
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
		mTurns = (mTurns + quarters) % 4;
		mImageView.setImageBitmap(mBitmap);
	}

	/** Decodes the file at no more than about maxSide pixels a side, halving as needed; null when unreadable. */
	private static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			options.inJustDecodeBounds = true;
			try (InputStream in = new FileInputStream(path)) {
				BitmapFactory.decodeStream(in, null, options);
			}
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			try (InputStream in = new FileInputStream(path)) {
				return BitmapFactory.decodeStream(in, null, options);
			}
		} catch (IOException e) {
			return null;
		}
	}
}
