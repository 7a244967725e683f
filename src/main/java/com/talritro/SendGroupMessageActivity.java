/*
 * Builds and publishes a group message whose body is text, a picture or a video, addressed either
 * to the whole group or to chosen members. Taps on the three type tabs switch mCurrentType and
 * show one content panel. Picture and video picks come back through onActivityResult as file paths
 * stored in fields. checkPublish reads those fields into a TCMessage and hands it to
 * publishMessage, which sends it on a worker thread. The worker reports back only through
 * mHandler, which shows the progress dialog, toasts results and finishes the activity on success.
 */
package com.talritro;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.tools.PictureFileUtils;
import com.talritro.entity.AppState;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.cynora.thinkchatsdk.entity.ImageMessageBody;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TextMessageBody;
import com.cynora.thinkchatsdk.entity.VideoMessageBody;

import java.io.File;
import java.util.UUID;

public class SendGroupMessageActivity extends BaseActivity{
	/**
	 * Together with IMAGE_HEIGT this sets the 750:274 aspect ratio used to size the picture
	 * preview from the screen width.
	 */
	private final static int IMAGE_WIDTH = 750;
	private final static int IMAGE_HEIGT = 274;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; each
	 * must stay distinct.
	 */
	public final static  int  REQUEST_GET_BITMAP = 124;
	public final static int TAKE_VIDEO =125;
	private final static int REQUEST_GET_URI = 101;
	private final static int REQUEST_GET_IMAGE_BY_CAMERA = 1002;
	private final static int SELECT_PERSON_REQUEST =144;
	
	/**
	 * ALL and SELECT_PERSON are the two values of mChooseType; ALL sends to mGroupID,
	 * SELECT_PERSON sends to mSendUids.
	 */
	private final static int ALL =0;
	
	private final static int SELECT_PERSON = 1;
	
	/**
	 * Values of mCurrentType, which checkPublish uses to decide which body to build.
	 */
	public final static int TEXT = 0;
	public final static int PICTURE = 1;
	public final static int VIDEO = 2;
	private RelativeLayout mChooseLayout;
	private LinearLayout mTextLayout,mPictureLayout,mVideoLayout,mContentLayout,mVideoContentLayout;
	private EditText mContentEditText; //普通内容
	private ImageView mPictureImageView;//图片
	private ImageView mVideoIcon;
	private LinearLayout mUploadVideoBtn;
	private TextView mAddVideoHintTextView;
	private Button mPublishBtn;
	/**
	 * Starts as TEXT to match the text tab being selected and the text panel being visible when
	 * the screen opens.
	 */
	private int mCurrentType = TEXT;
	
	/**
	 * Fixed name of the camera output file, so each new photo overwrites the previous one in the
	 * same folder.
	 */
	private String TEMP_FILE_NAME = "voteImage.jpg";
	/**
	 * Decoded preview of the chosen picture; it is recycled before a new one replaces it.
	 */
	private Bitmap mBitmap;
	/**
	 * Empty means no picture chosen yet, and checkPublish refuses to send a picture message in
	 * that state; the same holds for mVedioFilePath with videos.
	 */
	private String mImageFilePath = "";
	private String mVedioFilePath = "";
	
	private TextView mSendObjectHintTextView;
	private TextView mTextHintTextView;
	private TextView mPictureHintTextView;
	private TextView mVedioHintTextView;
	private TextView mContentHintTextView;
	
	private TextView mChooseTextView;
	
	
	
	/**
	 * Comma-separated member ids returned by the person chooser; reset to empty when the user
	 * switches back to everyone.
	 */
	private String mSendUids ="";
	private int mChooseType = ALL;
	
