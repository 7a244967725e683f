/*
 * Collects a two-sided topic for a group (title, content, two reasons, an optional welcome letter,
 * an end time, and a cover image or a video) and publishes it. Clicks go through onClick. The
 * image button leads through a permission check and a camera/gallery sheet to
 * onResultCallbackListener. The video button leads through a picker to EditVideoActivity, whose
 * result onActivityResult checks and turns into a cover frame. Submit runs checkPublish and then
 * publishVote. Every UI update after a request or broadcast goes through mHandler, which also
 * clears the form. mImageFilePath, mVedioFilePath, mBitmap and the end-time fields are the shared
 * state all these paths read and reset.
 */
package com.talritro.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.UriUtils;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.permissions.OnPermissionCallback;
import com.hq.http.HttpData;
import com.hq.http.ResultException;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.talritro.R;
import com.talritro.RotateImageActivity;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.utils.CameraUtils;
import com.talritro.utils.PermissionsHelper;
import com.zhaoss.weixinrecorded.activity.EditVideoActivity;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import lombok.SneakyThrows;
import okhttp3.Call;

/**
 * The fragment is its own click listener for the buttons and end-time field, and its own touch
 * listener for the root layout.
 */
public class ManagePublishTopicFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Kept across onCreateView calls so the same inflated tree, with its entered text, is returned
     * again instead of being inflated anew.
     */
    private View mView;
    private LinearLayout mUploadImageBtn;
    private LinearLayout mUploadVedioBtn;
    private ImageView mImageView, mVedioImageView;
    private EditText mTitleEditText, mContentEditText, mAReasonEditText, mBReasonEditText, mWecomeEditText;
    private TextView mAReasonHintTextView, mBReasonHintTextView, mWelcomeLetterHintTextView, mEndTimeHintTextView;
    private TextView mAddPictureHintTextView, mAddVideoHintTextView;
    private RelativeLayout mImageLayout;
    private TextView mEndTimeTextView;

    /**
     * Path of the cover picture. Empty means none is chosen, and checkPublish refuses to publish
     * in that case. It is set by the picker callback, the rotate-screen result or a saved video
     * frame, and emptied after a successful publish.
     */
    private String mImageFilePath = "";
    /**
     * Path of the optional video. Empty means no video, and it is sent as is with the publish
     * request.
     */
    private String mVedioFilePath = "";
    private String TEMP_FILE_NAME = "voteImage.jpg";
    /**
     * One mebibyte, 1,048,576 bytes, so 20 * Mb is a 20,971,520-byte limit.
     */
    private static final long Mb = 1024 * 1024; //M
    /**
     * End-time parts as used by Calendar and DatePicker, so the month is zero-based. mEndHour at 0
     * is treated as "not chosen yet" by showEndTimeDialog, so a chosen midnight is also replaced
     * by the current time when the dialog reopens.
     */
    private int mEndYear = 0;
    private int mEndMonth = 0;
    private int mEndDay = 0;
    private int mEndHour = 0;
    private int mEndMinute = 0;

    /**
     * Group the topic is published to, read from the fragment arguments and passed unchanged to
     * the request.
     */
    private String mGroupID = "";


    /**
     * Limits are counted in Java chars via String.length(). MAX_CONTENT_LEN also bounds both
     * reasons and the welcome letter.
     */
    public static final int MAX_TITLE_LEN = 30;
    public static final int MAX_CONTENT_LEN = 100;
    /**
     * Request codes told apart in onActivityResult. REQUEST_GET_BITMAP is the result of
     * RotateImageActivity.
     */
    private static final int REQUEST_GET_URI = 51101;
    private static final int REQUEST_GET_IMAGE_BY_CAMERA = 51102;
    public static final int REQUEST_GET_BITMAP = 51124;
    public static final int TAKE_VIDEO = 51125;

    /**
     * Together they fix a 750:274 aspect ratio for the image area. For example, a width of 1080
     * gives scale 1.44 and a height of 394.56, truncated to 394.
     */
    private static final int IMAGE_WIDTH = 750;
    private static final int IMAGE_HEIGT = 274;

    private Bitmap mBitmap;
    private Button mSubmitBtn;


    /**
     * Reacts only to the group-jump action it is registered for. It posts 11113, so the form is
     * reset exactly as after a successful publish, success toast included.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.talritro.intent.action.jump.group")) {
                mHandler.sendEmptyMessage(11113);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments. The "groupid" entry may be absent, leaving
        // mGroupID null.
        mGroupID = getArguments().getString("groupid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view may still be attached to the previous container. A View can have only one
        // parent, so it is detached before being returned.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            // Inflated without a parent so it can be handed to whichever container asks for it.
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.publish_vote_fragment_layout, null);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    void setupViews(View view) {
        mTitleEditText = view.findViewById(R.id.title);
        mTitleEditText.setHint(Strings.getString(R.string.topic_title));
        mContentEditText = view.findViewById(R.id.content);
        mContentEditText.setHint(Strings.getString(R.string.topic_content));
        mAReasonHintTextView = view.findViewById(R.id.first_party_reason_hint);
        mAReasonHintTextView.setText(Strings.getString(R.string.first_party_reason));
        mBReasonHintTextView = view.findViewById(R.id.second_party_reason_hint);
        mBReasonHintTextView.setText(Strings.getString(R.string.second_party_reason));
        mWelcomeLetterHintTextView = view.findViewById(R.id.welcomeLetterHint);
        mWelcomeLetterHintTextView.setText(Strings.getString(R.string.welcome_letter));
        mEndTimeHintTextView = view.findViewById(R.id.endTimeHint);
        mEndTimeHintTextView.setText(Strings.getString(R.string.end_time));
        mAddPictureHintTextView = view.findViewById(R.id.add_picture_hint);
        mAddVideoHintTextView = view.findViewById(R.id.add_video_hint);
        mAddPictureHintTextView.setText(Strings.getString(R.string.add_picture));
        mAddVideoHintTextView.setText(Strings.getString(R.string.add_video));


        mImageLayout = view.findViewById(R.id.imageLayout);
        // mWidth is scaled against the design width of 750 to get the height the image area needs
        // to keep its ratio.
        float scaleW = mWidth / (float) IMAGE_WIDTH;
        int imageheight = (int) (IMAGE_HEIGT * scaleW);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mImageLayout.getLayoutParams();
        // The height is written into the existing params object of the image layout.
        lp.height = imageheight;
        mImageView = view.findViewById(R.id.image);
        mVedioImageView = view.findViewById(R.id.vedio_icon);
        // The small video badge stays hidden until a video has given the cover frame.
        mVedioImageView.setVisibility(View.GONE);
        mAReasonEditText = view.findViewById(R.id.areason);
        mBReasonEditText = view.findViewById(R.id.breason);
        mWecomeEditText = view.findViewById(R.id.welcome_letter);
        mEndTimeTextView = view.findViewById(R.id.end_time);
        mEndTimeTextView.setOnClickListener(this);

        mUploadImageBtn = view.findViewById(R.id.addImageBtn);
        mUploadImageBtn.setOnClickListener(this);
        mUploadVedioBtn = view.findViewById(R.id.addVedioBtn);
        mUploadVedioBtn.setOnClickListener(this);

        mSubmitBtn = view.findViewById(R.id.submitBtn);
        mSubmitBtn.setText(Strings.getString(R.string.launch));
        mSubmitBtn.setOnClickListener(this);

        View rootlayout = view.findViewById(R.id.rootlayout);
        // Touches on empty space reach onTouch, which hides the keyboard.
        rootlayout.setOnTouchListener(this);
        registerReceiver();
    }


    private void registerReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.talritro.intent.action.jump.group");
        // Registered on mContext, which unregisterReceiver uses as well, so the same context holds
        // and releases chatReceiver.
        mContext.registerReceiver(chatReceiver, iFilter);
    }

    private void unregisterReceiver() {
        mContext.unregisterReceiver(chatReceiver);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in setupViews.
        unregisterReceiver();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addImageBtn:
                // Both media buttons ask only for the camera permission. The follow-up runs only
                // when every requested permission is granted; a denial does nothing here.
                PermissionsHelper.showPermissionDialog(getActivity(), new String[]{Manifest.permission.CAMERA},
                        "打开相机或者读取相册需要请求相机权限",
                        new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (all) {
                                    showPicDialog();
                                }
                            }});
                break;
            case R.id.addVedioBtn:
                PermissionsHelper.showPermissionDialog(getActivity(), new String[]{Manifest.permission.CAMERA},
                        "打开相机或者读取相册需要请求相机权限",
                        new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (all) {
                                    getVideo();
                                }
                            }});
                break;
            case R.id.end_time:
                showEndTimeDialog();
                break;
            case R.id.submitBtn:
                // The keyboard is closed before validation, so the toasts and progress dialog that
                // follow are not hidden behind it.
                hideSoftKeyboard();
                checkPublish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast, so only one problem
     * is reported per tap. For example, a 31-character title shows topic_title_too_long and
     * nothing is sent. A video is not required, but a cover path is, and a chosen video also fills
     * it with its frame.
     */
    private void checkPublish() {
        String title = mTitleEditText.getText().toString();
        String content = mContentEditText.getText().toString();
        String areason = mAReasonEditText.getText().toString();
        String breason = mBReasonEditText.getText().toString();
        String welcomeletter = mWecomeEditText.getText().toString();
        // Only the text of the end-time field is checked. The stored end-time parts are not read
        // here.
        String strEndTime = mEndTimeTextView.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showToast(Strings.getString(R.string.please_input_topic_title));
            return;
        }
        if (title.length() > MAX_TITLE_LEN) {
            showToast(Strings.getString(R.string.topic_title_too_long));
            return;
        }
        if (TextUtils.isEmpty(content)) {
            showToast(Strings.getString(R.string.please_input_topic_content));
            return;
        }
        if (content.length() > MAX_CONTENT_LEN) {
            showToast(Strings.getString(R.string.topic_content_too_long));
            return;
        }
        if (TextUtils.isEmpty(mImageFilePath)) {
            showToast(Strings.getString(R.string.please_choose_topic_image));
            return;
        }
        if (TextUtils.isEmpty(areason)) {
            showToast(Strings.getString(R.string.please_input_a_reason));
            return;
        }
        if (areason.length() > MAX_CONTENT_LEN) {
            showToast(Strings.getString(R.string.topic_areason_too_long));
            return;
        }
        if (TextUtils.isEmpty(breason)) {
            showToast(Strings.getString(R.string.please_input_b_reason));
            return;
        }
        if (breason.length() > MAX_CONTENT_LEN) {
            showToast(Strings.getString(R.string.topic_breason_too_long));
            return;
        }
        if (TextUtils.isEmpty(strEndTime)) {
            showToast(Strings.getString(R.string.please_choose_topic_end_time));
            return;
        }
        if (welcomeletter.length() > MAX_CONTENT_LEN) {
            showToast(Strings.getString(R.string.announcement_welcome_letter_too_long));
            return;
        }
        // The parsed end time is divided by 1000 in integer arithmetic before sending, so any
        // remainder below 1000 is dropped.
        long timestamp = FeatureFunction.getTimeStamp(strEndTime);
        // Message 11112 makes mHandler show a progress dialog with the loading text before the
        // request starts.
        Message msg = new Message();
        msg.obj = Strings.getString(R.string.send_loading);
        msg.what = 11112;
        mHandler.sendMessage(msg);
        publishVote(title, content, areason, breason, welcomeletter, timestamp / 1000);
    }


    /**
     * Sends both paths with the fields, so a topic without video carries an empty mVedioFilePath.
     * Each callback only posts to mHandler: 11113 on success, and 11818 on failure with either the
     * server's state message from a ResultException or the generic failure text.
     */
    private void publishVote(String title, String content, String areason, String breason, String welcomeletter, long end_time) {
        Common.getUniversityInfo().publisVote(getActivity(), mGroupID, title, content, areason, breason, end_time,
                mImageFilePath, mVedioFilePath, welcomeletter, new OnHttpListener<HttpData<Object>>() {
                    @Override
                    public void onSucceed(HttpData<Object> result) {
                        mHandler.sendEmptyMessage(11113);
                    }
                    @Override
                    public void onFail(Exception e) {
                        if (e instanceof ResultException) {
                            Message msg = new Message();
                            msg.what = 11818;
                            msg.obj = ((ResultException) e).getHttpData().getState().getMsg();
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 11818;
                            msg.obj = Strings.getString(R.string.publish_failed);
                            mHandler.sendMessage(msg);
                        }
                    }
                    @Override
                    public void onEnd(Call call) {
                        OnHttpListener.super.onEnd(call);
                        // onEnd runs after either outcome, so the progress dialog is also hidden
                        // when the failure path posts its message.
                        hideProgressDialog();
                    }
                });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment.
     * Callbacks and the receiver route UI work through it instead of touching views directly.
     */
    private  Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj must be a String, used as the dialog text.
                case 11112:
                    String info = (String) msg.obj;
                    showProgressDialog (info);
                    break;
                // Resets every input and the media state so the next topic starts empty.
                case 11113:
                    baseHideProgressDialog();
                    showToast(Strings.getString(R.string.publish_success));
                    mTitleEditText.setText("");
                    mContentEditText.setText("");
                    mAReasonEditText.setText("");
                    mBReasonEditText.setText("");
                    mWecomeEditText.setText("");
                    mImageView.setImageBitmap(null);
                    mImageView.setImageResource(R.drawable.default_announcement_picture);
                    // The ImageView was switched to the default drawable first, so the old bitmap
                    // is no longer displayed when it is recycled. Recycling it earlier would leave
                    // the view drawing a recycled bitmap.
                    if (mBitmap != null && !mBitmap.isRecycled()) {
                        mBitmap.recycle();
                        mBitmap = null;
                    }
                    // Removes the file at the cover path from disk, whether it came from the
                    // picker's output or from a saved video frame.
                    if (!TextUtils.isEmpty(mImageFilePath)) {
                        File file = new File(mImageFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    mVedioImageView.setVisibility(View.GONE);
                    mImageFilePath = "";
                    mVedioFilePath = "";
                    // Zeroing the hour makes the next end-time dialog open at the current time.
                    mEndYear = 0;
                    mEndMonth = 0;
                    mEndDay = 0;
                    mEndHour = 0;
                    mEndMinute = 0;
                    mEndTimeTextView.setText("");
                    break;
                case 11306:
                    baseHideProgressDialog();
                    showToast(Strings.getString(R.string.network_error));
                    break;
                case 11307:
                    baseHideProgressDialog();
                    String s = (String) msg.obj;
                    // A null or empty text falls back to the timeout message.
                    if (s == null || s.equals("")) {
                        s = Strings.getString(R.string.timeout);
                    }
                    showToast(s);
                    break;
                case 11818:
                    baseHideProgressDialog();
                    s = (String) msg.obj;
                    // An empty server message falls back to the generic failure text, so the user
                    // always sees a reason.
                    if (s == null || s.equals("")) {
                        showToast(Strings.getString(R.string.publish_failed));
                    } else {
                        showToast(s);
                    }
                    break;
            }
        }
    };

    /**
     * Shared by camera and gallery. Only the first item is used, and its compressed path becomes
     * the cover. The previous bitmap is released before the new one is decoded, so two full images
     * are not held at once. A video chosen earlier keeps its path.
     */
    private OnResultCallbackListener<LocalMedia> onResultCallbackListener = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(List<LocalMedia> result) {
            if (result != null && result.size() > 0) {
                mImageFilePath = result.get(0).getCompressPath();
                mImageView.setImageBitmap(null);
                mImageView.setImageResource(R.drawable.default_announcement_picture);

                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
                mBitmap = BitmapFactory.decodeFile(mImageFilePath);
                mImageView.setImageBitmap(mBitmap);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Bottom sheet offering camera, gallery or cancel. Each button dismisses the sheet before
     * starting its action.
     */
    private void showPicDialog() {
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.choose_picture_dialog, null);
        // A minimum width far beyond any screen makes the sheet take the full window width.
        layout.setMinimumWidth(10000);

        Button camera = (Button) layout.findViewById(R.id.camera);
        Button gallery = (Button) layout.findViewById(R.id.gallery);
        Button cancel = (Button) layout.findViewById(R.id.cancelbtn);

        camera.setText(Strings.getString(R.string.camera));
        gallery.setText(Strings.getString(R.string.gallery));
        cancel.setText(Strings.getString(R.string.cancel));

        // 设置按钮的点击事件
        camera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
                getImageFromCamera();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
                getImageFromGallery();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        Window window = dlg.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = -1000;
        // Gravity and offsets are applied through onWindowAttributesChanged so the sheet sits at
        // the bottom of the screen.
        wl.gravity = Gravity.BOTTOM;
        // 设置显示位置
        dlg.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    private void getImageFromCamera() {
        CameraUtils.openCamera(getActivity(), onResultCallbackListener);
    }

    private void getImageFromGallery() {
        CameraUtils.openGallery(getActivity(), onResultCallbackListener);
    }

    /**
     * A true isKitKat means the data came from the gallery and is always read as a URI. Otherwise
     * it is a camera result: data, when present, is read as a URI; when absent, the fixed temp
     * file under the University folder of external storage is used. A recognised picture type is
     * then sent to RotateImageActivity.
     */
    private void doChoose(boolean isKitKat, Intent data) {
        if (isKitKat) {
            originalImage(data);
        } else {
            if (data != null && data.getData() != null) {
                originalImage(data);
            } else {// 拍照
                String path = Environment.getExternalStorageDirectory() + "/University/" + TEMP_FILE_NAME;
                // The type is cut from the last dot of the path, so the fixed file name yields
                // ".jpg".
                String pictype = path.substring(path.lastIndexOf("."), path.length());
                if (FeatureFunction.isPic(pictype)) {
                    Intent splashIntent = new Intent(mContext, RotateImageActivity.class);
                    splashIntent.putExtra("path", path);
                    startActivityForResult(splashIntent, REQUEST_GET_BITMAP);
                }
            }
        }
    }

    // 根据Uri解析图片路径，再交给旋转界面处理
    @SuppressWarnings("deprecation")
    private void originalImage(Intent data) {
        // Turns the picked URI into a file path and hands it to RotateImageActivity. The rotated
        // result comes back as REQUEST_GET_BITMAP.
        Uri uri = data.getData();
        String authority = uri.getAuthority();
        if (!TextUtils.isEmpty(authority)) {
            ContentResolver mResolver = getActivity().getContentResolver();
            String[] proj = {MediaStore.Images.Media.DATA};
            String path = "";
            Cursor actualimagecursor = null;
            // The last URI segment is either a bare id such as "42" or a typed one such as
            // "image:42". Splitting at the colon gives "42", which is looked up as the _ID in
            // external images.
            if (Build.VERSION.SDK_INT > 18) {
                String wholeID = uri.getLastPathSegment();
                String id = "";

                // Need to check is the ID part already only a number
                if (wholeID.matches("\\d+")) {
                    id = wholeID;
                } else {
                    // If not (split it)
                    String[] splits = wholeID.split(":");
                    id = splits[splits.length - 1];
                }
                String[] selectionArgs = {id};
                String sel = MediaStore.Images.Media._ID + "=?";
                actualimagecursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, sel, selectionArgs, null);
                int actual_image_column_index = actualimagecursor.getColumnIndex(proj[0]);
                // When no row matches, the path stays empty.
                if (actualimagecursor.moveToFirst())
                    path = actualimagecursor.getString(actual_image_column_index);
                actualimagecursor.close();
            } else {
                actualimagecursor = mResolver.query(uri, proj, null, null, null);
                int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                actualimagecursor.moveToFirst();
                path = actualimagecursor.getString(actual_image_column_index);
                actualimagecursor.close();
            }
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // The type is cut from the last dot, so "/a.b/photo.png" gives ".png".
            int index = path.lastIndexOf(".");
            String pictype = path.substring(index, path.length());
            if (FeatureFunction.isPic(pictype)) {
                Intent splashIntent = new Intent(mContext, RotateImageActivity.class);
                splashIntent.putExtra("path", path);
                startActivityForResult(splashIntent, REQUEST_GET_BITMAP);
            }

        } else {
            // Without an authority the URI path is taken directly as the file path.
            Log.d("may", "path=" + uri.getPath());
            String path = uri.getPath();
            int index = path.lastIndexOf(".");
            String pictype = path.substring(index, path.length());
            if (FeatureFunction.isPic(pictype)) {
                Intent splashIntent = new Intent(mContext, RotateImageActivity.class);
                splashIntent.putExtra("path", path);
                startActivityForResult(splashIntent, REQUEST_GET_BITMAP);
            }
        }
    }


    /**
     * Lombok's SneakyThrows lets checked exceptions from the calls below, such as releasing the
     * MediaMetadataRetriever, propagate without a throws clause.
     */
    @SneakyThrows
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = "";
        String pictype = "";
        int index = 0;
        switch (requestCode) {
            case REQUEST_GET_URI:
                if (resultCode == Activity.RESULT_OK) {
                    // 如果是直接从相册获取
                    doChoose(true, data);
                }
                break;
            case REQUEST_GET_IMAGE_BY_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    doChoose(false, data);
                }
                break;
            case REQUEST_GET_BITMAP:
                if (resultCode == Activity.RESULT_OK) {
                    // The rotate screen returns the path of its output. The same path as the
                    // current cover is ignored, so an unchanged image is not decoded again.
                    path = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(path) && !path.equals(mImageFilePath)) {
                        mImageView.setImageBitmap(null);
                        mImageView.setImageResource(R.drawable.default_announcement_picture);
                        if (mBitmap != null && !mBitmap.isRecycled()) {
                            mBitmap.recycle();
                            mBitmap = null;
                        }
                        mImageFilePath = path;
                        mBitmap = BitmapFactory.decodeFile(mImageFilePath);
                        mImageView.setImageBitmap(mBitmap);
                    }
                }
                break;
            // Literal 2 is the request code getVideo uses for EditVideoActivity, which returns the
            // edited video under "intent_path".
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    // Only the video path is cleared first. The cover path changes only when a
                    // frame is taken from an accepted video, so it always matches the image shown.
                    mVedioFilePath = "";
                    mVedioFilePath = data.getStringExtra("intent_path");//视频地址
                    if (!TextUtils.isEmpty(mVedioFilePath)) {
                        // A content URI is resolved to a real file so its size and extension can
                        // be checked.
                        if (mVedioFilePath.startsWith("content:")) {
                            mVedioFilePath = UriUtils.uri2File(Uri.parse(mVedioFilePath)).getPath();
                        }
                        index = mVedioFilePath.lastIndexOf(".");
                        pictype = mVedioFilePath.substring(index, mVedioFilePath.length());
                        if (FeatureFunction.isVideo(pictype)) {
                            // Files over 20 * Mb are refused. For example, a 25 MB file of
                            // 26,214,400 bytes exceeds 20,971,520 and clears the path.
                            if (new File(mVedioFilePath).length() > 20 * Mb) {
                                mVedioFilePath = "";
                                showToast(Strings.getString(R.string.vedio_too_large));
                                return;
                            }
                        } else {
                            mVedioFilePath = "";
                            showToast(Strings.getString(R.string.please_choose_mp4));
                            return;
                        }
                        mVedioImageView.setVisibility(View.VISIBLE);

                        // A frame taken from the video is saved as a temp JPEG and becomes the
                        // cover path. That is what lets a video alone pass the image check in
                        // checkPublish.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(mVedioFilePath);
                        Bitmap bitmap = retriever.getFrameAtTime();
                        if (bitmap != null) {
                            mImageView.setImageBitmap(bitmap);
                            mImageFilePath = FeatureFunction.saveTempBitmap(bitmap, "annouce_pic.jpg");
                            mVedioImageView.setVisibility(View.VISIBLE);
                        }
                        retriever.release();
                    }
                    Log.d("返回数据", mVedioFilePath + "||"  + mImageFilePath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hour and minute reopen at the last choice unless mEndHour is 0, while the date always starts
     * at today. Values are read from the pickers only on confirm, and an empty result from
     * showTimedate leaves the shown end time unchanged.
     */
    private void showEndTimeDialog() {
        View timepickerview = LayoutInflater.from(mContext).inflate(R.layout.time_dialog, null);

        DatePicker datePicker = timepickerview.findViewById(R.id.datePicker);
        TimePicker timePicker = timepickerview.findViewById(R.id.timePicker);
        Button cancle = timepickerview.findViewById(R.id.bt_cancel);
        Button confirm = timepickerview.findViewById(R.id.bt_ok);
        timePicker.setAddStatesFromChildren(true);
        timePicker.setIs24HourView(true);
        if (mEndHour == 0) {
            Calendar c = Calendar.getInstance();
            mEndHour = c.get(Calendar.HOUR_OF_DAY);
            mEndMinute = c.get(Calendar.MINUTE);
        }
        timePicker.setCurrentHour(mEndHour);
        timePicker.setCurrentMinute(mEndMinute);
        // The date parts are overwritten with today each time the dialog opens, whatever was
        // confirmed before.
        Calendar c = Calendar.getInstance();
        mEndYear = c.get(Calendar.YEAR);
        mEndMonth = c.get(Calendar.MONTH);
        mEndDay = c.get(Calendar.DAY_OF_MONTH);
        // The change listener is empty; the pickers are only read when confirm is pressed.
        datePicker.init(mEndYear, mEndMonth, mEndDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The dialog exists before the listeners are attached, so both anonymous classes can
        // capture it.
        AlertDialog dialog1 = builder.create();
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog1.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
                // Clearing focus commits a value typed into a picker's text field before it is
                // read.
                datePicker.clearFocus();
                timePicker.clearFocus();
                mEndYear = datePicker.getYear();
                mEndMonth = datePicker.getMonth();
                mEndDay = datePicker.getDayOfMonth();
                mEndHour = timePicker.getCurrentHour();
                mEndMinute = timePicker.getCurrentMinute();

                // The end-time parts are already overwritten when showTimedate returns empty, so
                // only the field text keeps the earlier choice.
                String strEndTime = FeatureFunction.showTimedate(mEndYear, mEndMonth, mEndDay, mEndHour, mEndMinute);
                if (TextUtils.isEmpty(strEndTime)) {
                    showToast(Strings.getString(R.string.choose_pass_time));
                    return;
                }
                mEndTimeTextView.setText(strEndTime);
            }
        });
        dialog1.setTitle(Strings.getString(R.string.end_time));
        // The custom view is set with 5 dp of spacing above and below.
        dialog1.setView(timepickerview, 0, FeatureFunction.dip2px(mContext, 5), 0, FeatureFunction.dip2px(mContext, 5));
        dialog1.show();
    }

    /**
     * Opens the video picker and passes the first item's real path to EditVideoActivity under
     * request code 2. An empty real path stops the flow before the editor starts.
     */
    private void getVideo() {
        CameraUtils.showVideoDialog(getActivity(), 2, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> list) {
                Log.d("选择",  GsonUtils.toJson(list));
                if (list != null && list.size() > 0) {
                    LocalMedia localMedia = list.get(0);
                    String realPath = localMedia.getRealPath();
                    if (TextUtils.isEmpty(realPath)) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), EditVideoActivity.class);
                    intent.putExtra("intent_path", localMedia.getRealPath());
                    startActivityForResult(intent, 2);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    // 根据Uri解析视频路径，并截取首帧作为封面
    @SneakyThrows
    @SuppressWarnings("deprecation")
    private void originalVedio(Intent data) {
        int index;
        String path;
        String pictype;
        Uri uri = data.getData();
        String authority = uri.getAuthority();
        if (!TextUtils.isEmpty(authority)) {
            ContentResolver mResolver = getActivity().getContentResolver();
            String[] proj = {MediaStore.Video.Media.DATA};
            path = "";
            Cursor actualimagecursor = null;
            // Same id extraction as for images, but looked up among external videos and only above
            // SDK 19.
            if (Build.VERSION.SDK_INT > 19) {
                String wholeID = uri.getLastPathSegment();
                String id = "";

                // Need to check is the ID part already only a number
                if (wholeID.matches("\\d+")) {
                    id = wholeID;
                } else {
                    // If not (split it)
                    String[] splits = wholeID.split(":");
                    id = splits[splits.length - 1];
                }
                String[] selectionArgs = {id};
                String sel = MediaStore.Video.Media._ID + "=?";
                actualimagecursor = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, sel, selectionArgs, null);
                int actual_image_column_index = actualimagecursor.getColumnIndex(proj[0]);
                if (actualimagecursor.moveToFirst())
                    path = actualimagecursor.getString(actual_image_column_index);
                actualimagecursor.close();
            } else {
                actualimagecursor = mResolver.query(uri, proj, null, null, null);
                int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                actualimagecursor.moveToFirst();
                path = actualimagecursor.getString(actual_image_column_index);
                actualimagecursor.close();
            }
            // An empty lookup result ends here, leaving the earlier video and cover untouched.
            if (TextUtils.isEmpty(path)) {
                return;
            }
            index = path.lastIndexOf(".");
            pictype = path.substring(index, path.length());
            if (FeatureFunction.isVideo(pictype)) {
                if (new File(path).length() > 40 * Mb) {
                    showToast(Strings.getString(R.string.vedio_too_large));
                    return;
                }
                // The badge is shown only when the path differs from the current video.
                if (!path.equals(mVedioFilePath)) {
                    mVedioFilePath = path;
                    mVedioImageView.setVisibility(View.VISIBLE);
                }
            } else {
                showToast(Strings.getString(R.string.please_choose_mp4));
            }
        } else {
            path = uri.getPath();
            Log.d("may", "path=" + uri.getPath());
            index = path.lastIndexOf(".");
            pictype = path.substring(index, path.length());
            if (FeatureFunction.isVideo(pictype)) {
                if (new File(path).length() > 20 * Mb) {
                    showToast(Strings.getString(R.string.vedio_too_large));
                    return;
                }
                if (!path.equals(mVedioFilePath)) {
                    mVedioFilePath = path;
                    mVedioImageView.setVisibility(View.VISIBLE);
                }
            } else {
                showToast(Strings.getString(R.string.please_choose_mp4));
            }
        }
        // Runs for whatever mVedioFilePath holds at this point, including a video kept from an
        // earlier choice.
        if (!TextUtils.isEmpty(mVedioFilePath)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mVedioFilePath);
            Bitmap bitmap = retriever.getFrameAtTime();
            if (bitmap != null) {
                mImageView.setImageBitmap(bitmap);
                mImageFilePath = FeatureFunction.saveTempBitmap(bitmap, "topic_pic.jpg");
            }
            retriever.release();
        }
    }

    /**
     * On a finger-down it hides the keyboard, but only when a focused view with a window token
     * exists. Every event is then handed to the activity's onTouchEvent, whose result decides
     * whether the root layout consumes the gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;

        }
        return getActivity().onTouchEvent(motionEvent);
    }
}
