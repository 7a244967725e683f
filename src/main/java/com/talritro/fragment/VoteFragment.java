/*
 * Drives a vote screen tied to a group chat. It fetches the group's newest vote and shows its
 * title, media, party reasons, totals and countdown, and once the user has picked a side it swaps
 * to a chat list scoped to that vote. Network calls run on plain threads and report back through
 * mHandler or the base handler, which apply them to the views. Outgoing messages get a random tag,
 * join messageInfos at once, and are later matched by that tag when the chat SDK or a broadcast
 * reports success, failure or progress. A context-registered receiver feeds pushed messages, vote
 * totals and state changes into the same list and views.
 */
package com.talritro.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.ilike.voicerecorder.widget.VoiceRecorderView;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.talritro.ApplyGroupActivity;
import com.talritro.GroupActivity;
import com.talritro.LocationActivity;
import com.talritro.R;
import com.talritro.RotateImageActivity;
import com.talritro.ShowImageActivity;
import com.talritro.action.AudioPlayListener;
import com.talritro.action.AudioRecorderAction;
import com.talritro.action.ReaderImpl;
import com.talritro.adapter.EmojiAdapter;
import com.talritro.adapter.UniversityViewPagerAdapter;
import com.talritro.adapter.VoteChatAdapter;
import com.talritro.dialog.HintDialog;
import com.talritro.entity.AppState;
import com.talritro.entity.Group;
import com.talritro.entity.MapInfo;
import com.talritro.entity.VoteInfo;
import com.talritro.global.AjaxCallBack;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;
import com.talritro.global.PromotionTimer;
import com.talritro.global.Strings;
import com.talritro.global.VoiceTask;
import com.talritro.listener.ItemButtonClickListener;
import com.talritro.listener.ItemButtonLongClickListener;
import com.talritro.net.UniversityException;
import com.talritro.net.Utility;
import com.talritro.view.StandardVideoController1;
import com.talritro.widget.ResizeLayout;
import com.cynora.thinkchatsdk.Interface.TCMessageListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.FileMessageBody;
import com.cynora.thinkchatsdk.entity.ImageMessageBody;
import com.cynora.thinkchatsdk.entity.LocationMessageBody;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.cynora.thinkchatsdk.entity.TextMessageBody;
import com.cynora.thinkchatsdk.entity.VideoMessageBody;
import com.cynora.thinkchatsdk.entity.VoiceMessageBody;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Serves as click, touch, pager-page and list long-click listener for its own views.
 * onItemLongClick always returns true, so a long press on a row is consumed and nothing else
 * happens.
 */
public class VoteFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener,AdapterView.OnItemLongClickListener,View.OnTouchListener {

    /**
     * Sent by destoryNewMsgTag for chat type 100. The receiver finishes the host activity on it,
     * and treats the group and temp variants the same way.
     */
    public static final String DESTORY_ACTION ="com.talritro.fragment.intent.action.DESTORY_ACTION";

    public static final String ACTION_DESTORY_GROUP_CHAT =
            "com.talritro.fragment.intent.action.ACTION_DESTORY_GROUP_CHAT";

    /**
     * On receipt, empties the in-memory message list and refreshes the adapter; stored messages
     * are not touched.
     */
    public static final String ACTION_VOTE_CLEAR_MSG = "com.talritro.fragment.intent.ACTION_VOTE_CLEAR_MSG";

    /**
     * On receipt, stops the countdown timer and fetches the newest vote again through getNewVote.
     */
    public static final String ACTION_GET_VOTE_INFO =  "com.talritro.fragment.intent.action.get.vote.info";

    public static final String ACTION_DESTORY_TEMP_CHAT =
            "com.talritro.fragment.intent.action.ACTION_DESTORY_TEMP_CHAT";

    /**
     * Carries "acount" and "bcount" extras that overwrite the two party total labels. A missing
     * extra shows 0.
     */
    public static final String ACTION_VOTE = "com.talritro.fragment.intent.action.ACTION_VOTE";

    /**
     * Carries an "is_join" extra that replaces mIsJoinGroup. A missing extra makes the user count
     * as not joined.
     */
    public static final String ACTION_REFRESH_JOIN_STATE = "com.talritro.fragment.intent.action.refresh.join.state";

    /**
     * Sets mIsJoinGroup to 1, so the support and input buttons stop opening the join dialog.
     */
    public static final String ACTION_VOTE_JOINED_GROUP_SUCCESS =
            "com.talritro.fragment.intent.action.vote.joined.group.success";

    public static final String ACTION_HIDE_TALK_LAYOUT = "com.talritro.fragment.intent.action.hide.talk.layout";

    /**
     * Posted when a send fails with error code 3, after the group and session rows are deleted.
     * The handler then shows a non-cancelable dialog whose OK button finishes the activity.
     */
    private static final int SHOW_KICK_OUT_DIALOG = 15454;

    // 消息发送成功标识用handler
    private static final int SEND_SUCCESS = 13454;

    // 消息发送失败标识用handler
    private static final int SEND_FAILED = 13455;

    /**
     * Sent as arg1 with MSG_RESIZE. The handler scrolls to the last message for every value except
     * BIGGER.
     */
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;
    /**
     * Request code for the gallery picker. Its result goes through doChoose with isKitKat true, so
     * the returned Uri is always used.
     */
    private static final int REQUEST_GET_URI = 3101;
    /**
     * Request code for the camera. Its result goes through doChoose with isKitKat false, which
     * falls back to the file named by TEMP_FILE_NAME when the camera returns no data Intent.
     */
    private static final int REQUEST_GET_IMAGE_BY_CAMERA = 3102;
    /**
     * Request code for RotateImageActivity. Its "path" result is sent as an image message (type
     * 2).
     */
    private static final int REQUEST_GET_BITMAP = 3124;
    private static final int IMAGE_WIDTH = 750;
    private static final int IMAGE_HEIGT = 294;
    private static final int MSG_RESIZE = 1234;
    /**
     * Request code for LocationActivity. A "mapInfo" result becomes a location message, and a
     * missing one shows a toast.
     */
    private static final int RESQUEST_CODE = 100;

    public static final String ACTION_NOTIFY_VOTE_CHAT_MESSAGE =
            "com.talritro.fragment.intent.action.ACTION_NOTIFY_VOTE_CHAT_MESSAGE";
    // 消息缓存区
    private List<TCMessage> messageInfos;
    // 图片加载
    private ImageLoader mImageLoader;
    public static final String ACTION_CLEAR_RECORD = "com.talritro.fragment.intent.action.ACTION_CLEAR_RECORD";
    // 更新临时会话名称
    public static final String ACTION_UPDATE_TEMP_CHAT_NAME =
            "com.talritro.fragment.intent.action.ACTION_UPDATE_TEMP_CHAT_NAME";
    // 文件发送成功用广播
    public static final String ACTION_SEND_FILE_COMPLETE =
            "com.talritro.fragment.intent.action.ACTION_SEND_FILE_COMPLETE";
    // 文件发送失败用广播
    public static final String ACTION_SEND_FILE_FAILED =
            "com.talritro.fragment.intent.action.ACTION_SEND_FILE_FAILED";
    // 更新进度广播
    public static final String ACTION_UPDATE_FILE_PROGRESS =
            "com.talritro.fragment.intent.action.ACTION_UPDATE_FILE_PROGRESS";
    // 当前Session
    private TCSession mSession;

    /**
     * mHandler handles this only by hiding the base progress dialog.
     */
    public static final int INIT_COMPONENT = 15455;

    // 进度刷新用handler
    public static final int UPDATE_PROGRESS = 15456;

    // 倒计时布局
    private LinearLayout mDaojishiLayout;

    /**
     * Panel holding the camera, gallery, video and location buttons. showExpra opens it, and it
     * closes whenever another panel, voice mode or a touch on the list takes over.
     */
    private View mChatExpraLayout;

    // 表情按钮
    private Button mEmotionBtn;

    // 消息输入框
    private EditText mContentEdit;
    // 聊天列表
    private ListView mListView;
    // 显示/隐藏语音按钮
    private ToggleButton mToggleBtn;

    // 摄像头按钮、相册按钮、添加按钮
    private Button mCameraBtn, mGalleryBtn,  mAddBtn;

    // 发送语音按钮
    private Button mVoiceSendBtn;

    // 聊天列表适配器
    private VoteChatAdapter mAdapter;
    /**
     * Party total labels. Both setText and the ACTION_VOTE broadcast write the string resource
     * followed by the raw count.
     */
    private TextView mFistCountView, mSecondCountView;

    private TextView mCameraHintTextView, mGalleryHintTextView,mLocationHintTextView;
    private TextView mVideoHintTextView;
    // 发送图片
    private String mFilePath = "";
    /**
     * Holds the two support buttons. setText makes it visible whenever a vote exists, whether it
     * has ended or not.
     */
    private LinearLayout mSelectVoteParty;
    /**
     * Pre-chat panel with the vote details and support buttons. setText shows it and hides
     * mRootLayout; showVoteLayout does the reverse.
     */
    private RelativeLayout mVoteBeforeLayout;
    private TextView mVoteTitleTextView, mVoteContentTextView, mReasonTextView, mViewTipTextView,
        mVoteLeftTimeView, mSecondTitleTextView, mPromotionTitleTextView;
    private Button mFirstReasonBtn, mSecondReasonBtn;
    private TextView mChoosePartyHintTextView;
    private TextView mLeftTimeTextView;

    private Button mSupportFirstBtn, mSupoortSecondBtn;

    /**
     * Group id from the fragment arguments. When it is null or empty, getNewVote returns at once
     * and the screen never gets a vote.
     */
    private String  mGroupid;
    private String mGroupName;
    /**
     * Countdown driver shared by two labels: setText points it at mLeftTimeTextView and
     * showVoteLayout at mVoteLeftTimeView. removeMsg runs before each reuse, on pause, on view
     * destruction and before a refetch.
     */
    private PromotionTimer mLeftTimePromotionTimer;

    /**
     * Latest vote from the server. It is replaced only when a 11120 result has state code 0, and
     * many handlers return early while it or its voteItem is null.
     */
    private VoteInfo mVoteInfo;
    /**
     * 按住说话
     */
    private VoiceRecorderView voiceRecorderView;

    private AudioRecorderAction audioRecorder;
    /**
     * Recorder wrapper whose stop callback accepts a recording of 2 to 60 seconds by
     * audioRecorder.getRecordTime and then sends it as a voice message. onPause and onDestroyView
     * also use it to cancel a recording or unregister its receiver.
     */
    private ReaderImpl mReaderImpl;

    /**
     * Root view kept across onCreateView calls, so the inflated layout and the widgets bound in
     * setupViews are reused.
     */
    private View mView;
    private RelativeLayout mTopBgLayout;
    private ImageView mVideoIcon;
    private ImageView videoImageIv;
    /**
     * Player for the vote video. setText configures it, a header click starts it, onPause pauses
     * it and onDestroyView releases it.
     */
    private VideoView mVotePlayer;
    private RelativeLayout mEditBoxLayout;
    private Button mEmotionSendBtn;
    private Button mVedioBtn;
    private Button mLocationBtn;
    private ViewPager mViewPager;
    private LinearLayout mLayoutCircle;
    private RelativeLayout mEmotionLayout;
    private UniversityViewPagerAdapter mEmotionAdapter;
    private ResizeLayout mRootLayout;
    private ResizeLayout mListLayout;
    private AudioPlayListener mPlayListener;
    private HintDialog.OnAlertClick mOnAlerClick;
    /**
     * One list of emoji names per pager page, each ending in the delete-button entry. The grid
     * click handler relies on that last position being the delete key.
     */
    private List<List<String>> mTotalEmotionList = new ArrayList<>();
    /**
     * Pages for the emoji ViewPager, in the same order as mTotalEmotionList.
     */
    private LinkedList<View> mViewList = new LinkedList<>();
    /**
     * Current emoji page. showCircle reads it to pick the highlighted dot.
     */
    public int mPageIndxe = 0;
    /**
     * Name of the file doChoose reads the camera photo from when no data Intent comes back.
     * getImageFromCamera replaces it before each capture.
     */
    private String TEMP_FILE_NAME = "header.jpg";
    /**
     * Whether older messages may still be in local storage. It is cleared once a history page
     * comes back with fewer than 20 rows, which stops further loads when the list is scrolled to
     * the top.
     */
    private boolean mHasLocalData = true;
    /**
     * Shared by both resize listeners. The very first resize from either one is reported as
     * SMALLER, so the list jumps to the end after the first layout.
     */
    private boolean mIsFirst = true;
    /**
     * Set when the emoji panel or the voice toggle is used, so the next growth of the list layout
     * keeps the emoji send button visible. That listener clears the flag after one growth.
     */
    private boolean mIsEmojiClick = false;