	/**
	 * Read from the "groupid" extra; it is the recipient when sending to everyone and is also
	 * passed to the person chooser.
	 */
	private String mGroupID = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_group_message_layout);
		initComponent();
	}

	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.publish_group_message));
		findViewById(R.id.title_back_icon).setOnClickListener(this);
		mGroupID = getIntent().getStringExtra("groupid");
		mSendObjectHintTextView = (TextView) findViewById(R.id.send_object_hint);
		mTextHintTextView = (TextView) findViewById(R.id.textHint);
		mPictureHintTextView = (TextView) findViewById(R.id.pictureHint);
		mVedioHintTextView = (TextView) findViewById(R.id.vedioHint);
		mContentHintTextView = (TextView) findViewById(R.id.contentHint);
		mAddVideoHintTextView = (TextView) findViewById(R.id.add_video_hint);
		
		mSendObjectHintTextView.setText(Strings.getString(R.string.send_object));
		mTextHintTextView.setText(Strings.getString(R.string.text));
		mPictureHintTextView.setText(Strings.getString(R.string.picture));
		mVedioHintTextView.setText(Strings.getString(R.string.vedio));
		mContentHintTextView.setText(Strings.getString(R.string.content));
		mAddVideoHintTextView.setText(Strings.getString(R.string.add_video));
		
		
		mChooseLayout = (RelativeLayout) findViewById(R.id.chooseLayout);
		mChooseLayout.setOnClickListener(this);
		mChooseTextView = (TextView) findViewById(R.id.chooseText);
		mChooseTextView.setText(Strings.getString(R.string.all_people));
		
		mTextLayout = (LinearLayout) findViewById(R.id.textLayout);
		mTextLayout.setOnClickListener(this);
		mPictureLayout = (LinearLayout) findViewById(R.id.pictureLayout);
		mPictureLayout.setOnClickListener(this);
		mVideoLayout = (LinearLayout) findViewById(R.id.videoLayout);
		mVideoLayout.setOnClickListener(this);
		
		mTextLayout.setSelected(true);
		
		mContentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		mContentEditText = (EditText) findViewById(R.id.content);
		
		
		mPictureImageView = (ImageView) findViewById(R.id.image);
		mPictureImageView.setOnClickListener(this);
		// Scales the preview height to keep the 750:274 ratio at the inherited screen width
		// mWidth, e.g. 1080 / 750 * 274 = 394.56, truncated to 394.
		int height = (int) ((float)mWidth/(float)IMAGE_WIDTH * (float)IMAGE_HEIGT);
		RelativeLayout.LayoutParams lParams =(RelativeLayout.LayoutParams) mPictureImageView.getLayoutParams();
		lParams.height = height;
		
		mVideoContentLayout = (LinearLayout) findViewById(R.id.videoContentLayout);
		mVideoIcon = (ImageView) findViewById(R.id.vedio_icon);
		// Stays hidden until originalVedio accepts a video file.
		mVideoIcon.setVisibility(View.GONE);
		mUploadVideoBtn = (LinearLayout) findViewById(R.id.addVedioBtn);
		mUploadVideoBtn.setOnClickListener(this);
		
		mPublishBtn =(Button) findViewById(R.id.publishBtn);
		mPublishBtn.setText(Strings.getString(R.string.publish));
		mPublishBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
		case R.id.title_back_icon:
			finish();
			break;
		case R.id.textLayout:
			// Tapping the tab that is already active returns early, so nothing is redrawn.
			if(mCurrentType == TEXT) {
				return;
			}
			mCurrentType = TEXT;
			mPictureLayout.setSelected(false);
			mVideoLayout.setSelected(false);
			mTextLayout.setSelected(true);
			
			// Exactly one content panel is visible at a time: the text box, the picture preview or
			// the video area.
			mPictureImageView.setVisibility(View.GONE);
			mVideoContentLayout.setVisibility(View.GONE);
			mContentLayout.setVisibility(View.VISIBLE);
			
			break;
		case R.id.pictureLayout:
			if(mCurrentType == PICTURE) {
				return;
			}
			mCurrentType = PICTURE;
			mVideoLayout.setSelected(false);
			mTextLayout.setSelected(false);
			mPictureLayout.setSelected(true);
			mVideoContentLayout.setVisibility(View.GONE);
			mContentLayout.setVisibility(View.GONE);
			mPictureImageView.setVisibility(View.VISIBLE);
			break;
		case R.id.videoLayout:
			if(mCurrentType == VIDEO) {
				return;
			}
			mCurrentType = VIDEO;
			mTextLayout.setSelected(false);
			mPictureLayout.setSelected(false);
			mVideoLayout.setSelected(true);
			mContentLayout.setVisibility(View.GONE);
			mPictureImageView.setVisibility(View.GONE);
			mVideoContentLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.image:
			showPicDialog();
			break;
		case R.id.addVedioBtn:
			getVideo();
			break;
		case R.id.publishBtn:
			checkPublish();
			break;
		case R.id.chooseLayout:
			showChooseDialog();
			break;
		}
	}
	
	/**
	 * Validates the content for the active type and builds a TCMessage with the matching body,
	 * then chooses the recipient. On any missing input it toasts and returns before anything is
	 * sent. Text typed in the box is ignored unless the text tab is active.
	 */
	private void checkPublish() {
		
		String content = mContentEditText.getText().toString();
		TCMessage message = new TCMessage();
		// Sender id, name and avatar all come from the stored login result.
		message.setFromId(Common.getLoginResult(mContext).uid);
		message.setFromName(Common.getLoginResult(mContext).nickName);
		message.setFromHead(Common.getLoginResult(mContext).mSmallHead);
		message.setChatType(100);
		// Stays 0 when sending to chosen members and becomes 1 for the whole group; publishMessage
		// passes it on with the message.
		int type = 0;
		if(mCurrentType == TEXT) {
			if(TextUtils.isEmpty(content)) {
				showToast(Strings.getString(R.string.please_input)+Strings.getString(R.string.content));
				return;
			}
			// Text, picture and video bodies are tagged with message types 1, 2 and 6;
			// publishMessage checks 2 and 6 to know which temporary file to delete.
			message.setMessageType(1);
			TextMessageBody body = new TextMessageBody(content);
			message.addBody(body);
		}else if(mCurrentType == PICTURE) {
			if(TextUtils.isEmpty(mImageFilePath)) {
				showToast(Strings.getString(R.string.please_choose_group_message_image));
				return;
			}
			message.setMessageType(2);
			ImageMessageBody body = new ImageMessageBody(mImageFilePath);
			message.addBody(body);
		}else if(mCurrentType == VIDEO) {
			if(TextUtils.isEmpty(mVedioFilePath)) {
				showToast(Strings.getString(R.string.please_choose_group_message_video));
				return;
			}
			message.setMessageType(6);
			File videoF = new File(mVedioFilePath);
            // The retriever supplies both a frame for the thumbnail and the duration metadata for
            // the video body.
            MediaMetadataRetriever media = new MediaMetadataRetriever();  
            media.setDataSource(mVedioFilePath);
            Bitmap bitmap=media.getFrameAtTime();
            String fileName =videoF.getName();
            // The thumbnail name is cut at the first dot of the video name, e.g. "clip.mp4" gives
            // "clip.jpg" and "my.clip.mp4" gives "my.jpg".
            fileName =fileName.substring(0,fileName.indexOf("."))+".jpg";
            String videolThumbFile = FeatureFunction.saveTempBitmap(bitmap, fileName);
            // Duration metadata is in milliseconds and integer division drops the remainder, e.g.
            // "65432" gives 65 seconds.
            String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            int during = duration == null ? 0 : Integer.valueOf(duration)/1000;
			VideoMessageBody body = new VideoMessageBody(mVedioFilePath,during,videolThumbFile);
			message.addBody(body);
		}
		// Every send attempt gets a fresh random tag.
		message.setMessageTag(UUID.randomUUID().toString());
		if(mChooseType == ALL) {
			type = 1;
			message.setToId(mGroupID);
		}else{
			// The member check only runs after the body has been built, because recipients are
			// resolved after the content.
			if(TextUtils.isEmpty(mSendUids)) {
				showToast(Strings.getString(R.string.please_choose_send_user));
				return;
			}
			message.setToId(mSendUids);
		}
		
		message.setSendTime(System.currentTimeMillis());
		// The progress dialog is requested through mHandler before the worker thread starts, so it
		// is already queued on the UI thread before any result can arrive.
		Message msg = new Message();
		msg.what = 11112;
		msg.obj = Strings.getString(R.string.send_loading);
		mHandler.sendMessage(msg);
		publishMessage(message,type);
	}
	/**
	 * Shows a bottom sheet that offers camera, gallery or cancel; each button dismisses the dialog
	 * before acting.
	 */
	private void showPicDialog(){
	  	final Dialog dlg = new Dialog(mContext,R.style.MMThem_DataSheet);
	  	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  	 LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.choose_picture_dialog, null);
	  	 // A minimum width far beyond any screen makes the sheet as wide as its window allows.
	  	 layout.setMinimumWidth(10000);
	  	  Button camera = (Button) layout.findViewById(R.id.camera);
	      Button photo = (Button) layout.findViewById(R.id.gallery);
	      Button cancel = (Button)layout.findViewById(R.id.cancelbtn);
	      camera.setText(Strings.getString(R.string.camera));
	      photo.setText(Strings.getString(R.string.gallery));
	      cancel.setText(Strings.getString(R.string.cancel));
	  	 camera.setOnClickListener(new View.OnClickListener()
	      { 
	          public void onClick(View v){
	        	  dlg.dismiss();
	        	  getImageFromCamera();
	          }
	     });
	      photo.setOnClickListener(new View.OnClickListener() {
	      
	          public void onClick(View v){
	        	  dlg.dismiss();
	        	  getImageFromGallery();
	      } 
	   });
	    cancel.setOnClickListener(new View.OnClickListener(){
	        
	        public void onClick(View v){
	          dlg.dismiss();
	      } 
	  });
	    Window dlgWindow = dlg.getWindow();
	    WindowManager.LayoutParams lp = dlgWindow.getAttributes(); 
	    lp.x = 0; 
	    lp.y = -1000; 
	    // Gravity.BOTTOM anchors the sheet to the bottom edge; the attributes are applied before
	    // the content is set and the dialog is shown.
	    lp.gravity = Gravity.BOTTOM; 
	    dlg.onWindowAttributesChanged(lp);
	    dlg.setCanceledOnTouchOutside(true);
	    dlg.setCancelable(true);
	    dlg.setContentView(layout);
	    dlg.show();
	  }
	/**
	 * The camera app is asked to write its photo into the fixed temp file under the University
	 * folder on external storage. Nothing launches when FeatureFunction.newFolder returns false
	 * for that folder.
	 */
	private void getImageFromCamera() {
	    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    if(FeatureFunction.newFolder(Environment.getExternalStorageDirectory()+ "/University/")) {
		    Uri imageUri = PictureFileUtils.parUri(mContext, new File(Environment.getExternalStorageDirectory()+"/University/", TEMP_FILE_NAME));
	        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); 
	        startActivityForResult(cameraIntent, REQUEST_GET_IMAGE_BY_CAMERA);
	    }
	}

	private void getImageFromGallery() { 
	    Intent getImageByalbum = new Intent(Intent.ACTION_GET_CONTENT,null);
	    getImageByalbum.setType("image/*");
	    startActivityForResult(getImageByalbum, REQUEST_GET_URI);
	}
	
	/**
	 * Gallery results always carry a Uri. A camera result may carry one, or may carry no data when
	 * the photo went straight into the temp file, in which case that file is read instead. Every
	 * path that passes the FeatureFunction.isPic check goes on to RotateImageActivity, whose
	 * result arrives as REQUEST_GET_BITMAP.
	 */
	private void doChoose(boolean isGallery,Intent data) {
	
		if(isGallery) {
			originalImage(data);
		}else {
			if(data!=null && data.getData()!=null) {
				originalImage(data);
			}
			else {
				String path=Environment.getExternalStorageDirectory()+"/University/"+TEMP_FILE_NAME;
				if(FeatureFunction.isPic(path.substring(path.lastIndexOf("."), path.length()))){
					 Intent intent = new Intent(mContext, RotateImageActivity.class);
					intent.putExtra("path", path);
					 startActivityForResult(intent, REQUEST_GET_BITMAP);
				}
			}
		}
	
	}
	/**
	 * Turns a picked Uri into a file path. A Uri with an authority is resolved through the
	 * ContentResolver's DATA column; one without an authority is used as a plain file path.
	 */
	private void originalImage(Intent data) {
		Uri uri = data.getData();
		if(!TextUtils.isEmpty(uri.getAuthority())) {
			ContentResolver cr = mContext.getContentResolver();
			String[] limit ={MediaStore.Images.Media.DATA};
			String imgPath = "";
			// Above API 18 the last path segment is a document id: a bare number or
			// "prefix:number", e.g. "image:42" gives "42". That id is looked up by _ID in the
			// external images table.
			if (Build.VERSION.SDK_INT > 18) {
				String wholeID = uri.getLastPathSegment();
				String id = wholeID.matches("\\d+") ? wholeID :wholeID.substring(wholeID.indexOf(":") + 1);
				String sel =MediaStore.Images.Media._ID + "=?";
				Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						limit, sel, new String[]{id}, null);
				int columnIndex = cursor.getColumnIndex(limit[0]);
				// If no row matches, imgPath stays empty.
				if(cursor.moveToFirst()){
					imgPath = cursor.getString(columnIndex);
				}
				cursor.close();
			}else {
				Cursor cursor = cr.query(uri, limit, null, null, null);
				int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
		        cursor.moveToFirst();  
		        imgPath = cursor.getString(index);
		        cursor.close();  
			}
			// The extension is taken from the last dot, e.g. "/a/b.c.jpg" gives ".jpg", and is
			// checked before the rotate screen opens.
			if(!TextUtils.isEmpty(imgPath) && FeatureFunction.isPic(imgPath.substring(imgPath.lastIndexOf("."), imgPath.length()))){
				 Intent intent = new Intent(mContext, RotateImageActivity.class);
				intent.putExtra("path", imgPath);
				 startActivityForResult(intent, REQUEST_GET_BITMAP);
			 }
		}else {
			 Log.d("may","path="+uri.getPath());
			 String path=uri.getPath();
			 if(FeatureFunction.isPic(path.substring(path.lastIndexOf("."),path.length()))){
				 Intent intent = new Intent(mContext, RotateImageActivity.class);
				intent.putExtra("path", path);
				 startActivityForResult(intent, REQUEST_GET_BITMAP);
			 }
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case REQUEST_GET_URI:
			if(resultCode == Activity.RESULT_OK) {
				doChoose(true, data);
			}
			break;
		case REQUEST_GET_IMAGE_BY_CAMERA:
			if(resultCode == Activity.RESULT_OK) {
				doChoose(false, data);
			}
			break;
		case REQUEST_GET_BITMAP:
			if(resultCode == Activity.RESULT_OK) {
				String path  = data.getStringExtra("path");
				if(!TextUtils.isEmpty(path)) {
					// Picking the same file again returns early and keeps the existing bitmap.
					if(path.equals(mImageFilePath)){
						return;
					}
					// The view drops the old bitmap and shows the placeholder before that bitmap
					// is recycled, so it is never asked to draw a recycled bitmap.
					mPictureImageView.setImageBitmap(null);
					mPictureImageView.setImageResource(R.drawable.default_announcement_picture);
					if(mBitmap!= null && !mBitmap.isRecycled()){
						mBitmap.recycle();
						mBitmap = null;
					}
					mImageFilePath = path;
					mBitmap =BitmapFactory.decodeFile(mImageFilePath);
					mPictureImageView.setImageBitmap(mBitmap);
				}
			}
			break;
		case SELECT_PERSON_REQUEST:
			if(resultCode == RESULT_OK) {
				mSendUids = data.getStringExtra("uids");
				// The label shows how many ids came back, e.g. "3,7,9" splits into 3 entries.
				String[] array = mSendUids.split(",");
				mChooseTextView.setText(array.length+Strings.getString(R.string.person));

			}
			break;
			
		case TAKE_VIDEO:
			if(resultCode == Activity.RESULT_OK){ 
                originalVedio(data);
        }
			break;
		}
	}
	/**
	 * Opens a system chooser for any video content; the result returns as TAKE_VIDEO.
	 */
	private void getVideo(){
   		Intent intent = new Intent();
        intent.setType("video/*"); 
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select  Video"), TAKE_VIDEO);
	}
	/**
	 * Resolves the picked video to a file path the same way as images, then applies the extension
	 * check and the 20 MB limit. Only a new, different path is stored and marks the video as
	 * chosen.
	 */
	private void originalVedio(Intent data) {
		Uri uri = data.getData();
		String path = "";
		if(!TextUtils.isEmpty(uri.getAuthority())) {
			ContentResolver cr = mContext.getContentResolver();
			String [] l ={MediaStore.Video.Media.DATA};
			Cursor cursor = cr.query(uri,
					l, null, null, null);
			// A null cursor means the provider could not resolve the Uri, so the user is told no
			// video was found.
			if(cursor == null) {
				Toast.makeText(mContext, R.string.vedio_no_found, Toast.LENGTH_SHORT).show();
				return;
			} 
			cursor.moveToFirst();
			int column_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
			path = cursor.getString(column_index);
			cursor.close();
			Log.d("may","path="+path);
			if(FeatureFunction.isVideo(path.substring(path.lastIndexOf("."), path.length()))){
				  File f = new File(path);
                 // The limit is 20 * 1,048,576 = 20,971,520 bytes; a larger file is rejected and
                 // any previously chosen video stays selected.
                 if(f.length()>20 * Mb){
               	  showToast(Strings.getString(R.string.vedio_too_large));
               	  return;
                 }
                 if(!path.equals(mVedioFilePath)) {
                	 mVedioFilePath = path;
                	 mVideoIcon.setVisibility(View.VISIBLE);
                 }
			}	else {
				showToast(Strings.getString(R.string.please_choose_mp4));
			}
			
		}else {
			path = uri.getPath();
			 Log.d("may","path="+uri.getPath());
			if(FeatureFunction.isVideo(path.substring(path.lastIndexOf("."), path.length()))){
				  File f = new File(path);
                 if(f.length()>20 * Mb){
               	  showToast(Strings.getString(R.string.vedio_too_large));
               	  return;
                 }
                 if(!path.equals(mVedioFilePath)) {
                	 mVedioFilePath = path;
                	 mVideoIcon.setVisibility(View.VISIBLE);
                 }
			}
			else {
				showToast(Strings.getString(R.string.please_choose_mp4));
			}
		}
	}
	
	/**
	 * Created with the activity on the UI thread, so the worker in publishMessage can only touch
	 * views and dialogs by posting these codes here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			// Shows the progress dialog with the text carried in msg.obj.
			case 11112:
				{
					String content = (String)msg.obj;
					showProgressDialog(content);
				}
				break;
			// Sent when no network is available before sending.
			case 11306:
				{
					baseHideProgressDialog();
					showToast(Strings.getString(R.string.network_error));
				}
				break;
			// Sent after a UniversityException; an empty or null text falls back to the timeout
			// string.
			case 11307:
				{
					baseHideProgressDialog();
					String message = (String) msg.obj;
					if(message == null || message.equals("")) {
						message = Strings.getString(R.string.timeout);
					}
					showToast(message);
				}
				break;
			// Success closes the activity, so the composed content is dropped.
			case 11113:
				{
					baseHideProgressDialog();
					showToast(Strings.getString(R.string.operate_success));
					SendGroupMessageActivity.this.finish();
				}
				break;
			// Server rejection or a null result; it shows the server's message, or a generic load
			// error when none was given.
			case 11818:
				{
					baseHideProgressDialog();
					String message = (String)msg.obj;
					if(message == null || message.equals("")) {
						showToast(Strings.getString(R.string.load_error));
					}else {
						showToast(message);
					}
				}
			}
		}
	};
	/*选择*/
	private void showChooseDialog(){
	  	// Reuses the picture chooser layout, relabelling its first two buttons as "everyone" and
	  	// "let me choose".
	  	final Dialog dlg = new Dialog(mContext,R.style.MMThem_DataSheet);
	  	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  	 LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.choose_picture_dialog, null);
	  	 layout.setMinimumWidth(10000);
	  	  Button all = (Button) layout.findViewById(R.id.camera);
	      Button choose = (Button) layout.findViewById(R.id.gallery);
	      Button cancel = (Button)layout.findViewById(R.id.cancelbtn);
	      all.setText(Strings.getString(R.string.all_people));
	      choose.setText(Strings.getString(R.string.let_me_choose));
	      cancel.setText(Strings.getString(R.string.cancel));
	      all.setOnClickListener(new View.OnClickListener()
	      { 
	          public void onClick(View v){
	        	  dlg.dismiss();
	        	  // Picking everyone again does nothing; switching to it clears the chosen ids.
	        	  if( mChooseType == ALL) {
	        		  return;
	        	  }
	        	  mChooseType = ALL;
	        	  mSendUids = "";
	        	  mChooseTextView.setText(Strings.getString(R.string.all_people));
	          }
	     });
	      choose.setOnClickListener(new View.OnClickListener() {
	      
	          public void onClick(View v){
	        	  dlg.dismiss();
	        	  // The mode switches before the chooser returns. If the chooser is cancelled,
	        	  // mSendUids keeps its earlier value, and an empty value makes checkPublish
	        	  // refuse to send.
	        	  mChooseType = SELECT_PERSON;
	        	  Intent intent = new Intent(mContext,ChooseGroupMessagePersonActivity.class);
	        	  intent.putExtra("groupid", mGroupID);
	        	  startActivityForResult(intent, SELECT_PERSON_REQUEST);
	      } 
	   });
	    cancel.setOnClickListener(new View.OnClickListener(){
	        
	        public void onClick(View v){
	          dlg.dismiss();
	      } 
	  });
	    Window dlgWindow = dlg.getWindow();
	    WindowManager.LayoutParams lp = dlgWindow.getAttributes(); 
	    lp.x = 0; 
	    lp.y = -1000; 
	    lp.gravity = Gravity.BOTTOM; 
	    dlg.onWindowAttributesChanged(lp);
	    dlg.setCanceledOnTouchOutside(true);
	    dlg.setCancelable(true);
	    dlg.setContentView(layout);
	    dlg.show();
	  }
	/**
	 * One megabyte in bytes, 1,048,576, used for the video size limit.
	 */
	private static final long Mb = 1024*1024;
	
	/**
	 * Sends on a new thread after a network check and reports every outcome to mHandler as 11113,
	 * 11818, 11307 or 11306.
	 */
	private void publishMessage(final TCMessage message,final  int type) {
		new Thread() {
			public void run() {
				if(Common.verifyNetwork(mContext)) {
					try {
					AppState result = Common.getUniversityInfo().publishGroupMessage(message, type);
					// Only code 0 in the AppState result counts as success.
					if(result!= null && result.code == 0) {
						// After success the local temporary file is deleted: the chosen picture
						// for type 2, or the generated thumbnail for type 6, while the video file
						// itself is kept.
						if(message.getMessageType() == 2) {
							deleteImgFile(mImageFilePath);
						}else if(message.getMessageType() == 6) {
							deleteImgFile(message.getVideoMessageBody().getVideoThumbUrl());
						}
						mHandler.sendEmptyMessage(11113);
					}else{
						Message msg = new Message();
						msg.what = 11818;
						// The server's errorMsg is preferred when present; otherwise a generic
						// failure text is shown.
						if(result!= null && !TextUtils.isEmpty(result.errorMsg)){
							msg.obj = result.errorMsg;
						}else{
							msg.obj = Strings.getString(R.string.operate_failed);
						}
						mHandler.sendMessage(msg);
					}
					} catch (UniversityException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = Strings.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}
				}else {
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}
	
	/**
	 * Deletes the file only if it exists; the result of delete is not checked.
	 */
	private void deleteImgFile(String path) {
		File file = new File(path);
		if(file.exists()) {
			file.delete();
		}
	}
}
