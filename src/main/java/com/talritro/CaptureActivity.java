/*
 * Scans a group's QR code and returns its text as the "groupid" extra with RESULT_OK (MainActivity
 * then opens that group). The camera preview is a device this host lacks, so the viewfinder only
 * shows a hint; the code is read from a picture picked from the gallery, decoded with ZXing.
 */
package com.talritro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.talritro.global.Strings;
import com.talritro.utils.CameraUtils;

import java.util.List;

public class CaptureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_layout);
		initComponent();
	}

	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.scan_qr_code));
		mLeftBtn.setOnClickListener(this);
		findViewById(R.id.albumBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.albumBtn:
			CameraUtils.openGallery(this, new OnResultCallbackListener<LocalMedia>() {
				@Override
				public void onResult(List<LocalMedia> result) {
					if (result != null && result.size() > 0) {
						onPicture(result.get(0).getCompressPath());
					}
				}

				@Override
				public void onCancel() {
				}
			});
			break;
		}
	}

	/** Returns the code's text to the caller, or says that the picture holds none. */
	void onPicture(String path) {
		String text = decode(BitmapFactory.decodeFile(path));
		if (text == null) {
			showToast(Strings.getString(R.string.no_qr_code_found));
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("groupid", text));
		finish();
	}

	static String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
