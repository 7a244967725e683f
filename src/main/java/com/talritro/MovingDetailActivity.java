/*
 * Shows an article page in a WebView, with a comment box and a share button below it, all driven
 * by the intent extras read in onCreate. onCreate registers a receiver for share-success and
 * comment-success broadcasts, copies the extras into fields, and then calls initComponent to wire
 * up the WebView, its JavaScript bridge and the comment controls. Posting a comment runs on a
 * worker thread: progress and error codes go to mBaseHandler, and the final AppState goes to
 * mHandler with what 2. Sharing opens a dialog that lets the user pick a platform, and one
 * platform first downloads the video after a storage permission request. mCommentCount is written
 * on the worker thread and shown on the UI thread, and the receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.talritro;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.talritro.entity.AppState;
import com.talritro.entity.CommentResult;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.share.ShareDialogUtil;
import com.talritro.share.ShareRequest;
import com.talritro.share.ShareUtil;
import com.talritro.ui.faceshow.FaceShowCommentActivity;
import com.tencent.mm.opensdk.utils.Log;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

import kotlin.Unit;

/**
 * 文章详情
 */
public class MovingDetailActivity extends BaseActivity implements View.OnTouchListener {
    private WebView mWebView;
    /**
     * Article id from the "bulletinid" extra, defaulting to 0. A value of 0 stops a comment from
     * being posted, and broadcasts are matched against this id.
     */
    private int mBulletinid;
    private String mAnnouncementTitle = "";
    private Button mCommentBtn;
    private EditText mCommentEdit;
    /**
     * Snapshot of the edit box taken when the comment button is clicked, and read later by the
     * worker thread in comment().
     */
    private String mInputComment;
    public static final String ACTION_SHARE_SUCCESS = "com.talritro.intent.action.ACTION_SHARE_SUCCESS";
    public static final String ACTION_COMMENT_ANNOUCEMENT_SUCCESS = "com.talritro.intent.action.ACTION_COMMENT_ANNOUCEMENT_SUCCESS";
    private Dialog mPhoneDialog;
    /**
     * Count shown on the comment button while the edit box is empty. It starts from the
     * "commentCount" extra and is replaced by the server's count after a successful comment.
     */
    private int mCommentCount = 0;
    private String mGroupId;
    /**
     * Passed to every server call and to the comment screen. After a successful share, a value of
     * 0 also triggers a group list refresh broadcast.
     */
    private int mType;
    /**
     * Loaded once in initComponent and loaded again each time a share-success broadcast arrives.
     */
    private String mPageUrl;
    private String mPicUrl;
    /**
     * Used as the share path for most platforms and as the download source for the BYTEDANCE
     * platform.
     */
    private String mVideoUrl;

