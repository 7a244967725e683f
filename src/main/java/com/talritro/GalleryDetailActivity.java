/*
 * Shows one gallery picture with its poster, time, caption, like and comment counts, fetching the
 * details for the picture id passed in the launching intent. Network calls run on plain background
 * threads and report back to mHandler by message code; the handler hides the progress dialog and
 * then either redraws through updateData or shows a toast. A registered broadcast receiver
 * refetches the detail, or bumps the comment count, when other screens signal changes. An EventBus
 * subscription marks the title when the poster is in the present-user list. The like button flips
 * ispraise and praiseCount locally, and only after the server accepts the request.
 */
package com.talritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lxj.xpopup.photoview.PhotoView;
import com.talritro.adapter.EmojiUtil;
import com.talritro.entity.AppState;
import com.talritro.entity.Group;
import com.talritro.entity.Picture;
import com.talritro.entity.PictureResult;
import com.talritro.global.Common;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.newfaceshow.entity.LocationUserData;
import com.talritro.newfaceshow.utils.LocationUserId;
import com.talritro.newfaceshow.utils.TimeUtil;
import com.talritro.ui.faceshow.FaceShowCommentActivity;
import com.talritro.widget.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GalleryDetailActivity extends BaseActivity {

    /**
     * Broadcast action that makes this screen add one to the shown comment count without
     * refetching.
     */
    public static final String ACTION_COMMENT_SUCCESS = "com.talritro.intent.action.ACTION_COMMENT_SUCCESS";
    /**
     * Message code the handler accepts but takes no action on.
     */
    public static final int SET_IMAGE_BITMAP = 11126;
    /**
     * Posted by zan() once the server accepts a like or unlike; the handler then flips the local
     * like state.
     */
    private static final int ZAN_SUCCESS = 2113;
    private LinearLayout mBottomLayout;
    private LinearLayout mHeaderLayout;

    private TextView mTimeTextView;

    private Group mGroup;

    private CircleImageView mHeaderImageView;

    private TextView mZanCountTextView;
    private TextView mCommentCountTextView;
    private ImageView mZanIcon;
    private LinearLayout mCommentLayout;
    private LinearLayout mZanLayout;
    private PhotoView mImageView;
    /**
     * Only recycled in onDestroy; the picture itself reaches mImageView through Glide.
     */
    private Bitmap mBitmap;
    private RelativeLayout mZanBtn;
    private RelativeLayout mCommentBtn;
    /**
     * Read from the "picID" extra in initComponent and used as the key for the detail, like and
     * like-list requests.
     */
    private String mPictureID = "";
    /**
     * Latest detail from the server, replaced whole on each successful fetch and null until the
     * first one succeeds.
     */
    private Picture mPicture;
    private ImageLoader mImageLoader = new ImageLoader();
    private TextView tvMessage;
    private TextView tvZanNum, tvCommentNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_detail);
        // Pairs with the unregister in onDestroy and lets onEventMainThread receive present-user
        // updates.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_COMMENT_SUCCESS);
        intentFilter.addAction("com.talritro.fragment.intent.action.ACTION_REFRESH_FACESHOW");
        intentFilter.addAction("com.talritro.fragment.intent.action.ACTION_REFRESH_FACESHOW_NUM");
        // The receiver gets the comment-success action and both refresh actions; either refresh
        // action triggers a full refetch.
        registerReceiver(mReceiver, intentFilter);
        // Runs before the fetch because it reads mPictureID from the intent, which
        // getGalleryDetail needs.
        initComponent();
        Message msg = new Message();
        msg.what = 11112;
        msg.obj = Strings.getString(R.string.add_more_loading);
        mHandler.sendMessage(msg);
        getGalleryDetail();
    }

    @Override
    public void initComponent() {
        setTitleContent(R.drawable.back_btn, 0, "");
        findViewById(R.id.back).setOnClickListener(this);
        mPictureID = getIntent().getStringExtra("picID");
        mGroup = (Group) getIntent().getSerializableExtra("group");
        tvMessage = (TextView) findViewById(R.id.tv_message);
        mZanLayout = (LinearLayout) findViewById(R.id.zanLayout);
        mZanLayout.setOnClickListener(this);
        tvZanNum = (TextView) findViewById(R.id.tv_zan_num);
        tvCommentNum = (TextView) findViewById(R.id.tv_comment_num);
        mCommentLayout = (LinearLayout) findViewById(R.id.commentLayout);
        mCommentLayout.setOnClickListener(this);
        mZanBtn = (RelativeLayout) findViewById(R.id.zanBtn);
        mZanBtn.setOnClickListener(this);
        mCommentBtn = (RelativeLayout) findViewById(R.id.commentBtn);
        mZanIcon = (ImageView) findViewById(R.id.zanIcon);
        mZanCountTextView = (TextView) findViewById(R.id.zanCount);
        mCommentCountTextView = (TextView) findViewById(R.id.commentCount);
        mTimeTextView = (TextView) findViewById(R.id.time);
        mHeaderImageView = (CircleImageView) findViewById(R.id.header);
        mHeaderImageView.setOnClickListener(this);
        mImageView = (PhotoView) findViewById(R.id.imageview);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottomlayout);
        mHeaderLayout = (LinearLayout) findViewById(R.id.headerLayout);
        // The caption comes from the launching intent, not from the server response, so it is set
        // once here and never refreshed.
        String mMessage = getIntent().getStringExtra("message");
        if (TextUtils.isEmpty(mMessage)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
            // Text matching emoji_ followed by up to three digits is handed to EmojiUtil, which
            // builds the spannable with expression images.
            final SpannableString spannableString = EmojiUtil.getExpressionString(GalleryDetailActivity.this, mMessage, "emoji_[\\d]{0,3}");
            tvMessage.setText(spannableString);
        }

    }    // 签到事件处理
    /**
     * EventBus calls this on the main thread; it passes the present user ids to setUI to update
     * the title's selected state.
     */
    public void onEventMainThread(LocationUserData event) {
        Log.i("++++++++++", "在场用户 ：" + event.toString());
        setUI(event.getList());
    }    private Handler mHandler = new Handler() {

        // Runs on the main thread, so the background threads hand all UI work to it by message
        // code. Codes 11306, 11307 and 11818 end in a toast, and 11307 and 11818 fall back to a
        // stock string when obj is null or empty.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11112:
                    String str = (String) msg.obj;
                    break;

                case SET_IMAGE_BITMAP:
                    break;

                case 11113:
                    baseHideProgressDialog();
                    updateData();
                    break;

                // Sets the local state the server accepted (arg1 is the sent zanFlag) instead of
                // refetching: a like with ispraise 0 and praiseCount 4 gives 5 and the cancel-like
                // icon, an unlike takes 5 back to 4, and a picture already in that state, e.g.
                // refetched meanwhile, keeps its count.
                case ZAN_SUCCESS:
                    baseHideProgressDialog();
                    if (mPicture == null) {
                        break;
                    }
                    if (msg.arg1 == 0) {
                        mPicture.praiseCount += mPicture.ispraise == 0 ? 1 : 0;
                        mPicture.ispraise = 1;
                        mZanCountTextView.setText("" + mPicture.praiseCount);
                        mZanIcon.setImageResource(R.drawable.gallery_canle_zan_icon);
                        showToast(Strings.getString(R.string.zan_success_two));
                    } else {
                        mPicture.praiseCount -= mPicture.ispraise == 0 ? 0 : 1;
                        mPicture.ispraise = 0;
                        mZanCountTextView.setText("" + mPicture.praiseCount);
                        mZanIcon.setImageResource(R.drawable.gallery_zan_icon);
                        showToast(Strings.getString(R.string.cancel_zan_success_two));
                    }
                    break;

                case 11306:
                    baseHideProgressDialog();
                    showToast(Strings.getString(R.string.network_error));
                    break;

                case 11307:
                    baseHideProgressDialog();
                    String timeout = (String) msg.obj;
                    if (timeout == null || timeout.equals("")) {
                        timeout = Strings.getString(R.string.timeout);
                    }
                    showToast(timeout);
                    break;

                case 11818:
                    baseHideProgressDialog();
                    String detail = (String) msg.obj;
                    if (detail != null && !detail.equals("")) {
                        showToast(detail);
                    } else {
                        showToast(Strings.getString(R.string.load_error));
                    }

                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.zanBtn: {
                // A login role of 2 is turned away with a toast before any request is sent.
                if (Common.getLoginResult(mContext).role == 2) {
                    // 我是到场游客，不可以点赞
                    showToast(Strings.getString(R.string.visitor_can_not_parise));
                    return;
                }
                Message msg = new Message();
                msg.what = 11112;
                msg.obj = Strings.getString(R.string.send_loading);
                mHandler.sendMessage(msg);
                zan();
            }
            break;

            case R.id.header:
                // Opens the poster's profile only when the detail carries a user. The fuid extra
                // is left out when the poster is the logged-in user. groupid comes from the
                // "group" extra.
                if (null != mPicture.mUser) {
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    if (!mPicture.mUser.uid.equals(Common.getUid(mContext))) {
                        intent.putExtra("fuid", mPicture.mUser.uid);
                    }
                    intent.putExtra("groupid", mGroup.getGroupID());
                    intent.putExtra("careseat", 1);
                    startActivity(intent);
                }
                break;

            case R.id.zanLayout:
                Intent intent = new Intent(mContext, GalleryZanActivity.class);
                intent.putExtra("picID", mPictureID);
                // Request code 1 is handled in onActivityResult whatever the result code, which
                // clears the new-like badge.
                startActivityForResult(intent, 1);
                break;
            case R.id.commentLayout:
                FaceShowCommentActivity.launchFromFaceShow(GalleryDetailActivity.this, mPictureID);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from request 1 or 2 hides the matching badge and broadcasts the refresh
        // action, which this activity's own receiver also gets, so the detail is fetched again.
        if (requestCode == 1) {
            tvZanNum.setVisibility(View.GONE);
            sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_REFRESH_FACESHOW"));
        } else if (requestCode == 2) {
            tvCommentNum.setVisibility(View.GONE);
            sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_REFRESH_FACESHOW"));
        }
    }    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ACTION_COMMENT_SUCCESS)) {
                    // Counts up locally instead of refetching; for example, 7 becomes 8.
                    mPicture.commentCount++;
                    mCommentCountTextView.setText("" + mPicture.commentCount);
                } else if (action.equals("com.talritro.fragment.intent.action.ACTION_REFRESH_FACESHOW")) {
                    getGalleryDetail();

                } else if (action.equals("com.talritro.fragment.intent.action.ACTION_REFRESH_FACESHOW_NUM")) {
                    getGalleryDetail();
                }
            }
        }

    };

    /**
     * Selects the title when the poster's uid is in the given list. An empty list or an unloaded
     * picture leaves the selection as it was.
     */
    private void setUI(List<String> list) {
        if (list.size() > 0 && null != mPicture) {
            titileTextView.setSelected(list.contains(mPicture.uid));
        }
    }

    /**
     * Called on the main thread after a successful fetch; it fills every view from mPicture and
     * does nothing while mPicture is null.
     */
    private void updateData() {
        if (null != mPicture) {
            mBottomLayout.setVisibility(View.VISIBLE);
            mHeaderLayout.setVisibility(View.VISIBLE);
            if (null != mPicture.mUser) {
                titileTextView.setText(mPicture.mUser.nickName);

                // Applies the current present-user list at once, since the EventBus event may have
                // arrived before the picture loaded.
                setUI(LocationUserId.userList);
                // Any exception from loading the header image is swallowed, so the rest of the
                // views still fill.
                try {
                    if (!TextUtils.isEmpty(mPicture.mUser.mSmallHead)) {
                        mImageLoader.getBitmap(mContext, mHeaderImageView, null, mPicture.mUser.mSmallHead, 0, false, false);
                    }
                } catch (Exception e) {
                }
            }
            if (mPicture.ispraise == 0) {
                mZanIcon.setImageResource(R.drawable.gallery_zan_icon);
            } else {
                mZanIcon.setImageResource(R.drawable.gallery_canle_zan_icon);
            }
            mZanCountTextView.setText("" + mPicture.praiseCount);
            mCommentCountTextView.setText("" + mPicture.commentCount);
            // newX carries the new-like and new-comment counts as strings. A badge is shown only
            // when its count is above zero, and onActivityResult hides it again.
            if (mPicture.newX != null) {
                int zanNum = Integer.valueOf(mPicture.newX.getPraise());
                int commentNum = Integer.valueOf(mPicture.newX.getComment());
                if (zanNum > 0) {
                    tvZanNum.setVisibility(View.VISIBLE);
                    tvZanNum.setText(zanNum + "");
                }
                if (commentNum > 0) {
                    tvCommentNum.setVisibility(View.VISIBLE);
                    tvCommentNum.setText(commentNum + "");
                }
            }
            // createtime is in seconds; multiplying by 1000 gives the milliseconds
            // getTimeDescription takes, so 1500000000 becomes 1500000000000. The multiply runs on
            // the long, so the product does not overflow int.
            long temp = mPicture.createtime;
            temp *= 1000;
            String time = TimeUtil.INSTANCE.getTimeDescription(temp, true);
            mTimeTextView.setText(time);
            // The large picture is loaded only when the detail has a URL for it; otherwise the
            // image view keeps its current content.
            if (!TextUtils.isEmpty(mPicture.picturelarge)) {
                Message msg = new Message();
                msg.what = 11112;
                msg.obj = Strings.getString(R.string.add_more_loading);
                mHandler.sendMessage(msg);

                loadImage(mPicture.picturelarge);
            }
        }
    }

    /**
     * Skipped once the activity is finishing. The picture is center-cropped into the PhotoView,
     * and an error drawable is shown if loading fails.
     */
    private void loadImage(String url) {
        if (!isFinishing()) {
            RequestBuilder<Drawable> builder = Glide.with(this).load(url);
            builder = builder.centerCrop();
            builder.error(R.drawable.picture_icon_data_error).into(mImageView);
        }

    }

    /**
     * Fetches on a new thread and reports only through mHandler: 11113 after storing the picture;
     * 11818 with the server message or a stock error when the state is missing or its code is
     * non-zero; 11307 on a UniversityException; 11306 when verifyNetwork fails. Each refresh
     * broadcast starts another thread, and the last fetch to finish sets mPicture.
     */
    private void getGalleryDetail() {
        new Thread() {
            @Override
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    try {
                        PictureResult result = Common.getUniversityInfo().getPictureDetail(mPictureID);
                        if (result != null && null != result.mState && result.mState.code == 0) {
                            // Assigned before the message is posted, so updateData in the handler
                            // reads the new picture.
                            mPicture = result.mPicture;

                            mHandler.sendEmptyMessage(11113);
                        } else {
                            Message msg = new Message();
                            msg.what = 11818;
                            if (null != result && result.mState != null && !TextUtils.isEmpty(result.mState.errorMsg)) {
                                msg.obj = result.mState.errorMsg;
                            } else {
                                msg.obj = Strings.getString(R.string.load_error);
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
                } else {
                    mHandler.sendEmptyMessage(11306);
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver and EventBus registrations made in onCreate, so neither delivers
        // callbacks to this activity after it is destroyed.
        unregisterReceiver(mReceiver);
        mImageView.setImageBitmap(null);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Sends the like toggle on a new thread. zanFlag mirrors the current state: 1 when the picture
     * is already liked, meaning unlike, and 0 otherwise. Local state changes only in the
     * ZAN_SUCCESS handler, so a failure leaves the icon and count as they were.
     */
    private void zan() {
        new Thread() {

            @Override
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    try {
                        int zanFlag = mPicture.ispraise == 1 ? 1 : 0;
                        AppState result = Common.getUniversityInfo().zanGallery(mPictureID, zanFlag);
                        if (result != null && result.code == 0) {
                            // 赞成功后，zanFlag=1就是取消赞，0就是赞
                            mHandler.sendMessage(mHandler.obtainMessage(ZAN_SUCCESS, zanFlag, 0));
                        } else {
                            Message msg = new Message();
                            msg.what = 11818;
                            if (null != result && !TextUtils.isEmpty(result.errorMsg)) {
                                msg.obj = result.errorMsg;
                            } else {
                                // With no server message, the fallback text depends on the current
                                // state: not liked means the like failed, and liked means the
                                // unlike failed.
                                if (mPicture.ispraise == 0) {
                                    msg.obj = Strings.getString(R.string.zan_failed);
                                } else {
                                    msg.obj = Strings.getString(R.string.cancel_zan_failed);
                                }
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
                } else {
                    mHandler.sendEmptyMessage(11306);
                }
            }
        }.start();
    }

}
