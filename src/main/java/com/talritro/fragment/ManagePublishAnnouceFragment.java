/*
 * Builds the form for posting a class announcement: title, content, welcome letter, a cover image
 * or a video whose first frame becomes the cover, a list of picked locations, and an optional
 * single member chosen as live host. Picker callbacks and onActivityResult fill the shared fields
 * mImageFilePath, mVedioFilePath, mMapinfos and mRoomId, and the submit and replace buttons read
 * those fields, validate them and pass them to the network layer. Network callbacks never touch
 * views directly; they post codes to mHandler, which hides the progress dialog, shows a toast and,
 * on success, clears the form. The receiver registered in setupViews is paired with the unregister
 * in onDestroy.
 */
package com.talritro.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.UriUtils;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.permissions.OnPermissionCallback;
import com.hq.http.HttpData;
import com.hq.http.ResultException;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.talritro.ChooseGroupMessagePersonActivity;
import com.talritro.LocationActivity;
import com.talritro.R;
import com.talritro.adapter.LocationClassAdapter;
import com.talritro.entity.MapInfo;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ListViewUtlis;
import com.talritro.global.Strings;
import com.talritro.listener.ItemButtonClickListener;
import com.talritro.utils.CameraUtils;
import com.talritro.utils.PermissionsHelper;
import com.zhaoss.weixinrecorded.activity.EditVideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布班级通告界面
 */