    /**
     * Reacts to the two actions added to the filter in onCreate, for as long as the activity is
     * registered.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ACTION_SHARE_SUCCESS)) {
                    // 分享后调用分享添加接口
                    Toast.makeText(MovingDetailActivity.this,"分享后调用分享添加接口",Toast.LENGTH_LONG).show();
                    Log.i("===========","分享后调用.......");
                    shareAccouncement();

                    // Reloads the article after a share so the page can show updated data. The
                    // reload is skipped when no URL was passed.
                    if (null != mPageUrl && !mPageUrl.equals("")) mWebView.loadUrl(mPageUrl);

                } else if (action.equals(ACTION_COMMENT_ANNOUCEMENT_SUCCESS)) {
                    int moving_id = intent.getIntExtra("moving_id", 0);

                    // An intent without a "moving_id" extra reads as 0 and is ignored.
                    if (moving_id == 0) {
                        return;
                    }

                    // Only broadcasts about this article matter. The broadcast carries no count,
                    // so the locally held mCommentCount is shown as it stands.
                    if (moving_id == mBulletinid) {
                        mCommentBtn.setText(mCommentCount + "");
                    }
                }

            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.moving_detail);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHARE_SUCCESS);
        filter.addAction(ACTION_COMMENT_ANNOUCEMENT_SUCCESS);
        // Registered before anything else. The matching unregisterReceiver call is in onDestroy.
        this.registerReceiver(mReceiver, filter);
        mBulletinid = getIntent().getIntExtra("bulletinid", 0);
        mPageUrl = getIntent().getStringExtra("pageUrl");
        mType = getIntent().getIntExtra("type", 0);
        mGroupId = getIntent().getStringExtra("group_id");
        mPicUrl = getIntent().getStringExtra("picurl");
        mVideoUrl = getIntent().getStringExtra("videourl");
        mCommentCount = getIntent().getIntExtra("commentCount", 0);
        // Must run after the extras are read, because initComponent uses mPageUrl and
        // mCommentCount.
        initComponent();
    };

    @Override
    void initComponent() {
        // Builds the title bar with a back button and a share button. Both clicks are routed to
        // onClick through left_btn and right_btn.
        setTitleContent(R.drawable.back_btn, R.drawable.title_share_btn, Strings.getString(R.string.detail));
        View view = findViewById(R.id.left_btn);
        view.setOnClickListener(this);
        View view1 = findViewById(R.id.right_btn);
        view1.setOnClickListener(this);

        mAnnouncementTitle = getIntent().getStringExtra("title");
        mWebView = (WebView) findViewById(R.id.web_view);
        // Used for keyboard hiding and swipe detection in onTouch. onTouch returns false, so the
        // WebView still scrolls normally.
        mWebView.setOnTouchListener(this);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setJavaScriptEnabled(true);

        if (null != mPageUrl && !mPageUrl.equals("")) mWebView.loadUrl(mPageUrl);

        // The name "imagelistner" must match the window.imagelistner calls in the scripts that
        // addImageClickListner injects.
        mWebView.addJavascriptInterface(new MyJavascriptInterface(this), "imagelistner");
        mWebView.setWebViewClient(new MyWebViewClient());
        // The empty override shows no view when the page asks for a custom view, such as
        // fullscreen video.
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
            }
        });

        mCommentEdit = (EditText) findViewById(R.id.comment_edit_box);
        mCommentEdit.setHint(Strings.getString(R.string.write_your_comment));
        mCommentEdit.setSingleLine(true);
        // Toggles the button label: any typed text shows the "comment" label, and clearing the box
        // shows the count again.
        mCommentEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String tt = s.toString();

                if (!TextUtils.isEmpty(tt)) {
                    mCommentBtn.setText(Strings.getString(R.string.comment));
                } else {
                    mCommentBtn.setText(mCommentCount + "");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // The watcher above reads mCommentBtn, which is assigned only here. It works because the
        // watcher fires only on later text changes.
        mCommentBtn = (Button) findViewById(R.id.commentBtn);
        mCommentBtn.setText(mCommentCount + "");
        mCommentBtn.setOnClickListener(this);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each new document drops onclick handlers set on the previous page, so the click
            // handlers are injected again after every finished load.
            hideProgressDialog();
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            addImageClickListner();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // onPageStarted can fire several times for one navigation, for example on redirects.
            // The check keeps a second progress dialog from being opened.
            if (null == mProgressDialog || !mProgressDialog.isShowing()) {
                showProgressDialog(Strings.getString(R.string.add_more_loading));
            }
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Sends the same code that comment() sends at the end of every path, here on a load
            // error.
            mBaseHandler.sendEmptyMessage(11113);
        }
    }

    /**
     * 监听图片和视频，让其可以点击。
     */
    private void addImageClickListner() {
        // 遍历所有的img标签，并添加onClick函数，在图片点击的时候调用本地java接口并传递url过去
        mWebView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  " + "{    objs[i].onclick=function()  " + "    {  "
                + "        window.imagelistner.openImage(this.src);  " + "    }  " + "}})()");
        // 遍历所有的video标签，点击时把第一个source的地址传给本地java接口
        mWebView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"video\"); "
                + "for(var i=0;i<objs.length;i++)  " + "{    objs[i].onclick=function()  " + "    {  "
                + "        var objs1 = this.getElementsByTagName(\"source\");         window.imagelistner.openVideo(objs1[0].src);  "
                + "    }  " + "}})()");

    }

    /**
     * The page scripts call these methods through the name "imagelistner". WebView runs them on
     * its own background thread, not the UI thread.
     */
    public class MyJavascriptInterface {
        private Context context;

        public MyJavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 打开图片查看页
         * @param img
         */
        @JavascriptInterface
        public void openImage(String img) {
            // Opens the image viewer with the clicked image's src in the "imageurl" extra.
            Intent intent = new Intent(context, ShowImageActivity.class);
            intent.putExtra("imageurl", img);
            context.startActivity(intent);
        }
        @JavascriptInterface
        public void openVideo(String video) {
            // Gives the first source URL of the clicked video to any app that handles video/mp4.
            // This uses the outer activity's startActivity, not the stored context.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(video);
            intent.setDataAndType(uri, "video/mp4");
            startActivity(intent);
        }
    }

