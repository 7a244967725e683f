/*
 * Shows a form for asking to join one group, with an optional remark and an optional picture, and
 * submits it on a background thread. The group arrives as a serialized intent extra. A picture is
 * picked from a bottom dialog that starts either the camera, which writes to a fixed file, or a
 * content picker. Either result is turned into a file path and handed to RotateImageActivity,
 * whose returned path becomes mImageFilePath and the preview bitmap. Pressing apply sends the
 * group ID, remark and path through Common.getUniversityInfo(). The outcome comes back to
 * mHandler, which shows a toast, sends refresh broadcasts for public groups and closes the screen
 * on success.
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
import android.widget.TextView;

import com.luck.picture.lib.tools.PictureFileUtils;
import com.talritro.entity.AppState;
import com.talritro.entity.Group;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;
import com.talritro.global.LogUtil;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.widget.CircleImageView;

import java.io.File;

public class ApplyGroupActivity extends BaseActivity {

    /**
     * Set once in initComponent from the "group" extra. Its ID is sent with the application, and
     * its isPublic flag picks the success branch in mHandler.
     */
    private Group mGroup;

    private CircleImageView mGroupHeaderImageView;

    private TextView mGroupNameTextView;

    private EditText mRemarkEditText;

    private Button mApplyBtn;

    /**
     * Request codes that onActivityResult switches on to tell the content picker, camera and
     * rotate-screen results apart.
     */
    private static final int REQUEST_GET_URI = 52101;

    private static final int REQUEST_GET_IMAGE_BY_CAMERA = 52102;

    public static final int REQUEST_GET_BITMAP = 52124;

    /**
     * Fixed name of the camera output file under the University folder on external storage, so
     * every capture overwrites the last one; doChoose rebuilds the same path when the camera
     * returns no data.
     */
    private String TEMP_FILE_NAME = "voteImage.jpg";

    /**
     * Path of the picture sent with the application. It stays empty until RotateImageActivity
     * returns a path, so an application without a picture passes the empty string.
     */
    private String mImageFilePath = "";

    /**
     * Decoded preview of mImageFilePath; it is recycled before a new picture replaces it and after
     * a private-group application succeeds.
     */
    private Bitmap mBitmap;

    private LinearLayout mUploadImageBtn;

    private ImageView mImageView;

    private ImageLoader mImageLoader = new ImageLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_into_group_layout);
        initComponent();
        LogUtil.e("ApplyGroupActivity 界面执行。。。。");
    }

    /**
     * Looks up the views, sets the button and hint texts from Strings, and fills the group header
     * only when a group was passed; a tap on the root layout hides the soft keyboard.
     */
    @Override
    public void initComponent() {
        mGroup = (Group) getIntent().getSerializableExtra("group");
        setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.apply_add));
        findViewById(R.id.back_btn).setOnClickListener(this);

        mGroupHeaderImageView = (CircleImageView) findViewById(R.id.group_header);
        mGroupNameTextView = (TextView) findViewById(R.id.group_name);
        mApplyBtn = (Button) findViewById(R.id.applyBtn);
        mApplyBtn.setText(Strings.getString(R.string.apply_add));
        mApplyBtn.setOnClickListener(this);
        mUploadImageBtn = (LinearLayout) findViewById(R.id.addImageBtn);
        mUploadImageBtn.setOnClickListener(this);
        mImageView = (ImageView) findViewById(R.id.image);

        mRemarkEditText = (EditText) findViewById(R.id.remark);
        mRemarkEditText.setHint(Strings.getString(R.string.remark));

        if (mGroup != null) {
            // The large logo is only requested when its URL is non-empty; otherwise the header
            // keeps its layout default.
            if(!TextUtils.isEmpty(mGroup.getGroupLogoLarge())){
                mImageLoader.getBitmap(mContext, mGroupHeaderImageView,null, mGroup.getGroupLogoLarge(), 0, false, false);
            }
            mGroupNameTextView.setText(mGroup.getGroupName());
        }

        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
            }
        });

    }

    /**
     * Returns at once when Common reports no network. Otherwise the blocking request runs on a new
     * thread: it sends message 11112 with a string resource before the call and 11113 after it on
     * every path, then passes the AppState, which may be null, to mHandler as message 2.
     */
    private void applyJoinGroup(final String remark) {
        if (!Common.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(11306);
            return;
        }

        new Thread(){
            public void run(){
                try {
                    String mess = Strings.getString(R.string.commenting_data);
                    Common.sendMsg(mBaseHandler, 11112, mess);
                    AppState appState = Common.getUniversityInfo().applyJoinGroup(mGroup.getGroupID(), remark, mImageFilePath);
                    mBaseHandler.sendEmptyMessage(11113);
                    Common.sendMsg(mHandler, 2, appState);
                } catch (UniversityException e) {mBaseHandler.sendEmptyMessage(11113);
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(11113);
                    String errorMess = Strings.getString(R.string.timeout);
                    Common.sendMsg(mBaseHandler, 11307, errorMess);
                } catch (Exception e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(11113);
                    Common.sendMsg(mHandler, 2, null);

                }
            }
        }.start();


    }
    /**
     * Built together with the activity, so messages run on the main thread's looper, where toasts,
     * broadcasts and finish() can be called. A null AppState or a non-zero code shows a toast and
     * leaves the screen open for another try; code 0 always finishes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                        AppState appState = (AppState) msg.obj;
                        if (appState == null) {
                            String errorMess = Strings.getString(R.string.comment_data_error);
                            showToast(errorMess);
                            return;
                        }else {
                            String errorMess = appState.errorMsg;
                            if (appState.code == 0) {
                                // A public group is joined at once, so three refresh broadcasts
                                // carry is_join = 1 to listeners elsewhere in the app. For other
                                // groups only the request is recorded, so the toast reports that
                                // the application was sent and the preview bitmap is freed before
                                // closing.
                                if(mGroup.isPublic == 1){
                                    errorMess = Strings.getString(R.string.join_group_success);

                                    //添加入group成功刷新界面
                                    Intent refrsh = new Intent("com.talritro.fragment.intent.action.ACTION_REFRESH_LAYOUT");
                                    refrsh.putExtra("is_join", 1);
                                    sendBroadcast(refrsh);
                                    Intent refreshJoin = new Intent("com.talritro.fragment.intent.action.refresh.join.state");
                                    refreshJoin.putExtra("is_join", 1);
                                    sendBroadcast(refreshJoin);
                                    Intent refreshGroup = new Intent("com.talritro.intent.action.ACTION_REFRESH_GROUP");
                                    refreshGroup.putExtra("is_join", 1);
                                    sendBroadcast(refreshGroup);
                                }else {
                                    errorMess = Strings.getString(R.string.apply_join_group_success);
                                    if(mBitmap != null && !mBitmap.isRecycled()){
                                        mBitmap.recycle();
                                        mBitmap = null;
                                    }
                                }
                                showToast(errorMess);
                                finish();
                            }else if(appState.code != 0){
                                // Falls back to a generic text when the server's errorMsg is null
                                // or empty, so the toast always has content.
                                if (errorMess == null || errorMess.equals("")) {
                                    errorMess = Strings.getString(R.string.comment_data_error);
                                }
                                showToast(errorMess);
                            }

                        }


                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds a bottom-sheet dialog with camera, gallery and cancel buttons. Each button dismisses
     * the dialog first; camera and gallery then start an activity whose result is handled in
     * onActivityResult.
     */
    private void showPicDialog() {
        final Dialog dlg = new Dialog(mContext,R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.choose_picture_dialog, null);
        // A minimum width far above any screen size makes the layout take the full width the
        // dialog window allows.
        layout.setMinimumWidth(10000);

        Button cameraButton = (Button)layout.findViewById(R.id.camera);
        Button galleryButton = (Button)layout.findViewById(R.id.gallery);
        Button cancelButton = (Button)layout.findViewById(R.id.cancelbtn);

        cameraButton.setText(Strings.getString(R.string.camera));
        galleryButton.setText(Strings.getString(R.string.gallery));
        cancelButton.setText(Strings.getString(R.string.cancel));

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                getImageFromCamera();
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dlg.dismiss();
                getImageFromGallery();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });

        Window win = dlg.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.x = 0;
        lp.y = -1000;   //set y显示的偏移量
        // Gravity BOTTOM anchors the sheet to the lower edge of the screen.
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);

        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();

    }

    /**
     * Starts the camera only when FeatureFunction.newFolder returns true for the University
     * folder, and asks it to write the photo to TEMP_FILE_NAME there; otherwise nothing happens.
     */
    private void getImageFromCamera() {
        Intent intent1  = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 下面这句指定调用相机拍照后的照片存储的路径
        if (FeatureFunction.newFolder(Environment.getExternalStorageDirectory()+"/University/")) {
            intent1.putExtra(MediaStore.EXTRA_OUTPUT, PictureFileUtils.parUri(mContext, new File(Environment.getExternalStorageDirectory() + "/University/",TEMP_FILE_NAME)));
            startActivityForResult(intent1, REQUEST_GET_IMAGE_BY_CAMERA);
        }
    }

    private void getImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GET_URI);
    }

    /**
     * Camera results may or may not carry data. With data they go through originalImage like
     * gallery results; without it the photo is taken to be at the fixed output file. Either way, a
     * path with a picture extension is forwarded to RotateImageActivity with REQUEST_GET_BITMAP.
     */
    private void doChoose(boolean isFromGallery,Intent data){
        if(isFromGallery){
            originalImage(data);
        }else{
            if(data != null && data.getData() != null) {
                originalImage(data);
                return;
            }else{
                String imagePath = Environment.getExternalStorageDirectory()+"/University/"+TEMP_FILE_NAME;
                // The extension runs from the last dot in the whole path to its end; with a root
                // of /sdcard, for example, the path is /sdcard/University/voteImage.jpg and the
                // extension is ".jpg".
                int begin = imagePath.lastIndexOf(".");
                String ext = imagePath.substring(begin, imagePath.length());
                if (FeatureFunction.isPic(ext)) {
                    Intent intent = new Intent(mContext, RotateImageActivity.class);
                    intent.putExtra("path", imagePath);
                    startActivityForResult(intent, REQUEST_GET_BITMAP);
                }
            }
        }
    }

    /**
     * Turns the picked Uri into a file path. A Uri with an authority is looked up in the
     * MediaStore DATA column, and one without is treated as a plain file path. Only paths whose
     * extension FeatureFunction.isPic accepts go on to RotateImageActivity; others are dropped
     * without a message.
     */
    private void originalImage(Intent data) {
        Uri uri = data.getData();
        String filePath = "";
        if(!TextUtils.isEmpty(uri.getAuthority())){
            ContentResolver resolver = getContentResolver();
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = null;
            // Above API 18 the last path segment is taken as a media ID, either all digits or a
            // prefix and an ID joined by a colon. For example, "image:42" splits into "image" and
            // "42", and the query looks up _ID = 42 among external images.
            if(Build.VERSION.SDK_INT > 18) {
                String wholeID = uri.getLastPathSegment();
                String id = "";
                //判断是否是"1000039874"样式
                if (!wholeID.matches("\\d+")) {
                    //否 ---> 5814:ABFE-1507
                    String[] ids = wholeID.split(":");
                    id = ids.length > 1 ? ids[1] : wholeID;
                } else {
                    id = wholeID;
                }
                String sel = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = {id};
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,sel, selectionArgs, null);
                int columnIndex = cursor.getColumnIndex(proj[0]);
                // An empty cursor leaves filePath as the empty string.
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }else{
                // On API 18 and below, the Uri itself is queried for its DATA column and the first
                // row is read.
                cursor = resolver.query(uri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(column_index);
                }
                cursor.close();
            }
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            // lastIndexOf takes the final suffix, so "/DCIM/a.b/photo.png" gives ".png".
            int begin = filePath.lastIndexOf(".");
            String ext = filePath.substring(begin, filePath.length());
            if (FeatureFunction.isPic(ext)) {
                Intent intent = new Intent(mContext, RotateImageActivity.class);
                intent.putExtra("path", filePath);
                startActivityForResult(intent, REQUEST_GET_BITMAP);
            }
        }else{
            // Without an authority, the Uri's path is used directly as the file path.
            Log.d("may","path="+uri.getPath());
            filePath = uri.getPath();
            int begin = filePath.lastIndexOf(".");
            String ext = filePath.substring(begin, filePath.length());
            if (FeatureFunction.isPic(ext)) {
                Intent intent = new Intent(mContext, RotateImageActivity.class);
                intent.putExtra("path", filePath);
                startActivityForResult(intent, REQUEST_GET_BITMAP);
            }
        }

    }
    /**
     * Only RESULT_OK results act; a cancelled camera, picker or rotate screen leaves the current
     * picture as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String voteImagePath = "";
        switch (requestCode) {
            case REQUEST_GET_IMAGE_BY_CAMERA: {
                if (resultCode == Activity.RESULT_OK) {
                    doChoose(false, data);
                }
            }
            break;
            case REQUEST_GET_BITMAP:
                if (resultCode == Activity.RESULT_OK) {
                    voteImagePath = data.getStringExtra("path");
                    // A path equal to the current one is ignored, so the same picture is not
                    // decoded twice. Otherwise the view is reset to the placeholder and the old
                    // bitmap recycled before the new file is decoded at full size into mBitmap.
                    if(!TextUtils.isEmpty(voteImagePath) && !voteImagePath.equals(mImageFilePath)) {
                        mImageView.setImageBitmap(null);
                        mImageView.setImageResource(R.drawable.default_announcement_picture);
                        if(mBitmap != null && !mBitmap.isRecycled()){
                            mBitmap.recycle();
                            mBitmap = null;
                        }
                        mImageFilePath = voteImagePath;
                        mBitmap = BitmapFactory.decodeFile(mImageFilePath);
                        mImageView.setImageBitmap(mBitmap);
                    }

                }
                break;

            case REQUEST_GET_URI:
                if (resultCode == Activity.RESULT_OK) {
                    doChoose(true, data);
                }
                break;
        }
    }
    /**
     * Runs the base handling first, then dispatches on the view ID. Apply hides the keyboard
     * before sending the remark text as typed, which may be empty.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        switch (viewId){
            case R.id.back_btn:
                finish();
                break;
            case R.id.applyBtn:
                hideSoftKeyboard();
                applyJoinGroup(mRemarkEditText.getText().toString());
                break;
            case R.id.addImageBtn:
                showPicDialog();
                break;
        }
    }
}
