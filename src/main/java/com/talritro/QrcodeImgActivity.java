/*
 * Turns the "fuid" extra into a QR image, shows it next to the logged-in user's name and avatar,
 * and writes it into the device gallery. initComponent binds the views. When the id is non-empty,
 * it posts a show-progress message and calls create2DCode on the main thread. create2DCode stores
 * the bitmap in mBitmap and posts SET_IMAGE_BITMAP. mHandler then hides the dialog, starts
 * savePicture and displays the image, or toasts and finishes if mBitmap is null. savePicture reads
 * mBitmap from a background thread, so the field must be assigned before that message is sent.
 */
package com.talritro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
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
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 生成二维码
 */
public class QrcodeImgActivity extends BaseActivity implements View.OnClickListener {
    private String mUserID;
    private String mTitle;
    private ImageView mImageView;
    /**
     * Written by create2DCode and read by both the handler and the savePicture thread; null means
     * no code was generated.
     */
    private Bitmap mBitmap;
    private ImageLoader mImageLoader = new ImageLoader();
    /**
     * Message code that mHandler treats as bitmap ready; create2DCode sends it only after mBitmap
     * has been assigned.
     */
    public static final int SET_IMAGE_BITMAP=11126;

    /**
     * 显示/隐藏进度框，显示生成的二维码
     */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Code 11112 carries the progress text in msg.obj; 11113 only hides the dialog.
			switch ( msg.what ){
			case 11112:
				String info = (String) msg.obj;
				showProgressDialog( info );
				break;
			case 11113:
				hideProgressDialog();
				break;
			case SET_IMAGE_BITMAP: 
				hideProgressDialog();
				if ( mBitmap != null ){
					// Saving starts before the image is set on the view; both read the same
					// mBitmap, which nothing here reassigns afterwards.
					savePicture();
					mImageView.setImageBitmap( mBitmap );
				}else {
					Toast.makeText( mContext, Strings.getString(R.string.load_error), Toast.LENGTH_LONG ).show();
					finish();
				}
				break;
			}
		}
	};

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // mContext must be set before initComponent, which uses it for the login lookup, image
            // loading and toasts.
            mContext = this;
            setContentView(R.layout.qr_code_layout);
            registerFinishReceiver();//注册finish
            initComponent() ;
            
    }
	@Override
	public void initComponent() {
    	mTitle = getIntent().getStringExtra( "title" );
    	mUserID = getIntent().getStringExtra( "fuid" );
    	mImageView = (ImageView) findViewById(R.id.qrcodeimg) ;
    	
    	ImageView headerview = (ImageView) findViewById(R.id.header) ;
    	TextView nickname = (TextView)findViewById(R.id.username);
    	
    	setTitleContent(R.drawable.back_btn, 0, mTitle);
    	mLeftBtn.setOnClickListener(this);
		
		User mUser = Common.getLoginResult(mContext);
		if(mUser != null){
			nickname.setText(mUser.nickName);
			if (!TextUtils.isEmpty(mUser.mSmallHead)) {
				mImageLoader.getBitmap(mContext, headerview, null,
						mUser.mSmallHead, 0, false, false);
			}
		}
		// With no "fuid" extra nothing is generated and the image view stays empty.
		if(!TextUtils.isEmpty(mUserID)){
    		Message msg = new Message();
			msg.what = 11112 ;
			msg.obj =Strings.getString(R.string.add_more_loading);
			mHandler.sendMessage(msg);
			// The encoded payload is the id with a "uid:" prefix, e.g. id 42 gives the text
			// "uid:42".
			create2DCode("uid:" + mUserID);
		}
	}

	/**
	 * 生成二维码
	 *
	 * @param str
	 */
    public void create2DCode(String str) {
        try {
            // 需要引入核心包
            MultiFormatWriter writer = new MultiFormatWriter();
            String text = str;
            // Requests a 400 by 400 QR matrix; the sizes read back below drive the bitmap, so it
            // always matches the matrix.
            BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, 400, 400);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];
             for (int y = 0; y < height; y++) {
                 for (int x = 0; x < width; x++) {
                     if(matrix.get(x, y)){
                         // Set modules become opaque black and clear ones opaque white, both with
                         // full alpha.
                         pixels[y * width + x] = 0xff000000;
                     }else {
                         pixels[y * width + x] = 0xffffffff;
                     }
                 }  
             }
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Offset 0 and stride width copy the whole array row by row into the bitmap.
            mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            mHandler.sendEmptyMessage( SET_IMAGE_BITMAP);
        } catch (WriterException e) {
        // On an encoding failure only the stack trace is printed and no SET_IMAGE_BITMAP message
        // is posted.
        e.printStackTrace();
        }
    }

	@Override
    public void onClick(View view) {
	    if ( view.getId() == R.id.left_btn ){
	    	finish();
	    }
    }
	
	private void savePicture(){
    	new Thread(){
			public void run(){
				String photoName = FeatureFunction.getPhotoFileName() ;
				// MediaStore stores the image under a file of its own choosing; its content Uri is
				// then resolved to a file path.
				String uri = MediaStore.Images.Media.insertImage( getContentResolver(), mBitmap, photoName, "") ;
				if ( uri == null ) return ;
				String path = FeatureFunction.getFilePathByContentResolver( mContext, Uri.parse( uri ) ) ;
				if ( path == null ) return ;
				// Keeps the directory of that path including the trailing slash and appends
				// photoName, e.g. "/dir/111.jpg" with name "p.jpg" gives "/dir/p.jpg".
				String pth = path.substring( 0, path.lastIndexOf("/")+1 ) + photoName ;
				FileOutputStream fos = null ;
				try {
					File pFile = new File( pth ) ;
					fos = new FileOutputStream( pFile ) ;
					// Rewrites the bitmap as a full-quality JPEG at the new path; only when
					// compression succeeds is the MediaStore copy deleted; the stream is always closed.
					if ( mBitmap.compress( Bitmap.CompressFormat.JPEG, 100, fos ) ){
						File file = new File( path ) ;
				        if ( file.exists() )
				              file.delete();	
						fos.flush();
						fos.close();
						// A media scan of the new file makes it visible to gallery apps under its
						// photoName.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri contentUri = Uri.fromFile( pFile );
						mediaScanIntent.setData(contentUri);
						mContext.sendBroadcast(mediaScanIntent);
					}
				}catch( Exception e ){
					e.printStackTrace();
				}finally {
					if ( fos != null ){
						try {
							fos.close();
						}catch( Exception e ){
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
    
}