    /**
     * Returns early with code 11306 when there is no network, so no thread is started.
     */
    private void comment() {
        if (!Common.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(11306);
            return;
        }

        new Thread() {
            public void run() {

                try {
                    // Sends 11112 with the "commenting" text before the server call, which blocks.
                    Common.sendMsg(mBaseHandler, 11112,
                            Strings.getString(R.string.commenting_data));
                    CommentResult mCommentResult = Common.getUniversityInfo().bulletinComment(mBulletinid, mInputComment, mType);

                    // A null result keeps the previous count, so the button label does not change.
                    if (null != mCommentResult) {
                        mCommentCount = mCommentResult.count;
                    }

                    // A success AppState is built whenever the call returns without throwing,
                    // whatever the result holds.
                    AppState result = new AppState();
                    result.code = 0;
                    result.debugMsg = Strings.getString(R.string.comment_data_success);
                    result.errorMsg = Strings.getString(R.string.comment_data_success);
                    mBaseHandler.sendEmptyMessage(11113);
                    // mHandler was created on the UI thread, so case 2 runs there and can touch
                    // the views.
                    Common.sendMsg(mHandler, 2, result);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(11113);
                } catch (UniversityException e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(11113);
                    // A server failure is reported through 11307 with the timeout text, not
                    // through mHandler.
                    Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
                } catch (Exception e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(11113);
                    // The empty message leaves msg.obj null, which mHandler turns into the
                    // "comment error" toast.
                    mHandler.sendEmptyMessage(2);
                }

                return;
            }
        }.start();

    }

    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2: {
                    AppState ret = (AppState) msg.obj;

                    // Reached through the generic-exception path in comment().
                    if (ret == null) {
                        Toast.makeText(mContext, Strings.getString(R.string.comment_data_error), Toast.LENGTH_LONG).show();
                        return;
                    }

                    String prompt = ret.errorMsg;

                    if (ret.code == 0) {

                        // Clearing the box already makes the TextWatcher show the count. The next
                        // line sets the same label explicitly.
                        mCommentEdit.setText("");
                        mCommentBtn.setText(mCommentCount + "");

                        // Tells list screens to refresh the comment data for this article id.
                        Intent intent = new Intent("com.talritro.intent.action.ACTION_UPDAT_LIST_COMMENT");
                        intent.putExtra("moving_id", mBulletinid);
                        mContext.sendBroadcast(intent);

                        // Falls back to a default message when the AppState text is null or empty.
                        // The success path gets the success text and a failure code gets the error
                        // text.
                        if (prompt == null || prompt.equals("")) {
                            prompt = Strings.getString(R.string.comment_data_success);
                        }
                    } else if (prompt == null || prompt.equals("")) {
                        prompt = Strings.getString(R.string.comment_data_error);
                    }

                    Toast.makeText(mContext, prompt, Toast.LENGTH_LONG).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    protected void createDialog(Context context, String content, final int type, String yesButton,
                                String noButton) {

        // Built with setCancelable(false), so only the two buttons close it. Each button dismisses
        // the dialog and clears the field.
        mPhoneDialog = new Dialog(context, R.style.dialog);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.share_dialog, null);
        mPhoneDialog.setContentView(layout);
        mPhoneDialog.show();

        mPhoneDialog.setCancelable(false);

        mPhoneDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button mBtn = (Button) layout.findViewById(R.id.no);
        Button exitBtn = (Button) layout.findViewById(R.id.yes);

        mBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                if (null != mPhoneDialog) {
                    mPhoneDialog.dismiss();
                    mPhoneDialog = null;
                }

            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                if (null != mPhoneDialog) {
                    mPhoneDialog.dismiss();
                    mPhoneDialog = null;
                }
            }
        });

    }

    /**
     * The base class handles the click first, then the ids below are checked.
     */
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.commentBtn: {
                mInputComment = mCommentEdit.getText().toString();

                // An empty box opens the full comment screen instead of posting a comment.
                if (mInputComment == null || mInputComment.equals("")) {

                    FaceShowCommentActivity.launchFromMovingDetail(MovingDetailActivity.this, mBulletinid, mGroupId, mType);

                    return;
                }

                // Without an article id there is nothing to post against.
                if (mBulletinid == 0) {
                    return;
                }

                comment();
                break;
            }

            case R.id.left_btn:
                finish();
                break;

            case R.id.right_btn:
                Common.saveShare(mContext, 0, 0);

                // Share text is the title, then a tab, then the "see detail" string.
                String shareContent = mAnnouncementTitle + "\t" + Strings.getString(R.string.see_detail);

                // The dialog API is Kotlin, so the callback returns Unit. BYTEDANCE asks for
                // storage permission and then downloads the video, with the lambda ignoring the
                // all flag. Every other platform shares mVideoUrl directly.
                ShareDialogUtil.INSTANCE.dialog(this, 1, share_media -> {
                    if (share_media == SHARE_MEDIA.BYTEDANCE)
                        XXPermissions.with(this)
                                .permission(Permission.Group.STORAGE)
                                .request((permissions, all) -> download(shareContent, share_media));
                    else
                        share(mVideoUrl, shareContent, share_media);
                    return Unit.INSTANCE;
                });

                break;
        }
    }

    private void share(String path, String content, SHARE_MEDIA shareMedia) {
        // A null path is passed as "". The progress dialog opens on start and is hidden on every
        // outcome, and only onResult reports the share through ShareRequest.shareHandle.
        ShareUtil.share(this, path == null ? "" : path, null, mPicUrl, content, shareMedia, 0, 0, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                showProgressDialog("");
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                hideProgressDialog();
                ShareRequest.shareHandle(MovingDetailActivity.this, share_media);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                hideProgressDialog();
                showToast("失败：" + throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                hideProgressDialog();
                showToast("取消了");
            }
        });
    }

    private void download(String content, SHARE_MEDIA shareMedia) {
        // URLs that are null or shorter than four characters cannot supply a suffix, so they skip
        // the download and are shared as they are.
        if (mVideoUrl == null || mVideoUrl.length() < 4) {
            share(mVideoUrl, content, shareMedia);
            return;
        }
        String fileName = "share_video" + mVideoUrl.substring(mVideoUrl.length() - 4);
        EasyHttp.download(this)
                .method(HttpMethod.GET)
                .file(new File(Environment.getExternalStorageDirectory(), fileName))
                .url(mVideoUrl)
                .listener(new OnDownloadListener() {
                    @Override
                    public void onStart(File file) {
                        Log.i("============","开始下载.....");
                        showProgressProgressDialog("开始下载...");
                    }

                    @Override
                    public void onProgress(File file, int progress) {
                        Log.i("============","下载进度....." + progress);
                        showProgressProgressDialog("正在下载：" + progress + "%");
                    }

                    @Override
                    public void onComplete(File file) {
                        Log.i("============","下载成功.....");
                        Log.i("============","成功地址：" + file.getAbsolutePath());
                        // The downloaded local file, not the remote URL, is what gets shared.
                        share(file.getAbsolutePath(), content, shareMedia);
                    }

                    @Override
                    public void onError(File file, Exception e) {
                        showToast("下载出错");
                        // onEnd also hides the dialog, so hiding it here as well makes the two
                        // calls overlap.
                        baseHideProgressDialog();
                        Log.i("============","下载出错.....");
                    }

                    @Override
                    public void onEnd(File file) {
                        baseHideProgressDialog();
                        Log.i("============","下载结束.....");
                    }
                }).start();
    }

    /**
     * Touch coordinates kept between ACTION_DOWN and ACTION_UP so the horizontal swipe can be
     * measured.
     */
    private float xDown;
    private float xUp;
    private float yDown;
    private float yUp;

    @Override
    public boolean onTouch(View touchedView, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            xDown = event.getX();
            yDown = event.getY();

            // Any touch down on the page hides the soft keyboard, if a focused view has a window.
            if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        if(event.getAction() == MotionEvent.ACTION_UP) {
            xUp = event.getX();
            yUp = event.getY();

            float length = xUp-xDown;//记录滑动距离
            // The gesture counts as a left swipe when the distance is below the negative
            // threshold. For example, if dip2px returns 300, going down at x=600 and up at x=250
            // gives -350, which is less than -300 and opens the comment screen.
            if(length < 0 -FeatureFunction.dip2px(mContext, 100)) {//向左滑动超过100dp时打开评论页
                FaceShowCommentActivity.launchFromMovingDetail(mContext, mBulletinid, mGroupId, mType);
            } else {
                float step = xUp - xDown;//记录滑动距离
            }
        }
        // Returning false leaves the event to the WebView, so scrolling and link clicks still
        // work.
        return false;
    }

    /**
     * Reports the share to the server on a worker thread, but only when verifyNetwork passes.
     */
    private void shareAccouncement() {
        new Thread() {
            public void run() {

                if (Common.verifyNetwork(mContext)) {
                    try {
                        // Only a result with code 0 triggers the share-count update broadcast for
                        // this id.
                        if (Common.getUniversityInfo().bulletinShare(mBulletinid, mType).code == 0) {
                            Intent intent = new Intent("com.talritro.intent.action.ACTION_UPDATE_LIST_SHARE_COUNT");
                            intent.putExtra("moving_id", mBulletinid);
                            mContext.sendBroadcast(intent);

                            // Type 0 articles also ask the group list to refresh.
                            if (mType == 0) {
                                sendBroadcast(new Intent("com.talritro.intent.action.ACTION_REFRESH_GROUP_LIST"));
                            }
                        }
                    } catch (UniversityException e) {
                        // A UniversityException is only printed, so the user sees no message.
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the Umeng share API, which needs them to finish shares done
        // through another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver stops once the activity is
        // gone.
        unregisterReceiver(mReceiver);
    }

}
