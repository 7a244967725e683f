/*
 * Displays one User record passed as the "volumeDetail" extra in a full-width window anchored to
 * the bottom of the screen. When the record has an id it encodes "youhui:" plus that id as a QR
 * code into mBitmap, and the handler then shows it and saves a copy to the system gallery on a
 * worker thread. The QR section is visible only when the record's buid matches the logged-in
 * user's uid.
 */
package com.talritro;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.talritro.entity.User;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoaderHelper;
import com.talritro.global.Strings;

import java.io.File;
import java.io.FileOutputStream;

public class VolumeDetailActivity extends BaseActivity {
	public static final int SET_IMAGE_BITMAP =11126;
	private User volumeDetail;
	private ImageView qr_code_iv;
	private Bitmap mBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volume_detail_layout);
		// The window is made full width and wrap height, then gravity and offset are set on its
		// attributes and pushed with onWindowAttributesChanged so the dialog-style window sits at
		// the bottom.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams params = getWindow().getAttributes();  
		params.x = 0;  
		params.y = -1000;  
		params.gravity=Gravity.BOTTOM;
		onWindowAttributesChanged(params);  
		initComponent();
	}

	@Override
	void initComponent() {
		volumeDetail=(User) getIntent().getSerializableExtra("volumeDetail");
		// Only the user whose uid equals buid sees the QR block; for others it is hidden, though
		// the code is still generated below.
		if (volumeDetail.buid.equals(Common.getLoginResult(mContext).uid)) {
			findViewById(R.id.qrcode_ll).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.qrcode_ll).setVisibility(View.GONE);
		}
		ImageView volumeImage=(ImageView) findViewById(R.id.volueme_iv);
		TextView volumeName=(TextView) findViewById(R.id.volume_name);
		TextView volume_price=(TextView) findViewById(R.id.volume_price);
		TextView phone_tv=(TextView) findViewById(R.id.phone_tv);
		TextView address_tv=(TextView) findViewById(R.id.address_tv);
		TextView content_tv=(TextView) findViewById(R.id.content_tv);
		TextView name_tv=(TextView) findViewById(R.id.name_tv);
		qr_code_iv=(ImageView) findViewById(R.id.qr_code_iv);
		if (volumeDetail.img!=null) {
			ImageLoaderHelper.getInstance(mContext).loadImage(volumeDetail.img, volumeImage);
		}
		if (volumeDetail.title!=null) {
			volumeName.setText(volumeDetail.title);
		}
		volume_price.setText(String.valueOf(volumeDetail.price));
		if (volumeDetail.phone!=null) {
			phone_tv.setText(volumeDetail.phone);
		}
		if (volumeDetail.merchantName!=null) {
			name_tv.setText(volumeDetail.merchantName);
		}
		if (volumeDetail.addr!=null) {
			address_tv.setText(volumeDetail.addr);
		}
		String temp = volumeDetail.engTitle == null ? "" : volumeDetail.engTitle;
		String temp2 = volumeDetail.content == null ? "" : volumeDetail.content;
		// Both English title and content non-empty gives two lines; with no English title the
		// content alone is shown; with an English title but empty content the title is used.
		if (!TextUtils.isEmpty(temp) && !TextUtils.isEmpty(temp2)) {// 取中英文版
			content_tv.setText(String.format("%s\n%s",volumeDetail.engTitle,volumeDetail.content));
		} else {
			if (TextUtils.isEmpty(temp)) {// 英文为空的话设置其他的
				content_tv.setText(volumeDetail.content);
			} else {// 内容为空设置标题
				content_tv.setText(volumeDetail.title);
			}
		}
		if (!TextUtils.isEmpty(volumeDetail.id)) {
			Message msg = new Message();
			msg.what = 11112;
			msg.obj = Strings.getString(R.string.add_more_loading);
			// The progress dialog is requested before encoding so it is hidden again by
			// SET_IMAGE_BITMAP once the bitmap is ready.
			mHandler.sendMessage(msg);
			create2DCode("youhui:" + volumeDetail.id);
		}
	}
	
	/*
	 * 产生2维码
	 */
	public void create2DCode(String url) {
		try {
			BitMatrix matrix = new MultiFormatWriter().encode(url,
					BarcodeFormat.QR_CODE, 500, 500);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						// Pixels are stored row by row at y * width + x, for example x 3, y 2 in a
						// 500-wide matrix lands at index 1003; set cells become opaque black,
						// others opaque white.
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			// The bitmap is kept in mBitmap and the handler both displays it and saves it, so it
			// must be assigned before this message is sent.
			mHandler.sendEmptyMessage(SET_IMAGE_BITMAP);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11112:
				String message = (String) msg.obj;
				showProgressDialog(message);
				break;
			case 11113:
				hideProgressDialog();
				break;
			case SET_IMAGE_BITMAP:
				hideProgressDialog();
				if (mBitmap != null) {
					savePicture();
					qr_code_iv.setImageBitmap(mBitmap);
				} else {
					Toast.makeText(mContext,Strings.getString(R.string.load_error), Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 保存图片至系统相册
	 */
	private void savePicture(){
		new Thread() {
			public void run(){
				String fileName = FeatureFunction.getPhotoFileName();
				ContentResolver cr = getContentResolver();
				String url = MediaStore.Images.Media.insertImage(cr,mBitmap,fileName,"");
				if (url == null) {
					return;
				}
				// The URI returned by insertImage is turned into a file path so the JPEG can be
				// written beside it.
				String path = FeatureFunction.getFilePathByContentResolver(mContext,Uri.parse(url));
				if (path == null) {
					return;
				}
					
				// Keeps the directory of the inserted image and swaps in the generated name, for
				// example "/a/b/1.jpg" becomes "/a/b/" plus fileName.
				String newPath = path.substring(0,
					path.lastIndexOf("/") + 1) + fileName;
				FileOutputStream out = null;
				try {
					File file = new File(newPath);
					out = new FileOutputStream(file);
					if (mBitmap.compress(
							Bitmap.CompressFormat.JPEG, 100, out)) {
						// After a successful JPEG write at quality 100 the file created by
						// insertImage is deleted, leaving the new file, which is then announced to
						// the media scanner.
						File delFile = new File(path);
						if (delFile.exists()) {
							delFile.delete();
						}
						out.flush();
						out.close();
						Intent intent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri uri = Uri.fromFile(file);
						intent.setData(uri);
						mContext.sendBroadcast(intent);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	
	}

}