public class ManagePublishAnnouceFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    private EditText mTitleEditText; // 标题编辑框
    private EditText mContentEditText; // 发布内容编辑框
    private LinearLayout mUploadImageBtn; // 上传班级公告图片按钮
    /**
     * Tap target that asks for camera permission and then opens the video picker through getVideo.
     */
    private LinearLayout mUploadVedioBtn;
    private EditText mWecomeEditText; // 通知欢迎词
    private RelativeLayout mImageLayout; // 图片布局
    private ImageView mImageView; // 封面图片
    private ImageView mVedioImageView; // 视频预览图片
    private Button mSubmitBtn; // 发布按钮
    private Button mReplaceBtn; // 替换按钮
    /**
     * Holds either the picked picture's compressed path or, for a video, the saved first-frame
     * file; empty means no cover, which blocks a publish when no live host is set.
     */
    private String mImageFilePath = ""; // 本地图片存储路径
    /**
     * Empty unless a video passed the format and size checks in onActivityResult; both picker
     * paths reset it before filling the cover.
     */
    private String mVedioFilePath = ""; // 本地视频 路径
    /**
     * Bitmap currently decoded into mImageView; recycled before it is replaced and on every reset
     * so the old pixels are released.
     */
    private Bitmap mBitmap; // 要上传的图片
    private String TEMP_FILE_NAME = "voteImage.jpg";// 临时图片存储路径（相机拍照）
    /**
     * Request code for the member picker; its result sets mRoomId and rewrites the live hint text.
     */
    private static final int SELECT_PERSON_REQUEST = 144;
    private LinearLayout mAddLiveBtn; // 添加现场直播
    /**
     * Label under the add-live button, rewritten with the picked member's name.
     */
    private TextView liveHint;
    /**
     * Group id taken from the fragment arguments; sent with every publish and replace request and
     * passed to the member picker.
     */
    private String mGroupID = "";
    public static final int REQUEST_GET_BITMAP = 52124;
    private static final int REQUEST_GET_URI = 52101;
    private static final int REQUEST_GET_IMAGE_BY_CAMERA = 52102;
    public static final int TAKE_VIDEO = 52125;
    /**
     * Request code for the location picker; each OK result appends one MapInfo to mMapinfos.
     */
    public static final int TAKE_LOCATION = 52126;
    /**
     * Design size of the cover; setupViews keeps this 750:274 ratio at the current width, e.g.
     * mWidth 1080 gives 1080/750 = 1.44, times 274 = 394.56, cast to 394 px.
     */
    private static final int IMAGE_WIDTH = 750;// 图片宽度
    private static final int IMAGE_HEIGT = 274;// 图片高度
    /**
     * Bytes in one MiB; the video limit below is Mb * 40 = 41,943,040 bytes.
     */
    private final static long Mb = 1024 * 1024;//1M
    private TextView mWelcomeLetterHintTextView; // 欢迎函提示信息
    private TextView mAddPictureHintTextView; // 添加图片提示信息
    private TextView mAddVideoHintTextView; // 添加视频提示信息
    /**
     * Picked locations in display order; backs the list adapter and is serialized into jsonresult
     * on submit.
     */
    private List<MapInfo> mMapinfos = new ArrayList<>();
    private LocationClassAdapter adapter;
    private ListView mListView;
    private LinearLayout locationLinearLayout;
    private LinearLayout addLocationLinearLayout;
    /**
     * JSON array text of mMapinfos built in checkPublish; set to an empty string when no location
     * is picked.
     */
    private String jsonresult = "";
    /**
     * Id of the chosen live host; when non-empty, checkPublish skips all field validation and
     * replacePublishImage runs even without a cover.
     */
    private String mRoomId = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on arguments carrying "groupid"; getArguments returns null when none were set,
        // and this line would then throw.
        mGroupID = getArguments().getString("groupid");

    }

    /**
     * Root view kept across view recreation so the same inflated layout, with its entered text and
     * picked media, is returned again.
     */
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //保证同一个代码，不能显示两次
        if (mView != null){
            // A view that still has a parent cannot be added to a new container, so it is detached
            // from the old one before being returned.
            ViewGroup viewGroup = (ViewGroup) mView.getParent();
            if (viewGroup != null){
                viewGroup.removeView(mView);
            }
        }else {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.publish_annoucement_fragment_layout, null);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    void setupViews(View v) {

        View rootView = v;

        mTitleEditText = (EditText) rootView.findViewById(R.id.title);
        mTitleEditText.setHint(Strings.getString(R.string.annoucement_title));

        mContentEditText = (EditText) rootView.findViewById(R.id.content);
        mContentEditText.setHint(Strings.getString(R.string.annoucement_content));

        mWelcomeLetterHintTextView = (TextView) rootView.findViewById(R.id.welcomeLetterHint);
        mWelcomeLetterHintTextView.setText(Strings.getString(R.string.welcome_letter));

        mAddPictureHintTextView = (TextView) rootView.findViewById(R.id.add_picture_hint);
        mAddVideoHintTextView = (TextView) rootView.findViewById(R.id.add_video_hint);

        mAddPictureHintTextView.setText(Strings.getString(R.string.add_picture));
        mAddVideoHintTextView.setText(Strings.getString(R.string.add_video));

        mImageLayout = (RelativeLayout) rootView.findViewById(R.id.imageLayout);
        // Scales the cover height from the screen width by the design ratio; see the worked value
        // on IMAGE_WIDTH.
        int annoucementImageHeight = (int) (((float) mWidth / (float) IMAGE_WIDTH) * IMAGE_HEIGT);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageLayout.getLayoutParams();
        layoutParams.height = annoucementImageHeight;

        mImageView = (ImageView) rootView.findViewById(R.id.image);
        mVedioImageView = (ImageView) rootView.findViewById(R.id.vedio_icon);
        // The video badge stays hidden until a video frame is shown as the cover.
        mVedioImageView.setVisibility(View.GONE);

        mWecomeEditText = (EditText) rootView.findViewById(R.id.welcome_letter);// 作为欢迎函输入框
        mUploadImageBtn = (LinearLayout) rootView.findViewById(R.id.addImageBtn);
        mUploadImageBtn.setOnClickListener(this);

        mUploadVedioBtn = (LinearLayout) rootView.findViewById(R.id.addVedioBtn);
        mUploadVedioBtn.setOnClickListener(this);

        liveHint = (TextView) rootView.findViewById(R.id.add_live_hint);
        mAddLiveBtn = (LinearLayout) rootView.findViewById(R.id.addLiveBtn);
        mAddLiveBtn.setOnClickListener(this);

        mSubmitBtn = (Button) rootView.findViewById(R.id.submitBtn);
        mReplaceBtn = (Button) rootView.findViewById(R.id.replaceBtn);
        mSubmitBtn.setText(Strings.getString(R.string.launch));

        mSubmitBtn.setOnClickListener(this);
        mReplaceBtn.setOnClickListener(this);

        addLocationLinearLayout = (LinearLayout) rootView.findViewById(R.id.add_lacation);
        addLocationLinearLayout.setOnClickListener(this);

        locationLinearLayout = (LinearLayout) rootView.findViewById(R.id.location_ll);
        mListView = (ListView) rootView.findViewById(R.id.lv_location);
        TextView add_location_hint = (TextView)rootView.findViewById(R.id.add_location_hint);
        TextView location_hint = (TextView)rootView.findViewById(R.id.location_hint);
        add_location_hint.setText(Strings.getString(R.string.add_location));
        location_hint.setText(Strings.getString(R.string.position_in_class));
        adapter = new LocationClassAdapter(mContext, mMapinfos);
        mListView.setAdapter(adapter);
        // A row's delete button removes that location by position and re-measures the list; once
        // the list is empty the whole location section is hidden.
        adapter.setItemBtnListener(new ItemButtonClickListener() {
            @Override
            public void onItemBtnClick(View view, int i) {
                mMapinfos.remove(i);
                adapter.notifyDataSetChanged();
                // The list's height is set explicitly from its rows, so it is recomputed after
                // each removal to shrink it.
                ListViewUtlis.setListViewHeightBasedOnChildren(mListView);
                if (mMapinfos.size() < 1) {
                    locationLinearLayout.setVisibility(View.GONE);
                }
            }
        });

        // Touching anywhere on the root layout routes through onTouch, which hides the soft
        // keyboard.
        rootView.findViewById(R.id.rootlayout).setOnTouchListener(this);
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Receiving this action runs the same reset as a successful publish.
        intentFilter.addAction("com.talritro.fragment.intent.action.refresh.news");
        mContext.registerReceiver(chatReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        // Must match the registerReceiver call; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        mContext.unregisterReceiver(chatReceiver);
    }

    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Posts to the handler instead of resetting here, so the form is cleared by the same
            // code path as a successful publish.
            if (intent.getAction().equals("com.talritro.fragment.intent.action.refresh.news")) {
                mHandler.sendEmptyMessage(11113);
            }
        }
    };

    /**
     * Handler created without a Looper, so it runs on the thread that builds the fragment; codes
     * are 11112 show progress with text in obj, 11113 publish reset, 11114 replace reset, 11306
     * network error, 11307 timeout, 11818 failure text in obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11112: // 显示发送进度
                    showProgressDialog((String) msg.obj);
                    break;
                case 11113: // 发布成功，重置界面
                    // Clears every input: text fields, cover bitmap, cover file, locations, video
                    // path and live host.
                    baseHideProgressDialog();
                    showToast(Strings.getString(R.string.publish_success));
                    mTitleEditText.setText("");
                    mContentEditText.setText("");
                    mWecomeEditText.setText("");
                    mImageView.setImageBitmap(null);
                    mImageView.setImageResource(R.drawable.default_announcement_picture);
                    if (mBitmap != null && !mBitmap.isRecycled()) {
                        mBitmap.recycle();
                        mBitmap = null;
                    }
                    // The cover file is deleted from disk after a successful post; this is either
                    // the picker's compressed copy or the saved video frame.
                    if (!TextUtils.isEmpty(mImageFilePath)) {
                        File file = new File(mImageFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    if (adapter != null) {
                        mMapinfos.clear();
                        adapter.notifyDataSetChanged();
                    }
                    locationLinearLayout.setVisibility(View.GONE);
                    mVedioImageView.setVisibility(View.GONE);
                    mImageFilePath = "";
                    mVedioFilePath = "";
                    mRoomId = "";
                    liveHint.setText(Strings.getString(R.string.choose_live_object));
                    break;
                case 11114: // 替换成功，重置图片
                    // Unlike 11113 this keeps the text fields and clears only the media and
                    // location state.
                    baseHideProgressDialog();
                    showToast(Strings.getString(R.string.replace_success));
                    mImageView.setImageBitmap(null);
                    mImageView.setImageResource(R.drawable.default_announcement_picture);
                    if (mBitmap != null && !mBitmap.isRecycled()) {
                        mBitmap.recycle();
                        mBitmap = null;
                    }
                    if (!TextUtils.isEmpty(mImageFilePath)) {
                        File file = new File(mImageFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    if (adapter != null) {
                        mMapinfos.clear();
                        adapter.notifyDataSetChanged();
                    }
                    locationLinearLayout.setVisibility(View.GONE);
                    mVedioImageView.setVisibility(View.GONE);
                    mImageFilePath = "";
                    mVedioFilePath = "";
                    break;
                case 11306: // 网络错误
                    baseHideProgressDialog();
                    showToast(Strings.getString(R.string.network_error));
                    break;
                case 11307: // 超时
                    baseHideProgressDialog();
                    String timeoutMsg = (String) msg.obj;
                    // A null or empty obj falls back to the default timeout text.
                    showToast(timeoutMsg == null || timeoutMsg.equals("") ? Strings.getString(R.string.timeout) : timeoutMsg);
                    break;
                case 11818: // 请求失败
                    baseHideProgressDialog();
                    String errorMsg = (String) msg.obj;
                    // Publish failures may carry a null server message; this branch then shows
                    // publish_failed instead.
                    if (errorMsg != null && !errorMsg.equals("")) {
                        showToast(errorMsg);
                    } else {
                        showToast(Strings.getString(R.string.publish_failed));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.addImageBtn:
                // Both media buttons request only the camera permission, and the picker opens only
                // when every requested permission is granted.
                PermissionsHelper.showPermissionDialog(getActivity(), new String[]{"android.permission.CAMERA"},
                        "打开相机或者读取相册需要请求相机权限", new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {

                                if (all) {
                                    showPicDialog();
                                }

                            }
                        });

                break;
            case R.id.addVedioBtn:
                PermissionsHelper.showPermissionDialog(getActivity(), new String[]{"android.permission.CAMERA"},
                        "打开相机或者读取相册需要请求相机权限", new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {

                                if (all) {
                                    getVideo();
                                }

                            }
                        });

                break;

            case R.id.replaceBtn:// 替换
                hideSoftKeyboard();
                replacePublishImage();
                break;

            case R.id.submitBtn:// 发布按钮
                hideSoftKeyboard();
                checkPublish();
                break;
            case R.id.addLiveBtn: // 发起直播
                // Opens the member picker in single-select mode with checkboxes; the result
                // returns under SELECT_PERSON_REQUEST.
                Intent intent = new Intent(mContext, ChooseGroupMessagePersonActivity.class);
                intent.putExtra("groupid", mGroupID);
                intent.putExtra("mIsShowCheck", true);
                intent.putExtra("mIsSingle", true);
                startActivityForResult(intent, SELECT_PERSON_REQUEST);
                break;
            case R.id.add_lacation://添加位置
                // The picked place comes back under TAKE_LOCATION as a serialized MapInfo.
                Intent intent1 = new Intent(mContext,LocationActivity.class);
                intent1.putExtra("isShowDistance",true);
                startActivityForResult(intent1,TAKE_LOCATION);
                break;
        }

    }


    private void replacePublishImage() {
        // Proceeds when a live host is set or a cover path exists; no text is checked because
        // replacing sends only group, media and host.
        if (mRoomId != null && !TextUtils.isEmpty(mRoomId) || !TextUtils.isEmpty(mImageFilePath)) {
            // The progress dialog is shown through the handler before the request starts, and
            // every callback hides it again.
            Message msg = new Message();
            msg.obj = Strings.getString(R.string.send_loading);
            msg.what = 11112;
            mHandler.sendMessage(msg);

            replaceAnnoucement();
        } else {
            showToast(Strings.getString(R.string.please_choose_annoucement_image));
        }
    }

    private void checkPublish() {
        // Reads the texts once here, so edits made while the upload runs are not sent.
        String title = mTitleEditText.getText().toString();
        String content = mContentEditText.getText().toString();
        String welcomeLetter = mWecomeEditText.getText().toString();
        try {
            // Each location becomes {lat, lng, addr, distance}; note the key "lng" is filled from
            // getLon. Two picked places give a two-element array string.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mMapinfos.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                String lat = mMapinfos.get(i).getLat();
                String lon = mMapinfos.get(i).getLon();
                String addr = mMapinfos.get(i).getAddr();
                String distance = mMapinfos.get(i).getDistance();
                jsonObject.put("lat",lat);
                jsonObject.put("lng",lon);
                jsonObject.put("addr",addr);
                jsonObject.put("distance",distance);
                jsonArray.put(jsonObject);

            }

            jsonresult = jsonArray.toString();
            Log.e("测试",jsonresult);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error the submit stops silently, with no toast and no request.
            return;
        }

        // An empty list would serialize as "[]"; it is replaced with an empty string so no
        // location data is sent.
        if (mMapinfos.size() < 1) {
            jsonresult = "";
        }


        // Validation runs only when no live host is picked; with a host, an empty title, empty
        // content and no cover are all sent as they are.
        if (mRoomId == null || TextUtils.isEmpty(mRoomId)) {

            if (TextUtils.isEmpty(title)) {
                showToast(Strings.getString(R.string.please_input_annoucement_title));
                return;
            }

            // Limits are counted with String.length in UTF-16 units: title up to 30, content up to
            // 100, welcome letter up to 100; a 31-character title is rejected.
            if (title.length() > 30) {
                showToast(Strings.getString(R.string.announcement_title_too_long));
                return;
            }

            if (TextUtils.isEmpty(content)) {
                showToast(Strings.getString(R.string.please_input_annoucement_content));
                return;
            }

            if (content.length() > 100) {
                showToast(Strings.getString(R.string.announcement_content_too_long));
                return;
            }

            // A cover is required; choosing a video fills this too through its saved first frame.
            if (TextUtils.isEmpty(mImageFilePath)) {
                showToast(Strings.getString(R.string.please_choose_annoucement_image));
                return;
            }

            // The welcome letter is optional; only its length is checked.
            if (welcomeLetter.length() > 100) {
                showToast(Strings.getString(R.string.announcement_welcome_letter_too_long));
                return;
            }
        }

        Message msg = new Message();
        msg.obj = Strings.getString(R.string.send_loading);
        msg.what = 11112;
        mHandler.sendMessage(msg);

        publisAnnoucement(title, content, welcomeLetter);

    }

    // 替换一张图片
    private void replaceAnnoucement() {
        // requireActivity throws IllegalStateException when the fragment is detached, unlike
        // getActivity in publisAnnoucement, which returns null.
        Common.getUniversityInfo().replaceAnnoucement(requireActivity(), mGroupID, mImageFilePath, mVedioFilePath, mRoomId, new OnHttpListener<HttpData<Object>>() {
            @Override
            public void onSucceed(HttpData<Object> result) {
                mHandler.sendEmptyMessage(11114);
            }

            @Override
            public void onFail(Exception e) {
                if (e instanceof ResultException) {
                    Message msg = new Message();
                    msg.what = 11818;
                    // Uses the server's message when present; a null or empty message falls back
                    // to replace_failed, so the handler always gets non-empty text.
                    String replaceAnnoucementResult = ((ResultException) e).getHttpData().getState().getMsg();
                    if (replaceAnnoucementResult == null) {
                        replaceAnnoucementResult = "";
                    }

                    if (replaceAnnoucementResult.equals("")) {
                        replaceAnnoucementResult = Strings.getString(R.string.replace_failed);
                    }

                    msg.obj = replaceAnnoucementResult;

                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 11818;
                    msg.obj = Strings.getString(R.string.replace_failed);
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    // 发布通知
    private void publisAnnoucement(String title, String content, String welcomeLetter) {
        Common.getUniversityInfo().publisAnnoucement(getActivity(), mGroupID, title, content, mImageFilePath, mVedioFilePath, welcomeLetter, jsonresult, mRoomId, new OnHttpListener<HttpData<Object>>() {
            @Override
            public void onSucceed(HttpData<Object> result) {
                // The same code the broadcast receiver posts, so a successful publish clears the
                // whole form.
                mHandler.sendEmptyMessage(11113);
            }

            @Override
            public void onFail(Exception e) {
                if (e instanceof ResultException) {
                    Message msg = new Message();
                    msg.what = 11818;
                    // May be null; the handler's 11818 branch then shows publish_failed.
                    msg.obj = ((ResultException) e).getHttpData().getState().getMsg();
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 11818;
                    msg.obj = Strings.getString(R.string.publish_failed);
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 显示选择对话框
     */
    private void showPicDialog() {
        // Builds a bottom sheet with camera, gallery and cancel buttons; each button dismisses the
        // sheet first.
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.choose_picture_dialog, null);
        // A very large minimum width makes the layout stretch to the full width of the dialog
        // window.
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);

        // 设置显示
        Button cameraButton = (Button) layout.findViewById(R.id.camera);
        Button galleryButton = (Button) layout.findViewById(R.id.gallery);
        Button cancelButton = (Button) layout.findViewById(R.id.cancelbtn);

        cameraButton.setText(Strings.getString(R.string.camera));
        galleryButton.setText(Strings.getString(R.string.gallery));
        cancelButton.setText(Strings.getString(R.string.cancel));

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                getImageFromCamera();
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                getImageFromGallery();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // 定义Dialog布局和参数
        Window window = dlg.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Pins the sheet to the bottom edge; onWindowAttributesChanged applies the edited
        // attributes to the window.
        params.x = 0;
        final int cMakeBottom = -1000;
        params.y = cMakeBottom;
        params.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(params);

        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * Shared by the camera and gallery paths, and only the first result is used; picking an image
     * clears any video path, so the post carries the still image alone.
     */
    private OnResultCallbackListener<LocalMedia> onResultCallbackListener = new OnResultCallbackListener<LocalMedia>() {

        @Override
        public void onResult(List<LocalMedia> result) {

            if (result != null && result.size() > 0) {
                mImageFilePath = "";
                mVedioFilePath = "";
                mImageFilePath = result.get(0).getCompressPath();

                // 清空原来的图片
                mImageView.setImageBitmap(null);
                mImageView.setImageResource(R.drawable.default_announcement_picture);

                // 释放内存
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                    mBitmap = null;
                }

                // 显示图片
                mBitmap = BitmapFactory.decodeFile(mImageFilePath);
                // The video badge is hidden because the cover is now a still picture.
                mVedioImageView.setVisibility(View.GONE);
                mImageView.setImageBitmap(mBitmap);
            }

        }

        @Override
        public void onCancel() {
            // 取消
        }
    };

    // 获取照相的内容（相机）
    private void getImageFromCamera() {
        // The captured photo is delivered to onResultCallbackListener, the same as a gallery pick.
        CameraUtils.openCamera(getActivity(), onResultCallbackListener);
    }

    // 打开相册
    private void getImageFromGallery() {
        CameraUtils.openGallery(getActivity(), onResultCallbackListener);
    }

    @SneakyThrows
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PERSON_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // "uids" and "names" are comma-separated lists of the same length; only the
                    // first entry is kept, e.g. "12,34" and "Ann,Bob" give mRoomId "12" and a hint
                    // naming Ann.
                    String ids = data.getStringExtra("uids");
                    String names = data.getStringExtra("names");
                    Log.i("+++++++++++", "获取到的用户ID String ："+ids);
                    if (ids.contains(",")) {
                        String[] array = ids.split(",");
                        String[] name_array = names.split(",");
                        Log.i("+++++++++++", "获取到的用户ID 数组 ："+ids +" ======： "+ names);
                        mRoomId = array[0];
                        liveHint.setText(String.format("指定%s现场直播", name_array[0]));
                    } else {
                        mRoomId = ids;
                        liveHint.setText(String.format("指定%s现场直播", names));
                    }
                    Log.i("+++++++++++", "获取到的用户ID 最后 ："+mRoomId);

                }

                break;
            // Code 2 is the editor started by getVideo; its result returns the edited file path
            // under the same "intent_path" key.
            case 2://视频
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    // Only the video path is cleared first. The cover path changes only when the
                    // first frame is taken from an accepted video, so it always matches the image
                    // shown.
                    mVedioFilePath = "";
                    mVedioFilePath = data.getStringExtra("intent_path");
                    if (!TextUtils.isEmpty(mVedioFilePath)) {
                        // Content URIs are turned into a file path so the extension and size
                        // checks can read the file.
                        if (mVedioFilePath.startsWith("content:")) {
                            mVedioFilePath = UriUtils.uri2File(Uri.parse(mVedioFilePath)).getPath();
                        }
                        // Takes the extension including its dot, e.g. "/x/clip.mp4" gives ".mp4",
                        // which FeatureFunction.isVideo then checks.
                        String suffer = mVedioFilePath.substring(mVedioFilePath.lastIndexOf("."), mVedioFilePath.length());
                        //限制格式
                        if (!FeatureFunction.isVideo(suffer)) {
                            mVedioFilePath = "";
                            showToast(Strings.getString(R.string.please_choose_mp4));
                            return;
                        }
                        // Rejects files above 40 MiB, e.g. 50,000,000 bytes exceeds 41,943,040.
                        if (new File(mVedioFilePath).length() > Mb *40){
                            mVedioFilePath = "";
                            showToast(Strings.getString(R.string.vedio_too_large));
                            return;
                        }
                        mVedioImageView.setVisibility(View.VISIBLE);

                        /**
                         * 获取视频第一帧的图片
                         */
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(mVedioFilePath);
                        Bitmap bmp = retriever.getFrameAtTime();
                        if (bmp != null) {
                            mImageView.setImageBitmap(bmp);
                            mImageFilePath = FeatureFunction.saveTempBitmap(bmp, "annouce_pic.jpg");
                            mVedioImageView.setVisibility(View.VISIBLE);
                        }
                        // Frees the retriever's native resources once the frame is taken.
                        retriever.release();
                    }

                    Log.d("返回数据", mVedioFilePath + "||" + mImageFilePath);
                }


                break;
            case TAKE_LOCATION://选择位置
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    // Appends without any duplicate check, then shows the location section and
                    // re-measures the list height.
                    MapInfo mapInfo = (MapInfo) data.getSerializableExtra("mapInfo");
                    mMapinfos.add(mapInfo);
                    adapter.notifyDataSetChanged();
                    if (mMapinfos.size() > 0){
                        locationLinearLayout.setVisibility(View.VISIBLE);
                    }
                    ListViewUtlis.setListViewHeightBasedOnChildren(mListView);
                }


                break;
        }
    }

    /**
     * Opens the video picker and passes the first result's real path to the editor; an empty real
     * path ends silently without opening the editor.
     */
    private void getVideo() {
        CameraUtils.showVideoDialog(getActivity(), 2, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                Log.d("选择", GsonUtils.toJson(result));
                if (result != null && result.size() > 0) {
                    LocalMedia mLocalMedia = result.get(0);
                    String path = "";
                    if (!TextUtils.isEmpty(mLocalMedia.getRealPath())) {
                        path = mLocalMedia.getRealPath();
                    }else {
                        return;
                    }
                    Intent mIntent = new Intent(getActivity(), EditVideoActivity.class);
                    mIntent.putExtra("intent_path", path);
                    startActivityForResult(mIntent, 2);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }


    // 隐藏键盘
    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        // On ACTION_DOWN, hides the keyboard for whichever view has focus; the event is then
        // passed to the activity's onTouchEvent, whose return value decides whether it is
        // consumed.
        if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
            if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return getActivity().onTouchEvent(arg1);
    }
}