    /**
     * Reads the session, group, join flag, group id and group name from the arguments and stores
     * the group id through Common. The session and group are later used without null checks, so
     * callers must supply them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = new ImageLoader();
        mSession = (TCSession) getArguments().getSerializable("session");
        mGroup = (Group) getArguments().getSerializable("group");
        mIsJoinGroup = getArguments().getInt("is_join");
        mGroupid = getArguments().getString("groupid");
        Common.saveGroupId(mGroupid);
        mGroupName = getArguments().getString("groupname");
        mLeftTimePromotionTimer = new PromotionTimer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On a second onCreateView the cached view may still sit in its old parent. Detaching it
        // first lets it be returned again, because a view can have only one parent.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.group_vote_fragment_layout, null);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered once here. mIsRegisterReceiver blocks repeats, and onDestroy
        // unregisters it.
        registerReceiver();
    }

    /**
     * Binds every widget and listener, builds the emoji pages, and sets up the recorder, resize
     * handling and adapter callbacks. It calls getNewVote last, so the vote result reaches views
     * that already exist.
     */
    @Override
    void setupViews(View view) {
        mTopBgLayout = (RelativeLayout) view.findViewById(R.id.picLayout);
        mVideoIcon = (ImageView) view.findViewById(R.id.video_icon);

        videoImageIv = (ImageView) view.findViewById(R.id.videoImageIv);
        mVotePlayer = (VideoView) view.findViewById(R.id.vote_player);
        mTopBgLayout.setOnClickListener(this);
        mListView = (ListView) view.findViewById(R.id.list);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            /**
             * API 9 这样设置可以去掉聊天界面ListView顶部和底部的阴影
             */
            mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        mVoteBeforeLayout = (RelativeLayout) view.findViewById(R.id.beforeLayout);
        mSelectVoteParty = (LinearLayout) view.findViewById(R.id.bottomLayout);

        mEditBoxLayout = (RelativeLayout) view.findViewById(R.id.RelativeLayout1);
        // The input bar starts hidden. setText shows it only while the vote is running and
        // otherInfo.isvoter is non-zero.
        mEditBoxLayout.setVisibility(View.GONE);

        mVoteTitleTextView = (TextView) view.findViewById(R.id.vote_title);
        mVoteContentTextView = (TextView) view.findViewById(R.id.content);
        mReasonTextView = (TextView) view.findViewById(R.id.reason);
        mViewTipTextView = (TextView) view.findViewById(R.id.view_tip);

        mFistCountView = (TextView) view.findViewById(R.id.first_party_total_vote_count);
        mSecondCountView = (TextView) view.findViewById(R.id.second_party_total_vote_count);

        mVoteLeftTimeView = (TextView) view.findViewById(R.id.vote_left_time);
        mSecondTitleTextView = (TextView) view.findViewById(R.id.second_title);
        mPromotionTitleTextView = (TextView) view.findViewById(R.id.promotion_title);

        mFirstReasonBtn = (Button) view.findViewById(R.id.first_party_btn);
        mFirstReasonBtn.setText(Strings.getString(R.string.first_party_reason));
        mFirstReasonBtn.setOnClickListener(this);
        mSecondReasonBtn = (Button) view.findViewById(R.id.second_party_btn);
        mSecondReasonBtn.setText(Strings.getString(R.string.second_party_reason));
        mSecondReasonBtn.setOnClickListener(this);
        mChoosePartyHintTextView = (TextView) view.findViewById(R.id.choose_party_hint);
        mChoosePartyHintTextView.setText(Strings.getString(R.string.please_choose_your_supported_party));
        mLeftTimeTextView = (TextView) view.findViewById(R.id.left_time);

        mSupportFirstBtn = (Button) view.findViewById(R.id.support_first);
        mSupportFirstBtn.setText(Strings.getString(R.string.support_first_party));
        mSupportFirstBtn.setOnClickListener(this);
        mSupoortSecondBtn = (Button) view.findViewById(R.id.support_sencond);
        mSupoortSecondBtn.setText(Strings.getString(R.string.support_second_party));
        mSupoortSecondBtn.setOnClickListener(this);

        voiceRecorderView = (VoiceRecorderView) view.findViewById(R.id.voice_recorder);
        audioRecorder = new AudioRecorderAction(mContext);
        mReaderImpl = new ReaderImpl(mContext, mHandler, audioRecorder) {
            @Override
            public void stop(String path) {
                // An empty path means the recorder produced no file, so it is reported as too
                // short.
                if (TextUtils.isEmpty(path)) {
                    VoteFragment.this.showToast(Strings.getString(R.string.record_time_too_short));
                    return ;
                }
                if (VoteFragment.this.audioRecorder.getRecordTime() > 60) {
                    VoteFragment.this.showToast(Strings.getString(R.string.record_time_too_long));
                    return ;
                }
                if (VoteFragment.this.audioRecorder.getRecordTime() < 2) {
                    VoteFragment.this.showToast(Strings.getString(R.string.record_time_too_short));
                    return ;
                }
                File file = new File(path);
                if (file.exists()) {
                    sendFile(3, path);
                } else {
                    Toast.makeText(VoteFragment.this.mContext, Strings.getString(R.string.file_not_exist),
                            Toast.LENGTH_SHORT).show();
                }
            }


        };
        // Does two jobs: it loads older history when scrolling stops at the top, and it recycles
        // the bitmaps of rows far off screen.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // History is paged by the autoId of the oldest loaded message, 20 rows at a
                    // time, limited to this session and vote id. Prepending and then selecting
                    // datas.size() keeps the old first row in place: after 20 older rows are
                    // added, the old row 0 becomes row 20.
                    if (view.getFirstVisiblePosition() == 0 && mHasLocalData) {
                        List<TCMessage> datas = TCChatManager.getInstance().getMessageListByVoteID(
                                messageInfos.get(0).getAutoId(), mSession.getFromId(), 20,
                                "" + mVoteInfo.voteItem.id);
                        // A short page means nothing older remains. An empty page returns before
                        // the adapter is touched.
                        if (datas == null || datas.size() < 20) {
                            mHasLocalData = false;
                        }
                        if (datas == null || datas.size() == 0) {
                            return;
                        }
                        messageInfos.addAll(0, datas);
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(datas.size());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Keeps a margin of four rows around the visible ones. Example: first visible 10,
                // 6 visible and 50 in total give start 6 and end 20, so rows 0–5 and 20–49 have
                // their image bitmaps recycled.
                int start = firstVisibleItem - 4, end = firstVisibleItem + visibleItemCount + 4;
                if (start > 0) {
                    recycleBitmapCaches(0, start);
                }
                if (end < totalItemCount) {
                    recycleBitmapCaches(end, totalItemCount);
                }
            }
        });
        mListView.setOnItemLongClickListener(this);

        mContentEdit = (EditText) mView.findViewById(R.id.chat_box_edit_keyword);
        mContentEdit.setOnClickListener(this);
        mContentEdit.setOnEditorActionListener(mEditActionLister);

        mToggleBtn = (ToggleButton) mView.findViewById(R.id.chat_box_btn_info);
        mToggleBtn.setOnClickListener(this);

        mVoiceSendBtn = (Button) mView.findViewById(R.id.chat_box_btn_voice);
        mVoiceSendBtn.setOnTouchListener(new OnVoice());
        mVoiceSendBtn.setText(Strings.getString(R.string.pressed_to_record));

        mAddBtn = (Button) mView.findViewById(R.id.chat_box_btn_add);
        mAddBtn.setOnClickListener(this);

        mChatExpraLayout = mView.findViewById(R.id.chat_box_layout_expra);
        mCameraBtn = (Button) mView.findViewById(R.id.chat_box_expra_btn_camera);
        mCameraBtn.setOnClickListener(this);

        mGalleryBtn = (Button) mView.findViewById(R.id.chat_box_expra_btn_picture);
        mGalleryBtn.setOnClickListener(this);

        mEmotionBtn = (Button) mView.findViewById(R.id.emotion_btn);
        mEmotionBtn.setOnClickListener(this);
        mEmotionSendBtn = (Button) mView.findViewById(R.id.emotion_send_btn);
        mEmotionSendBtn.setOnClickListener(this);

        mVedioBtn = (Button) mView.findViewById(R.id.chat_vedio_btn);
        mVedioBtn.setOnClickListener(this);

        mLocationBtn = (Button) mView.findViewById(R.id.chat_box_expra_btn_location);
        mLocationBtn.setOnClickListener(this);

        mCameraHintTextView = (TextView) mView.findViewById(R.id.cameraHint);
        mGalleryHintTextView = (TextView) mView.findViewById(R.id.galleryHint);
        mLocationHintTextView = (TextView) mView.findViewById(R.id.locationHint);
        mVideoHintTextView = (TextView) mView.findViewById(R.id.vedioHint);

        mCameraHintTextView.setText(Strings.getString(R.string.camera));
        mGalleryHintTextView.setText(Strings.getString(R.string.gallery));
        mLocationHintTextView.setText(Strings.getString(R.string.location));
        mVideoHintTextView.setText(Strings.getString(R.string.vedio));

        mViewPager = (ViewPager) mView.findViewById(R.id.imagepager);
        mViewPager.setOnPageChangeListener(this);
        mLayoutCircle = (LinearLayout) mView.findViewById(R.id.circlelayout);

        mEmotionLayout = (RelativeLayout) mView.findViewById(R.id.emotionlayout);
        mEmotionLayout.setVisibility(View.GONE);

        // Builds one grid page per emoji page before the pager adapter is set, then draws one dot
        // per page.
        mTotalEmotionList = getEmojiList();
        for (int i = 0; i < mTotalEmotionList.size(); i++) {
            addView(i);
        }
        mEmotionAdapter = new UniversityViewPagerAdapter(mViewList);
        mViewPager.setAdapter(mEmotionAdapter);
        mViewPager.setCurrentItem(0);

        showCircle(mViewList.size());

        mDaojishiLayout = (LinearLayout) mView.findViewById(R.id.daojishi_layout);

        mRootLayout = (ResizeLayout) mView.findViewById(R.id.rootlayout);
        mRootLayout.setVisibility(View.GONE);
        // When the root layout shrinks, the emoji send button is hidden and the add button
        // returns. MSG_RESIZE is posted only while the last message is visible, so a reader
        // scrolled up in history is not moved.
        mRootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change = BIGGER;
                if (mIsFirst) {
                    mIsFirst = false;
                    change = SMALLER;
                } else {
                    change = BIGGER;
                }
                if (h < oldh) {
                    change = SMALLER;
                    mEmotionSendBtn.setVisibility(View.GONE);
                    mAddBtn.setVisibility(View.VISIBLE);
                }
                if (mListView.getLastVisiblePosition() == (messageInfos.size() - 1)) {
                    Message msg = new Message();
                    msg.what = MSG_RESIZE;
                    msg.arg1 = change;
                    mHandler.sendMessage(msg);
                }
            }
        });

        mListLayout = (ResizeLayout) mView.findViewById(R.id.listlayout);
        // Same as the root listener, except that on growth the send button is hidden only when
        // mIsEmojiClick is false; this listener consumes the flag.
        mListLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change = BIGGER;
                if (mIsFirst) {
                    mIsFirst = false;
                    change = SMALLER;
                } else {
                    change = BIGGER;
                }
                if (h < oldh) {
                    change = SMALLER;
                } else {
                    if (!mIsEmojiClick) {
                        mEmotionSendBtn.setVisibility(View.GONE);
                        mAddBtn.setVisibility(View.VISIBLE);
                    }
                    mIsEmojiClick = false;
                }
                if (mListView.getLastVisiblePosition() == (messageInfos.size() - 1)) {
                    Message msg = new Message();
                    msg.what = MSG_RESIZE;
                    msg.arg1 = change;
                    mHandler.sendMessage(msg);
                }
            }
        });

        // Records the session's chat type globally and cancels this session's notification as soon
        // as the views are ready.
        Common.setChatType(mContext, mSession.getChatType());
        clearNotification();

        audioRecorder = new AudioRecorderAction(mContext);
        mReaderImpl = new ReaderImpl(mContext, mHandler, audioRecorder) {
            @Override
            public void stop(String path) {
                if (TextUtils.isEmpty(path)) {
                    VoteFragment.this.showToast(Strings.getString(R.string.record_time_too_short));
                    return ;
                }
                if (VoteFragment.this.audioRecorder.getRecordTime() > 60) {
                    VoteFragment.this.showToast(Strings.getString(R.string.record_time_too_long));
                    return ;
                }
                if (VoteFragment.this.audioRecorder.getRecordTime() < 2) {
                    VoteFragment.this.showToast(Strings.getString(R.string.record_time_too_short));
                    return ;
                }
                File file = new File(path);
                if (file.exists()) {
                    sendFile(3, path);
                } else {
                    Toast.makeText(VoteFragment.this.mContext, Strings.getString(R.string.file_not_exist),
                            Toast.LENGTH_SHORT).show();
                }
            }


        };
        // Voice playback listener. When a voice file has to be fetched, down() starts downVoice
        // with flag 1, so the file plays once downloaded if it is still the selected message.
        mPlayListener = new AudioPlayListener(mContext) {

            @Override
            public void down(TCMessage msg) {
                super.down(msg);
                downVoice(msg, 1);
            }
        };

        // Row callbacks from the chat adapter. The first handles a request to change sides: it is
        // refused when the vote has ended, when otherInfo.isvoter is 1, or when otherInfo.pianbian
        // is above 2; otherwise mutiny() runs.
        mOnAlerClick = new HintDialog.OnAlertClick() {
            @Override
            public void onClickListener(View v, int position) {
                Log.e("转入阵营", position+"确定");
                if(mVoteInfo==null || mVoteInfo.voteItem==null || mVoteInfo.voteItem.otherInfo==null){
                    return;
                }
                if(mVoteInfo.voteItem.isend==1){
                    return;
                }

                if(mVoteInfo.voteItem.otherInfo.isvoter==1){
                    Toast.makeText(mContext, Strings.getString(R.string.not_mutiny), Toast.LENGTH_LONG).show();
                    return;
                }

                // pianbian is raised by the case 6 handler on success. Example: at 2 the check 2 >
                // 2 passes, a success makes it 3, and the next attempt is refused.
                if(mVoteInfo.voteItem.otherInfo.pianbian>2){
                    Toast.makeText(mContext, Strings.getString(R.string.teacher_not_nutiny), Toast.LENGTH_LONG).show();
                    return;
                }

                mutiny();
            }

            // Vote gift: the adapter's string argument is passed on as the count, and the
            // recipient is the sender of the message in that row.
            @Override
            public void onClickListener(View v, String userid, int position) {
                Log.e("赠票", position+"赠票数："+userid);

                if(mVoteInfo==null || mVoteInfo.voteItem==null || mVoteInfo.voteItem.otherInfo==null){
                    return;
                }
                if(mVoteInfo.voteItem.isend==1){
                    return;
                }

                giveVoter(messageInfos.get(position).getFromId(), userid);
            }
        };
        mListView.setOnTouchListener(this);
        mListView.setOnItemLongClickListener(this);
        mVoiceSendBtn.setOnTouchListener(new OnVoice());
        mContentEdit.setOnFocusChangeListener(sendTextFocusChangeListener);
        mContentEdit.setOnClickListener(sendTextClickListener);
        mContentEdit.setHint(Strings.getString(R.string.input_message_hint));

        getNewVote();
    }

    /**
     * Fetches the newest vote for mGroupid on a new thread. Without network it only posts 11306 to
     * the base handler. The worker posts 11112 with the loading text, then 11113 whether the call
     * returns or throws, and passes a returned result to mHandler as 11120, where it may become
     * mVoteInfo.
     */
    private void getNewVote(){
        if(mGroupid==null || mGroupid.equals("")){
            return;
        }
        if (!Common.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(11306);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    Common.sendMsg(mBaseHandler, 11112, Strings.getString(R.string.add_more_loading));
                    VoteInfo info = Common.getUniversityInfo().voteNewest(mGroupid);
                    mBaseHandler.sendEmptyMessage(11113);
                    Common.sendMsg(mHandler, 11120, info);
                } catch (UniversityException e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(11113);
                    Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
                } catch (Exception e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(11113);
                }
            }
        }.start();
    }

    /**
     * Fills the pre-chat panel from mVoteInfo. With no vote (null item or id 0) it hides the panel
     * and broadcasts that the right-hand button should hide. Otherwise it broadcasts the vote id,
     * end time and a non-zero isVoter, then sets the texts, image or video, totals, and either the
     * ended state or a running countdown. otherInfo must be set, because the totals read it
     * unchecked.
     */
    private void setText(){
        if(mVoteInfo==null || mVoteInfo.voteItem==null || mVoteInfo.voteItem.id==0){
            mVoteBeforeLayout.setVisibility(View.GONE);
            mContext.sendBroadcast(new Intent("com.talritro.intent.action.when.select.vote.page.hide.right.btn"));
            return;
        }
        mVoteBeforeLayout.setVisibility(View.VISIBLE);
        mRootLayout.setVisibility(View.GONE);

        Intent intent = new Intent("com.talritro.intent.action.get.vote.id");
        intent.putExtra("vote_id", mVoteInfo.voteItem.id);
        intent.putExtra("endtime", mVoteInfo.voteItem.endtime);
        // The isVoter extra is left out when it is zero, so receivers see their own default for
        // it.
        if(mVoteInfo.voteItem.otherInfo!=null && mVoteInfo.voteItem.otherInfo.isvoter!=0){
            intent.putExtra("isVoter", mVoteInfo.voteItem.otherInfo.isvoter);
        }
        mContext.sendBroadcast(intent);

        mVoteTitleTextView.setText(mVoteInfo.voteItem.title);
        mVoteContentTextView.setText(mVoteInfo.voteItem.content);
        mReasonTextView.setText(mVoteInfo.voteItem.groupa);

        // Glide loads the picture when a URL is given; otherwise the default video background
        // fills the header.
        if(mVoteInfo.voteItem.picture!=null && !mVoteInfo.voteItem.picture.equals("")){
            Glide.with(requireContext()).load(mVoteInfo.voteItem.picture).into(videoImageIv);
        }else{
            videoImageIv.setBackgroundResource(R.drawable.vedio_default_bg);
        }

        // The player is prepared muted and looping but stays hidden behind the preview image and
        // play icon until the header is clicked.
        if(mVoteInfo.voteItem.video!=null &&!mVoteInfo.voteItem.video.equals("")){
            StandardVideoController1 controller = new StandardVideoController1(requireActivity());
            mVideoIcon.setVisibility(View.VISIBLE);
            videoImageIv.setVisibility(View.VISIBLE);
            mVotePlayer.setVisibility(View.GONE);

            mVotePlayer.setUrl(mVoteInfo.voteItem.video);
            mVotePlayer.setVideoController(controller);
            mVotePlayer.setLooping(true);
            mVotePlayer.setTag("chat");
            mVotePlayer.setMute(true);
        }else{
            mVideoIcon.setVisibility(View.GONE);
            videoImageIv.setVisibility(View.VISIBLE);
        }

        mFistCountView.setText(Strings.getString(R.string.first_party_total_vote_count)+mVoteInfo.voteItem.otherInfo.acount);
        mSecondCountView.setText(Strings.getString(R.string.second_party_total_vote_count)+mVoteInfo.voteItem.otherInfo.bcount);

        // endtime is in seconds and is compared with the current epoch seconds; equal or earlier
        // means the vote has ended. Example: endtime 1000 at second 1000 shows the over text and
        // hides the chat countdown and input bar. The support buttons stay visible in both
        // branches.
        if(mVoteInfo.voteItem.endtime==System.currentTimeMillis()/1000 || mVoteInfo.voteItem.endtime<System.currentTimeMillis()/1000){
            mLeftTimeTextView.setText(Strings.getString(R.string.vote_is_over));
            mVoteLeftTimeView.setVisibility(View.GONE);
            mSelectVoteParty.setVisibility(View.VISIBLE);
            mEditBoxLayout.setVisibility(View.GONE);
        }else{
            // In the running branch the input bar is only ever shown, never hidden, so an earlier
            // visible state stays.
            if(mVoteInfo.voteItem.otherInfo.isvoter!=0){
                mEditBoxLayout.setVisibility(View.VISIBLE);
            }
            mSelectVoteParty.setVisibility(View.VISIBLE);
            mLeftTimePromotionTimer.setPromotionTimer(mContext, mLeftTimeTextView, mVoteInfo.voteItem.endtime, 1, 0,
                    null, null);
        }
    }

    /**
     * Switches to the vote chat once a side is chosen. Type 0 is the state onClick treats as no
     * side yet, and here it does nothing. The method restarts the countdown on the chat label,
     * reloads the newest 20 vote messages, creates the adapter only on the first call (later calls
     * refresh it), and then passes end time, id, title, side and isVoter to the adapter.
     */
    private void showVoteLayout(){
        if(mVoteInfo==null || mVoteInfo.voteItem==null || mVoteInfo.voteItem.id==0 || mVoteInfo.voteItem.type==0){
            return;
        }
        mVoteBeforeLayout.setVisibility(View.GONE);
        mRootLayout.setVisibility(View.VISIBLE);

        long endTime = mVoteInfo.voteItem.endtime;
        long leftTime = System.currentTimeMillis()/1000;
        if (null != mLeftTimePromotionTimer){
            mLeftTimePromotionTimer.removeMsg();
        }
        mLeftTimePromotionTimer.setPromotionTimer(mContext, mVoteLeftTimeView, mVoteInfo.voteItem.endtime, 1, 1,
                mSecondTitleTextView, mPromotionTitleTextView);

        initTCMessages();

        if (null != mAdapter){
            mAdapter.notifyDataSetChanged();
        } else {
        mAdapter = new VoteChatAdapter(messageInfos, mContext, mPlayListener, mOnAlerClick, mGroupid, mGroupName);
        // Tapping a row's send-state icon offers to resend that row's message.
        mAdapter.setItemBtnListener(new ItemButtonClickListener() {
            @Override
            public void onItemBtnClick(View view, int position) {
                if (R.id.chat_talk_msg_sendsate == view.getId()) {
                    showResendDialog(messageInfos.get(position));
                }
            }
        });

        // Long-pressing a row's deleteBtn casts this user's vote for the sender of that message in
        // the current vote.
        mAdapter.setItemBtnLongListener(new ItemButtonLongClickListener() {
            @Override
            public void onItemBtnLongClick(View view, int position) {
                if(R.id.deleteBtn==view.getId()){
                    if(mVoteInfo==null || mVoteInfo.voteItem==null || mVoteInfo.voteItem.id==0){
                        return;
                    }
                    vote(mVoteInfo.voteItem.id, messageInfos.get(position).getFromId());
                }
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setSelection(messageInfos.size() - 1);
        // Fewer than 20 stored messages means the first page already holds them all, so scrolling
        // to the top will not query again.
        if (messageInfos == null || messageInfos.size() < 20) {
            mHasLocalData = false;
        }
        }
        if(mAdapter != null) {
            mAdapter.setEndTime(mVoteInfo.voteItem.endtime);
            mAdapter.setVoteId(mVoteInfo.voteItem.id);
            mAdapter.setVoteName(mVoteInfo.voteItem.title);
            mAdapter.setCamp(mVoteInfo.voteItem.type);
            mAdapter.setIsVoter(mVoteInfo.voteItem.otherInfo.isvoter);
        }
    }

    /**
     * Maps chat types 100, 200 and 300 to the three destroy broadcasts. Any other type, or a null
     * session, sends nothing.
     */
    private void destoryNewMsgTag() {
        if (mSession != null) {
            if (mSession.getChatType() == 100) {
                Intent intent = new Intent(DESTORY_ACTION);
                mContext.sendBroadcast(intent);
            } else if (mSession.getChatType() == 200) {
                Intent intent = new Intent(ACTION_DESTORY_GROUP_CHAT);
                mContext.sendBroadcast(intent);
            } else if (mSession.getChatType() == 300) {
                Intent intent = new Intent(ACTION_DESTORY_TEMP_CHAT);
                mContext.sendBroadcast(intent);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void recycleBitmapCaches(int first, int end) {
        if (mAdapter == null) {
            return;
        }
        HashMap<String, Bitmap> cache = mAdapter.getImageLoader().getImageBuffer();
        for (int i = first; i < end && i < messageInfos.size(); i++) {
            if (messageInfos.get(i).getMessageType() == 2) {
                String url = messageInfos.get(i).getImageMessageBody().getImageUrlS();
                ImageView mImageView = (ImageView) mListView.findViewWithTag(url);

                if (mImageView != null) {
                    mImageView.setImageBitmap(null);
                    mImageView.setImageResource(R.drawable.normal);
                }
                // 网络图片
                if ((url.startsWith("http://") || url.startsWith("https://")) && 1 == messageInfos.get(i).getSendState()) {
                    // Remote http(s) URLs of messages with send state 1 are kept in the image
                    // loader's buffer. Every other image path is looked up in the adapter's
                    // soft-reference cache below.
                    Bitmap bitmap = cache.get(url);

                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        cache.remove(url);
                    }
                } else {
                    // If the adapter has no soft-reference cache, or no entry for this path, the
                    // row is skipped.
                    if (mAdapter.getBitmapCache() == null || mAdapter.getBitmapCache().get(url) == null) {
                        continue;
                    }
                    Bitmap bitmap = mAdapter.getBitmapCache().get(url).get();

                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        mAdapter.getBitmapCache().remove(url);
                    }
                }
            }

        }
    }

    /**
     * Type 0 uses the group-deleted wording and any other type the removed wording; isMySelf picks
     * the text for the user's own action. The dialog cannot be cancelled, and its OK button
     * finishes the activity.
     */
    private void showDestoryDialog(final int type,boolean isMySelf) {
        final Dialog dlg = new Dialog(mContext, R.style.Destory_Dialog_Style);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.destory_dialog,
                null);
        layout.setMinimumWidth(mWidth);
        TextView dialog_Text = (TextView) layout.findViewById(R.id.prompt);
        Button cancelBtn = (Button) layout.findViewById(R.id.okbtn);
        if(type==0){
            if(!isMySelf){
                dialog_Text.setText(mSession.getSessionName()+Strings.getString(R.string.group_has_been_delete));
            }else{
                dialog_Text.setText(Strings.getString(R.string.you_have_deleted)+mSession.getSessionName());
            }
        }else{
            if(!isMySelf){
                dialog_Text.setText(Strings.getString(R.string.you_have_been_kick_out_group)+mSession.getSessionName());
            }else{
                dialog_Text.setText(Strings.getString(R.string.you_have_exited)+mSession.getSessionName());
            }
        }

        cancelBtn.setText(Strings.getString(R.string.ok));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                getActivity().finish();
            }
        });
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.setContentView(layout);
        dlg.show();
    }

    // 聊天信息发送监听
    private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the IME send action on a visible text box is consumed. Anything else returns
            // false, so the default editor handling runs.
            if ((actionId == EditorInfo.IME_ACTION_SEND) && mContentEdit.getVisibility() == View.VISIBLE) {
                hideSoftKeyboard();
                sendText();
                return true;
            }
            return false;
        }

    };

    /**
     * Set by registerReceiver, so the receiver is registered only once and onDestroy unregisters
     * it only if it was registered.
     */
    private boolean mIsRegisterReceiver = false;

    /**
     * A press on the chat list closes the emoji and extra panels and the soft keyboard. The event
     * is then passed to the activity's onTouchEvent and that result is returned; a true result
     * consumes the touch before the list's own handling sees it.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按下
            if (mChatExpraLayout.getVisibility() == View.VISIBLE || mEmotionLayout.getVisibility() == View.VISIBLE) {
                mIsEmojiClick = false;
                hideEmojiGridView();
            }
            if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = (InputMethodManager) mContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return getActivity().onTouchEvent(event);
    }

    /**
     * Captures into /University/ on external storage. Nothing starts if that folder cannot be
     * created.
     */
    private void getImageFromCamera() {

        Intent mIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        TEMP_FILE_NAME = FeatureFunction.getPhotoFileName();
        if (FeatureFunction.newFolder(Environment.getExternalStorageDirectory() + "/University/")) {
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, PictureFileUtils.parUri(mContext, new File(
                    Environment.getExternalStorageDirectory() + "/University/", FeatureFunction.getPhotoFileName())));
            startActivityForResult(mIntent, REQUEST_GET_IMAGE_BY_CAMERA);
        }
    }

    private void getImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");

        startActivityForResult(intent, REQUEST_GET_URI);
    }

    /**
     * With isKitKat true, or when the camera returned data, the Uri is used. Otherwise the photo
     * is read from the folder under TEMP_FILE_NAME, its suffix is taken from the last '.' in the
     * path, and only picture suffixes go on to RotateImageActivity.
     */
    private void doChoose(boolean isKitKat, Intent data) {

        if (isKitKat) {
            originalImage(data);
        } else {
            if (data != null && data.getData() != null) {
                originalImage(data);
            } else {
                String path = Environment.getExternalStorageDirectory() + "/University/" + TEMP_FILE_NAME;
                String iamgeSuffix = path.substring(path.lastIndexOf("."), path.length());
                if (FeatureFunction.isPic(iamgeSuffix)) {
                    Intent intent = new Intent(mContext, RotateImageActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, REQUEST_GET_BITMAP);
                }
            }
        }
    }

    /**
     * Resolves a picked image Uri to a file path and sends picture files on to
     * RotateImageActivity. A Uri with no authority is taken as a plain file path.
     */
    private void originalImage(Intent data) {
        Uri uri = data.getData();

        if (!TextUtils.isEmpty(uri.getAuthority())) {
            // 查询选择图片
            ContentResolver mResolver = getActivity().getContentResolver();
            if (Build.VERSION.SDK_INT > 18) {
                Uri uri2 = uri;
                String path2 = uri2.getLastPathSegment();
                // Above API 18 the last path segment is either a bare row id or a document id such
                // as "image:1234". Cutting after the ":" keeps "1234", which is then queried as _id
                // in the external images table.
                String btwV101 = "\\d+";
                if (!path2.matches(btwV101)) {
                    path2 = path2.substring(path2.indexOf(":") + 1);
                }
                String[] selection = new String[]{path2};
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, "_id=?", selection, null);

                int column_index = cursor.getColumnIndex(projection[0]);
                String path = "";
                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
                cursor.close();
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                // The extension after the last dot decides whether the file counts as a picture.
                String iamgeSuffix = path.substring(path.lastIndexOf("."), path.length());
                if (FeatureFunction.isPic(iamgeSuffix)) {
                    Intent intent = new Intent(mContext, RotateImageActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, REQUEST_GET_BITMAP);
                }
            } else {
                Cursor cursor = mResolver.query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String path = cursor.getString(index);
                cursor.close();
                String iamgeSuffix = path.substring(path.lastIndexOf("."), path.length());
                if (FeatureFunction.isPic(iamgeSuffix)) {
                    Intent intent = new Intent(mContext, RotateImageActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, REQUEST_GET_BITMAP);
                }
            }

        } else {
            Log.d("VoteFragment", "path=" + uri.getPath());
            // 异常情况：文件管理器、gif等
            String path = uri.getPath();
            String iamgeSuffix = path.substring(path.lastIndexOf("."), path.length());
            if (FeatureFunction.isPic(iamgeSuffix)) {
                Intent intent = new Intent(mContext, RotateImageActivity.class);
                intent.putExtra("path", path);
                startActivityForResult(intent, REQUEST_GET_BITMAP);
            }

        }
    }

    /**
     * Routes each request code, and only RESULT_OK results act. Code 125 is the video chooser that
     * getVideo starts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
                    // The rotated image comes back in the "path" extra. A missing or empty path
                    // sends nothing.
                    mFilePath = data.getStringExtra("path");
                    if (mFilePath != null && !mFilePath.equals("")) {
                        sendFile(2, mFilePath);
                    }
                }
                break;

            case RESQUEST_CODE:
                // A location result without extras is ignored without any message.
                if (data != null && Activity.RESULT_OK == resultCode && null != data.getExtras()) {
                    MapInfo  mapInfo = (MapInfo) data.getSerializableExtra("mapInfo");
                    if (mapInfo == null) {
                        Toast.makeText(mContext, Strings.getString(R.string.get_location_failed),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    sendMap(mapInfo);
                }
                break;
            case 125:
                if (resultCode == Activity.RESULT_OK) {
                    originalVedio(data);
                }
                break;
        }
    }


    /**
     * Gets a file path from the "_data" column for content Uris, or from the path for file Uris,
     * and sends an existing file as a type 9 message. Other schemes leave the path empty and
     * nothing is sent.
     */
    private void getPath(Intent data) {
        String path = "";
        Uri uri = data.getData();
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor == null) {
                return;
            }
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex("_data"));
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {// 判断是不是文件
            // 直接获取文件路径 如:/mnt/sdcard/capture_00012.jpg

            path = uri.getPath();
        }

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                sendFile(9, path);
            }
        }
    }

    /**
     * Resets the session's unread count, broadcasting a count update when the reset call returns
     * true, then loads the newest 20 messages for this vote. An existing list object is cleared
     * rather than replaced, so an adapter already holding it sees the new rows. mHasLocalData is
     * reset to true for history paging.
     */
    private void initTCMessages() {
        mHasLocalData = true;
        boolean isReset = TCChatManager.getInstance().resetUnreadCount(mSession.getFromId(),
                mSession.getChatType());
        if (isReset) {
            mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_UPDATE_GROUP_UNREAD_COUNT"));
        }

        List<TCMessage> list = TCChatManager.getInstance().getMessageListByVoteID(-1, mSession.getFromId(),
                20, ""+mVoteInfo.voteItem.id);

        if (messageInfos == null) {
            messageInfos = new ArrayList<TCMessage>();
        } else {
            messageInfos.clear();
        }

        if (list != null && list.size() > 0) {
            messageInfos.addAll(list);
        }

    }

    /**
     * Attaches vote and sender data to a message. The recipient map carries the vote id; the
     * sender map carries identity, job, the team from otherInfo.type and, when the group enables
     * them, seat and stand. mVoteInfo and its otherInfo are read without checks, so they must be
     * loaded.
     */
    private void addExendMap(TCMessage message) {

        HashMap<String, String> toMap = new HashMap<String, String>();
        toMap.put("voteid", ""+mVoteInfo.voteItem.id);
        message.setToExtendMap(toMap);

        HashMap<String, String> fromMap = new HashMap<String, String>();
        fromMap.put("identity", ""+Common.getLoginResult(mContext).identity);

        if (GroupActivity.mSeatNums!= null && !TextUtils.isEmpty(GroupActivity.mSeatNums.seat)
                && mGroup.isSeat == 1) {

            // A seat comes either as "row,column" or as four characters, two for each. Example:
            // "0312" gives row "03" and column "12", and "3,12" gives "3" and "12". A seat without
            // a comma needs at least four characters.
            String seat = GroupActivity.mSeatNums.seat;

            String rowAndBray[];
            if (seat.contains(",")) {
                rowAndBray = seat.split(",");
            } else {
                rowAndBray = new String[2];
                rowAndBray[0] = seat.substring(0, 2);
                rowAndBray[1] = seat.substring(2, 4);
            }
            fromMap.put("seatnum", rowAndBray[0] + Strings.getString(R.string.row) +
                    rowAndBray[1] + Strings.getString(R.string.colomn));
        }

        // The stand text is sent unchanged, and only when the group enables stands and the stand
        // is marked as shown.
        if (GroupActivity.mStationNums != null && !TextUtils.isEmpty(GroupActivity.mStationNums.stand)
                && mGroup.isstand == 1 && GroupActivity.mStationNums.isshow == 1) {
            String station = GroupActivity.mStationNums.stand;
            String[] parts;
            if (station.contains(",")) {
                parts = station.split(",");
            }
            fromMap.put("standnum", GroupActivity.mStationNums.stand);
        }

        fromMap.put("job", Common.getLoginResult(mContext).job);

        fromMap.put("team", ""+mVoteInfo.voteItem.otherInfo.type);
        message.setFromExtendMap(fromMap);
    }

    /**
     * Sends the text box contents as a text message (type 1). Input that is empty after trimming
     * and removing \r, \t, \n and \f is ignored, and so is anything over 5000 characters; in both
     * cases the box keeps its text.
     */
    private void sendText() {
        String message = mContentEdit.getText().toString();
        if (message == null || "".equals(message.trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll(
                "\f", ""))) {
            return;
        }
        if (message.length() > 5000) {
            return;
        }
        mContentEdit.setText("");
        TCMessage messageInfo = new TCMessage();
        // The random tag identifies the message on this screen: addTCMessage uses it to skip
        // duplicates, and the send callbacks use it to find the row to update.
        messageInfo.setMessageTag(UUID.randomUUID().toString());
        messageInfo.setToId(mSession.getFromId());
        messageInfo.setToName(mSession.getSessionName());
        messageInfo.setToHead(mSession.getSessionHead());
        messageInfo.setFromId(Common.getLoginResult(mContext).uid);
        messageInfo.setFromName(Common.getLoginResult(mContext).nickName);
        messageInfo.setFromHead(Common.getLoginResult(mContext).mSmallHead);
        addExendMap(messageInfo);
        messageInfo.setChatType(mSession.getChatType());
        messageInfo.setMessageType(1);
        messageInfo.setSendTime(System.currentTimeMillis());
        messageInfo.addBody(new TextMessageBody(message));
        sendBroad2Save(messageInfo);
    }

    /**
     * Builds a location message (type 4) from the picked MapInfo. The latitude and longitude
     * strings must parse as doubles.
     */
    private void sendMap(MapInfo mapInfo) {
        TCMessage messageInfo = new TCMessage();
        messageInfo.setMessageTag(UUID.randomUUID().toString());
        messageInfo.setToId(mSession.getFromId());
        messageInfo.setToName(mSession.getSessionName());
        messageInfo.setToHead(mSession.getSessionHead());
        messageInfo.setFromId(Common.getLoginResult(mContext).uid);
        messageInfo.setFromName(Common.getLoginResult(mContext).nickName);
        messageInfo.setFromHead(Common.getLoginResult(mContext).mSmallHead);
        addExendMap(messageInfo);
        messageInfo.setChatType(mSession.getChatType());
        messageInfo.setMessageType(4);
        messageInfo.setSendTime(System.currentTimeMillis());
        LocationMessageBody locaMessageBody = new LocationMessageBody(Double.parseDouble(mapInfo.getLat()),
                Double.parseDouble(mapInfo.getLon()), mapInfo.getAddr());
        messageInfo.addBody(locaMessageBody);

        sendBroad2Save(messageInfo);
    }

    /**
     * Builds and shows a file-backed message of the given type: 3 is voice with mReaderImpl's
     * reading time, 2 image, 9 generic file, 6 video. Types 2, 3 and 6 are sent at once; a type 9
     * message is only added to the list.
     */
    private void sendFile(int type, String filePath) {
        TCMessage messageInfo = new TCMessage();
        messageInfo.setMessageTag(UUID.randomUUID().toString());
        messageInfo.setToId(mSession.getFromId());
        messageInfo.setToName(mSession.getSessionName());
        messageInfo.setToHead(mSession.getSessionHead());
        messageInfo.setFromId(Common.getLoginResult(mContext).uid);
        messageInfo.setFromName(Common.getLoginResult(mContext).nickName);
        messageInfo.setFromHead(Common.getLoginResult(mContext).mSmallHead);
        addExendMap(messageInfo);
        messageInfo.setChatType(mSession.getChatType());
        messageInfo.setMessageType(type);
        messageInfo.setSendTime(System.currentTimeMillis());
        if (type == 3) {
            VoiceMessageBody voiceMessageBody = new VoiceMessageBody(filePath, (int) mReaderImpl.getReaderTime());
            messageInfo.addBody(voiceMessageBody);
        } else if (type == 2) {
            ImageMessageBody imageMessageBody = new ImageMessageBody(filePath);
            messageInfo.addBody(imageMessageBody);
        } else if(type == 9){
            FileMessageBody fileMessageBody = new FileMessageBody(filePath);
            messageInfo.addBody(fileMessageBody);
        } else if (type == 6) {
            // For video, the first frame is saved as a thumbnail named after the file up to its
            // first dot, and the duration in milliseconds is cut to whole seconds. Example:
            // "clip.mp4" at 12500 ms gives "clip.jpg" and 12.
            File file = new File(filePath);
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(filePath);
            Bitmap bitmap = media.getFrameAtTime();
            String fileName = file.getName();
            String temp = fileName.substring(0, fileName.indexOf("."));
            String videoImagePath = FeatureFunction.saveTempBitmap(bitmap, temp + ".jpg");
            int duration = Integer.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            VideoMessageBody videoMessageBody = new VideoMessageBody(filePath, duration, videoImagePath);
            messageInfo.addBody(videoMessageBody);
        }
        addTCMessage(messageInfo);
        if(type!=9){
            sendFilePath(messageInfo, 0);
        }

    }

    /**
     * Passes straight to sendMessage. isResend 1 marks a retry in the success and failure
     * messages.
     */
    private void sendFilePath(TCMessage messageInfo, int isResend) {
        sendMessage(messageInfo, isResend);
    }

    /**
     * Resends with isResend 1. An exception thrown while starting the send shows a resend-failed
     * toast.
     */
    private void resendFile(TCMessage messageInfo) {
        try {
            sendFilePath(messageInfo, 1);
        } catch (Exception e) {
            showToast(Strings.getString(R.string.resend_failed));
        }
    }

    /**
     * URLs of voice files being downloaded. A second download of the same URL cannot start until
     * the first succeeds or fails and removes it.
     */
    private List<String> downVoiceList = new ArrayList<String>();

    /**
     * Downloads a voice message into the app's audio folder under a name generated from its URL.
     * The method is synchronized, so the check and add on downVoiceList happen together. It needs
     * an SD card, and each call builds its own 30-second HTTP client and a five-thread pool to run
     * the task.
     */
    private synchronized void downVoice(final TCMessage messageInfo, final int flag) {
        if (!FeatureFunction.checkSDCard()) {
            return;
        }
        if (downVoiceList.contains(messageInfo.getVoiceMessageBody().getVoiceUrl())) {
            return;
        }
        downVoiceList.add(messageInfo.getVoiceMessageBody().getVoiceUrl());
        File dir = ReaderImpl.getAudioPath(mContext);
        String fileName = FeatureFunction.generator(messageInfo.getVoiceMessageBody().getVoiceUrl());
        File file = new File(dir, fileName);
        String fileUrl = file.getAbsolutePath();
        HttpGet request = new HttpGet(messageInfo.getVoiceMessageBody().getVoiceUrl());
        DefaultHttpClient mHttpClient = (DefaultHttpClient) Utility.getNewHttpClient(30 * 1000L);
        AjaxCallBack<File> back = new AjaxCallBack<File>() {
            @Override
            public void onSuccess(File t) {
                super.onSuccess(t);
                downVoiceSuccess(messageInfo, flag);
                downVoiceList.remove(messageInfo.getVoiceMessageBody().getVoiceUrl());
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                VoteFragment.this.showToast(Strings.getString(R.string.download_voice_error) + strMsg);
                downVoiceList.remove(messageInfo.getVoiceMessageBody().getVoiceUrl());
            }
        };
        final AtomicInteger mCount = new AtomicInteger(1);
        VoiceTask<File> task = new VoiceTask<File>(mHttpClient, new SyncBasicHttpContext(new BasicHttpContext()), back);
        ExecutorService executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "FinalHttp #" + mCount.getAndIncrement());
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;

            }
        });
        task.executeOnExecutor(executor, request, fileUrl);
        executor.shutdown();
    }

    /**
     * Flag 1 plays the downloaded message only if the play listener's current tag still matches
     * it. A download that finishes after the user has picked another message does not play.
     */
    private void downVoiceSuccess(TCMessage messageInfo, int flag) {
        switch (flag) {
            case 1:
                if (mPlayListener.getMessageTag().equals(messageInfo.getMessageTag())) {
                    mPlayListener.play(messageInfo);
                }
                break;
            default:
                break;
        }
    }

    private void deleteImgFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * A checked toggle switches to voice mode: hold-to-talk button shown; text box, add and emoji
     * buttons hidden. Unchecked restores text mode. Both paths close the extra panel and the
     * keyboard.
     */
    private void togInfoSelect() {
        hideExpra();
        if (mToggleBtn.isChecked()) {
            mContentEdit.setVisibility(View.GONE);
            mVoiceSendBtn.setVisibility(View.VISIBLE);
            mAddBtn.setVisibility(View.GONE);
            mEmotionBtn.setVisibility(View.GONE);
            mEmotionSendBtn.setVisibility(View.GONE);
            hideSoftKeyboard(mToggleBtn);
        } else {
            mContentEdit.setVisibility(View.VISIBLE);
            mVoiceSendBtn.setVisibility(View.GONE);
            hideSoftKeyboard(mToggleBtn);
            mAddBtn.setVisibility(View.VISIBLE);
            mEmotionBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Text (type 1) is resent directly. Image, voice, video and file messages first reset their
     * upload progress to 0 so the row redraws, then go through resendFile. A null message or any
     * other type does nothing.
     */
    private void btnResendAction(TCMessage message) {
        if (message == null) {
            return;
        }

        switch (message.getMessageType()) {
            case 1:
                sendMessage(message, 1);
                break;
            case 2:
            case 3:
            case 6:
            case 9:
                // If there is no file body, the progress reset is skipped but the resend still
                // runs.
                if (message.getFileMessageBody() != null) {
                    message.getFileMessageBody().setUploadProgress(0);
                    mAdapter.notifyDataSetChanged();
                }
                resendFile(message);
                break;

            default:
                break;
        }
    }

    private void btnEmojiAction() {
        showEmojiGridView();
    }

    private void btnCameraAction() {
        getImageFromCamera();
        hideExpra();
    }

    private void btnPhotoAction() {
        getImageFromGallery();
        hideExpra();
    }

    private void btnLocationAction() {
        hideExpra();
        Intent intent = new Intent(mContext, LocationActivity.class);
        startActivityForResult(intent, RESQUEST_CODE);
    }

    /**
     * Toggles the extra panel. Opening it closes the emoji panel first, so only one bottom panel
     * shows.
     */
    private void btnAddAction() {
        if (mChatExpraLayout.getVisibility() == View.VISIBLE) {
            hideExpra();
        } else {
            if (mEmotionLayout.getVisibility() == View.VISIBLE) {
                hideEmojiGridView();
            }
            showExpra();
        }
    }

    private void showExpra() {
        hideSoftKeyboard();
        mChatExpraLayout.setVisibility(View.VISIBLE);
    }

    private void hideExpra() {
        mChatExpraLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the message first and then sends it, so the row already exists when the SDK callback
     * looks it up by tag.
     */
    private void sendBroad2Save(TCMessage message) {
        addTCMessage(message);
        sendMessage(message, 0);
    }

    /**
     * Hands the message to the chat SDK. Success and failure go to mHandler as SEND_SUCCESS or
     * SEND_FAILED with isResend in arg1, so list changes run on mHandler's thread. Only type 9
     * messages report upload progress.
     */
    private void sendMessage(final TCMessage messageInfo, final int isResend) {

            TCChatManager.getInstance().sendMessage(messageInfo, new TCMessageListener() {
                @Override
                public void doComplete(TCMessage result) {
                    mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_UPDATE_GROUP_UNREAD_COUNT"));//添加小红点未读消息书的广播
                    Message msg = new Message();
                    msg.what = SEND_SUCCESS;
                    msg.arg1 = isResend;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void doComplete() {

                }

                @Override
                public void onProgress(int progress) {
                    if (messageInfo.getMessageType() == 9) {
                        messageInfo.getFileMessageBody().setUploadProgress(progress);
                        mHandler.sendEmptyMessage(UPDATE_PROGRESS);
                    }
                }

                @Override
                public void onError(TCMessage message, TCError result) {
                    // Error code 3 removes this group and session from local storage, refreshes
                    // unread counts and shows the kick-out dialog, instead of marking the message
                    // failed.
                    if (result.errorCode == 3) {
                        TCChatManager.getInstance().deleteGroupFromTable(mSession.getFromId(), mSession.getChatType());
                        TCChatManager.getInstance().deleteSession(mSession.getFromId(), mSession.getChatType());
                        mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_UPDATE_GROUP_UNREAD_COUNT"));
                        mHandler.sendEmptyMessage(SHOW_KICK_OUT_DIALOG);

                    } else {
                        Message msg = new Message();
                        msg.what = SEND_FAILED;
                        msg.arg1 = isResend;
                        msg.obj = message;
                        mHandler.sendMessage(msg);
                    }

                }

                @Override
                public void onError(TCError result) {

                }
            });

    }

    /**
     * Sets send state 2 on the message, appends it unless a row with the same tag exists, scrolls
     * to the end and registers it with the session list. mAdapter and messageInfos must exist, so
     * showVoteLayout must have run first.
     */
    private void addTCMessage(TCMessage message) {

        message.setSendState(2);
        boolean isExist = false;
        if (messageInfos.size() != 0) {
            for (int j = 0; j < messageInfos.size(); j++) {
                if (messageInfos.get(j).getMessageTag().equals(message.getMessageTag())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                messageInfos.add(message);
            }

        } else {
            messageInfos.add(message);
        }
        mAdapter.notifyDataSetChanged();
        if (messageInfos != null && messageInfos.size() != 0) {
            mListView.setSelection(messageInfos.size() - 1);
        }

        TCChatManager.getInstance().addSession(message);
    }

    /**
     * Blanks the chat countdown and stops the timer, pauses the vote video and resets the voice
     * button. A recording still in progress is cancelled; otherwise the stop flag is reset for the
     * next recording.
     */
    @Override
    public void onPause() {
        super.onPause();

        mVoteLeftTimeView.setText("");
        if (null != mLeftTimePromotionTimer){
            mLeftTimePromotionTimer.removeMsg();
        }
        mVotePlayer.pause();

        mVoiceSendBtn.setBackgroundResource(R.drawable.send_voice_btn_n);
        if (mReaderImpl.mIsStop == false) {
            mReaderImpl.cancelDg();
        } else {
            mReaderImpl.mIsStop = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stops the timer and unregisters the recorder's receiver before the view goes away. The
     * player is released after the base call.
     */
    @Override
    public void onDestroyView() {
        if (null != mLeftTimePromotionTimer) {
            mLeftTimePromotionTimer.removeMsg();
        }
        if (mReaderImpl != null) {
            mReaderImpl.unregisterRecordReceiver();
        }
        Log.e("ChatFragment", "onDestroyView");
        super.onDestroyView();
        mVotePlayer.release();
    }

    /**
     * Unregisters the chat receiver, refreshes unread counts and stops voice playback. It then
     * resets avatar and image rows still found by tag, drops some cache entries, deletes the files
     * named by the remaining cache keys, and recycles every cached bitmap before requesting
     * garbage collection.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        if (mIsRegisterReceiver) {
            unregisterReceiver();
        }

        mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_UPDATE_GROUP_UNREAD_COUNT"));

        mPlayListener.stop();
        if (messageInfos != null) {
            for (int i = 0; i < messageInfos.size(); i++) {

                // Avatar views are found by their URL tag and reset to the default header.
                if (!TextUtils.isEmpty(messageInfos.get(i).getFromHead())) {
                    ImageView mImageView = (ImageView) mListView.findViewWithTag(messageInfos.get(i).getFromHead());
                    if (mImageView != null) {
                        mImageView.setImageBitmap(null);
                        mImageView.setImageResource(R.drawable.chat_default_header);
                    }
                }

                if (messageInfos.get(i).getMessageType() == 2) {
                    ImageView mImageView = (ImageView) mListView.findViewWithTag(
                            messageInfos.get(i).getImageMessageBody().getImageUrlS());
                    if (mImageView != null) {
                        mImageView.setImageBitmap(null);
                        mImageView.setVisibility(View.GONE);
                    }
                    // Local images whose send state is not 1 are removed from the adapter cache
                    // here. Their keys are then gone before the key-based file deletion below
                    // runs, so those files are kept.
                    if (!messageInfos.get(i).getImageMessageBody().getImageUrlS().startsWith("http://")
                            && messageInfos.get(i).getSendState() != 1) {
                        if (mAdapter != null) {
                            mAdapter.getBitmapCache().remove(messageInfos.get(i).getImageMessageBody().getImageUrlS());
                        }
                    }
                }

            }
        }
        if (mAdapter != null && mAdapter.getBitmapCache().keySet() != null) {
            Set<String> keys = mAdapter.getBitmapCache().keySet();
            if (keys != null && !keys.isEmpty()) {
                for (String key : keys) {
                    deleteImgFile(key);
                }
            }
        }

        if (mAdapter != null) {
            FeatureFunction.freeBitmap(mAdapter.getImageLoader().getImageBuffer());
            freeBitmap(mAdapter.getBitmapCache());
        }

        System.gc();
        super.onDestroy();
    }

    /**
     * Recycles each live bitmap held by the soft references, then empties the map. A null or empty
     * map is left alone.
     */
    private void freeBitmap(HashMap<String, SoftReference<Bitmap>> imageCache) {
        if (imageCache == null || imageCache.isEmpty()) {
            return;
        }
        for (SoftReference<Bitmap> sBitmap : imageCache.values()) {
            if (sBitmap.get() != null && !sBitmap.get().isRecycled()) {
                sBitmap.get().recycle();
            }
        }
        imageCache.clear();
    }

    /**
     * Registers chatReceiver for all of this screen's actions with RECEIVER_NOT_EXPORTED, so
     * broadcasts from other apps are not delivered to it.
     */
    private void registerReceiver() {
        if (!mIsRegisterReceiver) {
            IntentFilter filter = new IntentFilter();

            // 接收推送消息
            filter.addAction(ACTION_NOTIFY_VOTE_CHAT_MESSAGE);
            filter.addAction(DESTORY_ACTION);
            filter.addAction(ACTION_DESTORY_GROUP_CHAT);

            filter.addAction(ACTION_DESTORY_TEMP_CHAT);

            filter.addAction("com.talritro.fragment.intent.action.ACTION_READ_VOICE_STATE");
            filter.addAction(ACTION_CLEAR_RECORD);
            filter.addAction(ACTION_UPDATE_TEMP_CHAT_NAME);
            filter.addAction(ACTION_SEND_FILE_COMPLETE);
            filter.addAction(ACTION_SEND_FILE_FAILED);
            filter.addAction(ACTION_UPDATE_FILE_PROGRESS);

            filter.addAction(ACTION_GET_VOTE_INFO);
            // 清空聊天记录接收广播
            filter.addAction(ACTION_VOTE_CLEAR_MSG);

            filter.addAction(ACTION_VOTE);

            filter.addAction(ACTION_REFRESH_JOIN_STATE);

            filter.addAction(ACTION_VOTE_JOINED_GROUP_SUCCESS);
            // 隐藏底部输入框用广播
            filter.addAction(ACTION_HIDE_TALK_LAYOUT);

            mContext.registerReceiver(chatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            mIsRegisterReceiver = true;
        }
    }

    /**
     * Also unregisters the recorder's receiver.
     */
    private void unregisterReceiver() {
        mContext.unregisterReceiver(chatReceiver);
        mReaderImpl.unregisterRecordReceiver();
    }

    /**
     * Extra key under which pushed-message and voice-state broadcasts carry the TCMessage.
     */
    public static final String EXTRAS_MESSAGE = "tcmessage";

    /**
     * Cancels the notification whose id is the hash code of the session's fromId.
     */
    void clearNotification() {
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null && mSession != null) {
            mNotificationManager.cancel(mSession.getFromId().hashCode());
        }
    }

    /**
     * Dispatches on the action and, on the main thread where it is delivered by default, updates
     * views and messageInfos directly. Pushed messages and voice-state changes are posted to
     * mHandler instead.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_NOTIFY_VOTE_CHAT_MESSAGE.equals(action)) {
                TCMessage msg = (TCMessage) intent.getSerializableExtra(EXTRAS_MESSAGE);

                // A pushed message belongs here when it is a type 100 chat from this session's
                // peer, or when it is sent to this session's id with the same chat type. It is
                // marked read, saved, and appended after the unread counts are refreshed.
                if ((msg.getChatType() == 100
                        && msg.getFromId().equals(mSession.getFromId()))
                        || (msg.getToId().equals(mSession.getFromId())
                        && msg.getChatType() == mSession.getChatType())) {
                    msg.setReadState(1);
                    TCChatManager.getInstance().updateMessageReadState(msg);
                    mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_UPDATE_GROUP_UNREAD_COUNT"));
                    notifyMessage(msg);
                }
            } else if (action.equals(DESTORY_ACTION)) {
                getActivity().finish();
            } else if (action.equals(ACTION_DESTORY_GROUP_CHAT)) {
                getActivity().finish();
            } else if (action.equals(ACTION_DESTORY_TEMP_CHAT)) {
                getActivity().finish();
            } else if ("com.talritro.fragment.intent.action.ACTION_READ_VOICE_STATE".equals(action)) {
                TCMessage msg = (TCMessage) intent.getSerializableExtra(EXTRAS_MESSAGE);
                TCChatManager.getInstance().updateMessageVoiceReadState(msg);
                changeVoiceState(msg);
            } else if (action.equals("com.talritro.fragment.intent.action.ACTION_RECORD_AUTH")) {
                showToast(Strings.getString(R.string.record_auth_control));
            } else if (action.equals(ACTION_CLEAR_RECORD)) {
                String fromId = intent.getStringExtra("id");
                int chatType = intent.getIntExtra("chatType", 0);
                if (TextUtils.isEmpty(fromId) || !fromId.equals(mSession.getFromId())
                        || chatType != mSession.getChatType()) {
                    return;
                }
                // Clearing reloads the last 20 session messages through getMessageList, which
                // takes no vote id, and replaces the list object. The adapter gets the new list,
                // so both point at the same data.
                messageInfos = TCChatManager.getInstance().getMessageList(-1, mSession.getFromId(),
                        mSession.getChatType(), 20);
                if (messageInfos == null) {
                    messageInfos = new ArrayList<TCMessage>();
                }
                if (mAdapter != null) {
                    mAdapter.setData(messageInfos);
                    mAdapter.notifyDataSetChanged();
                }

            } else if (action.equals(ACTION_UPDATE_TEMP_CHAT_NAME)) {
                String fromId = intent.getStringExtra("id");
                int chatType = intent.getIntExtra("chatType", 0);
                String name = intent.getStringExtra("name");
                String head = intent.getStringExtra("head");

                if (TextUtils.isEmpty(fromId) || !fromId.equals(mSession.getFromId())
                        || chatType != mSession.getChatType()) {
                    return;
                }
                mSession.setSessionName(name);
                if (!TextUtils.isEmpty(head)) {
                    mSession.setSessionHead(head);
                }
            } else if (action.equals(ACTION_SEND_FILE_COMPLETE)) {
                // The finished message arrives under "message" and takes the same SEND_SUCCESS
                // path as the SDK callbacks, with arg1 left at 0.
                TCMessage messageInfo = (TCMessage) intent.getSerializableExtra("message");
                mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_UPDATE_GROUP_UNREAD_COUNT"));
                Message msg = new Message();
                msg.what = SEND_SUCCESS;
                msg.obj = messageInfo;
                mHandler.sendMessage(msg);
            } else if(action.equals(ACTION_VOTE_JOINED_GROUP_SUCCESS)){
                mIsJoinGroup = 1;
            } else if (action.equals(ACTION_SEND_FILE_FAILED)) {
                TCMessage messageInfo = (TCMessage) intent.getSerializableExtra("message");
                TCError result = (TCError) intent.getSerializableExtra("error");
                // Same error-code-3 handling as onError in sendMessage, without the unread-count
                // broadcast.
                if (result.errorCode == 3) {

                    TCChatManager.getInstance().deleteGroupFromTable(mSession.getFromId(), mSession.getChatType());
                    TCChatManager.getInstance().deleteSession(mSession.getFromId(), mSession.getChatType());
                    mHandler.sendEmptyMessage(SHOW_KICK_OUT_DIALOG);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_FAILED;
                    msg.obj = messageInfo;
                    mHandler.sendMessage(msg);
                }
            } else if (action.equals(ACTION_UPDATE_FILE_PROGRESS)) {
                TCMessage messageInfo = (TCMessage) intent.getSerializableExtra("message");

                // Copies the progress onto the row with the same tag. That row must have a file
                // body.
                for (int i = 0; i < messageInfos.size(); i++) {
                    if (messageInfo.getMessageTag().equals(messageInfos.get(i).getMessageTag())) {
                        messageInfos.get(i).getFileMessageBody().setUploadProgress(messageInfo.getFileMessageBody().getUploadProgress());
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }

            } else if(action.equals(ACTION_GET_VOTE_INFO)){
                if(null!=mLeftTimePromotionTimer){
                    mLeftTimePromotionTimer.removeMsg();
                }

                TCNotifyVo notifyVo = (TCNotifyVo)intent.getSerializableExtra("notifyVo");

                getNewVote();
            } else if(action.equals(ACTION_VOTE_CLEAR_MSG)){
                if(messageInfos!=null){
                    messageInfos.clear();
                    mAdapter.notifyDataSetChanged();
                }
            } else if(action.equals(ACTION_VOTE)){
                int acount = intent.getIntExtra("acount", 0);
                int bcount = intent.getIntExtra("bcount", 0);

                mFistCountView.setText(Strings.getString(R.string.first_party_total_vote_count)+acount);
                mSecondCountView.setText(Strings.getString(R.string.second_party_total_vote_count)+bcount);

                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
            } else if(action.equals(ACTION_REFRESH_JOIN_STATE)){
                mIsJoinGroup = intent.getIntExtra("is_join", 0);
            } else if(action.equals(ACTION_HIDE_TALK_LAYOUT)){
                mEditBoxLayout.setVisibility(View.GONE);
            }

        }

    };

    /**
     * 发送语音消息
     */
    private void sendVoice(int type, String filePath, int time) {
        // Builds the same message as sendFile, but takes the voice length from the recorder view
        // instead of mReaderImpl. Its only caller is OnVoice, which passes type 3.
        TCMessage messageInfo = new TCMessage();
        messageInfo.setMessageTag(UUID.randomUUID().toString());
        messageInfo.setToId(mSession.getFromId());
        messageInfo.setToName(mSession.getSessionName());
        messageInfo.setToHead(mSession.getSessionHead());
        messageInfo.setFromId(Common.getLoginResult(mContext).uid);
        messageInfo.setFromName(Common.getLoginResult(mContext).nickName);
        messageInfo.setFromHead(Common.getLoginResult(mContext).mSmallHead);
        addExendMap(messageInfo);
        messageInfo.setChatType(mSession.getChatType());
        messageInfo.setMessageType(type);
        messageInfo.setSendTime(System.currentTimeMillis());
        if (type == 3) {
            VoiceMessageBody voiceMessageBody = new VoiceMessageBody(filePath, time);
            messageInfo.addBody(voiceMessageBody);
        } else if (type == 2) {
            ImageMessageBody imageMessageBody = new ImageMessageBody(filePath);
            messageInfo.addBody(imageMessageBody);
        } else if(type == 9){
            FileMessageBody fileMessageBody = new FileMessageBody(filePath);
            messageInfo.addBody(fileMessageBody);
        } else if (type == 6) {
            File file = new File(filePath);
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(filePath);
            Bitmap bitmap = media.getFrameAtTime();
            String fileName = file.getName();
            String temp = fileName.substring(0, fileName.indexOf("."));
            String videoImagePath = FeatureFunction.saveTempBitmap(bitmap, temp + ".jpg");
            int duration = Integer.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            VideoMessageBody videoMessageBody = new VideoMessageBody(filePath, duration, videoImagePath);
            messageInfo.addBody(videoMessageBody);
        }
        addTCMessage(messageInfo);
        if(type!=9){
            sendFilePath(messageInfo, 0);
        }

    }

    /**
     * Forces text mode by unchecking the toggle and running togInfoSelect, then shows the emoji
     * panel and its send button. Setting mIsEmojiClick stops the resize caused by this layout
     * change from hiding that send button again.
     */
    private void showEmojiGridView() {
        hideExpra();
        mToggleBtn.setChecked(false);
        togInfoSelect();
        mIsEmojiClick = true;
        mEmotionLayout.setVisibility(View.VISIBLE);
        mEmotionSendBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Closes both panels and the keyboard, brings back the add button and sends the text box,
     * which may hold emoji inserted as "[name]" text.
     */
    private void btnEmojiSendAction() {
        hideExpra();
        hideEmojiGridView();
        mAddBtn.setVisibility(View.VISIBLE);
        mEmotionSendBtn.setVisibility(View.GONE);
        hideSoftKeyboard();
        sendText();
    }

    private void hideEmojiGridView(){
        hideExpra();
        mEmotionLayout.setVisibility(View.GONE);
    }

    /**
     * Opens a chooser for any video. The result comes back as request code 125.
     */
    private void getVideo(){
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, Strings.getString(R.string.choose_video)), 125);
    }

    /**
     * Resolves a picked video to a path the same way originalImage does. The file must not exceed
     * 20*1024*1024 = 20,971,520 bytes and is then sent as type 6. Content Uris must pass
     * isMP4Video; plain file paths are checked with isVideo instead.
     */
    private void originalVedio(Intent data) {
        Uri uri = data.getData();

        if (!TextUtils.isEmpty(uri.getAuthority())) {
            String path = "";
            ContentResolver mResolver = getActivity().getContentResolver();
            String[] projection = { MediaStore.Video.Media.DATA };

            if (Build.VERSION.SDK_INT > 18) {
                Uri uri2 = uri;
                String path2 = uri2.getLastPathSegment();
                String btwV101 = "\\d+";
                if (!path2.matches(btwV101)) {
                    path2 = path2.substring(path2.indexOf(":") + 1);
                }
                String[] selection = new String[]{path2};

                Cursor cursor = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "_id=?",
                        selection, null);
                int column_index = cursor.getColumnIndex(projection[0]);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
                cursor.close();

                if (path.lastIndexOf(".") < 0) {
                    showToast(Strings.getString(R.string.please_choose_video_mp4));
                    return;
                }
                String iamgeSuffix = path.substring(path.lastIndexOf("."), path.length());
                if(FeatureFunction.isMP4Video(iamgeSuffix)){
                    File file = new File(path);
                    if(file.length()> 20*1024*1024){
                        showToast(Strings.getString(R.string.vedio_too_large));
                        return;
                    }
                    sendFile(6, path);
                } else{
                    showToast(Strings.getString(R.string.please_choose_video_mp4));
                }
            } else {

                Cursor cursor = mResolver.query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
                cursor.close();

                String iamgeSuffix = path.substring(path.lastIndexOf("."), path.length());
                if(FeatureFunction.isMP4Video(iamgeSuffix)){
                    File file = new File(path);
                    if(file.length()> 20*1024*1024){
                        showToast(Strings.getString(R.string.vedio_too_large));
                        return;
                    }
                    sendFile(6, path);
                } else{
                    showToast(Strings.getString(R.string.please_choose_video_mp4));
                }
            }
        } else {
            String path = uri.getPath();
            Log.d("VoteFragment", "path=" + uri.getPath());
            String iamgeSuffix = path.substring(path.lastIndexOf("."), path.length());
            if(FeatureFunction.isVideo(iamgeSuffix)){
                File file = new File(path);
                if(file.length()> 20*1024*1024){
                    showToast(Strings.getString(R.string.vedio_too_large));
                    return;
                }
                sendFile(6, path);
            } else{
                showToast(Strings.getString(R.string.please_choose_video_mp4));
            }
        }
    }

    /**
     * Focusing the text box closes the emoji panel, so the keyboard and the panel do not show
     * together.
     */
    private View.OnFocusChangeListener sendTextFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                hideEmojiGridView();
            }
        }
    };

    private View.OnClickListener sendTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideEmojiGridView();
        }
    };

    /**
     * Created with no looper argument, so it runs on the looper of the thread that creates the
     * fragment. It receives results from the worker threads (11120 from getNewVote; 2, 5, 6 and 9
     * from support, vote, mutiny and giveVoter), SDK callbacks and broadcasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESIZE:
                    if (msg.arg1 != BIGGER && messageInfos != null && messageInfos.size() != 0) {
                        mListView.setSelection(messageInfos.size() - 1);
                    }
                    break;
                case INIT_COMPONENT:
                    baseHideProgressDialog();
                    break;

                case SEND_SUCCESS:
                    // Success and failure both copy the returned message's state onto the row with
                    // the same tag.
                    TCMessage result = (TCMessage) msg.obj;
                    modifyMessageState(result);
                    break;

                case SEND_FAILED:
                    TCMessage messageInfo = (TCMessage) msg.obj;
                    modifyMessageState(messageInfo);
                    break;

                case UPDATE_PROGRESS:
                    mAdapter.notifyDataSetChanged();
                    break;

                case SHOW_KICK_OUT_DIALOG:
                    showDestoryDialog(1, false);
                    break;

                // 最新投票信息
                case 11120: {
                    VoteInfo info = (VoteInfo) msg.obj;
                    if (info == null || info.equals("")) {
                        showToast(Strings.getString(R.string.load_error));
                        return;
                    }
                    // A non-zero state code shows the server message, or a generic load error when
                    // that is empty, and leaves mVoteInfo unchanged.
                    if (info.state.code != 0) {
                        String error = info.state.errorMsg;
                        if (error == null || error.equals("")) {
                            error = Strings.getString(R.string.load_error);
                        }
                        showToast(error);
                        return;
                    }
                    mVoteInfo = info;
                    setText();
                    break;
                }

                // 表态结果
                case 2: {
                    AppState as = (AppState) msg.obj;
                    if (as == null) {
                        Toast.makeText(mContext, R.string.comment_data_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Code 0 after a support request opens the vote chat. support() has already
                    // stored the chosen side in voteItem.type.
                    if (as.code == 0) {
                        showVoteLayout();
                    } else {
                        String error = as.errorMsg;
                        if (error == null || error.equals("")) {
                            error = Strings.getString(R.string.comment_data_error);
                        }
                        Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                    }
                    break;
                }

                // 投票结果
                case 5: {
                    AppState as = (AppState) msg.obj;
                    if (as == null ) {
                        Toast.makeText(mContext, R.string.comment_data_error, Toast.LENGTH_LONG).show();
                        return;
                    }

                    String errorMsg = as.errorMsg;

                    // Vote results always show a toast: the server message when present, else a
                    // generic error for a non-zero code or a success text for 0.
                    if(errorMsg==null || errorMsg.equals("")){
                        if(as.code!=0){
                            errorMsg = Strings.getString(R.string.comment_data_error);
                        } else{
                            errorMsg = Strings.getString(R.string.operate_success);
                        }
                    }

                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                    break;
                }

                // 倒戈、赠票结果
                case 6: {
                    AppState as = (AppState) msg.obj;
                    if (as == null) {
                        Toast.makeText(mContext, R.string.comment_data_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (as.code != 0) {
                        String errorMsg = as.errorMsg;
                        if (errorMsg == null || errorMsg.equals("")) {
                            errorMsg = Strings.getString(R.string.comment_data_error);
                        }
                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                    } else {
                        // Shared by mutiny and giveVoter results, so any success raises pianbian
                        // by one. The side-change check in mOnAlerClick reads that counter.
                        if(mVoteInfo!=null && mVoteInfo.voteItem!=null && mVoteInfo.voteItem.otherInfo!=null){
                            int cout = mVoteInfo.voteItem.otherInfo.pianbian;
                            mVoteInfo.voteItem.otherInfo.pianbian = (cout + 1);
                        }
                    }
                    break;
                }

                case 7: {
                    AppState as = (AppState) msg.obj;
                    if (as == null) {
                        Toast.makeText(mContext, R.string.comment_data_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (as.code != 0) {
                        String errorMsg = as.errorMsg;
                        if (errorMsg == null || errorMsg.equals("")) {
                            errorMsg = Strings.getString(R.string.comment_data_error);
                        }
                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                    }
                    break;
                }

                // 倒戈成功提示
                case 9:
                    Toast.makeText(mContext, R.string.change_turn_success, Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Finds the row with the same tag and copies over the send state, server message id, read
     * state and send time, plus the new body for image, voice and video messages. For video, the
     * local thumbnail file is deleted before the body is replaced. A tag that is not in the list
     * changes nothing.
     */
    private void modifyMessageState(TCMessage messageInfo) {
        for (int i = 0; i < messageInfos.size(); i++) {

            if (messageInfo.getMessageTag().equals(messageInfos.get(i).getMessageTag())) {

                TCMessage message = messageInfos.get(i);
                message.setSendState(messageInfo.getSendState());

                message.setMessageID(messageInfo.getMessageID());

                if (messageInfo.getMessageType() == 2) {
                    message.setImageMessageBody(messageInfo.getImageMessageBody());
                } else if (messageInfo.getMessageType() == 3) {

                    message.setVoiceMessageBody(messageInfo.getVoiceMessageBody());
                } else if (messageInfo.getMessageType() == 6) {
                    deleteImgFile(message.getVideoMessageBody().getVideoThumbUrl());
                    message.setVideoMessageBody(messageInfo.getVideoMessageBody());
                }

                message.setReadState(messageInfo.getReadState());
                message.setSendTime(messageInfo.getSendTime());

                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Passes hold-to-talk touches to the recorder view. When a recording completes, its path and
     * length go to sendVoice as a voice message.
     */
    class OnVoice implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new VoiceRecorderView.EaseVoiceRecorderCallback() {

                @Override
                public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                    Log.e("voiceFilePath=",voiceFilePath +"  time = "+ voiceTimeLength );
                    sendVoice(3, voiceFilePath, voiceTimeLength);
                }
            });
        }
    }

    /**
     * 更新语音消息的已读状态
     * @param messageInfo
     */
    private void changeVoiceState(TCMessage messageInfo) {
        // Posts the update to mHandler and ignores null. The matching row only gets its
        // voiceReadState set; the adapter is not notified.
        if (messageInfo != null) {

            final TCMessage finalMessageInfo = messageInfo;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    modifyMessageVoiceState(finalMessageInfo);
                }
            });
        }
    }

    /**
     * Appends a pushed message on mHandler's thread unless the current user sent it. The list
     * follows the new row only if it is the first, or if the row before it was the last visible
     * one. Example: with rows 0–8 shown, a new message makes 10 rows; 8 == 10 - 2, so the list
     * moves to row 9.
     */
    private void notifyMessage(final TCMessage msg) {
        if (msg == null) {
            return;
        }
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (msg.getFromId().equals(Common.getUid(mContext))) {
                        return;
                    }
                    messageInfos.add(msg);
                    mAdapter.notifyDataSetChanged();
                    if (messageInfos.size() == 1
                            || mListView.getLastVisiblePosition() == (messageInfos.size() - 2)) {

                        mListView.setSelection(messageInfos.size() - 1);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    private void modifyMessageVoiceState(TCMessage messageInfo) {

        if (messageInfos == null) {
            return;
        }

        for (int i = 0; i < messageInfos.size(); i++) {

            if (messageInfo.getMessageTag().equals(messageInfos.get(i).getMessageTag())) {
                TCMessage message = messageInfos.get(i);
                message.setVoiceReadState(messageInfo.getVoiceReadState());
                break;
            }
        }

    }

    /**
     * Bottom sheet whose middle button deletes the message at pos; the top button is a disabled
     * label. A minimum width of 10000 makes the sheet as wide as the window allows.
     */
    private void showDeleteDialog(final int pos) {
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choose_picture_dialog,
                null);
        layout.setMinimumWidth(10000);
        Button cameraBtn = (Button) layout.findViewById(R.id.camera);
        Button deleteBtn = (Button) layout.findViewById(R.id.gallery);
        Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
        cameraBtn.setEnabled(false);
        cameraBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cameraBtn.setTextColor(mContext.getResources().getColor(R.color.content_gray_color));
        deleteBtn.setText(Strings.getString(R.string.delete));
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // The stored message is deleted by tag before the row at pos is removed, then
                // unread counts are refreshed.
                TCChatManager.getInstance().deleteMessage(messageInfos.get(pos).getMessageTag());
                messageInfos.remove(pos);
                mAdapter.notifyDataSetChanged();
                mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_UPDATE_GROUP_UNREAD_COUNT"));
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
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
     * 表态
     * vote 1:一辩支持 2:二辩支持
     */
    public void support(final int voteid, final String groupid, final int vote) {
        // Without network it only posts 11306. Otherwise the request runs on a new thread.
        // voteItem.type is set to the chosen side only when the state code is 0, and the result
        // goes to mHandler as 2.
        if (!Common.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(11306);
            return;
        }

        new Thread() {

            @Override
            public void run() {
                try {
                    // 显示请求等待框
                    Common.sendMsg(mBaseHandler, 11112, Strings.getString(R.string.commenting_data));
                    AppState state = Common.getUniversityInfo().voteChoose(voteid, groupid, vote);

                    if (state != null && state.code == 0) {
                        mVoteInfo.voteItem.type = vote;
                    }

                    mBaseHandler.sendEmptyMessage(11113);
                    Common.sendMsg(mHandler, 2, state);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(11113);

                } catch (UniversityException e) {
                    e.printStackTrace();
                    Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
                } catch (Exception e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(11113);

                }
            }
        }.start();
    }

    /**
     * 给指定用户投票
     *
     * @param voteid
     * @param fuid
     */
    public void vote(final int voteid, final String fuid) {
        // Without network it only posts 11306. Otherwise it asks the server to give this user's
        // vote to fuid in the given vote, and case 5 shows the result as a toast.
        if (!Common.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(11306);
            return;
        }

        new Thread() {

            @Override
            public void run() {
                try {
                    // 显示请求等待框
                    Common.sendMsg(mBaseHandler, 11112, Strings.getString(R.string.commenting_data));
                    AppState state = Common.getUniversityInfo().vote(voteid, fuid);
                    mBaseHandler.sendEmptyMessage(11113);
                    Common.sendMsg(mHandler, 5, state);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(11113);
                } catch (UniversityException e) {
                    e.printStackTrace();
                    Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
                } catch (Exception e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(11113);
                }
            }
        }.start();
    }

    /**
     * Requests a side change for the current vote, and does nothing locally when there is no vote
     * or it has ended. On state code 0 the local side flips (2 becomes 1, anything else becomes 2)
     * and the adapter gets the new side. The result is then posted as 6, and on success also as 9.
     */
    public void mutiny() {
        if(mVoteInfo==null || mVoteInfo.voteItem==null || mVoteInfo.voteItem.isend==1 || mVoteInfo.voteItem.id==0){
            return;
        }
        if (!Common.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(11306);
            return;
        }

        new Thread() {

            @Override
            public void run() {
                try {
                    // 显示请求等待框
                    Common.sendMsg(mBaseHandler, 11112, Strings.getString(R.string.commenting_data));
                    AppState state = Common.getUniversityInfo().mutiny(mVoteInfo.voteItem.id);

                    if(state!=null && state.code==0){
                        mVoteInfo.voteItem.type = (mVoteInfo.voteItem.type==2 ? 1 : 2);
                        mAdapter.setCamp(mVoteInfo.voteItem.type);
                    }

                    mBaseHandler.sendEmptyMessage(11113);
                    Common.sendMsg(mHandler, 6, state);
                    if (state != null && state.code == 0) {
                        Common.sendMsg(mHandler, 9, state);
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(11113);
                } catch (UniversityException e) {
                    e.printStackTrace();
                    Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
                } catch (Exception e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(11113);
                }
            }
        }.start();
    }

    /**
     * Sends count votes from this user to touserid in the current vote, and does nothing locally
     * when there is no vote or it has ended. Case 6 handles the result.
     */
    public void giveVoter(final String touserid, final String count) {
        if(mVoteInfo==null || mVoteInfo.voteItem==null || mVoteInfo.voteItem.isend==1 || mVoteInfo.voteItem.id==0){
            return;
        }
        if (!Common.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(11306);
            return;
        }

        new Thread() {

            @Override
            public void run() {
                try {
                    // 显示请求等待框
                    Common.sendMsg(mBaseHandler, 11112, Strings.getString(R.string.commenting_data));
                    AppState state = Common.getUniversityInfo().giveVoter(mVoteInfo.voteItem.id, touserid, count);
                    mBaseHandler.sendEmptyMessage(11113);
                    Common.sendMsg(mHandler, 6, state);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(11113);
                } catch (UniversityException e) {
                    e.printStackTrace();
                    Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
                } catch (Exception e) {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(11113);
                }
            }
        }.start();
    }

    /**
     * 判断是否已经加入小组
     */
    private boolean checkJoinGroup() {
        // Any positive join flag counts as joined, so "is_join" values from the arguments or
        // broadcasts only need to be above 0.
        return (mIsJoinGroup > 0 ? true : false);
    }

    // Group组信息
    private Group mGroup;
    /**
     * Join flag from the arguments, updated by broadcasts. At 0 the support and input buttons open
     * the join dialog instead.
     */
    private int mIsJoinGroup = 0;

    /**
     * Dispatches every button. The reason buttons swap the shown reason and dim the other button
     * to alpha 150. The support buttons check role 2 (register prompt) and join state before
     * acting on the chosen side.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_party_btn:
                // mVoteInfo must be loaded before the reason buttons are pressed, because its
                // voteItem is read unchecked.
                mReasonTextView.setText(mVoteInfo.voteItem.groupa);
                mViewTipTextView.setText(Strings.getString(R.string.first_party_reason));
                mFirstReasonBtn.getBackground().setAlpha(255);
                mSecondReasonBtn.getBackground().setAlpha(150);
                break;
            case R.id.second_party_btn:
                mReasonTextView.setText(mVoteInfo.voteItem.groupb);
                mViewTipTextView.setText(Strings.getString(R.string.second_party_reason));
                mFirstReasonBtn.getBackground().setAlpha(150);
                mSecondReasonBtn.getBackground().setAlpha(255);
                break;
            case R.id.picLayout:
                if(mVoteInfo==null || mVoteInfo.voteItem==null){
                    return;
                }
                // With a video, the player replaces the preview and starts. Otherwise a large
                // picture, if there is one, opens full screen in ShowImageActivity.
                if(mVoteInfo.voteItem.video!=null &&!mVoteInfo.voteItem.video.equals("")){
                    mVideoIcon.setVisibility(View.GONE);
                    videoImageIv.setVisibility(View.GONE);
                    mVotePlayer.setVisibility(View.VISIBLE);
                    mVotePlayer.start();
                }else if(mVoteInfo.voteItem.picture_large!=null && !mVoteInfo.voteItem.picture_large.equals("")){
                    Intent intent = new Intent(mContext, ShowImageActivity.class);
                    intent.putExtra("imageurl", mVoteInfo.voteItem.picture_large);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.support_first:
                if(mVoteInfo==null || mVoteInfo.voteItem==null || mVoteInfo.voteItem.id==0){
                    return;
                }
                if (Common.getLoginResult(mContext).role == 2) {
                    showConfirmDialog();
                } else {
                    if (mIsJoinGroup == 0) {
                        showJoinGroupDialog();
                        return;
                    }
                    if(mVoteInfo.voteItem.endtime<=System.currentTimeMillis()/1000){
                        TCChatManager.getInstance().deleteMessageByVoteID(mSession.getFromId(), 200, "");
                    }

                    // Pressing the side already chosen opens the chat. If the other side was
                    // chosen, a toast says so. With no side yet (type 0), the support request is
                    // sent for side 1.
                    if(mVoteInfo.voteItem.type==1){
                        showVoteLayout();
                    } else if(mVoteInfo.voteItem.type!=0){
                        Toast.makeText(mContext, Strings.getString(R.string.you_support_parttwo), Toast.LENGTH_LONG).show();
                    } else{
                        support(mVoteInfo.voteItem.id, mGroupid, 1);
                    }
                }
                break;
            case R.id.support_sencond:
                if(mVoteInfo==null || mVoteInfo.voteItem==null || mVoteInfo.voteItem.id==0){
                    return;
                }
                if (Common.getLoginResult(mContext).role == 2) {
                    showConfirmDialog();
                } else {
                    if (mIsJoinGroup == 0) {
                        showJoinGroupDialog();
                        return;
                    }
                    if(mVoteInfo.voteItem.endtime<=System.currentTimeMillis()/1000){
                        TCChatManager.getInstance().deleteMessageByVoteID(mSession.getFromId(), 200, "");
                    }

                    if(mVoteInfo.voteItem.type==2){
                        showVoteLayout();
                    } else if(mVoteInfo.voteItem.type!=0){
                        Toast.makeText(mContext, Strings.getString(R.string.you_support_partone), Toast.LENGTH_LONG).show();
                    } else{
                        support(mVoteInfo.voteItem.id, mGroupid, 2);
                    }
                }
                break;

            case R.id.chat_box_btn_info:

                // Role 2 users cannot switch input modes: the toggle is forced back and the
                // register prompt shows.
                if (Common.getLoginResult(mContext).role == 2) {
                    mToggleBtn.setChecked(false);
                    showConfirmDialog();
                } else {
                    if (checkJoinGroup()) {
                        // A checked toggle means voice mode is starting; mIsEmojiClick then keeps
                        // the next list growth from hiding the send button.
                        if (mToggleBtn.isChecked()) {
                            mIsEmojiClick = true;
                        } else {
                            mIsEmojiClick = false;
                        }

                        hideEmojiGridView();
                        togInfoSelect();

                    } else {
                        showJoinGroupDialog();
                    }
                }
                break;
            case R.id.chat_box_btn_add:
                btnAddAction();
                break;

            case R.id.chat_box_expra_btn_camera:
                btnCameraAction();
                break;

            case R.id.emotion_btn:
                btnEmojiAction();
                break;
            case R.id.emotion_send_btn:
                btnEmojiSendAction();
                break;
            case R.id.chat_box_expra_btn_picture:
                btnPhotoAction();
                break;

            case R.id.chat_vedio_btn:
                hideExpra();
                getVideo();
                break;
            case R.id.chat_box_expra_btn_location:
                btnLocationAction();
                break;

            default:
                break;
        }

    }

    /**
     * Non-cancelable prompt whose OK button broadcasts the register action.
     */
    private void showConfirmDialog() {
        final Dialog dlg = new Dialog(mContext, R.style.Destory_Dialog_Style);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.destory_dialog,
                null);
        layout.setMinimumWidth(mWidth);
        TextView dialog_Text = (TextView) layout.findViewById(R.id.prompt);
        dialog_Text.setGravity(Gravity.CENTER);
        Button cancelBtn = (Button) layout.findViewById(R.id.okbtn);
        dialog_Text.setText(Strings.getString(R.string.sure_to_register));
        cancelBtn.setText(Strings.getString(R.string.ok));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent("com.talritro.intent.action.ACTION_REGISTER");
                mContext.sendBroadcast(intent);
            }
        });
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * Non-cancelable prompt whose OK button opens ApplyGroupActivity with the current group.
     */
    private void showJoinGroupDialog() {
        final Dialog dlg = new Dialog(mContext, R.style.Destory_Dialog_Style);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.destory_dialog,
                null);
        layout.setMinimumWidth(mWidth);
        TextView dialog_Text = (TextView) layout.findViewById(R.id.prompt);
        dialog_Text.setGravity(Gravity.CENTER);
        Button cancelBtn = (Button) layout.findViewById(R.id.okbtn);
        dialog_Text.setText(Strings.getString(R.string.need_apply_group));
        cancelBtn.setText(Strings.getString(R.string.ok));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent(mContext, ApplyGroupActivity.class);
                intent.putExtra("group", mGroup);
                startActivity(intent);
            }
        });
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * toggleSoftInput flips the keyboard state rather than forcing it open.
     */
    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContentEdit.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onPageSelected(int pageIndex) {
        // Records the selected page and redraws the dots so the highlight follows it.
        mPageIndxe = pageIndex;
        showCircle(mViewList.size());
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * 实例化View并添加到List
     *
     * @param pageIndx
     */
    private void addView(final int pageIndx) {
        // Inflates one grid page of emojis. Every cell except the last inserts the tapped image at
        // the cursor as an ImageSpan over the text "[name]", so the sent text carries the name.
        // The last cell is the delete key.
        View view = LayoutInflater.from(mContext).inflate(R.layout.emotion_gridview, null);
        GridView gridView = (GridView) view.findViewById(R.id.emoji_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position < size - 1 selects an emoji; the final cell is the delete entry that
                // getEmojiList appends.
                if (position < mTotalEmotionList.get(pageIndx).size() - 1) {
                    ImageView emotionImageView = (ImageView) view.findViewById(R.id.emotion);
                    if (emotionImageView != null) {
                        Drawable drawable = emotionImageView.getDrawable();
                        if (drawable instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            String faceName = mTotalEmotionList.get(pageIndx).get(position);
                            Drawable newDrawable = new BitmapDrawable(getResources(), bitmap);

                            // The span is sized to the pl_emoji dimension in pixels, and never
                            // below 0.
                            int emotionSize = getResources().getDimensionPixelSize(R.dimen.pl_emoji);
                            if (0 < emotionSize) {
                                emotionSize = emotionSize;
                            } else {
                                emotionSize = 0;
                            }
                            if (emotionSize <= 0) {
                                emotionSize = 0;
                            } else {
                                emotionSize = emotionSize;
                            }

                            newDrawable.setBounds(0, 0, emotionSize, emotionSize);
                            ImageSpan gifSpan = new ImageSpan(newDrawable);
                            SpannableString spannableString = new SpannableString("[" + faceName + "]");
                            spannableString.setSpan(gifSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Editable editable = mContentEdit.getEditableText();
                            editable.insert(mContentEdit.getSelectionStart(), spannableString);
                        }
                    }
                } else {
                    // 删除按钮：删除光标前的一个表情或字符
                    int selectionStart = mContentEdit.getSelectionStart();
                    String content = mContentEdit.getText().toString();
                    // When the text from the character before the cursor to the end is exactly
                    // "]", the whole token back to the last "[" before the cursor is deleted
                    // (one character when there is no "["); otherwise one character is. Example:
                    // "hi[emoji_5]" with the cursor at 11 deletes 2 to 11 and leaves "hi".
                    if (selectionStart > 0) {
                        String targetString = content.substring(selectionStart - 1);
                        String tag = "]";
                        if (tag.equals(targetString) && content.lastIndexOf("[", selectionStart - 1) >= 0) {
                            String backContent = content.substring(0, selectionStart);
                            int tagIndex = backContent.lastIndexOf("[");
                            mContentEdit.getText().delete(tagIndex, selectionStart);
                        } else {
                            mContentEdit.getText().delete(selectionStart - 1, selectionStart);
                        }
                    }
                }
            }
        });
        gridView.setAdapter(new EmojiAdapter(mContext, mTotalEmotionList.get(pageIndx), mWidth));

        mViewList.add(view);
    }

    /**
     * 显示小白点
     *
     * @param pageSize
     */
    private void showCircle(int pageSize) {
        // Rebuilds the page dots: one 5dp image per page inside a wrapper with 5dp side margins,
        // using circle_d for mPageIndxe and circle_n for the rest.
        mLayoutCircle.removeAllViews();
        for (int i = 0; i < pageSize; i++) {
            ImageView imageTemp = new ImageView(mContext);
            imageTemp.setLayoutParams(new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 5),
                    FeatureFunction.dip2px(mContext, 5)));

            LinearLayout layout = new LinearLayout(mContext);
            LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = FeatureFunction.dip2px(mContext, 5);
            mParam.setMargins(margin, 0, margin, 0);
            layout.setLayoutParams(mParam);
            layout.addView(imageTemp);

            if (mPageIndxe == i) {
                imageTemp.setImageResource(R.drawable.circle_d);
            } else {
                imageTemp.setImageResource(R.drawable.circle_n);
            }
            mLayoutCircle.addView(layout);
        }
    }

    /**
     * 获取总页的图片名称
     */
    private List<List<String>> getEmojiList() {
        // Lists emoji resource names in display order, splits them into pages of 20, and appends
        // "delete_emotion_btn" to each page. The ranges add up to 374 names.
        int emojiSize = 20;
        List<String> totalEmotion = new ArrayList<String>();
        totalEmotion.clear();
        // 85-88
        for (int i = 85; i <= 88; ++i) {
            String str = "emoji_" + i;
            totalEmotion.add(str);
        }
        // 340-363
        for (int i = 340; i <= 363; ++i) {
            String str = "emoji_" + i;
            totalEmotion.add(str);
        }
        // 94-101
        for (int i = 94; i <= 101; ++i) {
            String str = "emoji_" + i;
            totalEmotion.add(str);
        }
        // 115-117
        for (int i = 115; i <= 117; ++i) {
            String str = "emoji_" + i;
            totalEmotion.add(str);
        }
        // 364-373
        for (int i = 364; i <= 373; ++i) {
            String str = "emoji_" + i;
            totalEmotion.add(str);
        }
        // 12-17
        for (int i = 12; i <= 17; ++i) {
            String str = "emoji_" + i;
            totalEmotion.add(str);
        }
        // 0-11
        for (int i = 0; i <= 11; ++i) {
            String str = "emoji_" + i;
            totalEmotion.add(str);
        }
        // 18-84
        for (int i = 18; i <= 84; ++i) {
            String str = "emoji_" + i;
            totalEmotion.add(str);
        }
        // 89-93
        for (int i = 89; i <= 93; ++i) {
            String str = "emoji_" + i;
            totalEmotion.add(str);
        }
        // 102-114
        for (int i = 102; i <= 114; ++i) {
            String str = "emoji_" + i;
            totalEmotion.add(str);
        }
        // 118-339
        for (int i = 118; i <= 339; ++i) {
            String str = "emoji_" + i;
            totalEmotion.add(str);
        }
        List<List<String>> result2 = new ArrayList<List<String>>();
        int totalCount = totalEmotion.size();
        // Ceiling division, so a remainder adds one page. Example: 374 names give 374 / 20 = 18
        // full pages plus one for the 14 left over, so 19 pages.
        int totalPages = (totalCount % emojiSize != 0) ? (totalCount / emojiSize + 1) : (totalCount / emojiSize);
        for (int i = 0; i < totalPages; ++i) {
            int startItem = i * emojiSize;
            List<String> emojiTemp = new ArrayList<String>();
            emojiTemp.clear();
            emojiTemp
                    .addAll(totalEmotion.subList(startItem,
                            (i < totalPages - 1) ? (startItem + emojiSize)
                                    : ((i == totalPages - 1) ? (totalEmotion.size()) : 0)));
            emojiTemp.add("delete_emotion_btn");
            result2.add(emojiTemp);
        }
        return result2;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
        return  true;
    }

    /**
     * Bottom sheet whose disabled top button shows the resend question. Its middle button resends
     * through btnResendAction, and the cancel button only closes it.
     */
    private void showResendDialog(final TCMessage messageInfo) {
        Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choose_picture_dialog,
                null);
        layout.setMinimumWidth(10000);
        Button cameraBtn = (Button) layout.findViewById(R.id.camera);
        cameraBtn.setText(Strings.getString(R.string.sure_to_resend_message));
        cameraBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cameraBtn.setTextColor(mContext.getResources().getColor(R.color.content_gray_color));
        cameraBtn.setEnabled(false);
        Button galleryBtn = (Button) layout.findViewById(R.id.gallery);
        galleryBtn.setText(Strings.getString(R.string.send));
        Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
        cancelBtn.setText(Strings.getString(R.string.cancel));
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                btnResendAction(messageInfo);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
    }

}
