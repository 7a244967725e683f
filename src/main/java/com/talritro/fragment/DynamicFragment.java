/*
 * Shows a group's photo feed as a three-column grid and lets the user publish a new photo to it. A
 * swipe refresh, each resume, or a broadcast clears the paging state and fetches the first page
 * through getGalleryList; lastId holds the paging cursor. Picked or captured images reach
 * onResultCallbackListener, which opens a FaceShowDialog. Its confirm action runs uploadGallery on
 * a worker thread. That thread reports back through mHandler, which shows progress dialogs and
 * toasts on the main thread. A broadcast receiver, registered while the view exists, opens the
 * publish menu or forces a reload.
 */
package com.talritro.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hq.http.HttpData;
import com.hq.http.api.FaceShowImageApi;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.lxj.xpopup.XPopup;
import com.talritro.FaceShowMessageDetailActivity;
import com.talritro.GalleryDetailActivity;
import com.talritro.GroupActivity;
import com.talritro.R;
import com.talritro.RotateImageActivity;
import com.talritro.UniversityApp;
import com.talritro.ZanRankingActivity;
import com.talritro.entity.AppState;
import com.talritro.entity.Group;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.LogUtil;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.newfaceshow.adapter.FaceShowNewAdapter;
import com.talritro.newfaceshow.entity.ImageData;
import com.talritro.newfaceshow.entity.ImageMapEntity;
import com.talritro.newfaceshow.entity.NewX;
import com.talritro.newfaceshow.utils.FaceShowData;
import com.talritro.utils.CameraUtils;
import com.talritro.view.FaceShowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class  DynamicFragment extends BasePhotoFragment implements AdapterView.OnItemClickListener {
    /**
     * Set once a later page comes back empty; cleared by refresh.
     */
    private boolean mNoMore = false;
    private boolean mLoading = false;
    /**
     * Grid entities built from mImageList by FaceShowData; each entity also supplies its span size
     * to the grid layout. It is the adapter's own list, filled by its setList and addData.
     */
    private List<ImageMapEntity> mList = new ArrayList<>();
    /**
     * Raw image records for every page loaded so far, kept in arrival order so that the last one
     * can serve as the paging cursor.
     */
    private List<ImageData> mImageList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private View mView;
    private TextView mNoDataView;
    private SwipeRefreshLayout swipeLayout;
    private FaceShowNewAdapter mapAdapter;
    /**
     * Paging cursor: empty means the next fetch is the first page and replaces the grid, otherwise
     * it holds the id of the last image already shown.
     */
    private String lastId = "";
    private Group mGroup;
    private String TEMP_FILE_NAME = "temp.jpg";
    private static final int REQUEST_GET_IMAGE_BY_CAMERA = 0x1006;
    private static final int REQUEST_GET_URI = 0x1005;
    public static final int REQUEST_GET_BITMAP = 4124;
    private static final int HIDE_PROGRESS_DIALOG = 51239;
    private static final int UPLOAD_GALLERY_SUCCESS = 51238;
    /**
     * Path of the picked, compressed image waiting to be published. It is cleared after a
     * successful upload, and any file still named here is deleted in onDestroy.
     */
    private String mFilePath = "";
    public static final int SHOW_DELETE_DIALOG=51241;
    private AppCompatTextView messageNumTv;
    private ConstraintLayout newMessageLayout;
    /**
     * Kept so that a new pick while the dialog is still showing swaps its picture instead of
     * opening a second dialog.
     */
    FaceShowDialog dialog;
    private ImageView newMessageImageIv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Requires a Serializable Group under "group" in the arguments; every request and intent
        // below reads its group id.
        mGroup = (Group) b.getSerializable("group");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view retained from an earlier call is reused and detached from its old parent first,
        // because Android refuses to add a view that already has a parent.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }else{
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.gallery_fragment_layout, null);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SHOW_IMAGE_DIALOG);
        intentFilter.addAction(ACTION_REFRESH_IMAGE_LIST);
        // Paired with the unregister call in onDestroyView.
        mContext.registerReceiver(mReceiver, intentFilter);
    }
    public static final String ACTION_SHOW_IMAGE_DIALOG = "com.talritro.fragment.intent.action.ACTION_SHOW_IMAGE_DIALOG";
    public static final String ACTION_REFRESH_IMAGE_LIST = "com.talritro.fragment.intent.action.ACTION_REFRESH_IMAGE_LIST";
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the two actions added to the filter above are handled; any other action is
            // ignored.
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ACTION_SHOW_IMAGE_DIALOG)) {
                    showPicDialog(mContext);
                }else if (action.equals(ACTION_REFRESH_IMAGE_LIST)) {
                    refresh();
                }
            }
        }
    };

    @Override
    void setupViews(View view) {
        mNoDataView = view.findViewById(R.id.no_data);
        messageNumTv = view.findViewById(R.id.messageNumTv);
        newMessageLayout = view.findViewById(R.id.newMessageLayout);
        newMessageImageIv = view.findViewById(R.id.newMessageImageIv);
        mNoDataView.setText(Strings.getString(R.string.no_more_data));
        swipeLayout = view.findViewById(R.id.swipeLayout);
        mRecyclerView = view.findViewById(R.id.rv_list);
        mapAdapter = new FaceShowNewAdapter(mList);
        // Three columns; with the span lookup below, an entity spanning 3 fills a whole row and
        // one spanning 1 takes a third of it.
        GridLayoutManager mLayoutManager = new GridLayoutManager(requireContext(), 3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mapAdapter);
        mapAdapter.setGridSpanSizeLookup((gridLayoutManager, viewType, position) -> mList.get(position).getSpanSize());
        swipeLayout.setOnRefreshListener(this::refresh);
        initLoadMore();
        // Starts the first-page load as soon as the views are bound.
        refresh();
        newMessageLayout.setOnClickListener(v->{
            FaceShowMessageDetailActivity.Companion.message(requireContext(), mGroup.getGroupID());
            // Passing 0 hides the new-message banner once the user has opened the messages.
            noticeUpdateUI(0,"");
        });
        mapAdapter.setItemImageListener(data->itemOnclick(data));
    }

    /**
     * Opens the detail screen for one image, passing the group, the image id and its caption when
     * present. Praise and comment counts go along only when the image carries a NewX record.
     */
    private void itemOnclick(ImageData data) {
        Intent intent = new Intent(mContext, GalleryDetailActivity.class);
        intent.putExtra("group", mGroup);
        intent.putExtra("picID", data.getId());
        if (!TextUtils.isEmpty(data.getTitle())) {
            intent.putExtra("message", data.getTitle());
        }
        NewX aNew = data.getNew();
        if (aNew!=null){
            intent.putExtra("zanNum",Integer.valueOf(aNew.getPraise()));
            intent.putExtra("commentNum",Integer.valueOf(aNew.getComment()));
        }
        startActivity(intent);
    }

    /**
     * Resets to the first page: both lists and the cursor are cleared before the fetch, so
     * getGalleryList takes its replace-the-grid path. It also broadcasts
     * ACTION_REFRESH_FACESHOW_NUM on each reset.
     */
    private void refresh() {
        mList.clear();
        mapAdapter.notifyDataSetChanged();
        mImageList.clear();
        lastId = "";
        mNoMore = false;
        requireActivity().sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_REFRESH_FACESHOW_NUM"));
        getGalleryList();
    }

    /**
     * Pages forward by using the id of the last loaded image as the cursor. For example, if the
     * last image has id 120, the next request is sent with maxid 120.
     */
    private void loadMore() {
        if (!mList.isEmpty() && !mLoading && !mNoMore) {
            ImageData data = mImageList.get(mImageList.size() - 1);
            if (data != null) {
                lastId = data.getId();
                getGalleryList();
            }
        }
    }

    private void initLoadMore() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // A scroll that stops at the end of the grid fetches the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }
    public void refreshNum(){
        refresh();
    }
    /**
     * Shows the banner with the count and a rounded avatar when num is positive. Any num of 0 or
     * less hides it.
     */
    public void noticeUpdateUI(int num, String headerUrl){
        if(num>0){
            newMessageLayout.setVisibility(View.VISIBLE);
            messageNumTv.setText(getString(R.string.new_message_text,num+""));
            // A null or empty URL loads an empty string, so Glide falls back to the default header
            // drawable.
            Glide.with(requireContext())
                    .load(headerUrl!=null&&!TextUtils.isEmpty(headerUrl)?headerUrl:"")
                    .error(R.drawable.chat_default_header)
                    .placeholder(R.drawable.chat_default_header)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                    .into(newMessageImageIv);
        }else{
            newMessageLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the feed from the first page.
        refreshNum();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a picked image that was never uploaded.
        if (!TextUtils.isEmpty(mFilePath)){
            deleteImgFile(mFilePath);
            mFilePath="";
        }
        System.gc();
    }

    /**
     * Runs the blocking upload on a new thread and reports only through mHandler. Code 0 means
     * success: the local file is deleted and a success toast follows. Any other result hides the
     * progress dialog and toasts the server's errorMsg, or a generic failure text.
     */
    private void uploadGallery(final String path, final String cotent) {
        if (Common.verifyNetwork(mContext)) {
            new Thread() {
                public void run() {
                    try {
                        // Uses the path given by the caller, not the current value of mFilePath.
                        AppState appState = Common.getUniversityInfo().uploadGallery(mGroup.getGroupID(), path, cotent);
                        if (appState != null && appState.code == 0) {
                            mFilePath = "";
                            deleteImgFile(path);
                            mHandler.sendEmptyMessage(UPLOAD_GALLERY_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
                            Message msg = new Message();
                            msg.what = 11818;
                            if (appState != null && appState.errorMsg != null && !appState.errorMsg.equals("")) {
                                msg.obj = appState.errorMsg;
                            } else {
                                msg.obj = Strings.getString(R.string.upload_failed);
                            }
                            mHandler.sendMessage(msg);
                        }
                    } catch (UniversityException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
                        Message msg = new Message();
                        msg.what = 11307;
                        msg.obj = Strings.getString(R.string.timeout);
                        mHandler.sendMessage(msg);
                    }
                }
            }.start();
        } else {
            // Without a network no thread is started, and code 11306 shows the network error
            // toast.
            mHandler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
            mHandler.sendEmptyMessage(11306);
        }
    }

    /**
     * Deletes the file only if it exists.
     */
    private void deleteImgFile(String path) {
        File imgFile = new File(path);
        if (imgFile.exists()) {
            imgFile.delete();
        }
    }

    /**
     * Builds the bottom-anchored publish menu. Its camera button (labelled as publishing) opens
     * the picker only for members of the group. The two ranking buttons open ZanRankingActivity
     * with type 6 or 7.
     */
    private void showPicDialog(Context context) {
        final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.choose_picture_dialog, null);
        // A minimum width far above any screen width makes the sheet stretch to the full width the
        // dialog allows.
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);
        Button btnCamera = layout.findViewById(R.id.camera);
        Button btnGallery = layout.findViewById(R.id.gallery);
        Button btnCancel = layout.findViewById(R.id.cancelbtn);
        // 8 is the value of View.GONE, so the gallery button is hidden and is reachable only
        // through its listener.
        btnGallery.setVisibility(8);
        btnCamera.setText(Strings.getString(R.string.public_face_show));
        btnGallery.setText(Strings.getString(R.string.gallery));
        btnCancel.setText(Strings.getString(R.string.cancel));
        Button btnShareApp = layout.findViewById(R.id.share_btn);
        // The praise-ranking button (share_btn) appears only when UniversityApp.isShowReward is
        // set.
        if (UniversityApp.isShowReward) {
            btnShareApp.setVisibility(View.VISIBLE);
        } else {
            btnShareApp.setVisibility(View.GONE);
        }
        btnShareApp.setText(Strings.getString(R.string.zan_ranking));
        Button btnZanHistory = layout.findViewById(R.id.history_btn);
        btnZanHistory.setVisibility(View.VISIBLE);
        btnZanHistory.setText(Strings.getString(R.string.apprise_ranking));

        btnShareApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent(mContext, ZanRankingActivity.class);
                intent.putExtra("group_id", mGroup.getGroupID());
                intent.putExtra("type", 6);
                startActivity(intent);
            }
        });

        btnZanHistory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent(mContext, ZanRankingActivity.class);
                intent.putExtra("group_id", mGroup.getGroupID());
                intent.putExtra("type", 7);
                startActivity(intent);
            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
                // Assumes the host activity is a GroupActivity; checkJoinGroup must pass before
                // the picker opens.
                GroupActivity activity = (GroupActivity) getActivity();
                if (activity != null && activity.checkJoinGroup()) {
                    CameraUtils.openCamera(getActivity(),onResultCallbackListener);
                }
            }
        });

        btnGallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
                GroupActivity activity = (GroupActivity) getActivity();
                if (activity != null && activity.checkJoinGroup()) {
                    CameraUtils.openGallery(getActivity(),onResultCallbackListener);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        Window window = dlg.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        int yOffsets = -1000;
        wl.y = yOffsets;
        // Anchors the sheet to the bottom edge; the attributes are applied before the content is
        // set and the dialog is shown.
        wl.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(wl);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * Asks a camera app to write the capture to temp.jpg in the University folder. It does so only
     * when FeatureFunction.newFolder reports that folder usable; doChoose later reads that same
     * fixed path.
     */
    private void getImageFromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (FeatureFunction.newFolder(Environment.getExternalStorageDirectory() + "/University/")) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, PictureFileUtils.parUri(mContext, new File(Environment.getExternalStorageDirectory() + "/University/", TEMP_FILE_NAME)));
            startActivityForResult(cameraIntent, REQUEST_GET_IMAGE_BY_CAMERA);
        }
    }

    /**
     * Lets any app that returns image content answer REQUEST_GET_URI.
     */
    private void getImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GET_URI);
    }
    private OnResultCallbackListener<LocalMedia> onResultCallbackListener = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(List<LocalMedia> result) {
            // Only the first selected item is used, and only its compressed path.
            if (result != null&&result.size()>0) {
                mFilePath = result.get(0).getCompressPath();
                if(mFilePath!=null&&!mFilePath.equals("")){
                    // While the dialog is showing, a new pick (for example from onChangePicture)
                    // just replaces its picture.
                    if (dialog!=null&&dialog.isShow()){
                        dialog.setPicture(mFilePath);
                    }else{
                        dialog = new FaceShowDialog(requireContext(),mFilePath);
                        dialog.setOnFaceShowResultListener(new FaceShowDialog.OnFaceShowResultListener() {
                            @Override
                            public void onConfirm(String filePath, String content) {
                                Message msg = new Message();
                                msg.what = 11112;
                                msg.obj = Strings.getString(R.string.send_loading);
                                mHandler.sendMessage(msg);
                                // Code 11112 first shows a progress dialog with the sending text.
                                // The upload then takes mFilePath as it stands at confirm time, so
                                // a picture changed in the dialog is the one sent.
                                uploadGallery(mFilePath,content);
                            }

                            @Override
                            public void onChangePicture() {
                                // Reuses the same listener, so the new result lands in the
                                // setPicture branch above.
                                CameraUtils.openGallery(getActivity(),onResultCallbackListener);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        // Taps outside, the back key and dragging cannot close the popup. The
                        // keyboard opens on its text field, and the popup is destroyed when
                        // dismissed.
                        new XPopup.Builder(getActivity())
                                .dismissOnBackPressed(false)
                                .dismissOnTouchOutside(false)
                                .autoFocusEditText(true)
                                .isDestroyOnDismiss(true)
                                .autoOpenSoftInput(true)
                                .enableDrag(false)
                                .asCustom(dialog)
                                .show();
                    }
                }
            }
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onActivityResult","requestCode = "+requestCode);
        // REQUEST_GET_URI and REQUEST_GET_IMAGE_BY_CAMERA come from the system pickers.
        // REQUEST_GET_BITMAP comes from RotateImageActivity, which returns the processed path
        // under "path".
        switch (requestCode) {
            case REQUEST_GET_URI:
                if (resultCode == Activity.RESULT_OK) {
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
                    mFilePath = data.getStringExtra("path");
                    // A missing or empty path leaves the progress dialog hidden.
                    if (mFilePath != null && !mFilePath.equals("")) {
                        Message msg = new Message();
                        msg.what = 11112;
                        msg.obj = Strings.getString(R.string.send_loading);
                        mHandler.sendMessage(msg);
                        uploadGallery(mFilePath, "");
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A gallery result always carries a URI. A camera result may carry data, or it may only have
     * written to the fixed temp file requested in getImageFromCamera.
     */
    private void doChoose(boolean isFromGallery, final Intent data) {
        if (isFromGallery) {
            originalImage(data);
        } else {
            if (data != null && data.getData() != null) {
                originalImage(data);
            } else {
                String path = Environment.getExternalStorageDirectory() + "/University/" + TEMP_FILE_NAME;
                // The extension is taken from the last dot of the path; for
                // ".../University/temp.jpg" this gives ".jpg", which isPic checks.
                String format = path.substring(path.lastIndexOf("."), path.length());
                if (FeatureFunction.isPic(format)) {
                    Intent intent = new Intent(mContext, RotateImageActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, REQUEST_GET_BITMAP);
                }
            }
        }
    }

    /**
     * Resolves a returned URI to a file path and passes picture files on to RotateImageActivity. A
     * URI without an authority is treated as a plain file path.
     */
    private void originalImage(Intent data) {
        String path;
        Uri u = data.getData();
        if (!TextUtils.isEmpty(u.getAuthority())) {
            ContentResolver cr = getActivity().getContentResolver();
            String[] projection = {MediaStore.Images.ImageColumns.DATA};
            // On API 18 and below the URI is queried directly for its DATA column.
            if (Build.VERSION.SDK_INT <= 18) {
                Cursor cursor = cr.query(u, projection, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(columnIndex);
                cursor.close();
            } else {
                String wholeID = u.getLastPathSegment();
                // Newer document URIs end in "type:id", for example "image:42", which gives "42";
                // a last segment of plain digits is used as is.
                String id = wholeID.matches("\\d+") ? wholeID : wholeID.substring(wholeID.indexOf(":") + 1);
                String sel = MediaStore.Images.Media._ID + "=?";
                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, sel, new String[]{id}, null);
                int columnIndex = cursor.getColumnIndex(projection[0]);
                // An empty cursor yields an empty path.
                path = cursor.moveToFirst() ? cursor.getString(columnIndex) : "";
                cursor.close();
            }
        } else {
            Log.d("may", "path=" + u.getPath());
            path = u.getPath();
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Here the extension comes from the last dot, for example "/a/b.c/IMG_1.png" gives ".png".
        String format = path.substring(path.lastIndexOf("."), path.length());
        if (FeatureFunction.isPic(format)) {
            Intent intent = new Intent(mContext, RotateImageActivity.class);
            intent.putExtra("path", path);
            startActivityForResult(intent, REQUEST_GET_BITMAP);
        }
    }



    private void recycleBitmapCaches(int firstVisibleItem, int visibleItemCount) {
    }

    private void updateListView() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Requests one page for the group, adding maxid only when a cursor is set. On success with
     * data, the new items are appended to both lists and the list view is shown. The first page
     * replaces the adapter contents and stops the refresh spinner; later pages are appended. An
     * empty first page shows the no-data view, and an empty later page marks the end of the feed.
     */
    private void getGalleryList() {
        FaceShowImageApi imageApi = new FaceShowImageApi();
        imageApi.setGroupid(mGroup.getGroupID());
        // An empty cursor sends no maxid, which fetches the first page.
        if (!TextUtils.isEmpty(lastId)){
            imageApi.setMaxid(lastId);
        }
        mLoading = true;
        EasyHttp.get(this).api(imageApi).request(new OnHttpListener<HttpData<List<ImageData>>>() {
            @Override
            public void onSucceed(HttpData<List<ImageData>> result) {
                mLoading = false;
                // Nothing is shown when the server reports failure.
                if (result.isRequestSucceed()){
                    List<ImageData> data = result.getData();
                    if (!data.isEmpty()){
                        mImageList.addAll(data);
                        // FaceShowData turns the raw page into the grid entities that carry span
                        // sizes.
                        List<ImageMapEntity> dataList = FaceShowData.INSTANCE.getList(data);
                        swipeLayout.setVisibility(View.VISIBLE);
                        mNoDataView.setVisibility(View.GONE);
                        if (!lastId.isEmpty()){
                            mapAdapter.addData(dataList);
                        }else{
                            swipeLayout.setRefreshing(false);
                            mapAdapter.setList(dataList);
                        }
                    }
                    else if (lastId.isEmpty()){
                        swipeLayout.setRefreshing(false);
                        mNoDataView.setVisibility(View.VISIBLE);
                        swipeLayout.setVisibility(View.GONE);
                    }else{
                        mNoMore = true;
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                mLoading = false;
                swipeLayout.setRefreshing(false);
                showToast(Strings.getString(R.string.load_error));
            }
        });
    }

    /**
     * Created while the fragment is constructed on the main thread, so its messages run there and
     * may touch views. The numeric codes are the ones posted by uploadGallery and the confirm
     * paths.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_PROGRESS_DIALOG:
                    baseHideProgressDialog();
                    break;
                case UPLOAD_GALLERY_SUCCESS:
                    baseHideProgressDialog();
                    showToast(Strings.getString(R.string.upload_success_wait_to_review));
                    break;
                case 11818:
                    // An empty or missing text falls back to the generic load_error text.
                    String info = (String) msg.obj;
                    if (info != null && !info.equals("")) {
                        showToast(info);
                    } else {
                        showToast(Strings.getString(R.string.load_error));
                    }
                    break;
                case 11307:
                    // The timeout case accepts a custom text but defaults to the timeout string.
                    if (null == (String) msg.obj || ((String) msg.obj).equals("")) {
                        info = Strings.getString(R.string.timeout);
                    } else {
                        info = (String) msg.obj;
                    }
                    showToast(info);
                    break;
                case 11306:
                    showToast(Strings.getString(R.string.network_error));
                    break;
                case 11112:
                    // Code 11112 carries the progress text in obj.
                    String msgInfo = (String) msg.obj;
                    showProgressDialog(msgInfo);
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        // mReceiver is assigned at construction and never reset, so this always unregisters the
        // receiver registered in onActivityCreated.
        if (mReceiver!=null){
            mContext.unregisterReceiver(mReceiver);
        }
        super.onDestroyView();
    }
    @Override
    public void reDirect(@NotNull String path) {
        LogUtil.e("拍照旋转之后，得到的图片路径是:" + path);
        Intent intent = new Intent(mContext, RotateImageActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, REQUEST_GET_BITMAP);
    }
}
