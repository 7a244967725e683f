/*
 * Shows the home list of groups, keeps the chat connection running and turns incoming chat
 * messages and server notices into broadcasts, local table writes and system notifications.
 * Startup runs onCreate, then initMain, then init: a logged-out user is sent to the login screen,
 * while a logged-in one triggers LOGIN_SUCCESS_ACTION, whose receiver logs into the chat server
 * and, once that succeeds, attaches the message and notice listeners. The group list is fetched on
 * worker threads by getGroupList and handed to mHandler, which refills the shared mGroupList in
 * place, merges unread counts from group sessions and redraws through updateListView. Location
 * fixes update the static mLat and mLng that every list request sends, and can trigger a one-time
 * automatic jump into a nearby group. Other screens drive this activity through the broadcast
 * actions registered in registerNetWorkMonitor.
 */
package com.talritro;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.GsonUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.talritro.adapter.GroupAdapter;
import com.talritro.adapter.GroupOrderAdapter;
import com.talritro.badger.BadgerUtil;
import com.talritro.db.CommentTable;
import com.talritro.db.DBHelper;
import com.talritro.db.VoteTable;
import com.talritro.db.ZanMessageTable;
import com.talritro.db.ZanUserTable;
import com.talritro.entity.ChildBulletin;
import com.talritro.entity.CommentCount;
import com.talritro.entity.Group;
import com.talritro.entity.GroupAutoResult;
import com.talritro.entity.GroupListResult;
import com.talritro.entity.GroupOneResult;
import com.talritro.entity.NotifyType;
import com.talritro.entity.User;
import com.talritro.entity.VoteUser;
import com.talritro.entity.ZanChat;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;
import com.talritro.global.LogUtil;
import com.talritro.global.SPKey;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.net.UniversityInfo;
import com.talritro.service.LocationService;
import com.talritro.ui.MeActivity;
import com.talritro.utils.PermissionsHelper;
import com.talritro.utils.SPUtils;
import com.talritro.widget.AdsView;
import com.talritro.widget.MyPullToRefreshListView;
import com.cynora.thinkchatsdk.Interface.LoginListenser;
import com.cynora.thinkchatsdk.Interface.TCNotifyListener;
import com.cynora.thinkchatsdk.Interface.TCNotifyMessageListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;
import com.cynora.thinkchatsdk.entity.TCSession;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends IndexActivity implements OnClickListener, OnItemClickListener, MyPullToRefreshListView.OnChangeStateListener {
    /**
     * Server address handed to the chat manager at the start of init, before the
     * LOGIN_SUCCESS_ACTION broadcast causes the chat login.
     */
    public static final String LOGISTIC_SERVER = UniversityInfo.SERVER;


    private static final String[] permissionArr = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Endpoint passed, with PORT and RESOURSE_NAME, to loginXmpp when mReceiver gets
     * LOGIN_SUCCESS_ACTION; the system property talritro.xmpp.host points it at another host.
     */
    public static final String HOST = System.getProperty("talritro.xmpp.host", "203.0.113.10");
    public static final String PORT = "5222";
    private static final String RESOURSE_NAME = "fdfire";
    /**
     * Request codes matched in onActivityResult: SCAN_REGISTER_REQUEST is the register screen
     * started from ACTION_JUMP_REGISTER_PAGE, SCAN_REQUEST is the QR scanner started from the
     * menu, and a LOGIN_REQUEST result either re-runs init or exits the app.
     */
    private static final int SCAN_REGISTER_REQUEST = 1002;
    private static final int SCAN_REQUEST = 1003;
    public static final int LOGIN_REQUEST = 29312;
    /**
     * Used as both the PendingIntent request code and the notification id in showNotification, so
     * each new notice replaces the one before it instead of stacking.
     */
    public static final int NOTION_ID = 1000000023;

    /**
     * Sort orders passed to getGroupList; showOrderDialog maps list positions 0 to 3 onto DEFAULT,
     * COUNT, ACTIVE and FREQUENT, so tapping position 2 sends 2 (ACTIVE_ORDER).
     */
    private static final int COUNT_ORDER = 1;
    private static final int ACTIVE_ORDER = 2;
    private static final int FREQUENT_ORDER = 3;
    private static final int DEFAULT_ORDER = 0;
    /**
     * Actions handled by mReceiver; other screens send them to exit, log out, show a toast,
     * refresh unread counts or the list, switch language, or open a group or the register page.
     */
    public static final String SYSTEM_EXIT = "com.talritro.action.SYSTEM_EXIT";
    public static final String ACTION_LOGIN_OUT = "com.talritro.intent.action.ACTION_LOGIN_OUT";
    public static final String ACTION_SHOW_TOAST = "com.talritro.intent.action.ACTION_SHOW_TOAST";
    public static final String ACTION_UPDATE_GROUP_UNREAD_COUNT = "com.talritro.intent.action.ACTION_UPDATE_GROUP_UNREAD_COUNT";
    public static final String ACTION_REGISTER_SUCCESS = "com.talritro.intent.action.ACTION_REGISTER_SUCCESS";
    public static final String ACTION_REFRESH_GROUP_LIST = "com.talritro.intent.action.ACTION_REFRESH_GROUP_LIST";
    public static final String LOGIN_SUCCESS_ACTION = "com.talritro.intent.action.LOGIN_SUCCESS_ACTION";
    public static final String ACTION_JUMP_GROUP = "com.talritro.intent.action.jump.group";
    public static final String ACTION_JUMP_REGISTER_PAGE = "com.talritro.intent.action.jump.register.page";
    public static final String ACTION_SWITCH_LANGUAGE = "com.talritro.intent.action.ACTION_SWITCH_LANGUAGE";


    /**
     * What-codes for mHandler; worker threads post these because the list, dialogs and toasts must
     * be changed on the main thread.
     */
    public static final int SHOW_PROGRESS_DIALOG = 11112;
    public static final int SHOW_LOADINGMORE_INDECATOR = 11105;
    public static final int HIDE_LOADINGMORE_INDECATOR = 11106;

    public static final int SHOW_SCROLLREFRESH = 11117;
    public static final int HIDE_SCROLLREFRESH = 11118;
    public static final int HIDE_PROGRESS_DIALOG = 11113;
    public static final int UPDATE_LIST_DATA = 11114;
    public static final int MSG_CLEAR_LISTENER_DATA = 11119;
    public static final int MSG_SHOW_LOAD_DATA = 11120;
    public static final int MSG_NETWORK_ERROR = 11306;
    //超时异常
    public static final int MSG_TICE_OUT_EXCEPTION = 11307;
    /**
     * Carries a server error text in obj; a null or empty text is dropped without a toast.
     */
    public static final int MSG_LOAD_ERROR = 11818;
    /**
     * Set to this in onCreate before anything else runs; every helper below reads it, so none of
     * them may be called earlier.
     */
    Context mContext;
    AdsView mAdsLayout;
    /**
     * Lets onDestroy unregister mReceiver only when registerNetWorkMonitor actually ran, since
     * unregistering a receiver that was never registered throws.
     */
    private boolean mIsRegisterReceiver = false;
    private boolean mIsRefreshing = false;
    private ListView mListView;
    private View mListHeaderView;
    /**
     * Created lazily by updateListView on the first list result; while it is null the header view
     * has not been attached to the list yet.
     */
    private GroupAdapter mAdapter;
    private MyPullToRefreshListView mContainer;
    private TextView mRefreshViewLastUpdated;
    /**
     * Labels for showOrderDialog, loaded in initComponent; their order must match the position
     * switch in that dialog.
     */
    private String[] mOrderArray;
    /**
     * Backing list shared with GroupAdapter; it is only cleared and refilled in place on the main
     * thread so the adapter keeps the same reference. List row i shows element i-1 because row 0
     * is the header view.
     */
    private List<Group> mGroupList = new ArrayList<Group>();
    private ImageLoader mImageLoader = new ImageLoader();
    private ImageView mAnnouceLogoImageView;
    private TextView mAnnouceTitleTextView;
    private TextView mAnnouceDescTextView;
    private TextView mAnnouceTimeTextView;
    private TextView mAnnouceCommentTextView;
    private TextView mAnnouceShareTextView;

    private ChildBulletin mBulletin;

    private LinearLayout mLayoutCircle;

    /**
     * Built in initMain with up to three streams on the music channel and released in onDestroy.
     */
    private SoundPool mSoundPool;
    /**
     * Taken from UniversityApp in getLocationData; stays null unless a location request was
     * started, which onDestroy checks before stopping it.
     */
    private LocationService locationService;
    private BDAbstractLocationListener mLocationListener;
    private int mSoundid;
    public static final String ACTION_NETWORK_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String UPDATA_PRICE = "com.talritro.MainActivity.UPDATA_PRICE";

    /**
     * Group passed in the launching intent under the autoGroup key; when present onCreate opens it
     * right away.
     */
    private Group autoGroup = null;
    /**
     * Static so other screens can read the last fix; both stay 0 until the first location
     * callback, and a zero in either one keeps the location-driven requests from running.
     */
    public static double mLat = 0;
    public static double mLng = 0;
    /**
     * Street address of the last fix, replaced only when the location carries an address.
     */
    public static String addressName = "";
    private boolean border = false;

    /**
     * Request code checked in onRequestPermissionsResult.
     */
    private final int PERMISSIONS_REQUEST_READ_CONTACTS = 10;

    /**
     * Goes straight to initMain without asking for anything; location is requested later in init
     * and the camera from the menu.
     */
    private void initPermission() {

        initMain();
    }

    /**
     * Handles only PERMISSIONS_REQUEST_READ_CONTACTS: initMain runs only when every result is
     * granted, while one denial or an empty result array, as for a cancelled request, backs out
     * through onBackPressed. Example: results {GRANTED, DENIED} return at the second entry without
     * initialising.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS:
                if (grantResults.length > 0) {
                    for (int i :
                            grantResults) {
                        if (i != PackageManager.PERMISSION_GRANTED) {
                            onBackPressed();
                            return;
                        }
                    }
                    initMain();

                } else {
                    onBackPressed();
                }

                break;
            default:
                break;
        }
    }

    /**
     * The layout is set before initMain because initComponent looks up views from activity_main.
     * Both branches of the version check end in initMain. The autoGroup extra is checked
     * afterwards, whether or not initMain has already called finish for a logged-out user, so
     * GroupActivity opens on top of this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_main);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            initPermission();
        else {
            initMain();
        }
        Intent intent = getIntent();
        if (intent.hasExtra("autoGroup")) {
            autoGroup = (Group) intent.getSerializableExtra("autoGroup");
            if (autoGroup != null) {
                Intent intent1 = new Intent(this, GroupActivity.class);
                intent1.putExtra("group", autoGroup);
                intent1.putExtra("autoGroup", true);
                startActivity(intent1);
            }
        }
        LogUtil.e("MainActivity 界面执行。。。。");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The receiver is registered before the login check so the LOGIN_SUCCESS_ACTION that init
     * sends is caught here. Logged-in users go through init; others get the login screen and this
     * activity finishes. The welcome screen opens whenever getIsFirstLogin returns false, and the
     * sound pool is built in every case.
     */
    private void initMain() {
        registerNetWorkMonitor();
        if (Common.isLogin(mContext)) {
            init();
        } else {
            finish();
            startActivity(new Intent(mContext, LoginActivity.class));
        }
        if (!Common.getIsFirstLogin(mContext)) {
            startActivity(new Intent(mContext, WelcomeActivity.class));
        }
        // Three simultaneous streams on the music channel; the loaded sound id goes into mSoundid.
        mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        mSoundid = mSoundPool.load(MainActivity.this, R.raw.push_message_voice, 1);
    }

    /**
     * Guards getAutoGroup so the automatic group lookup runs only on the first usable fix, while
     * later fixes still submit the position and reload the list.
     */
    private boolean isRegister;

    // 定位初始化
    private void getLocationData(boolean needGroupDetails) {
        SDKInitializer.initialize(MainActivity.this);
        SDKInitializer.setCoordType(CoordType.BD09LL);
        UniversityApp app = (UniversityApp) getApplication();
        locationService = UniversityApp.locationService;
        if (mLocationListener != null) {
            locationService.unregisterListener(mLocationListener);
        }
        // 注册监听
        mLocationListener = new BDAbstractLocationListener() {
            @Override

            public void onReceiveLocation(BDLocation location) {
                // A null location leaves the previous static coordinates in place, so the zero
                // check below then runs against the older values.
                if (location != null) {
                    MainActivity.mLat = location.getLatitude();
                    MainActivity.mLng = location.getLongitude();
                    if (location.getAddress() != null) {
                        addressName = location.getAddress().address;
                        Log.i("========你说的是地址：", location.getAddress().address);
                    }
                }
                LogUtil.e("getLocation 获取定位==mLat，mLng " + mLat + "," + "============" + mLng);

                // Zero in either coordinate counts as no fix; for example a fix of (31.2, 0) does
                // nothing at all.
                if (mLat == 0 || mLng == 0) {

                } else {

                    sumbitGps();
                    getGroupList(LIST_LOAD_FIRST, DEFAULT_ORDER);
                    if (needGroupDetails && !isRegister) {
                        isRegister = true;
                        getAutoGroup(mLat, mLng);
                    }
                }
            }
        };
        locationService.registerListener(mLocationListener);
        locationService.start();// 定位SDK
    }

    /**
     * Posts the current static coordinates from a throwaway thread; failures are only printed and
     * no result reaches the UI.
     */
    private void sumbitGps() {
        new Thread() {
            public void run() {
                try {
                    Common.getUniversityInfo().sumbitGps(mLat, mLng);
                } catch (UniversityException e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    /**
     * Points the chat manager at the server, then broadcasts LOGIN_SUCCESS_ACTION so mReceiver
     * performs the chat login. Views are built before the list request because the handler
     * callbacks use mListView. If isBroadCast is set and the saved user has a group, it jumps to
     * that group and returns before loading the list, the push alias or the location prompt;
     * otherwise it shows the progress dialog, loads the list, binds the push alias and, if the
     * user agreed to the terms, asks for location.
     */
    private void init() {
        TCChatManager.getInstance().setLogitiscServer(LOGISTIC_SERVER);
        mContext.sendBroadcast(new Intent(LOGIN_SUCCESS_ACTION));
        initComponent();
        final User user = Common.getLoginResult(mContext);
        // isBroadCast is true only after ACTION_REGISTER_SUCCESS and is cleared here, so the
        // direct jump into the user's group happens once per registration.
        if (user != null && user.mGroup != null && isBroadCast) {
            LogUtil.e("MainActivity 的 376");
            Intent intent = new Intent(mContext, GroupActivity.class);
            intent.putExtra("group", user.mGroup);
            isBroadCast = false;
            startActivity(intent);
            return;
        } else {
            // The dialog is shown through mHandler; the HIDE_PROGRESS_DIALOG that getGroupList
            // always posts for a first load closes it, whatever the result.
            Message message = new Message();
            message.what = SHOW_PROGRESS_DIALOG;
            message.obj = Strings.getString(R.string.add_more_loading);
            mHandler.sendMessage(message);
            //查询群信息
            getGroupList(LIST_LOAD_FIRST, DEFAULT_ORDER);
        }
        if (Common.isLogin(this)) {
            // Binds the push alias to the user id so pushes can target this account on this
            // device.
            JPushInterface.setAlias(this, 0, Common.getUid(this));
        }
        // The agreement flag gates the location prompt; without it no location is requested and
        // mLat and mLng stay 0 for every list request.
        if (SPUtils.getInstance().getBoolean(SPKey.AGREE, false)) {
            // Showing a dialog from an activity that is finishing can fail, so the prompt is
            // skipped then.
            if (isFinishing()) {
                return;
            }
            PermissionsHelper.showPermissionDialog(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    "为了推送附近的活动，需要获取位置权限",
                    new OnPermissionCallback() {
                        @Override
                        public void onGranted(@NonNull List<String> permissions, boolean all) {
                            // Only a full grant starts location; a partial grant does nothing
                            // further. The from=register extra turns on the one-time automatic
                            // group lookup.
                            if (all) {
                                String from = getIntent().getStringExtra("from");
                                if (!TextUtils.isEmpty(from) && from.equals("register")) {
                                    getLocationData(true);
                                } else {
                                    getLocationData(false);
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Receives each chat message once chat login has succeeded. Chat type 200 messages are
     * rebroadcast to group screens, as vote or plain messages depending on the voteid extend key,
     * and type 100 messages to one-to-one screens; then a preview text is built, the post-login
     * backlog is batched, and a system notification is posted unless the user is already in that
     * chat or the group is muted.
     */
    private TCNotifyMessageListener mTCNotifyMessageListener = new TCNotifyMessageListener() {
        @Override
        public void doComplete(TCMessage tcm) {
            Log.e("收到消息", GsonUtils.toJson(tcm) + "----------->");
            Log.d("FaceShow通知", tcm.getType() + "");
            String sendMsg = null;
            if (tcm.getChatType() == 200) {
                // Group messages are forwarded one by one only once isRefundAll is set; until then
                // they are gathered in tempTcmessage and sent together as a list further down.
                if (isRefundAll) {
                    if (null != tcm.getToExtendMap().get("voteid") && !tcm.getToExtendMap().get("voteid").equals("")) {
                        Intent intent = new Intent(
                                "com.talritro.fragment.intent.action.ACTION_NOTIFY_VOTE_CHAT_MESSAGE");
                        intent.putExtra("tcmessage", tcm);
                        mContext.sendBroadcast(intent);
                        sendBroadcast(new Intent(
                                ACTION_UPDATE_GROUP_UNREAD_COUNT));
                    } else {
                        Intent intent = new Intent("com.talritro.fragment.intent.action.ACTION_NOTIFY_CHAT_MESSAGE");
                        intent.putExtra("tcmessage", tcm);
                        mContext.sendBroadcast(intent);
                        sendBroadcast(new Intent(
                                ACTION_UPDATE_GROUP_UNREAD_COUNT));
                    }
                }
            } else if (tcm.getChatType() == 100) {
                Intent intent = new Intent("com.talritro.intent.action.ACTION_NOTIFY_CHAT_MESSAGE");

                intent.putExtra("tcmessage", tcm);
                mContext.sendBroadcast(intent);
                sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_UPDATE_SESSION_UNREAD_COUNT"));
                LogUtil.e(getClass().getSimpleName() + "473" + " 发送消息");
                mContext.sendBroadcast(new Intent("com.talritro.intent.action.UPDATE_COUNT_ACTION"));
            }

            // Builds the notification text from the message type: 1 uses the text body, while 2, 3
            // and 4 use the picture, voice and location placeholder strings. Any other type leaves
            // sendMsg null, so the notification shows a title with no text.
            switch (tcm.getMessageType()) {
                case 1:
                    sendMsg = tcm.getTextMessageBody().getContent();
                    break;
                case 2:
                    sendMsg = " <" + Strings.getString(R.string.get_picture) + " > ";
                    break;
                case 3:
                    sendMsg = " <" + Strings.getString(R.string.get_voice) + " > ";
                    break;
                case 4:
                    sendMsg = " <" + Strings.getString(R.string.get_location) + " > ";
                    break;
                default:
                    break;
            }
            Notification notification = new Notification();
            notification.icon = R.drawable.ic_launcher;
            long when = System.currentTimeMillis();
            tempTcmessage.add(tcm);
            // Batches the backlog that arrives right after login: lastTime starts at the login
            // moment, and while messages keep arriving less than 3000 ms apart they only
            // accumulate. The first message after a longer gap sets isRefundAll and, if it is a
            // non-vote group message, sends everything collected, itself included, as one list;
            // otherwise the collected messages are cleared without being sent. Example: login at 0
            // s, messages at 1 s and 2 s accumulate, and one at 6 s flushes all three.
            if (when - lastTime > 3000 && !isRefundAll) {
                isRefundAll = true;
                if ((tcm.getChatType() == 200) && (tcm.getToExtendMap().get("voteid") == null || tcm.getToExtendMap().get("voteid").equals(""))) {
                    Intent intent = new Intent(
                            "com.talritro.fragment.intent.action.ACTION_NOTIFY_CHAT_MESSAGE_LIST");
                    intent.putExtra("tcmessage", tempTcmessage);
                    mContext.sendBroadcast(intent);
                    sendBroadcast(new Intent(
                            ACTION_UPDATE_GROUP_UNREAD_COUNT));
                }
                tempTcmessage.clear();
            }
            lastTime = System.currentTimeMillis();// 获得系统时间
            if (isRefundAll) {
                if (Common.getOpenSound(mContext)) {
                    notification.sound = Uri.parse("android.resource://"
                            + MainActivity.this.getPackageName()
                            + "/" + R.raw.push_message_voice);
                }
                Common.saveNotificationTime(mContext, when);
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.when = when;
            String targetID = null;
            String targetName = null;
            TCSession session = null;
            // For one-to-one messages the session is looked up by sender. If ChatUserActivity is
            // on top, the chat type saved in Common matches and the app is in the foreground, the
            // method returns without notifying because the user is already in that view. Failures
            // in the task lookup are printed and fall through to notifying.
            if (tcm.getChatType() == 100) {
                //会话通知
                session = TCChatManager.getInstance().getSessionByID(tcm.getFromId(), 100);
                try {
                    ActivityManager activityManager = (ActivityManager) MainActivity.this.mContext.getSystemService(Context.ACTIVITY_SERVICE);
                    RunningTaskInfo runningTaskInfo = activityManager.getRunningTasks(1).get(0);
                    ComponentName componentName = runningTaskInfo.topActivity;
                    if (componentName.getClassName().equals(componentName.getPackageName() + ".ChatUserActivity")) {
                        if (Common.getChatType(MainActivity.this.mContext) == tcm.getChatType() && FeatureFunction.isAppOnForeground(MainActivity.this.mContext)) {
                            Common.getOpenSound(mContext);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Group sessions are keyed by the group id, which is the message's recipient,
                // together with its chat type. If GroupActivity is on top showing this group (the
                // group id saved in Common) and the app is in the foreground, the method returns
                // without notifying.
                session = TCChatManager.getInstance().getSessionByID(tcm.getToId(), tcm.getChatType());
                try {
                    ActivityManager activityManager = (ActivityManager) MainActivity.this.mContext.getSystemService(Context.ACTIVITY_SERVICE);
                    RunningTaskInfo runningTaskInfo = activityManager.getRunningTasks(1).get(0);
                    ComponentName componentName = runningTaskInfo.topActivity;
                    if (componentName.getClassName().equals(componentName.getPackageName() + ".GroupActivity")) {
                        if (Common.getChatType(MainActivity.this.mContext) == tcm.getChatType()
                                && tcm.getToId().equals(Common.getGroupId())) {
                            if (FeatureFunction.isAppOnForeground(MainActivity.this.mContext)) {
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A group whose getGroupGetMsg is 0 gets no notification; a group the chat manager
            // does not know, which returns null, still does.
            if (tcm.getChatType() != 100) {
                TCGroup group = TCChatManager.getInstance().queryGroupByID(tcm.getToId(), tcm.getChatType());
                if (group != null) {
                    if (group.getGroupGetMsg() == 0) {
                        return;
                    }
                }
            }
            Intent intent = new Intent();
            if (tcm.getChatType() != 100) {
                targetName = tcm.getToName();
                targetID = tcm.getToId();
                intent.setClass(mContext, GroupActivity.class);
                LogUtil.e("MainActivity 的 620");

                // Group notifications open GroupActivity with the Group object from mGroupList, so
                // a message for a group that is not in the currently loaded list produces no
                // notification at all.
                Group group = null;
                for (int i = 0; i < mGroupList.size(); i++) {
                    if (targetID.equals(mGroupList.get(i).getGroupID())) {
                        group = mGroupList.get(i);

                        break;
                    }
                }

                if (group == null) {
                    return;
                }

                intent.putExtra("group", group);
            } else {
                intent.putExtra("session", session);
                intent.setClass(mContext, ChatUserActivity.class);
                targetName = tcm.getFromName();
                targetID = tcm.getFromId();

            }
            // The target id's hash serves as both the request code and the notification id, so
            // messages from the same chat update one entry and FLAG_UPDATE_CURRENT refreshes its
            // extras; different chats get separate entries unless their hashes collide. sendNotify
            // cancels this same id for a room on notices 10005 and 10006.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, targetID.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification1 = new Notification.Builder(mContext)
                    .setAutoCancel(true)
                    .setContentTitle(targetName)
                    .setContentText(sendMsg)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setSound(notification.sound)
                    .setDefaults(notification.defaults)
                    .build();
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(targetID.hashCode(), notification1);
        }
    };

    // 通知
    private TCNotifyListener mNotifyListener = new TCNotifyListener() {

        @Override
        public void receive(TCNotifyVo notifyVo) {

            sendNotify(notifyVo);
            Log.e("测试1", "收到通知了。。。。。。。。。。。。。。。。。。。。。。" + notifyVo.getType() + "---" + notifyVo.getContent());
            // Types 10059, 10060 and 10061 also send ACTION_REFRESH_FACESHOW; 10059 falls through
            // to the same broadcast as the other two.
            switch (notifyVo.getType()) {

                case 10059:

                case 10060:
                case 10061:
                    sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_REFRESH_FACESHOW"));
                    break;
            }
        }
    };

    /**
     * Dispatches a notice by its type: some types are removed from the chat manager's notice
     * store, the others raise the unread counts, and many cases write local tables or broadcast to
     * the screens that show them. Cases that end in return skip the ACTION_NOTIFY_SYSTEM_MESSAGE
     * broadcast at the end; cases that break, and unknown types, send it.
     */
    private void sendNotify(TCNotifyVo notifyVo) {

        // Types 202, 10007 and 10021 are deleted from the store and handled no further.
        if (notifyVo.getType() == 202 || notifyVo.getType() == 10007
                || notifyVo.getType() == 10021) {
            TCChatManager.getInstance().deleteNotify(notifyVo);
            return;
        }
        int type = notifyVo.getType();
        // These types are deleted from the stored notices but still handled by the switch below;
        // every other type sends the session and count unread broadcasts.
        if (type == 10020 || type == 10010 || type == 10014
                || type == 208 || type == 10052 || type == 10055) {
            TCChatManager.getInstance().deleteNotify(notifyVo);
        } else {
            sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_UPDATE_SESSION_UNREAD_COUNT"));
            LogUtil.e(getClass().getSimpleName() + "687 发送消息");
            LogUtil.e(getClass().getSimpleName() + "发送的内容是：" + JSON.toJSONString(notifyVo));
            mContext.sendBroadcast(new Intent("com.talritro.intent.action.UPDATE_COUNT_ACTION"));
        }
        // One writable database handle is shared by all the table helpers in the cases below.
        SQLiteDatabase db = DBHelper.getInstance(mContext)
                .getWritableDatabase();
        notifyVo.getContent();

        switch (type) {
            case 1:
                break;
            // The extend string is JSON with voteid, bcount, acount and an optional list of {uid,
            // count, isvoter}; each list entry becomes a VoteUser row tied to this login and room,
            // then ACTION_VOTE carries both counts. A missing key or malformed JSON throws
            // JSONException, which is only printed, so nothing is stored or broadcast; an absent,
            // null, empty or non-array list also sends nothing.
            case 10010: {
                String extendStr = notifyVo.getExtendStr();
                try {
                    JSONObject object = new JSONObject(extendStr);
                    int voteId = object.getInt("voteid");
                    int bCount = object.getInt("bcount");
                    int aCount = object.getInt("acount");
                    if (!object.isNull("list")) {
                        String listStr = object.getString("list");
                        // The startsWith check keeps getJSONArray from throwing when list holds a
                        // string or an object rather than an array.
                        if (listStr != null && !listStr.equals("") && listStr.startsWith("[")) {
                            JSONArray jsonArray = object.getJSONArray("list");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                List<VoteUser> voteUsers = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    VoteUser voteUser = new VoteUser();
                                    voteUser.voterId = item.getInt("uid");
                                    voteUser.ownerCount = item.getInt("count");
                                    voteUser.isVoter = item.getInt("isvoter");
                                    voteUser.loginId = Common.getUid(mContext);
                                    voteUser.groupId = notifyVo.getRoomID();
                                    voteUser.voteId = voteId;
                                    voteUsers.add(voteUser);
                                }
                                new VoteTable(db).insert(voteUsers);
                                Intent intent = new Intent("com.talritro.fragment.intent.action.ACTION_VOTE");
                                intent.putExtra("acount", aCount);
                                intent.putExtra("bcount", bCount);
                                mContext.sendBroadcast(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // The extend map must hold groupid, uid, total, messageid and count as strings, the
            // last three numeric; parseInt throws NumberFormatException on anything else. The same
            // ZanChat is written to both the message and the user table before the zan screen is
            // told.
            case 10020: {
                ZanMessageTable zanMessageTable = new ZanMessageTable(db);
                ZanUserTable zanUserTable = new ZanUserTable(db);
                ZanChat chat = new ZanChat(((String) notifyVo.getExtendMap().get("groupid")).toString(),
                        ((String) notifyVo.getExtendMap().get("uid")).toString(),
                        Integer.parseInt((String) notifyVo.getExtendMap().get("total")),
                        Integer.parseInt((String) notifyVo.getExtendMap().get("messageid")),
                        Integer.parseInt((String) notifyVo.getExtendMap().get("count")));
                zanMessageTable.insert(chat);
                zanUserTable.insert(chat);
                mContext.sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_NOTIFY_ZAN_MESSAGE"));
                return;
            }
            // Sends ACTION_MANAGECOUNT_CHANGE and returns, skipping the system-message broadcast.
            case 10052:
                TCChatManager.getInstance().deleteNotify(notifyVo);
                mContext.sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_MANAGECOUNT_CHANGE"));
                return;
            // The notice content is parsed as the user's new price and saved with the login
            // result; Double.valueOf throws on non-numeric text. EventBus then posts UPDATA_PRICE
            // as a plain String event, so subscribers registered for String events receive it.
            case 10055: {
                User user = Common.getLoginResult(mContext);
                if (user != null && notifyVo.getContent() != null) {
                    user.price = Double.valueOf(notifyVo.getContent());
                }
                Common.saveLoginResult(mContext, user);
                EventBus.getDefault().post(UPDATA_PRICE);
                return;
            }
            // Content "2" sets roomSeat false and GroupActivity.isSetStand true and refreshes the
            // station numbers; any other value sets roomSeat true, clears isSetStand and refreshes
            // the seat numbers. Content must not be null because equals is called on it.
            case 10056: {
                String concent = notifyVo.getContent();
                Intent intent = new Intent("com.talritro.fragment.intent.action.ACTION_UPDATE_SEAT");
                if (concent.equals("2")) {
                    intent.putExtra("roomSeat", false);
                    GroupActivity.isSetStand = true;
                    mContext.sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_REFRESH_STATION_NUMS"));
                } else {
                    intent.putExtra("roomSeat", true);
                    GroupActivity.isSetStand = false;
                    mContext.sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_REFRESH_SEAT_NUMS"));
                }

                mContext.sendBroadcast(intent);
                break;
            }
            case 202:
                Strings.getString(R.string.apply_add_group);
                break;
            // Reloads the list so the newly joined group appears, tells both the group and the
            // vote screens, and posts the notice text as a toast through runOnUiThread because
            // this listener is not guaranteed to run on the main thread.
            case 203:
                Strings.getString(R.string.agree_apply_add_group);
                getGroupList(LIST_LOAD_FIRST, DEFAULT_ORDER);
                mContext.sendBroadcast(new Intent("com.talritro.fragment.intent.action.joined.group.success"));
                mContext.sendBroadcast(new Intent("com.talritro.fragment.intent.action.vote.joined.group.success"));
                Log.d("加入群聊成功", notifyVo.getContent());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, notifyVo.getContent(), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 204:
                Strings.getString(R.string.disagree_apply_add_group);
                break;
            case 205:
                Strings.getString(R.string.invite_add_group);
                break;
            case 206:
                Strings.getString(R.string.agree_invite_add_group);
                getGroupList(LIST_LOAD_FIRST, DEFAULT_ORDER);
                break;
            case 207:
                Strings.getString(R.string.disagree_invite_add_group);
                break;
            // Reloads the list, closes the screens that listen for ACTION_FINISH, deletes the
            // notice and returns without the system-message broadcast.
            case 208:
                getGroupList(LIST_LOAD_FIRST, DEFAULT_ORDER);
                Strings.getString(R.string.you_have_been_kick_out_group);
                mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_FINISH"));
                TCChatManager.getInstance().deleteNotify(notifyVo);
                return;
            case 209:
                return;
            // Like 208, but breaks, so the system-message broadcast is sent and the notice stays
            // stored.
            case 210:
                //删除群
                Strings.getString(R.string.group_has_been_deleted_by_admin);
                getGroupList(LIST_LOAD_FIRST, DEFAULT_ORDER);
                mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_FINISH"));
                break;
            // Rewrites the notice text from the user and room names, so getUser and getRoom must
            // be non-null here, then reloads the list and returns.
            case 211:
                notifyVo.setContent(notifyVo.getUser().getName() + Strings.getString(R.string.been_remove_by_admin) + notifyVo.getRoom().getGroupName());
                getGroupList(LIST_LOAD_FIRST, DEFAULT_ORDER);
                return;
            case 10001: {
                String content = notifyVo.getUser().getName() + Strings.getString(R.string.apply_add_friend_with_you);
                break;
            }
            // Sends ACTION_AGREE_FRIEND carrying the other user's id and refreshes friend lists;
            // 10004 below refreshes friend lists only.
            case 10002: {
                String content = notifyVo.getUser().getName() + Strings.getString(R.string.agree_add_friend_with_you);
                Intent intent = new Intent("com.talritro.intent.action.ACTION_AGREE_FRIEND");
                intent.putExtra("uid", notifyVo.getUser().getUserID());
                sendBroadcast(intent);
                mContext.sendBroadcast(new Intent("com.talritro.intent.action.REFRESH_FRIEND_ACTION"));
                break;
            }
            case 10003: {
                String content = notifyVo.getUser().getName() + Strings.getString(R.string.refuse_add_friend_with_you);
                break;
            }
            case 10004: {
                String content = notifyVo.getUser().getName() + Strings.getString(R.string.unbind_friendship);

                mContext.sendBroadcast(new Intent("com.talritro.intent.action.REFRESH_FRIEND_ACTION"));
                break;
            }
            // Clears everything local for that room: the group notification, using the same hash
            // id it was posted with, the group session of chat type 200 and the zan rows, then
            // reloads the list. 10006 also tells vote screens to clear their messages.
            case 10005:
            case 10006: {
                sendBroadcast(new Intent("com.talritro.fragment.intent.action.refresh.news"));
                mContext.sendBroadcast(new Intent(ACTION_UPDATE_GROUP_UNREAD_COUNT));
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(notifyVo.getRoomID().hashCode());
                }
                TCChatManager.getInstance().deleteSession(notifyVo.getRoomID(), 200);
                ZanMessageTable zanMessageTable = new ZanMessageTable(db);
                ZanUserTable zanUserTable = new ZanUserTable(db);
                zanMessageTable.delete(notifyVo.getRoomID(), 0);
                zanUserTable.delete(notifyVo.getRoomID());
                getGroupList(LIST_LOAD_FIRST, DEFAULT_ORDER);
                if (notifyVo.getType() == 10006) {
                    mContext.sendBroadcast(new Intent("com.talritro.fragment.intent.ACTION_VOTE_CLEAR_MSG"));
                }
                break;
            }
            // These vote notices are forwarded whole in the notifyVo extra for the vote screen to
            // handle.
            case 10007:
            case 10008:
            case 10012:
            case 10015:
            case 10016: {
                Intent intent = new Intent("com.talritro.fragment.intent.action.get.vote.info");
                intent.putExtra("notifyVo", notifyVo);
                mContext.sendBroadcast(intent);
                break;
            }
            // Same JSON as 10010 plus messageid and commentCount; one CommentCount with the same
            // values is built per list entry, so a list of three items inserts three rows. JSON
            // errors are printed and nothing is sent.
            case 10014: {
                String extendStr = notifyVo.getExtendStr();
                try {
                    JSONObject object = new JSONObject(extendStr);
                    int voteId = object.getInt("voteid");
                    int bCount = object.getInt("bcount");
                    int aCount = object.getInt("acount");
                    int messageId = object.getInt("messageid");
                    int commentCount = object.getInt("commentCount");
                    if (!object.isNull("list")) {
                        String listStr = object.getString("list");
                        if (listStr != null && !listStr.equals("") && listStr.startsWith("[")) {
                            JSONArray jsonArray = object.getJSONArray("list");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                List<CommentCount> commentCounts = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    commentCounts.add(new CommentCount(Common.getUid(mContext),
                                            notifyVo.getRoomID(), voteId, messageId, commentCount));
                                }
                                new CommentTable(db).insert(commentCounts);
                                Intent intent = new Intent("com.talritro.fragment.intent.action.ACTION_VOTE");
                                intent.putExtra("acount", aCount);
                                intent.putExtra("bcount", bCount);
                                mContext.sendBroadcast(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            default:
                break;
        }
        // Reached by cases that break, by type 1 and by unknown types.
        mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_NOTIFY_SYSTEM_MESSAGE"));

        try {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            RunningTaskInfo runningTaskInfo = activityManager.getRunningTasks(1).get(0);
            ComponentName componentName = runningTaskInfo.topActivity;
            if (componentName.getClassName().equals(componentName.getPackageName() + ".NotifyActivity")) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showNotification(notifyVo, notifyVo.getContent());
    }

    /**
     * Posts a single notice notification that opens NotifyActivity with the NotifyType ordinal in
     * the type extra; the fixed NOTION_ID means each call replaces the last one. The builder
     * follows the API level: 22 to 25 use the compat builder, 16 to 21 the platform builder, and
     * 26 and up first create a high-importance channel.
     */
    public void showNotification(TCNotifyVo notifyVo, String content) {
        Notification notification = null;
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(mContext, NotifyActivity.class);
        NotifyType.NOTIFY_TYPE type = NotifyType.getNotifyType(notifyVo.getType());
        intent.putExtra("type", type.ordinal());
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, NOTION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= 16) {
            if (Build.VERSION.SDK_INT < 26 && Build.VERSION.SDK_INT >= 22) {
                notification = new NotificationCompat.Builder(mContext)
                        .setContentTitle(content)
                        .setContentText("")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pendingIntent)
                        .build();
            } else if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 22) {
                notification = new Notification.Builder(mContext)
                        .setAutoCancel(false)
                        .setContentTitle(content)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setWhen(System.currentTimeMillis())
                        .build();
            } else if (Build.VERSION.SDK_INT >= 26) {
                // Creating a channel whose id already exists keeps the user's settings for it, so
                // repeating this on every call does not reset them.
                NotificationChannel channel = new NotificationChannel("my_channel_01", "my_channel", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("This is my channel");
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setShowBadge(false);
                nm.createNotificationChannel(channel);
                notification = new NotificationCompat.Builder(MainActivity.this, "my_channel_01")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSound(Uri.parse("android.resource://" + getPackageName() + "/raw/push_message_voice"))
                        .setContentTitle(content)
                        .build();
            }
        }
        nm.notify(NOTION_ID, notification);

    }

    /**
     * Binds the title bar and the pull-to-refresh list, adds the long-press handler, and inflates
     * the bulletin header whose views are handed to AdsView before the index ads are requested.
     * Called from init and again on a language switch to reapply the strings.
     */
    private void initComponent() {
        String title = Strings.getString(R.string.app_name);
        titileTextView = (TextView) findViewById(R.id.title);
        titileTextView.setText(title);
        mLeftBtn = (ImageView) findViewById(R.id.left_btn);
        mRightBtn = (ImageView) findViewById(R.id.right_btn);
        mLeftBtn.setImageResource(R.drawable.main_title_left_icon);
        mRightBtn.setImageResource(R.drawable.title_add_btn);
        findViewById(R.id.local_begin).setOnClickListener(this);
        findViewById(R.id.right_btn).setOnClickListener(this);
        mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);
        mContainer = (MyPullToRefreshListView) findViewById(R.id.container);
        mListView = mContainer.getList();
        mListView.setDivider(null);
        mContainer.setOnChangeStateListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener((adapterView, view1, i, l) -> {
            // Row 0 is the header, and returning true consumes the long press so no click follows.
            // Other rows map to mGroupList[i-1] and open the cell list only for groups with a
            // positive propertyId.
            if (i == 0) {
                return true;
            }
            Group group = mGroupList.get(i - 1);
            if (group.propertyId > 0) {
                CellGroupListActivity.startActivity(MainActivity.this, group.getGroupID(), group.propertyId + "", group.getCreatorID(), group.propertyName);
            }
            return true;
        });
        mOrderArray = Strings.getStringArray(R.array.order_array);

        mListHeaderView = LayoutInflater.from(mContext).inflate(R.layout.group_list_header, null);

        mAnnouceLogoImageView = (ImageView) mListHeaderView.findViewById(R.id.annouce_logo);// 公告栏logo
        mAnnouceTitleTextView = (TextView) mListHeaderView.findViewById(R.id.annouce_name);// 公告栏的标题
        mAnnouceDescTextView = (TextView) mListHeaderView.findViewById(R.id.description);// 公告栏的内容
        mAnnouceTimeTextView = (TextView) mListHeaderView.findViewById(R.id.time);// 时间
        mAnnouceCommentTextView = (TextView) mListHeaderView.findViewById(R.id.comment_count);// 评论的计数
        mAnnouceShareTextView = (TextView) mListHeaderView.findViewById(R.id.share_count);// 分享的计数
        mLayoutCircle = (LinearLayout) mListHeaderView.findViewById(R.id.circlelayout);// 圆点
        mListHeaderView.findViewById(R.id.more_arrow).setOnClickListener(this);
        mAdsLayout = (AdsView) mListHeaderView.findViewById(R.id.ads_layout);
        mAdsLayout.setViews(mAnnouceTitleTextView, mAnnouceTimeTextView, mAnnouceCommentTextView, mAnnouceShareTextView
                , mLayoutCircle, mListHeaderView.findViewById(R.id.root));
        mAdsLayout.getAdsList("index");
    }

    /**
     * 更新公告栏的消息
     *
     * @param bulletin
     */
    private void update(ChildBulletin bulletin) {
        mBulletin = bulletin;


    }

    /**
     * Registers mReceiver for the app's own actions and for connectivity changes. With
     * RECEIVER_NOT_EXPORTED only this app's broadcasts reach it, while system broadcasts such as
     * the connectivity change are still delivered.
     */
    private void registerNetWorkMonitor() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NETWORK_CHANGE);
        filter.addAction(ACTION_LOGIN_OUT);
        filter.addAction(LOGIN_SUCCESS_ACTION);
        filter.addAction(SYSTEM_EXIT);
        filter.addAction(ACTION_SHOW_TOAST);
        filter.addAction(ACTION_UPDATE_GROUP_UNREAD_COUNT);
        filter.addAction(ACTION_REGISTER_SUCCESS);
        filter.addAction(ACTION_REFRESH_GROUP_LIST);
        filter.addAction(ACTION_SWITCH_LANGUAGE);
        filter.addAction(ACTION_JUMP_REGISTER_PAGE);
        filter.addAction(ACTION_JUMP_GROUP);
        registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
        mIsRegisterReceiver = true;
    }

    /**
     * Registered without a handler, so every action is handled on the main thread and may touch
     * views and mGroupList directly.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Shows a toast with the network type on connect, or an error when there is no
            // connected network, and stores the outcome through Common.setNetWorkState.
            if (action.equals(ACTION_NETWORK_CHANGE)) {
                boolean isNetworkConnected = true;

                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null) {
                    if (activeNetInfo.isConnected()) {
                        String type = activeNetInfo.getTypeName();
                        Toast.makeText(context, Strings.getString(R.string.message_net_connect) + type,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        isNetworkConnected = false;
                        Toast.makeText(context, Strings.getString(R.string.network_error) + " "
                                        + activeNetInfo.getTypeName(),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    isNetworkConnected = false;
                    Toast.makeText(context, Strings.getString(R.string.network_error),
                            Toast.LENGTH_SHORT).show();
                }

                Common.setNetWorkState(isNetworkConnected);
            } else if (ACTION_LOGIN_OUT.equals(action)) {
                startActivity(new Intent(mContext, LoginActivity.class));
                finish();
            } else if (LOGIN_SUCCESS_ACTION.equals(action)) {
                // Logs into the chat server with the saved uid and password; the final result
                // arrives later through mLoginListenser. The codes 100000 to 100005 are mapped to
                // their prompt strings and shown as a toast, and any other code shows nothing.
                int state = TCChatManager.getInstance().loginXmpp(HOST, PORT, RESOURSE_NAME, Common.getLoginResult(mContext).uid, Common.getLoginResult(mContext).password, mLoginListenser);
                String errorMsg = "";
                if (state == 100000) {
                    errorMsg += Strings.getString(R.string.please_input_xmpp_login_uid);
                } else if (state == 100001) {
                    errorMsg += Strings.getString(R.string.please_input_xmpp_host);
                } else if (state == 100002) {
                    errorMsg += Strings.getString(R.string.please_input_xmpp_port);
                } else if (state == 100003) {
                    errorMsg += Strings.getString(R.string.please_input_xmpp_resourcename);
                } else if (state == 100004) {
                    errorMsg += Strings.getString(R.string.please_input_xmpp_login_password);
                } else if (state == 100005) {
                    errorMsg += Strings.getString(R.string.please_input_xmpp_login_listener);
                }
                if (!TextUtils.isEmpty(errorMsg)) {
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                }
            } else if (SYSTEM_EXIT.equals(action)) {
                finish();
                System.exit(0);
            } else if (ACTION_SHOW_TOAST.equals(action)) {
                String toastMsg = intent.getStringExtra("toast_msg");
                Toast.makeText(mContext, toastMsg, Toast.LENGTH_LONG).show();
            } else if (ACTION_UPDATE_GROUP_UNREAD_COUNT.equals(action)) {
                for (int i = 0; i < mGroupList.size(); i++) {
                    TCSession session = TCChatManager.getInstance().getSessionByID(mGroupList.get(i).getGroupID(), 200);
                    if (session != null) {
                        mGroupList.get(i).mUnreadCount = session.getUnreadCount();
                    }
                }
                updateListView();
            } else if (action.equals(ACTION_REGISTER_SUCCESS)) {
                isBroadCast = true;
                init();
            } else if (action.equals(ACTION_REFRESH_GROUP_LIST)) {
                getGroupList(LIST_LOAD_FIRST, DEFAULT_ORDER);
            } else if (action.equals(ACTION_SWITCH_LANGUAGE)) {
                initComponent();
                getGroupList(LIST_LOAD_FIRST, DEFAULT_ORDER);
            } else if (action.equals(ACTION_JUMP_REGISTER_PAGE)) {
                Intent registerActivity = new Intent(mContext, RegisterActivity.class);
                startActivityForResult(registerActivity, SCAN_REGISTER_REQUEST);
            } else if (action.equals(MainActivity.ACTION_JUMP_GROUP)) {
                String groupId = intent.getStringExtra("groupId");
                String type = intent.getStringExtra("type");
                getGroupDetail(groupId, type);
            }
        }
    };

    /**
     * Releases what initMain and getLocationData created; each is null-checked because a
     * logged-out start finishes before the ads view or location service exist.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsRegisterReceiver) {
            unregisterReceiver(mReceiver);
        }
        if (mAdsLayout != null) {
            mAdsLayout.dismiss();
        }
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        if (locationService != null) {
            if (mLocationListener != null) {
                locationService.unregisterListener(mLocationListener);
            }
            locationService.stop();
        }
    }

    /**
     * On success the message and notice listeners are attached only after the chat login, and
     * lastTime is reset so the backlog batching in the message listener measures its 3000 ms gaps
     * from the login moment.
     */
    private LoginListenser mLoginListenser = new LoginListenser() {

        @Override
        public void onSuccess() {
            TCChatManager.getInstance().addNotifyMessageListener(getClass().getName(), mTCNotifyMessageListener);
            TCChatManager.getInstance().setNotifyListener(mNotifyListener);
            Log.e("测试", "登录成功----------->");

            lastTime = System.currentTimeMillis();// 获得系统时间

        }

        // On a login conflict the toast goes out through ACTION_SHOW_TOAST, the saved login and
        // uid are cleared and chat is logged out; other screens close on ACTION_FINISH and this
        // one moves to the login screen through ACTION_LOGIN_OUT.
        @Override
        public void onConflict() {
            Intent intent = new Intent(ACTION_SHOW_TOAST);
            intent.putExtra("toast_msg", Strings.getString(R.string.openfire_login_prompt));
            mContext.sendBroadcast(intent);
            Common.saveLoginResult(mContext, null);
            Common.setUid("");
            TCChatManager.getInstance().logoutXmpp();

            mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_FINISH"));
            mContext.sendBroadcast(new Intent(ACTION_LOGIN_OUT));
        }

        // Only logs; codes other than 100006 to 100008 leave the mapped text empty, so the
        // server's errorMsg is logged alone.
        @Override
        public void onFailed(int errorCode, String errorMsg) {

            String text = "";
            if (errorCode == 100006) {
                text = Strings.getString(R.string.please_input_xmpp_connect_closed);
            } else if (errorCode == 100007) {
                text = Strings.getString(R.string.please_input_xmpp_connect_failed);
            } else if (errorCode == 100008) {
                text = Strings.getString(R.string.please_input_xmpp_login_failed);
            }
            Log.e("onFailed", text + errorMsg);


        }
    };

    /**
     * Set by ACTION_REGISTER_SUCCESS and consumed once by init.
     */
    private boolean isBroadCast;

    /**
     * A register success logs out of chat before broadcasting ACTION_REGISTER_SUCCESS, so the
     * LOGIN_SUCCESS_ACTION that init sends logs in again with the new account. A scan result with
     * a groupid shows the progress dialog and opens that group; an empty id is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SCAN_REGISTER_REQUEST:
                if (resultCode == RESULT_OK) {
                    TCChatManager.getInstance().logoutXmpp();
                    mContext.sendBroadcast(new Intent(ACTION_REGISTER_SUCCESS));
                }
                break;
            case SCAN_REQUEST:
                if (resultCode == RESULT_OK) {
                    String groupId = data.getStringExtra("groupid");
                    if (!TextUtils.isEmpty(groupId)) {
                        Message msg = new Message();
                        msg.obj = Strings.getString(R.string.add_more_loading);
                        msg.what = SHOW_PROGRESS_DIALOG;
                        mHandler.sendMessage(msg);
                        getGroupDetail(groupId, "");
                    }
                }
                break;
            case LOGIN_REQUEST:
                if (resultCode == RESULT_OK) {
                    init();
                } else {
                    sendBroadcast(new Intent(SYSTEM_EXIT));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The right button opens the menu sheet and the more arrow opens the announcements;
        // local_begin is registered as a listener but does nothing.
        switch (v.getId()) {
            case R.id.right_btn:
                showMoreDialog();
                break;
            case R.id.more_arrow:
                Intent intent = new Intent(mContext, AnnoucementActivity.class);
                startActivity(intent);
                break;
            case R.id.local_begin:
                break;
            default:
                break;
        }
    }

    /**
     * Position 0 is the header and is ignored; others map to mGroupList[position-1]. Opening a
     * group passes its unread count to BadgerUtil.reduceNumber, records the visit, and for groups
     * not joined (GroupIsJoin other than 1) registers a temporary membership in the background
     * before GroupActivity opens. The background requests are not awaited.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0) {
            final Group group = mGroupList.get(position - 1);
            if (group.mUnreadCount > 0) {
                BadgerUtil.INSTANCE.reduceNumber(group.mUnreadCount);
            }
            statisticEnterGroup(group.getGroupID());
            if (group.getGroupIsJoin() != 1) {
                new Thread() {

                    public void run() {
                        try {
                            Common.getUniversityInfo().tmpGroupUser(group.getGroupID());
                        } catch (UniversityException e) {
                            e.printStackTrace();
                        }
                    }

                    ;
                }.start();
            }
            LogUtil.e("MainActivity 的 1366");
            Intent intent = new Intent(mContext, GroupActivity.class);
            intent.putExtra("group", group);
            Log.d("进入场:", GsonUtils.toJson(group));
            startActivity(intent);
        }
    }

    /**
     * 自动跳转到粉丝活动群
     */
    private void fansIntoGroup(int type) {
        Group group = Common.getLoginResult(mContext).mGroup;
        statisticEnterGroup(group.getGroupID());
        if (group.getGroupIsJoin() != 1) {
            new Thread() {

                // takes a parameter, so it does not override Thread.run()
                public void run(int ignored) {
                    try {
                        Common.getUniversityInfo().tmpGroupUser(group.getGroupID());
                    } catch (UniversityException e) {
                        e.printStackTrace();
                    }
                }

                ;
            }.start();
        }
        LogUtil.e("MainActivity 的 1403");
        Intent intent = new Intent(mContext, GroupActivity.class);
        intent.putExtra("group", group);
        startActivity(intent);
    }

    /**
     * Bottom menu sheet built from a chat add layout: its buttons are relabelled as scan, search,
     * order, personal centre and cancel, and each action dismisses the sheet first. Scan asks for
     * the camera and opens the scanner for SCAN_REQUEST; a permanent denial sends the user to the
     * system permission page.
     */
    private void showMoreDialog() {
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout mWin = (LinearLayout) inflater.inflate(R.layout.chat_add_menu_dialog, null);
        // A very large minimum width makes the layout stretch across the whole dialog width.
        mWin.setMinimumWidth(10000);
        Button sendTypeBtn = (Button) mWin.findViewById(R.id.sendType);

        Button cameraBtn = (Button) mWin.findViewById(R.id.camera);
        Button galleryBtn = (Button) mWin.findViewById(R.id.gallery);

        Button cancel = (Button) mWin.findViewById(R.id.cancelbtn);
        Button meBtn = (Button) mWin.findViewById(R.id.meBtn);

        LinearLayout firstLine = (LinearLayout) mWin.findViewById(R.id.firstline);
        LinearLayout cameraLayout = (LinearLayout) mWin.findViewById(R.id.cameralayout);
        firstLine.setVisibility(View.VISIBLE);
        cameraLayout.setVisibility(View.VISIBLE);

        sendTypeBtn.setText(Strings.getString(R.string.scan_qr_code));
        cameraBtn.setText(Strings.getString(R.string.search));
        galleryBtn.setText(Strings.getString(R.string.order));
        meBtn.setText(Strings.getString(R.string.me_center));
        cancel.setText(Strings.getString(R.string.cancel));
        sendTypeBtn.setOnClickListener(v -> {
            dlg.dismiss();
            XXPermissions.with(MainActivity.this)
                    .permission(Manifest.permission.CAMERA)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                Intent intent = new Intent(mContext, CaptureActivity.class);
                                startActivityForResult(intent, SCAN_REQUEST);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                showToast("被永久拒绝授权，请手动授予相机权限");
                                XXPermissions.startPermissionActivity(MainActivity.this, permissions);
                            } else {
                                showToast("获取相机权限失败");
                            }
                        }
                    });
        });

        cameraBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent(mContext, GroupSearchActivity.class);
                startActivity(intent);
            }
        });

        galleryBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                showOrderDialog();
            }
        });
        meBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                startActivity(new Intent(MainActivity.this, MeActivity.class));
            }


        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(mWin);
        dlg.show();
    }

    /**
     * Lets the user pick a sort order; the choice reloads the list as a first load, so the
     * progress dialog shown here is closed by HIDE_PROGRESS_DIALOG. Positions beyond 3 keep
     * DEFAULT_ORDER. Later pull refreshes and broadcasts reload with DEFAULT_ORDER, so the chosen
     * order lasts only until the next reload.
     */
    private void showOrderDialog() {
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout mWin = (LinearLayout) inflater.inflate(R.layout.group_list_order_dialog, null);
        mWin.setMinimumWidth(10000);
        Button cancel = (Button) mWin.findViewById(R.id.cancelbtn);
        cancel.setText(Strings.getString(R.string.cancel));
        ListView listview = (ListView) mWin.findViewById(R.id.timeList);
        listview.setAdapter(new GroupOrderAdapter(mContext, mOrderArray));
        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dlg.dismiss();
                int type = DEFAULT_ORDER;
                switch (position) {
                    case 0:
                        type = DEFAULT_ORDER;
                        break;
                    case 1:
                        type = COUNT_ORDER;
                        break;
                    case 2:
                        type = ACTIVE_ORDER;
                        break;
                    case 3:
                        type = FREQUENT_ORDER;
                        break;
                }

                Message msg = new Message();
                msg.what = SHOW_PROGRESS_DIALOG;
                msg.obj = Strings.getString(R.string.add_more_loading);
                mHandler.sendMessage(msg);
                border = true;
                getGroupList(LIST_LOAD_FIRST, type);
            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(mWin, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        dlg.show();
    }

    /**
     * 更新listview的显示
     */
    private void updateListView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new GroupAdapter(mContext, mGroupList);

            if (mListView.getHeaderViewsCount() == 0) {
                mListView.addHeaderView(mListHeaderView);
            }
            mListView.setAdapter(mAdapter);

        }
    }


    /**
     * Tell getGroupList which indicator to close: a first load closes the progress dialog, a
     * refresh ends the pull-to-refresh, and a load-more message is accepted by the handler with no
     * effect.
     */
    public static final int LIST_LOAD_FIRST = 501;
    public static final int LIST_LOAD_REFERSH = 502;
    public static final int LIST_LOAD_MORE = 503;

    /**
     * 获取群组列表
     */
    private void getGroupList(final int loadType, final int order) {
        new Thread() {
            public void run() {
                //判断网络是否良好
                if (Common.verifyNetwork(mContext)) {
                    GroupListResult groupList = null;
                    try {
                        groupList = Common.getUniversityInfo().getGroupList(order, mLat, mLng);
                        if (groupList == null || groupList.mState == null || groupList.mState.code != 0) {
                            Message msg = new Message();
                            msg.what = MSG_LOAD_ERROR;
                            if (groupList != null && groupList.mState != null && !TextUtils.isEmpty(groupList.mState.errorMsg)) {
                                msg.obj = groupList.mState.errorMsg;
                            } else {
                                msg.obj = Strings.getString(R.string.load_error);
                            }
                            mHandler.sendMessage(msg);
                        }
                    } catch (UniversityException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = MSG_TICE_OUT_EXCEPTION;
                        msg.obj = Strings.getString(R.string.timeout);
                        mHandler.sendMessage(msg);
                    }
                    Message msg = new Message();
                    switch (loadType) {
                        case LIST_LOAD_FIRST:
                            LogUtil.e("MainActivity 的 1761");
                            msg.what = HIDE_PROGRESS_DIALOG;
                            break;
                        case LIST_LOAD_REFERSH:
                            msg.what = HIDE_SCROLLREFRESH;
                            break;
                        case LIST_LOAD_MORE:
                            msg.what = HIDE_LOADINGMORE_INDECATOR;
                            break;
                    }
                    msg.obj = groupList;
                    mHandler.sendMessage(msg);
                } else {
                    switch (loadType) {
                        case LIST_LOAD_FIRST:
                            LogUtil.e("MainActivity 的 1784");
                            mHandler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
                            break;
                        case LIST_LOAD_REFERSH:
                            mHandler.sendEmptyMessage(HIDE_SCROLLREFRESH);
                            break;
                        case LIST_LOAD_MORE:
                            mHandler.sendEmptyMessage(HIDE_LOADINGMORE_INDECATOR);
                            break;
                    }
                    mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }
            }

        }.start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back sends the task to the background instead of finishing, so this screen and its chat
        // listeners stay alive; only the ACTION_DOWN event is consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Loads one group by id on a worker thread and opens GroupActivity with the first item of the
     * result; the progress dialog is hidden through mBaseHandler on every path. Server errors and
     * exceptions both use MSG_TICE_OUT_EXCEPTION, so the server's message or a generic text is
     * shown.
     */
    private void getGroupDetail(final String groupId, final String type) {
        new Thread() {

            @Override
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    try {
                        GroupOneResult result = Common.getUniversityInfo().getGroupDetail(groupId);
                        if (result == null || result.getState() == null || result.getState().code != 0) {
                            mBaseHandler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
                            Message msg = new Message();
                            msg.what = MSG_TICE_OUT_EXCEPTION;
                            if (result != null && result.getState() != null && !TextUtils.isEmpty(result.getState().errorMsg)) {
                                msg.obj = result.getState().errorMsg;
                            } else {
                                msg.obj = Strings.getString(R.string.load_error);
                            }
                            mHandler.sendMessage(msg);
                        } else {
                            mBaseHandler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
                            Log.d("进入群聊", GsonUtils.toJson(result.getData().get(0)));
                            Intent intent = new Intent(mContext, GroupActivity.class);
                            intent.putExtra("group", (Serializable) result.getData().get(0));
                            if (!TextUtils.isEmpty(type)) {
                                intent.putExtra("pushType", type);
                            }
                            startActivity(intent);
                        }
                    } catch (UniversityException e) {
                        mBaseHandler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = MSG_TICE_OUT_EXCEPTION;
                        msg.obj = Strings.getString(R.string.timeout);
                        mHandler.sendMessage(msg);
                    }

                } else {
                    mBaseHandler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
                    mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }
            }
        }.start();
    }


    /**
     * Every state change stamps the refresh time label; state 3 starts a refresh through
     * SHOW_SCROLLREFRESH on the handler.
     */
    @Override
    public void onChangeState(MyPullToRefreshListView listView, int state) {
        mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
        if (state == 3) {
            mHandler.sendEmptyMessage(SHOW_SCROLLREFRESH);
        }
    }

    /**
     * Reports a group visit from a throwaway thread; failures are only printed, so opening the
     * group never waits on it.
     */
    private void statisticEnterGroup(final String groupId) {
        new Thread() {

            public void run() {

                try {
                    Common.getUniversityInfo().statisticEnterGroup(groupId);
                } catch (UniversityException e) {
                    e.printStackTrace();
                }


            }

            ;
        }.start();
    }

    /**
     * 展示用户协议
     */
    private void showJoinGroupDialog() {
        LogUtil.e("MainActivity 的用户协议弹框执行。。。。");
        final Dialog dlg = new Dialog(mContext, R.style.Destory_Dialog_Style);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.destory_dialog, null);
        layout.setMinimumWidth(mWidth);
        TextView prompt = (TextView) layout.findViewById(R.id.prompt);
        prompt.setGravity(Gravity.CENTER);
        Button okBtn = (Button) layout.findViewById(R.id.okbtn);
        prompt.setText(Strings.getString(R.string.content_user));
        okBtn.setText(Strings.getString(R.string.ok));
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                init();
            }
        });
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * Asks the server for a group near the given coordinates and, if one comes back, opens it with
     * the autoGroup flag. An error state posts a toast, but the jump still happens whenever the
     * result carries a group; an exception shows the timeout text.
     */
    private void getAutoGroup(final double currLat, final double currLng) {
        new Thread() {
            public void run() {
                try {
                    GroupAutoResult autoResult = Common.getUniversityInfo().getAutoGroup(currLat, currLng);
                    if (autoResult == null || autoResult.mState == null || autoResult.mState.code != 0) {
                        Message msg = new Message();
                        msg.what = MSG_LOAD_ERROR;
                        if (autoResult != null && autoResult.mState != null && !TextUtils.isEmpty(autoResult.mState.errorMsg)) {
                            msg.obj = autoResult.mState.errorMsg;
                        } else {
                            msg.obj = Strings.getString(R.string.auto_group_error);
                        }
                        mHandler.sendMessage(msg);
                    }

                    Log.i("===============", "自动跳转来了.....");
                    if (autoResult != null && autoResult.mGroup != null) {
                        Log.i("===============", "网络有值......");
                        Intent intent = new Intent(MainActivity.this, GroupActivity.class);
                        intent.putExtra("group", autoResult.mGroup);
                        intent.putExtra("autoGroup", true);
                        startActivity(intent);
                    }
                } catch (UniversityException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = MSG_TICE_OUT_EXCEPTION;
                    msg.obj = Strings.getString(R.string.timeout);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Stays false while the post-login backlog is collected in tempTcmessage; it is only ever set
     * to true, after which group messages are forwarded one at a time.
     */
    private boolean isRefundAll;
    /**
     * Time of the previous chat message, or of the chat login, used for the 3000 ms gap test in
     * the message listener.
     */
    private long lastTime;

    private ArrayList<TCMessage> tempTcmessage = new ArrayList<TCMessage>();
    /**
     * Created during field initialisation on the main thread, so its messages run there; it is
     * where the worker threads' results change the list, dialogs and toasts.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LOAD_DATA:
                    break;
                case MSG_CLEAR_LISTENER_DATA:
                    break;
                case UPDATE_LIST_DATA:
                    break;
                case MSG_LOAD_ERROR:
                    String errorMsg = (String) msg.obj;
                    if (!(errorMsg == null || errorMsg.equals(""))) {
                        showToast(errorMsg);
                    }
                    break;
                // obj is the dialog text; each such message here is followed by a
                // HIDE_PROGRESS_DIALOG from getGroupList or getGroupDetail.
                case SHOW_PROGRESS_DIALOG:
                    String progressDialogMsg = (String) msg.obj;
                    showProgressDialog(progressDialogMsg);
                    break;
                case SHOW_LOADINGMORE_INDECATOR:

                    break;
                case HIDE_LOADINGMORE_INDECATOR:

                    break;
                // Completion of a first load: hides the dialog, stores the bulletin if present,
                // then replaces mGroupList's contents with the new groups, or empties it on a null
                // or failed result, and copies unread counts from group sessions of chat type 200
                // before redrawing. Clearing in place keeps the adapter's reference valid.
                case HIDE_PROGRESS_DIALOG:
                    baseHideProgressDialog();
                    GroupListResult groupList = (GroupListResult) msg.obj;
                    if (groupList != null && groupList.mState != null && groupList.mState.code == 0) {
                        if (groupList.mBulletin != null) {
                            update(groupList.mBulletin);
                        }
                        if (mGroupList != null) {
                            mGroupList.clear();
                        }
                        if (groupList.mGroupList != null) {
                            mGroupList.addAll(groupList.mGroupList);
                            for (int i = 0; i < mGroupList.size(); i++) {
                                TCSession session = TCChatManager.getInstance().getSessionByID(mGroupList.get(i).getGroupID(), 200);
                                if (session != null) {
                                    mGroupList.get(i).mUnreadCount = session.getUnreadCount();
                                }
                            }
                        }
                    } else {
                        if (mGroupList != null) {
                            mGroupList.clear();
                        }
                    }
                    updateListView();
                    break;
                case SHOW_SCROLLREFRESH:
                    mIsRefreshing = true;
                    if (!mIsRefreshing) {
                        mContainer.onRefreshComplete();
                    } else {
                        // Reloads the list as a refresh and requests the index ads again alongside
                        // it.
                        getGroupList(LIST_LOAD_REFERSH, DEFAULT_ORDER);
                        mAdsLayout.getAdsList("index");
                    }
                    break;
                // Completion of a pull refresh: closes the indicator and replaces the list as a
                // first load does, but the bulletin is not passed to update.
                case HIDE_SCROLLREFRESH:
                    mIsRefreshing = false;
                    mContainer.onRefreshComplete();
                    GroupListResult groupResult = (GroupListResult) msg.obj;
                    if (groupResult != null && groupResult.mState != null && groupResult.mState.code == 0) {
                        ChildBulletin bulletin = groupResult.mBulletin;
                        if (mGroupList != null) {
                            mGroupList.clear();
                        }
                        if (groupResult.mGroupList != null) {
                            mGroupList.addAll(groupResult.mGroupList);
                            for (int i = 0; i < mGroupList.size(); i++) {
                                TCSession session = TCChatManager.getInstance().getSessionByID(mGroupList.get(i).getGroupID(), 200);
                                if (session != null) {
                                    mGroupList.get(i).mUnreadCount = session.getUnreadCount();
                                }
                            }
                        }
                    } else {
                        if (mGroupList != null) {
                            mGroupList.clear();
                        }
                    }
                    updateListView();
                    break;
                case MSG_NETWORK_ERROR:
                    showToast(Strings.getString(R.string.network_error));
                    break;
                // Used for both timeouts and server errors; a null or empty text falls back to the
                // timeout string.
                case MSG_TICE_OUT_EXCEPTION:
                    String error = (String) msg.obj;
                    if (error == null || error.equals("")) {
                        error = Strings.getString(R.string.timeout);
                    }
                    showToast(error);
                    break;

            }
        }
    };
    private int count = 0;
}
