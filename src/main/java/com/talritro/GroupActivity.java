/*
 * Shows one group's screen: a ViewPager of fragments under a PagerSlidingTabStrip, and a title bar
 * whose right button opens a menu that depends on the selected page. onCreate registers a receiver
 * for in-app actions and builds the pager through initComponent. It then starts background work:
 * the manage counts (for role 1 only), face-show counts, seat and station numbers, an upgrade
 * check, and a location loop that repeats every 5 seconds. Worker threads report back either
 * through mHandler message codes or through broadcasts that the same receiver handles. Results are
 * stored in static fields that other classes read, and tab badges are set by page index: 2, 3 and
 * 6.
 */
package com.talritro;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hq.http.HttpData;
import com.hq.http.api.FaceShowNoticeNumApi;
import com.hq.http.bean.FaceShowNumBean;
import com.talritro.entity.AppState;
import com.talritro.entity.Group;
import com.talritro.entity.LocationChatData;
import com.talritro.entity.LocationData;
import com.talritro.entity.ManageCountResult;
import com.talritro.entity.SeatNums;
import com.talritro.entity.SeatNumsResult;
import com.talritro.entity.StationNums;
import com.talritro.entity.StationNumsResult;
import com.talritro.entity.UserList;
import com.talritro.entity.VersionInfo;
import com.talritro.fragment.ChatFragment;
import com.talritro.fragment.DynamicFragment;
import com.talritro.fragment.MeFragment;
import com.talritro.fragment.MenberFragment;
import com.talritro.fragment.MyFriendFragment;
import com.talritro.fragment.SessionFragment;
import com.talritro.fragment.VoteFragment;
import com.talritro.global.Common;
import com.talritro.global.LogUtil;
import com.talritro.global.Strings;
import com.talritro.map.MapDialogUtil;
import com.talritro.net.UniversityException;
import com.talritro.service.LocationService;
import com.talritro.widget.CustomProgressDialog;
import com.talritro.widget.PagerSlidingTabStrip;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements OnClickListener itself, so both title-bar containers send their clicks to onClick.
 * Almost every method dereferences mGroup, so initComponent must fill it from the intent before
 * anything else runs.
 */
public class GroupActivity extends FragmentActivity implements
        OnClickListener {
    /**
     * Created on the main thread, so locationRunnable always runs on the main looper. onDestroy
     * cancels it.
     */
    private Handler locationHandler = new Handler();
    /**
     * Cleared in onDestroy. locationRunnable reschedules itself only while this is true.
     */
    private boolean flag = true;

    /**
     * Actions handled by mReceiver. Fragments or worker threads broadcast them to change this
     * screen's state.
     */
    public final static String ACTION_REFRESH_GROUP = "com.talritro.intent.action.ACTION_REFRESH_GROUP";
    public static final String ACTION_GET_VOTE_ID = "com.talritro.intent.action.get.vote.id";
    public static final String ACTION_WHEN_SELECT_VOTE_PAGE_HIDE_RIGHT_BTN = "com.talritro.intent.action.when.select.vote.page.hide.right.btn";
    public static final String ACTION_REGISTER = "com.talritro.intent.action.ACTION_REGISTER";
    protected CustomProgressDialog mProgressDialog;
    /**
     * Request code for RegisterActivity. onActivityResult matches it.
     */
    private final static int REGISTER_REQUEST = 0x211;
    private PagerSlidingTabStrip tabs;
    private ViewPager mPager;
    private List<String> mMenuList = new ArrayList<String>();
    private DisplayMetrics dm;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private LinearLayout mMenuLayout;
    /**
     * Page index last reported by onPageSelected. It starts at 0 because the pager opens on the
     * first page, unless a "mevote" push moves it to page 1. onClick and the receiver use it to
     * decide which menu or button rule applies.
     */
    private int mSelectIndex = 0;
    /**
     * One third of the screen width in pixels, set in initComponent. For example, a 1080 px wide
     * display gives 360.
     */
    private int mItemWidth = 0;
    private Group mGroup;
    private TextView mTitleTextView;
    /**
     * Filled only by ACTION_GET_VOTE_ID. Until that broadcast arrives, the vote menu passes vote
     * id 0, and because mIsVoter is false its apply row is shown.
     */
    private int mVoteId;
    private boolean mIsVoter;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private int mWidth = 0;
    private Context mContext;
    private TCSession mSession;
    private boolean mIsHideRightBtn;
    private Dialog mPhoneDialog;
    private Bundle bundle;
    private LocationService locationService;
    /**
     * Page positions that match the literal badge indexes used below: 2 for the DynamicFragment
     * page, 3 for SessionFragment and 6 for MeFragment.
     */
    final int MOVING_INDEX = 2;
    final int MESSAGE_INDEX = 3;
    final int MEINDEX = 6;
    public static final String UPDATE_ON_LINE = "com.talritro.fragment.intent.action.UPDATE_ON_LINE";
    public static final String ACTION_UPDATE_SEAT = "com.talritro.fragment.intent.action.ACTION_UPDATE_SEAT";
    /**
     * End time from the last ACTION_GET_VOTE_ID broadcast. It is forwarded to
     * ApplyVotePersonActivity and is 0 until that broadcast arrives.
     */
    private long mEndTime;
    /**
     * Static, so it reflects whichever GroupActivity ran initComponent most recently. The value
     * comes from mGroup.isSeat.
     */
    public static boolean isSetStand = false;// 是否设置了座位

    /**
     * Replaced by the getSeatNums worker when the server returns code 0. It starts as an empty
     * instance, so readers that run before the first fetch get an object.
     */
    public static SeatNums mSeatNums = new SeatNums();// 座位号
    /**
     * Replaced by the getStationNums worker from the result's mSeatNums field when the server
     * returns code 0.
     */
    public static StationNums mStationNums = new StationNums();// 工位号
    private UserList userList;
    public static final String ACTION_REFRESH_MANAGECOUNT = "com.talritro.fragment.intent.action.ACTION_REFRESH_MANAGECOUNT";
    public static final String ACTION_MANAGECOUNT_CHANGE = "com.talritro.fragment.intent.action.ACTION_MANAGECOUNT_CHANGE";
    public final static String REFRESH_FACESHOW = "com.talritro.fragment.intent.action.ACTION_REFRESH_FACESHOW";
    public final static String REFRESH_FACESHOWNum = "com.talritro.fragment.intent.action.ACTION_REFRESH_FACESHOW_NUM";

    /**
     * Replaced by the getManageCount worker. The ACTION_REFRESH_MANAGECOUNT handler sums its four
     * counters into the badge on page 6.
     */
    public static ManageCountResult mManageCount = new ManageCountResult();// 申请统计
    /**
     * Data from the most recent successful face-show count response. It is read only inside that
     * response callback.
     */
    FaceShowNumBean faceShowNumBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before any background work starts. Otherwise the
        // ACTION_REFRESH_MANAGECOUNT broadcast sent by the getManageCount thread could arrive
        // before anything listens for it.
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.group_layout);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talritro.intent.action.ACTION_FINISH");
        filter.addAction(ACTION_WHEN_SELECT_VOTE_PAGE_HIDE_RIGHT_BTN);
        filter.addAction("com.talritro.fragment.intent.action.ACTION_UPDATE_SESSION_UNREAD_COUNT");
        filter.addAction(ACTION_GET_VOTE_ID);
        filter.addAction(ACTION_REGISTER);
        filter.addAction(ACTION_REFRESH_GROUP);
        filter.addAction(ACTION_REFRESH_MANAGECOUNT);
        filter.addAction(ACTION_MANAGECOUNT_CHANGE);
        filter.addAction(ACTION_UPDATE_SEAT);
        filter.addAction(REFRESH_FACESHOW);
        filter.addAction(REFRESH_FACESHOWNum);
        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts from this app. All the actions
        // above are sent from inside the app.
        registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // Must run before the fetches below, because each of them reads mGroup's id and
        // initComponent is where mGroup is assigned.
        initComponent();
        // Only role 1 fetches the application counts. Other roles never get a value on the page 6
        // badge from this path.
        if (mGroup.getGroupRole() == 1) {// 管理员获取申请统计
            getManageCount();
        }
        getFaceShowNum();
        // post, not a direct call, so the first location tick runs after onCreate returns. Later
        // ticks follow every 5 seconds.
        locationHandler.post(locationRunnable);//请求获取位置
        getSeatNums();// 获取座位号
        getStationNums();// 获取工位号
        checkUpgrade();//检查更新
        // When the caller passes "autoGroup" true, a join request with an empty remark is sent
        // right away. On success that request marks mGroup as joined in memory.
        boolean aotuGroup = getIntent().getBooleanExtra("autoGroup", false);
        if (aotuGroup) {
            applyJoinGroup("");
        }
        LogUtil.e("GroupActivity 界面执行。。。。得到的 场名称是 ："+ mGroup.getGroupName()+
                "    场的类型是 ："+mGroup.isPublic);
    }

    /**
     * Called on every locationRunnable tick while the user is logged in. It takes the
     * LocationService held by UniversityApp, attaches mListener and starts the service.
     */
    private void getLocationData() {
        UniversityApp application = (UniversityApp) getApplication();
        locationService = application.locationService;
        locationService.registerListener(mListener);
        locationService.start();
    }
    /**
     * Last coordinates received. Both stay 0.0 until the first non-null fix arrives.
     */
    public double mLat;
    public double mLng;
    /**
     * Runs for each location fix. It stores the coordinates and posts them as two event types, so
     * subscribers to either LocationChatData or LocationData receive the same position.
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored, which keeps the previous coordinates and posts no events.
            if (null != location) {
                mLat = location.getLatitude();// 纬度
                mLng = location.getLongitude();// 经度
                //通知页面去上传位置。
                EventBus.getDefault().post(new LocationChatData(mLat, mLng));
                EventBus.getDefault().post(new LocationData(mLat, mLng));
            }
        }
    };

    // 每5秒请求一次定位
    private Runnable locationRunnable = new Runnable() {
        @Override
        public void run() {
            // Login is checked on every tick, so location updates start automatically once the
            // user logs in while this screen is open.
            if (Common.isLogin(mContext)) {
                getLocationData();// 开始得到位置
            }
            // Rescheduling does not depend on login. The loop keeps ticking until onDestroy clears
            // flag and removes the callback.
            if (flag && locationHandler != null) {
                locationHandler.postDelayed(this, 5000L);
            }
        }
    };
    /**
     * Fragment instances created lazily by MyPagerAdapter.getItem. Each stays null until its page
     * is first instantiated, which is why callers such as checkJoinGroup and the face-show
     * callback test for null.
     */
    MyFriendFragment myFriendFragment;
    ChatFragment chatFragment;
    VoteFragment voteFragment;
    DynamicFragment dynamicFragment;
    MeFragment meFragment;
    SessionFragment sessionFragment;
    MenberFragment menberFragment;

    /**
     * 初始化部件并设置监听器
     */
    private void initComponent() {
        // The "group" extra is required, since the next line dereferences it. isSeat 1 gives
        // isSetStand false, and any other value gives true.
        mGroup = (Group) getIntent().getSerializableExtra("group");
        if (mGroup.isSeat == 1) {
            isSetStand = false;// 没有座位
        } else {
            isSetStand = true;
        }
        // Reuses a stored session for this group id with chat type 200. When none exists, it
        // builds an unsaved one from the group's id, name and small logo, so the title and
        // ChatFragment always get a non-null session.
        mSession = TCChatManager.getInstance().getSessionByID(mGroup
                .getGroupID(), 200);
        if (null == mSession) {
            mSession = new TCSession();
            mSession.setChatType(200);
            mSession.setFromId(mGroup.getGroupID());
            mSession.setSessionName(mGroup.getGroupName());
            mSession.setSessionHead(mGroup.getGroupLogoSmall());
        }
        mTitleTextView = (TextView) findViewById(R.id.title);
        mTitleTextView.setText(mSession.getSessionName());
        mLeftBtn = (ImageView) findViewById(R.id.left_btn);
        mRightBtn = (ImageView) findViewById(R.id.right_btn);
        mLeftBtn.setImageResource(R.drawable.back_btn);
        mRightBtn.setImageResource(R.drawable.title_add_btn);
        findViewById(R.id.left_btn_ll).setOnClickListener(this);
        findViewById(R.id.right_btn_ll).setOnClickListener(this);
        // Reads the full display width. For example, 1080 px gives mItemWidth 360.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mWidth = metric.widthPixels;
        mItemWidth = mWidth / 3;
        mMenuLayout = (LinearLayout) findViewById(R.id.menuLayout);
        dm = getResources().getDisplayMetrics();
        mPager = (ViewPager) findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // The adapter is attached before setViewPager because the strip builds its tabs from the
        // pager's adapter titles.
        mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabs.setViewPager(mPager);

        // The listener is registered on the strip, which relays page changes from the pager bound
        // just above.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // The right button is visible on pages 0 to 2 and hidden on the rest. Its action
                // for each visible page is chosen in onClick.
                if (arg0 == 0 || arg0 == 1 || arg0 == 2) {
                    mRightBtn.setVisibility(View.VISIBLE);// 改变右上角的按钮。
                } else {
                    mRightBtn.setVisibility(View.GONE);// 改变右上角的按钮。
                }

                if (arg0 == 2) {
                    if(mGroup.getGroupIsJoin() == 1){
                        mRightBtn.setVisibility(View.VISIBLE);// 改变右上角的按钮。
                    }
                }
                // Stored after the visibility rules so that onClick and the vote-page hide action
                // act on the current page.
                mSelectIndex = arg0;
            }
        });

        setTabsValue();
        // Sets the page 3 badge at startup. The receiver refreshes it whenever the unread-count
        // action arrives.
        updateSessionCount();

        // Optional extra from a push. Only "mevote" changes the opening page, moving it to page 1.
        // The other known values keep page 0, and an empty value ends setup here.
        String pushType = getIntent().getStringExtra("pushType");
        if (TextUtils.isEmpty(pushType)) {
            return;
        }

        if (pushType.equals("socialtime")) {// 到社交时间
        } else if (pushType.equals("mevote")) {// 被提名
            mPager.setCurrentItem(1);
        } else if (pushType.equals("praise")) {// 评论或点赞
        }
    }

    private void updateSessionCount() {//更改数字。
        // Sums the unread count for chat type 200's sibling type 100 and the notification unread
        // count. For example, 4 unread chats plus 2 notices shows 6 on page 3, and 0 removes the
        // badge.
        int unreadCount = TCChatManager.getInstance().getUnreadCount(100) +
                TCChatManager.getInstance().queryNotifyUnreadCount();
        if (unreadCount > 0) {
            tabs.setNewMsgTip(unreadCount, 3, true);
        } else {
            tabs.hideMsgTip(3);
        }
    }

    @Override
    public void onClick(View v) {
        // The right button's action depends on mSelectIndex. Page 0 opens the chat-room menu and
        // page 1 the vote menu. Page 2 first requires a phone number on the login result. Other
        // pages do nothing, and their button is hidden anyway.
        switch (v.getId()) {
            case R.id.right_btn_ll:
                if (mSelectIndex == 0) {
                    showChatRoomMenuDialog();
                } else if (mSelectIndex == 1) {
                    showVoteMenuDialog();
                } else if (mSelectIndex == 2) {
                    if (TextUtils.isEmpty(Common.getLoginResult(mContext).phone)) {
                        // This broadcast comes back to this activity's own receiver, which starts
                        // RegisterActivity for a result.
                        sendBroadcast(new Intent(ACTION_REGISTER));
                        return;
                    }
                    // Broadcasts the image-dialog action only after the phone check has passed.
                    mContext.sendBroadcast(new Intent(
                            "com.talritro.fragment.intent.action.ACTION_SHOW_IMAGE_DIALOG"));
                }
                break;
            case R.id.left_btn_ll:
                finish();
                break;
            case R.id.title:
                Intent intent = new Intent(mContext, WebViewActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Converts the sizes with the display's density, then styles the strip. At density 3.0, for
     * example, the underline is 3 px and the indicator 9 px. The 16 sp text becomes 48 px when the
     * scaled density is also 3.0.
     */
    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColor(Color.parseColor("#8497ad"));
        // 设置Tab文字的颜色
        tabs.setTextColor(Color.parseColor("#181818"));
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColor(Color.parseColor("#8497ad"));
        // 取消点击Tab时的背景色
        tabs.setTabBackground(0);
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no broadcast reaches a finishing activity. removeCallbacks drops
        // the pending tick, and clearing flag stops a reschedule from any tick that is already
        // running. The shared location service keeps running for MainActivity, without this
        // screen's listener.
        unregisterReceiver(mReceiver);
        super.onDestroy();
        flag = false;
        locationHandler.removeCallbacks(locationRunnable);
        if (locationService != null) {
            locationService.unregisterListener(mListener);
        }
    }

    /**
     * Asks the server to quit the group on a worker thread. It returns silently on a null or empty
     * group id. With no network it shows a toast through message 11306 and makes no request.
     */
    private void exitGroup() {
        if (mGroup == null || mGroup.getGroupID() == null
                || mGroup.getGroupID().equals("")) {
            return;
        }
        if (!Common.getNetWorkState()) {
            mHandler.sendEmptyMessage(11306);
            return;
        }
        Thread thread = new Thread() {
            public void run() {
                try {
                    // Messages 11112 and 11113 show and hide the progress dialog on the main
                    // thread. The dialog is hidden before the result (message 2) or the timeout
                    // text (message 11307) is delivered.
                    mHandler.sendEmptyMessage(11112);
                    AppState appState = Common.getUniversityInfo().quit(mGroup.getGroupID());
                    mHandler.sendEmptyMessage(11113);
                    Common.sendMsg(mHandler, 2,
                            appState);
                } catch (UniversityException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(11113);
                    Common.sendMsg(mHandler, 11307,
                            Strings.getString(R.string.timeout));
                } catch (Exception e) {
                    // Any other exception only hides the progress dialog, so the user sees no
                    // message.
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(11113);
                }
            }
        };
        thread.start();
    }

    /**
     * Builds a bottom-sheet menu from the shared chat_add_menu_dialog layout, showing only the
     * rows this page needs. Each button dismisses the sheet before acting.
     */
    private void showChatRoomMenuDialog() {
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.chat_add_menu_dialog, null);
        // A minimum width far beyond any screen forces the sheet to fill the dialog window's
        // width.
        layout.setMinimumWidth(10000);

        Button sendTypeBtn = (Button) layout.findViewById(R.id.sendType);
        LinearLayout cameralayout = (LinearLayout) layout
                .findViewById(R.id.cameralayout);
        cameralayout.setVisibility(View.GONE);
        LinearLayout applyLayout = (LinearLayout) layout
                .findViewById(R.id.applyLayout);
        applyLayout.setVisibility(View.GONE);
        Button applyBtn = (Button) layout.findViewById(R.id.applyBtn);
        applyBtn.setVisibility(View.GONE);
        LinearLayout mSendCommentLayout = (LinearLayout) layout
                .findViewById(R.id.send_comment_layout);
        mSendCommentLayout.setVisibility(View.VISIBLE);
        Button mSendCommentBtn = (Button) layout
                .findViewById(R.id.send_comment);
        mSendCommentBtn.setText(Strings.getString(R.string.send_msg_count));
        LinearLayout galleryLayout = (LinearLayout) layout
                .findViewById(R.id.galleryLayout);
        if (UniversityApp.isShowReward) {
            galleryLayout.setVisibility(View.VISIBLE);
        } else {
            galleryLayout.setVisibility(View.GONE);
        }
        Button galleryBtn = (Button) layout.findViewById(R.id.gallery);
        galleryBtn.setText(Strings.getString(R.string.view_zan_top));
        LinearLayout deleteLayout = (LinearLayout) layout
                .findViewById(R.id.deleteLayout);
        if (UniversityApp.isShowReward) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }
        Button deleteBtn = (Button) layout.findViewById(R.id.deleteBtn);
        deleteBtn.setText(Strings.getString(R.string.message_zan_ranking));
        LinearLayout shareIl = (LinearLayout) layout
                .findViewById(R.id.share_ll);
        shareIl.setVisibility(View.VISIBLE);
        Button shareBtn = (Button) layout.findViewById(R.id.share_btn);
        shareBtn.setText(Strings.getString(R.string.message_share_ranking));

        LinearLayout historyIl = (LinearLayout) layout
                .findViewById(R.id.history_ll);
        historyIl.setVisibility(View.VISIBLE);
        Button historyBtn = (Button) layout.findViewById(R.id.history_btn);
        historyBtn.setText(Strings.getString(R.string.history_topic));

        LinearLayout mutinyLayout = (LinearLayout) layout
                .findViewById(R.id.mutinyLayout);
        mutinyLayout.setVisibility(View.VISIBLE);
        Button mutinyBtn = (Button) layout.findViewById(R.id.mutinyeBtn);
        mutinyBtn.setText(Strings.getString(R.string.set_class3));

        LinearLayout searchLayout = (LinearLayout) layout
                .findViewById(R.id.searchLayout);
        searchLayout.setVisibility(View.VISIBLE);
        Button searchBtn = (Button) layout.findViewById(R.id.searchBtn);
        searchBtn.setText(Strings.getString(R.string.group_search));
        //场界面下，菜单中的举报
        LinearLayout jubaoLayout = (LinearLayout) layout
                .findViewById(R.id.jubaoLayout);
        jubaoLayout.setVisibility(View.VISIBLE);
        Button jubaoBtn = (Button) layout.findViewById(R.id.jubaoBtn);
        jubaoBtn.setText(Strings.getString(R.string.jubao));

        Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);

        // An ordinary user (role 0) who has joined gets the exit entry and the extra ranking and
        // map rows. Everyone else sees the join entry with those rows hidden; the share, history,
        // search and jubao rows stay visible for both.
        if (Common.getLoginResult(mContext).role == 0
                && mGroup.getGroupIsJoin() == 1) {
            sendTypeBtn
                    .setBackgroundResource(R.drawable.top_half_transparent_btn);
            sendTypeBtn.setText(Strings.getString(R.string.exit_group));
            applyBtn.setText(Strings.getString(R.string.apply_to_be_voted_person));
        } else {
            mSendCommentLayout.setVisibility(View.GONE);
            galleryLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            mutinyLayout.setVisibility(View.GONE);
            sendTypeBtn.setText(Strings.getString(R.string.add_in_group));
        }

        mutinyBtn
                .setBackgroundResource(R.drawable.bottom_half_transparent_btn);
        cancelBtn.setText(Strings.getString(R.string.cancel));

        sendTypeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // A non-zero role gets the confirm dialog, whose OK button leads to registration,
                // instead of joining or leaving.
                if (Common.getLoginResult(mContext).role != 0) {
                    createDialog(mContext);
                    return;
                }
                // A member triggers exitGroup. A non-member is sent to ApplyGroupActivity with the
                // whole group object.
                if (mGroup.getGroupIsJoin() == 1) {
                    exitGroup();
                } else {
                    Intent intent = new Intent(mContext,
                            ApplyGroupActivity.class);
                    intent.putExtra("group", mGroup);
                    startActivity(intent);
                }
            }
        });

        applyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // The ranking entries all open ZanRankingActivity for this group, differing only in
        // "type": none here, then 1, 2 and 3. The vote menu uses 4 and 5.
        galleryBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent(mContext, ZanRankingActivity.class);
                intent.putExtra("group_id", mGroup.getGroupID());
                startActivity(intent);
            }
        });
        mSendCommentBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent(mContext, ZanRankingActivity.class);
                intent.putExtra("group_id", mGroup.getGroupID());
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        deleteBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent(mContext, ZanRankingActivity.class);
                intent.putExtra("group_id", mGroup.getGroupID());
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });

        shareBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent(mContext, ZanRankingActivity.class);
                intent.putExtra("group_id", mGroup.getGroupID());
                intent.putExtra("type", 3);
                startActivity(intent);
            }
        });
        historyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // Opens the topic list read-only ("is_edit" false) with type 4. The vote menu's
                // history entry uses type 3.
                Intent intent = new Intent(mContext, TopicListActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("groupid", mGroup.getGroupID());
                intent.putExtra("is_edit", false);
                intent.putExtra("title", Strings.getString(R.string.keti_list));
                startActivity(intent);
            }
        });
        mutinyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // The map dialog needs both stored coordinates. If either string is empty, the
                // sheet just closes.
                if (TextUtils.isEmpty(mGroup.lng) || TextUtils.isEmpty(mGroup.lat)) {
                    return;
                }
                double goLng = Double.parseDouble(mGroup.lng);
                double goLat = Double.parseDouble(mGroup.lat);
                String goAddress = mGroup.addr;
                Log.i("=======群经纬度：", "goLat : " + goLng + "  goLng : " + goLat + "  goAddress : " + goAddress);
                // Hands the map utility the parsed latitude, longitude and the group's address
                // text.
                MapDialogUtil.INSTANCE.dialog(mContext, goLat, goLng, goAddress);
            }
        });
        searchBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent(mContext, GroupSearchActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("groupid", mGroup.getGroupID());
                startActivity(intent);
            }
        });
        jubaoBtn.setOnClickListener(new OnClickListener() {//场界面下，菜单中的举报

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                //举报的是 场
                Intent intent = new Intent(mContext, JubaoActivity.class);
                // The report target type is passed as the string "1", with the group id as the
                // linked id.
                intent.putExtra("type", "1");
                intent.putExtra("linkid", mGroup.getGroupID());
                startActivity(intent);
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // The window attributes are applied before the content is set and the dialog is shown.
        // Gravity BOTTOM anchors the sheet to the lower edge.
        Window dlgwin = dlg.getWindow();
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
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
     * Vote-page menu built from the same layout as the chat-room menu. It shows the camera row,
     * hides the gallery row, and shows the apply row only while mIsVoter is false.
     */
    private void showVoteMenuDialog() {
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.chat_add_menu_dialog, null);
        layout.setMinimumWidth(10000);

        Button sendTypeBtn = (Button) layout.findViewById(R.id.sendType);
        Button cameraBtn = (Button) layout.findViewById(R.id.camera);
        LinearLayout cameralayout = (LinearLayout) layout
                .findViewById(R.id.cameralayout);
        cameralayout.setVisibility(View.VISIBLE);
        LinearLayout galleryLayout = (LinearLayout) layout
                .findViewById(R.id.galleryLayout);
        galleryLayout.setVisibility(View.GONE);
        LinearLayout applyLayout = (LinearLayout) layout
                .findViewById(R.id.applyLayout);
        Button applyBtn = (Button) layout.findViewById(R.id.applyBtn);
        LinearLayout deleteLayout = (LinearLayout) layout
                .findViewById(R.id.deleteLayout);
        deleteLayout.setVisibility(View.VISIBLE);
        LinearLayout shareIl = (LinearLayout) layout
                .findViewById(R.id.share_ll);
        shareIl.setVisibility(View.VISIBLE);
        Button shareBtn = (Button) layout.findViewById(R.id.share_btn);
        shareBtn.setText(Strings.getString(R.string.message_canvass));

        LinearLayout historyIl = (LinearLayout) layout
                .findViewById(R.id.history_ll);
        historyIl.setVisibility(View.VISIBLE);
        Button historyBtn = (Button) layout.findViewById(R.id.history_btn);
        historyBtn
                .setText(Strings.getString(R.string.voting_weight));

        shareBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent(mContext, ZanRankingActivity.class);
                intent.putExtra("group_id", mGroup.getGroupID());
                intent.putExtra("type", 4);
                startActivity(intent);
            }
        });
        historyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent(mContext, ZanRankingActivity.class);
                intent.putExtra("group_id", mGroup.getGroupID());
                intent.putExtra("type", 5);
                startActivity(intent);
            }
        });
        LinearLayout mutinyLayout = (LinearLayout) layout
                .findViewById(R.id.mutinyLayout);
        mutinyLayout.setVisibility(View.VISIBLE);
        Button deleteBtn = (Button) layout.findViewById(R.id.deleteBtn);
        Button mutinyBtn = (Button) layout.findViewById(R.id.mutinyeBtn);
        Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
        applyBtn
                .setBackgroundResource(R.drawable.center_half_transparent_btn);
        deleteBtn
                .setBackgroundResource(R.drawable.center_half_transparent_btn);

        mutinyBtn.setBackgroundResource(R.drawable.bottom_half_transparent_btn);
        mutinyBtn.setText(Strings.getString(R.string.topic_his));
        deleteBtn.setText(Strings.getString(R.string.set_class));
        sendTypeBtn.setText(Strings.getString(R.string.vote_rule));
        cameraBtn.setText(Strings.getString(R.string.view_topic_again));
        applyBtn.setText(Strings.getString(R.string.apply_to_be_voted_person));
        // mIsVoter comes from the last ACTION_GET_VOTE_ID broadcast. Before that broadcast it is
        // false, so the apply row shows.
        if (mIsVoter) {
            applyLayout.setVisibility(View.GONE);
        } else {
            applyLayout.setVisibility(View.VISIBLE);
        }
        cancelBtn.setText(Strings.getString(R.string.cancel));

        sendTypeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent(mContext, VoteRuleActivity.class);
                startActivity(intent);
            }
        });

        cameraBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();

                Intent intent = new Intent(mContext, ViewTopicActivity.class);
                // Passes the vote id stored by the receiver, which is 0 if no ACTION_GET_VOTE_ID
                // has arrived.
                intent.putExtra("vote_id", mVoteId);
                startActivity(intent);
            }
        });

        applyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // The same role rule as the chat-room menu: a non-zero role is pushed toward
                // registration.
                if (Common.getLoginResult(mContext).role != 0) {
                    createDialog(mContext);
                    return;
                }

                // A non-member only gets a toast. A member opens ApplyVotePersonActivity with the
                // stored vote id and end time.
                if (mGroup.getGroupIsJoin() == 0) {//未加入的，提示要先加入。
                    Toast.makeText(mContext,
                            Strings.getString(R.string.check_vote),
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(mContext,
                            ApplyVotePersonActivity.class);
                    intent.putExtra("vote_id", mVoteId);
                    intent.putExtra("endtime", mEndTime);
                    startActivity(intent);
                }
            }
        });

        deleteBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // A null or empty ordercourse only shows a toast.
                if (mGroup.ordercourse == null
                        || mGroup.ordercourse.equals("")) {
                    Toast.makeText(mContext,
                            Strings.getString(R.string.ordercourse_not_set),
                            Toast.LENGTH_LONG).show();
                } else {
                    // 是网址则打开网页，否则当作电话号码拨打
                    String expr = "https?://(([a-zA-z0-9]|-){1,}\\.){1,}[a-zA-z0-9]{1,}-*";
                    Pattern patt = Pattern.compile(expr);
                    Matcher m = patt.matcher(mGroup.ordercourse);
                    if (m.find()) {
                        Intent intent = new Intent(mContext,
                                WebViewActivity.class);
                        intent.putExtra("url", mGroup.ordercourse);
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    } else {
                        // ACTION_CALL dials immediately, and Android allows it only when the
                        // CALL_PHONE permission is granted.
                        Intent clientClubAcountintent = new Intent(
                                Intent.ACTION_CALL, Uri.parse("tel:"
                                + mGroup.ordercourse));
                        startActivity(clientClubAcountintent);
                    }
                }
            }
        });

        mutinyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();

                Intent intent = new Intent(mContext, TopicListActivity.class);
                // The topic history entry, opened read-only with type 3.
                intent.putExtra("type", 3);
                intent.putExtra("groupid", mGroup.getGroupID());
                intent.putExtra("is_edit", false);
                intent.putExtra("title", Strings.getString(R.string.keti_list));
                startActivity(intent);
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        Window dlgwin = dlg.getWindow();
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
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
     * Created on the main thread, so worker threads use it to reach the UI. Codes 11112 and 11113
     * show and hide the progress dialog. 11306 shows the network error and 11307 toasts the string
     * in obj.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Exit result: code 0 broadcasts a group-list refresh and closes this screen. Any
                // non-empty errorMsg is toasted either way, and a null AppState shows the
                // data-error toast.
                case 2:// 退出结果
                    AppState appState = (AppState) msg.obj;
                    if (appState == null) {
                        Toast.makeText(mContext,
                                Strings.getString(R.string.comment_data_error),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    String errorMsg = appState.errorMsg;
                    if (appState.code == 0) {
                        mContext.sendBroadcast(new Intent(
                                "com.talritro.intent.action.ACTION_REFRESH_GROUP_LIST"));
                        finish();
                    }
                    if (errorMsg != null && !errorMsg.equals("")) {
                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                case 11112:
                    baseShowProgressDialog(
                            Strings.getString(R.string.commenting_data), false);
                    break;
                case 11113:
                    baseHideProgressDialog();
                    break;
                case 11306:
                    Toast.makeText(mContext, R.string.network_error,
                            Toast.LENGTH_LONG).show();
                    break;
                case 11307:
                    String timeout = (String) msg.obj;
                    Toast.makeText(mContext, timeout, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Confirm dialog whose OK button sends ACTION_REGISTER back to this activity's receiver. The
     * window is sized after show(), and -2 for both dimensions is WRAP_CONTENT.
     */
    protected void createDialog(Context context) {
        mPhoneDialog = new Dialog(context, R.style.dialog);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.confirm_dialog, null);
        mPhoneDialog.setContentView(view);
        mPhoneDialog.show();
        mPhoneDialog.getWindow().setLayout(-2, -2);

        Button okBtn = (Button) view.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed and the field cleared before broadcasting, so a second
                // tap cannot dismiss it twice.
                if (mPhoneDialog != null) {
                    mPhoneDialog.dismiss();
                    mPhoneDialog = null;
                }
                sendBroadcast(new Intent(ACTION_REGISTER));
            }

        });
    }

    /**
     * Each call hides a dialog still showing, then creates a new one and stores it in the field,
     * which baseHideProgressDialog hides.
     */
    public void baseShowProgressDialog(String message, boolean isCancel) {
        baseHideProgressDialog();
        mProgressDialog = new CustomProgressDialog(mContext);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(isCancel);
        mProgressDialog.show();
    }

    protected void baseHideProgressDialog() {
        // Safe to call when nothing is showing. The field is cleared only after a visible dialog
        // is dismissed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Runs on the main thread, so each branch can touch views directly. Actions without a branch,
     * or with an empty action, are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("com.talritro.intent.action.ACTION_FINISH")) {
                    finish();
                } else if (action
                        .equals(ACTION_WHEN_SELECT_VOTE_PAGE_HIDE_RIGHT_BTN)) {
                    // The right button is hidden only when the vote page is current. On another
                    // page this action has no effect.
                    if (mSelectIndex == 1) {
                        mIsHideRightBtn = true;
                        mRightBtn.setVisibility(View.GONE);
                    }
                } else if (action.equals(ACTION_GET_VOTE_ID)) {
                    // Missing extras default to vote id 0, end time 0 and isVoter 0, which makes
                    // mIsVoter false.
                    mVoteId = intent.getIntExtra("vote_id", 0);
                    mEndTime = intent.getLongExtra("endtime", 0);
                    int isVoter = intent.getIntExtra("isVoter", 0);
                    mIsVoter = isVoter == 1 ? true : false;
                } else if (action.equals(ACTION_REGISTER)) {
                    Intent tempIntent = new Intent(context,
                            RegisterActivity.class);
                    if (mGroup != null)
                        tempIntent.putExtra("groupid", mGroup.getGroupID());
                    // The result comes back to onActivityResult, keyed by REGISTER_REQUEST.
                    startActivityForResult(tempIntent, REGISTER_REQUEST);
                } else if (action.equals(ACTION_REFRESH_GROUP)) {
                    // A missing "is_join" extra defaults to 0, which marks the group as not
                    // joined.
                    mGroup.setGroupIsJoin(intent.getIntExtra("is_join", 0));
                } else if (action.equals("com.talritro.fragment.intent.action.ACTION_UPDATE_SESSION_UNREAD_COUNT")) {
                    updateSessionCount();
                } else if (action.equals(ACTION_REFRESH_MANAGECOUNT)) {
                    // The badge on page 6 shows the total of four counters. For example, 2 + 1 + 0
                    // + 3 shows 6.
                    if (mManageCount != null) {
                        tabs.setNewMsgTip(
                                mManageCount.applyGroupCount
                                        + mManageCount.applyVoterCount
                                        + mManageCount.singleGroupCount +
                                        mManageCount.faceShowCount, 6, true);
                    }
                } else if (action.equals(ACTION_MANAGECOUNT_CHANGE)) {
                    // Refetches the counts only for role 1. The fetch then sends
                    // ACTION_REFRESH_MANAGECOUNT, which brings the flow back to the branch above.
                    if (mGroup.getGroupRole() == 1) {// 管理员获取申请统计
                        getManageCount();
                    }
                } else if (action.equals(ACTION_UPDATE_SEAT)) {
                    intent.getBooleanExtra("roomSeat", false);
                } else if (action.equals(REFRESH_FACESHOW)) {//刷新脸秀数量
                    // Also asks an existing DynamicFragment to refresh its own count.
                    // REFRESH_FACESHOWNum only refetches the badge.
                    getFaceShowNum();
                    if (dynamicFragment != null) {
                        dynamicFragment.refreshNum();
                    }
                } else if (action.equals(REFRESH_FACESHOWNum)) {
                    getFaceShowNum();//刷新脸秀数量
                }
            }
        }
    };

    /**
     * @Description: 获取申请统计
     */
    private void getManageCount() {
        // Replaces the static counts on a worker thread, then broadcasts so the badge update runs
        // on the main thread in the receiver. On UniversityException only the stack trace is
        // printed and the badge stays as it was.
        Thread thread = new Thread() {
            public void run() {
                try {
                    mManageCount = Common.getUniversityInfo().getManageCount(mGroup.getGroupID());
                    mContext.sendBroadcast(new Intent(
                            ACTION_REFRESH_MANAGECOUNT));
                } catch (UniversityException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Returns false until page 0 has been created. After that it delegates to ChatFragment.
     */
    public boolean checkJoinGroup() {
        if (chatFragment == null) {
            return false;
        }
        return chatFragment.checkJoinGroup();
    }

    /**
     * An inner class because it reads mContext, mGroup, mSession and the fragment fields. mContext
     * must be set before construction, since the titles initializer runs when the adapter is
     * created.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = mContext.getResources()
                .getStringArray(R.array.group_fragment_array);

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The page count and titles both come from the group_fragment_array resource.
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Creates each page's fragment once, stores it in the activity field and returns the
            // same instance on later calls. Arguments are fixed at creation, so later changes to
            // mGroup's join state reach the fragments only through the shared group object or
            // broadcasts. Positions outside 0 to 6 return null.
            Bundle bundle;
            switch (position) {
                case 0:
                    if (chatFragment == null) {
                        chatFragment = new ChatFragment();
                        bundle = new Bundle();
                        bundle.putSerializable("session", mSession);
                        bundle.putString("group_id", mGroup.getGroupID());
                        bundle.putString("admin_id", mGroup.getCreatorID());
                        bundle.putInt("is_join", mGroup.getGroupIsJoin());
                        bundle.putString("university", mGroup.mUniversityName);
                        bundle.putSerializable("group", mGroup);
                        chatFragment.setArguments(bundle);
                    }
                    return chatFragment;
                case 1:
                    if (voteFragment == null) {
                        voteFragment = new VoteFragment();
                        bundle = new Bundle();
                        bundle.putSerializable("session", mSession);
                        bundle.putString("groupid", mGroup.getGroupID());
                        bundle.putString("groupname", mGroup.getGroupName());
                        bundle.putInt("is_join", mGroup.getGroupIsJoin());
                        bundle.putSerializable("group", mGroup);
                        voteFragment.setArguments(bundle);
                    }
                    return voteFragment;
                case 2:
                    if (dynamicFragment == null) {
                        dynamicFragment = new DynamicFragment();
                        bundle = new Bundle();
                        bundle.putSerializable("group", mGroup);
                        dynamicFragment.setArguments(bundle);
                    }
                    return dynamicFragment;
                case 3:
                    if (sessionFragment == null) {
                        sessionFragment = new SessionFragment();
                    }
                    return sessionFragment;
                case 4:
                    if (menberFragment == null) {
                        menberFragment = new MenberFragment();
                        bundle = new Bundle();
                        bundle.putString("groupid", mGroup.getGroupID());
                        // Passes whatever getOnLineList has stored in userList so far, which may
                        // be null.
                        bundle.putSerializable("userList", userList);
                        menberFragment.setArguments(bundle);
                    }
                    return menberFragment;
                case 5:
                    if (myFriendFragment == null) {
                        myFriendFragment = new MyFriendFragment();
                    }
                    return myFriendFragment;
                case 6:
                    if (meFragment == null) {
                        meFragment = new MeFragment();
                        bundle = new Bundle();
                        bundle.putSerializable("group", mGroup);
                        meFragment.setArguments(bundle);
                    }
                    return meFragment;
            }
            return null;
        }

        /**
         * These three overrides only delegate to FragmentPagerAdapter and change no behavior.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }


        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration logs out of the chat connection, then broadcasts the success
        // action and ACTION_FINISH. This activity's own receiver also handles ACTION_FINISH, so it
        // closes too.
        if (requestCode == REGISTER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                TCChatManager.getInstance().logoutXmpp();
                mContext.sendBroadcast(new Intent(
                        "com.talritro.intent.action.ACTION_REGISTER_SUCCESS"));
                mContext.sendBroadcast(new Intent(
                        "com.talritro.intent.action.ACTION_FINISH"));
            }
        }
    }

    /**
     * 获取在线人
     */
    private void getOnLineList() {
        // Runs on a worker thread. On code 0 it stores the list and posts the shared bundle
        // through EventBus with key UPDATE_ON_LINE. The same Bundle object is reused and
        // overwritten on each call.
        Thread thread = new Thread() {
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    try {
                        UserList userList = Common.getUniversityInfo()
                                .getOnLineList(mGroup.getGroupID());
                        if (userList != null && userList.mState != null
                                && userList.mState.code == 0) {
                            GroupActivity.this.userList = userList;
                            if (bundle == null) {
                                bundle = new Bundle();
                            }
                            bundle.putString("key", UPDATE_ON_LINE);
                            bundle.putSerializable("userList", userList);
                            EventBus.getDefault().post(bundle);
                        } else {
                            // On a non-zero code, the server's errorMsg is sent with code 11818,
                            // or the generic load-error string when the server gave no message.
                            Message msg = new Message();
                            msg.what = 11818;
                            if (userList != null && userList.mState != null
                                    && !TextUtils.isEmpty(userList.mState.errorMsg))
                                msg.obj = userList.mState.errorMsg;
                            else
                                msg.obj = Strings.getString(R.string.load_error);
                            mHandler.sendMessage(msg);
                        }
                    } catch (UniversityException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(11307);
                    }
                } else {
                    mHandler.sendEmptyMessage(11306);
                }
            }
        };
        thread.start();
    }

    /**
     * 获取座位号
     */
    private void getSeatNums() {
        // Same pattern as the online list. A code 0 result replaces the static mSeatNums, and
        // failures go to mHandler as 11818, 11307 or 11306.
        Thread thread = new Thread() {
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    try {
                        SeatNumsResult result = Common.getUniversityInfo()
                                .getSeatNums(mGroup.getGroupID());
                        if (result != null && result.mState != null
                                && result.mState.code == 0) {
                            SeatNums str = result.mSeatNums;
                            mSeatNums = str;
                        } else {
                            Message msg = new Message();
                            msg.what = 11818;
                            if (result != null && result.mState != null
                                    && !TextUtils.isEmpty(result.mState.errorMsg))
                                msg.obj = result.mState.errorMsg;
                            else
                                msg.obj = Strings.getString(R.string.load_error);
                            mHandler.sendMessage(msg);
                        }
                    } catch (UniversityException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(11307);
                    }
                } else {
                    mHandler.sendEmptyMessage(11306);
                }
            }
        };
        thread.start();
    }

    // 获取工位号
    private void getStationNums() {
        // Stores the result's mSeatNums field into the static mStationNums. Failures are reported
        // with the same codes as getSeatNums.
        Thread thread = new Thread() {
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    try {
                        StationNumsResult result = Common.getUniversityInfo()
                                .getStationNums(mGroup.getGroupID());
                        if (result != null && result.mState != null
                                && result.mState.code == 0) {
                            Message msg = new Message();
                            msg.obj = result.mSeatNums;
                            mStationNums = result.mSeatNums;

                        } else {
                            Message msg = new Message();
                            msg.what = 11818;
                            if (result != null && result.mState != null
                                    && !TextUtils.isEmpty(result.mState.errorMsg))
                                msg.obj = result.mState.errorMsg;
                            else
                                msg.obj = Strings.getString(R.string.load_error);
                            mHandler.sendMessage(msg);
                        }
                    } catch (UniversityException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(11307);
                    }
                } else {
                    mHandler.sendEmptyMessage(11306);
                }
            }
        };
        thread.start();
    }

    /**
     * 点赞、点评数量
     */
    private void getFaceShowNum() {
        // Fetches the comment, praise and new counts for this group. It drives the page 2 badge
        // and DynamicFragment's notice, and errors are ignored by onFail.
        FaceShowNoticeNumApi faceShowNumApi = new FaceShowNoticeNumApi();
        faceShowNumApi.setGroupid(mGroup.getGroupID());
        EasyHttp.get(this).api(faceShowNumApi).request(new OnHttpListener<HttpData<FaceShowNumBean>>() {

            @Override
            public void onSucceed(HttpData<FaceShowNumBean> result) {
                faceShowNumBean = result.getData();
                // The counts arrive as strings and are parsed to int. For example, comment "2" and
                // praise "3" give hasnum 5, which takes the first branch and shows 5 on page 2.
                final int mor = Integer.valueOf(result.getData().getNewX());
                //如果点赞和评论有数量则显示点赞,有数量
                final int hasnum = Integer.valueOf(result.getData().getComment()) +
                        Integer.valueOf(result.getData().getPraise());
                //弹框
                if (hasnum > 0) {
                    //如果有集邮图标
                    if (faceShowNumBean.getPraise_images() != null &&
                            faceShowNumBean.getPraise_images().size() > 0) {
                        String splUrl = faceShowNumBean.getPraise_images().get(0);
                        if (dynamicFragment != null) {
                            dynamicFragment.noticeUpdateUI(hasnum, splUrl);
                        }
                    } else {
                        if (dynamicFragment != null) {
                            dynamicFragment.noticeUpdateUI(hasnum, "");
                        }
                    }
                    //显示红圈
                    tabs.setNewMsgTip(hasnum, 2, true);
                } else if (mor > 0) {
                    //显示分享的集邮图标
                    if (faceShowNumBean.getComment_images() != null &&
                            faceShowNumBean.getComment_images().size() > 0) {
                        String splUrl = faceShowNumBean.getComment_images().get(0);
                        if (dynamicFragment != null) {
                            dynamicFragment.noticeUpdateUI(mor, splUrl);
                        }
                    } else {
                        if (dynamicFragment != null) {
                            dynamicFragment.noticeUpdateUI(hasnum, "");
                        }
                    }
                    //显示红圈
                    tabs.setNewMsgTip(mor, 2, false);
                } else if (mPager.getCurrentItem() == 2) {
                    //隐藏红圈
                    tabs.hideMsgTip(2);
                    dynamicFragment.noticeUpdateUI(0, "");
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    /**
     * @Description: 申请入群
     * @param: remark 申请备注
     */
    private void applyJoinGroup(String remark) {
        // Runs on a worker thread. On code 0 it marks mGroup joined in memory only, without
        // broadcasting. A UniversityException is silently dropped.
        Thread thread = new Thread() {
            public void run() {
                try {
                    AppState appState = Common.getUniversityInfo().applyJoinGroup(mGroup.getGroupID(),
                            remark, "");
                    if (appState.code == 0) {
                        mGroup.setGroupIsJoin(1);
                    }
                } catch (UniversityException E) {

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * 检查升级
     */
    private void checkUpgrade() {
        // Runs on a worker thread and sets badge 1 on page 6 only when the server reports a new
        // version. The view call goes through runOnUiThread because this thread cannot touch
        // views.
        Thread thread = new Thread() {
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    try {
                        VersionInfo versionInfo = Common.getUniversityInfo().checkUpgrade();
                        if (versionInfo != null && versionInfo.mState != null
                                && versionInfo.mState.code == 0) {
                            if (!versionInfo.mVersion.mHasNewVersion) {
                                return;
                            }
                            runOnUiThread(() -> tabs.setNewMsgTip(1,6,false));
                        }
                    } catch (UniversityException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(11307);
                    }
                } else {
                    mHandler.sendEmptyMessage(11306);
                }
            }
        };
        thread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the face-show counts on return only when page 2 is current, so its notice and
        // badge are up to date.
        if (mPager.getCurrentItem() == 2) {
            getFaceShowNum();
        }
    }
}
