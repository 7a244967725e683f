/*
 * Drives a per-group "me" tab. It inflates one cached layout, fills profile rows from the stored
 * login result, and routes every row tap through a single click switch to a screen or a
 * bottom-sheet dialog. Data arrives three ways: broadcasts registered in onCreate, an EventBus
 * string event, and worker threads that call the network layer and post results to mHandler, which
 * does all view work on the main thread. setupViews must run before any refresh, because
 * updateData, the receiver and the handler all write to views it looks up. Static GroupActivity
 * flags and caches are shared state: they are read to pick the seat or station row, and written
 * after seat and station fetches.
 */
package com.talritro.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.blankj.utilcode.util.ToastUtils;
import com.talritro.AboutActivity;
import com.talritro.ApplyPersonGroupActivity;
import com.talritro.BlockListActivity;
import com.talritro.EditProfileActivity;
import com.talritro.FansListActivity;
import com.talritro.GroupActivity;
import com.talritro.LanguageActivity;
import com.talritro.ManageActivity;
import com.talritro.ModifyPasswordActivity;
import com.talritro.MyBanlanceActivity;
import com.talritro.MyFriendActivity;
import com.talritro.MyInterestActivity;
import com.talritro.MyVolumeListActivity;
import com.talritro.ProfileActivity;
import com.talritro.QrcodeImgActivity;
import com.talritro.R;
import com.talritro.SeatNumberActivity;
import com.talritro.SessionActivity;
import com.talritro.StationNumberActivity;
import com.talritro.TopicListActivity;
import com.talritro.UniversityApp;
import com.talritro.WebViewActivity;
import com.talritro.badger.BadgerUtil;
import com.talritro.entity.Group;
import com.talritro.entity.SeatNums;
import com.talritro.entity.SeatNumsResult;
import com.talritro.entity.StationNums;
import com.talritro.entity.StationNumsResult;
import com.talritro.entity.User;
import com.talritro.entity.UserList;
import com.talritro.entity.Version;
import com.talritro.entity.VersionInfo;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;
import com.talritro.global.LogUtil;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.utils.StringUtils;
import com.talritro.widget.CircleImageView;
import com.umeng.socialize.utils.ContextUtil;
import com.cynora.thinkchatsdk.TCChatManager;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * HandlerLeak is suppressed for the anonymous mHandler field. InflateParams is suppressed because
 * layouts here are inflated with a null root.
 */
@SuppressLint({"InflateParams", "HandlerLeak"})
public class MeFragment extends BaseFragment implements View.OnClickListener {

    // Root view kept across onCreateView calls, so the layout is inflated only once per fragment
    // instance and the fields found in setupViews stay bound to it.
    private View mView;
    private Button mRegisterBtn;
    private Button mLoginBtn;
    // Message code posted by checkUpgrade's worker thread when the server reports a newer version.
    // The handler then replaces any visible upgrade dialog.
    public static final int SHOW_UPGRADE_DIALOG = 10001;
    // Posted only when checkUpgrade was called with isShowTip true, so the automatic check in
    // setupViews never toasts about being up to date.
    public static final int NO_NEW_VERSION = 11315;

    // The single upgrade dialog currently shown, or null. Both the handler and the cancel button
    // dismiss it and clear this reference, so a later upgrade message never stacks a second
    // dialog.
    protected AlertDialog mUpgradeNotifyDialog;

    // Carries a UserList from getVolumeNums. The handler reads only its page info total.
    public static final int GET_MY_VOLUME = 10000001;

    private CircleImageView mHeaderImageView;
    private ImageView mCameraIcon;
    private RelativeLayout mTopBgLayout;
    private LinearLayout mFunctionLayout;
    private RelativeLayout mNicknameLayout;
    private RelativeLayout mGenderLayout;
    private RelativeLayout mSignLayout;
    private RelativeLayout mQrcodeLayout;
    private RelativeLayout mJobLayout;
    private RelativeLayout mBanlanceLayout;
    private RelativeLayout mRewardLayout;
    private RelativeLayout mMessageLayout;
    private RelativeLayout mFriendLayout;
    private RelativeLayout mSeatNumsLayout;
    private RelativeLayout mInterestLabelLayout;
    private RelativeLayout mMyvoteLayout;
    private RelativeLayout mMycanvassLayout;
    private RelativeLayout mMyfansLayout;
    private RelativeLayout mApplyGroupLayout;
    private RelativeLayout mLanguageLayout;
    private RelativeLayout mModifyLayout;
    private RelativeLayout mUpgradeLayout;
    private RelativeLayout mContactLayout;
    private RelativeLayout mClearLayout;
    private RelativeLayout mAboutLayout;
    // Admin rows, hidden in setupViews and shown only when the group role is 1.
    private LinearLayout mAdminLayout;
    private RelativeLayout mProtocalLayoutTextView;

    private TextView mNicknameTextView;
    private TextView mGenderTextView;
    private TextView mSignTextView;
    private TextView mJobTextView;
    private TextView mBanlanceTextView;
    private TextView mRewardTextView;
    private TextView mMessagecountTextView;
    private TextView mSeatNumsTextView;

    private TextView mNicknameHintTextView;
    private TextView mGenderHintTextView;
    private TextView mSignHintTextView;
    private TextView mQrcodeHintTextView;
    private TextView mJobHintTextView;
    private TextView mBanlanceHintTextView;
    private TextView mRewardHintTextView;
    private TextView mMessageHintTextView;
    private TextView mFriendHintTextView;
    private TextView mSeatNumsHintTextView;
    private TextView mInterestLabelHintTextView;
    private TextView mMyVoteHintTextView;
    private TextView mMyCanvassHintTextView;
    private TextView mMyFansHintTextView;
    private TextView mApplyPersonalHintTextView;
    private TextView mManageHintTextView;
    private TextView mLanguageHintTextView;
    private TextView mModifyPwdHintTextView;
    private TextView mCheckUpgradeHintTextView;
    private TextView mClearCacheHintTextView;
    private TextView mAboutHintTextView;
    private TextView mMuteHintTextView;
    private TextView mContactHintTextView;
    private TextView mBlockHintTextView;

    private Button mLogoutBtn;

    private ToggleButton mMuteBtn;

    private RelativeLayout mBlockLayout;

    private RelativeLayout mManageLayout;

    // Loads the avatar URL into mHeaderImageView in updateData.
    private ImageLoader mImageLoader = new ImageLoader();

    // Reference size of the top background image. setupViews scales the banner height by this
    // height-to-width ratio so the banner keeps the image's proportions at any screen width.
    private static final int IMAGE_HEIGT = 365;
    private static final int IMAGE_WIDTH = 750;
    // Request code passed to startActivityForResult by requestWriteSettings. onActivityResult does
    // not branch on it.
    private static final int REQUEST_CODE_WRITE_SETTINGS = 1;
    // Snapshot of Common.getLoginResult. It is re-read on the profile broadcast and on the price
    // event, so it can hold a different object than when setupViews ran.
    private User mUser;

    // Written by the checkUpgrade worker thread before it posts SHOW_UPGRADE_DIALOG.
    // showUpgradeDialog then reads its description and updateType on the main thread.
    private Version mVersion;

    private TextView mFansTextView;

    // Broadcast actions this fragment listens for. All six are added to the filter in onCreate,
    // together with two manage-count actions written as literals.
    public static final String ACTION_UPDATE_PROFILE_INFO = "com.talritro.fragment.intent.action.ACTION_UPDATE_PROFILE_INFO";
    public static final String ACTION_UPDATE_SESSION_UNREAD_COUNT = "com.talritro.fragment.intent.action.ACTION_UPDATE_SESSION_UNREAD_COUNT";
    public static final String ACTION_REFRESH_SEAT_NUMS = "com.talritro.fragment.intent.action.ACTION_REFRESH_SEAT_NUMS";
    public static final String ACTION_REFRESH_STATION_NUMS = "com.talritro.fragment.intent.action.ACTION_REFRESH_STATION_NUMS";
    public static final String ACTION_SHOW_SEAT_NUMS = "com.talritro.fragment.intent.action.ACTION_SHOW_SEAT_NUMS";
    public static final String ACTION_SHOW_STATION_NUMS = "com.talritro.fragment.intent.action.ACTION_SHOW_STATION_NUMS";

    private TextView mLanguageTextView;

    // Starts as the "group" argument. The show-seat and show-station broadcasts replace it when
    // they carry a non-null group. Every fetch and most click intents read its group id.
    private Group mGroup;

    private RelativeLayout stationCodeLayout;

    private TextView stationNumber;

    // Private handler codes for successful seat and station fetches. They are kept apart from the
    // public codes, and failures for both share code 11818.
    private static final int GET_SEAT_NUMS_SUCCESS = 11316;
    private static final int GET_STATION_NUMS_SUCCESS = 11317;

    // Last seat result, assigned on the main thread in the handler. It is passed to
    // SeatNumberActivity only when non-null.
    private SeatNums seatNums;

    // Assigned on the station worker thread in getStationNums. It is passed to
    // StationNumberActivity only when non-null.
    private StationNums stationNums;
    // Class time in seconds, as the multiply by 1000 before formatting shows. The latest non-empty
    // seat or station result overwrites it, and it is sent as the "classtime" extra. It is 0 until
    // either result arrives.
    private long classtime;
    // Made visible by checkUpgrade when a newer version exists and hidden otherwise, always via
    // runOnUiThread.
    private TextView tvCheckManageCount;

    private TextView mManageCountTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGroup = (Group) getArguments().getSerializable("group");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_PROFILE_INFO);
        filter.addAction(ACTION_UPDATE_SESSION_UNREAD_COUNT);
        filter.addAction(ACTION_REFRESH_SEAT_NUMS);
        filter.addAction(ACTION_REFRESH_STATION_NUMS);
        filter.addAction(ACTION_SHOW_SEAT_NUMS);
        filter.addAction(ACTION_SHOW_STATION_NUMS);
        filter.addAction("com.talritro.fragment.intent.action.ACTION_REFRESH_MANAGECOUNT");
        filter.addAction("com.talritro.fragment.intent.action.ACTION_MANAGECOUNT_CHANGE");
        // Registered on mContext rather than through the view, so broadcasts keep arriving while
        // the fragment exists, even when its view is not attached.
        mContext.registerReceiver(mReceiver, filter);
        // EventBus finds onEventMainThread by name on this object, so renaming that method
        // silently stops price updates.
        EventBus.getDefault().register(this);
    }

    // Called by EventBus on the main thread for every posted String. Only the price-update string
    // is handled; any other string is ignored.
    public void onEventMainThread(String msg) {
        if (msg.equals("com.talritro.MainActivity.UPDATA_PRICE")) {
            mUser = Common.getLoginResult(mContext);
            // The event can arrive before setupViews has found the balance view, so the text is
            // written only once the view exists.
            if (mBanlanceTextView != null) {
                // Shows the yuan sign followed by the price as stored on the user, with no number
                // formatting.
                mBanlanceTextView.setText("￥" + mUser.price);
            }
        }
    }


    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            // Inflated with a null root, so the XML root's layout params are not applied here; the
            // container supplies params when it adds the view.
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.group_me_fragment_layout, null);
        }
        
        return mView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // Shows the sum of the four pending counts from GroupActivity's static manage-count object, or
    // hides the badge when that object is null or the sum is 0. Example: 2 group applications, 0
    // voter applications, 1 single-group request and 0 face shows give a badge reading 3.
    private void updateManageCount() {
        if (GroupActivity.mManageCount != null) {
            int manageCount = GroupActivity.mManageCount.applyGroupCount + GroupActivity.mManageCount.applyVoterCount
                    + GroupActivity.mManageCount.singleGroupCount + GroupActivity.mManageCount.faceShowCount;
            if (manageCount != 0) {
                mManageCountTextView.setText(String.valueOf(manageCount));
                mManageCountTextView.setVisibility(View.VISIBLE);
            } else {
                mManageCountTextView.setVisibility(View.GONE);
            }
        } else {
            mManageCountTextView.setVisibility(View.GONE);
        }
    }

    @SuppressLint({"Recycle", "InflateParams"})
    @Override
    void setupViews(View view) {
        mFunctionLayout = view.findViewById(R.id.functionLayout);
        // Logged-in rows stay hidden until updateData sees a non-empty phone on the user.
        mFunctionLayout.setVisibility(View.GONE);
        stationCodeLayout = view.findViewById(R.id.stationCodeLayout);
        stationNumber = (TextView) view.findViewById(R.id.station_number);
        stationCodeLayout.setOnClickListener(this);
        mRegisterBtn = view.findViewById(R.id.registerBtn);
        mRegisterBtn.setText(Strings.getString(R.string.register));
        mRegisterBtn.setOnClickListener(this);
        mLoginBtn = view.findViewById(R.id.loginBtn);
        mLoginBtn.setText(Strings.getString(R.string.login));
        mLoginBtn.setOnClickListener(this);
        mTopBgLayout = view.findViewById(R.id.top_bg);
        mHeaderImageView = view.findViewById(R.id.header);
        mHeaderImageView.setOnClickListener(this);
        mCameraIcon = view.findViewById(R.id.group_me_camera_icon);
        // mWidth is inherited from the base fragment. Example: a 1080-pixel width gives 1080 / 750
        // × 365 = 525.6, so the banner height is cast down to 525.
        float height = (float)mWidth/IMAGE_WIDTH*IMAGE_HEIGT;
        @SuppressWarnings("SuspiciousNameCombination")
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) mTopBgLayout.getLayoutParams();
        // Changes the existing LayoutParams object in place, so the new height takes effect on the
        // next layout pass of the banner.
        layoutParam.height = (int)height;
        mNicknameLayout = view.findViewById(R.id.nicknameLayout);
        mNicknameLayout.setOnClickListener(this);
        mGenderLayout = view.findViewById(R.id.genderLayout);
        mGenderLayout.setOnClickListener(this);
        mSignLayout = view.findViewById(R.id.signLayout);
        mSignLayout.setOnClickListener(this);
        mQrcodeLayout = view.findViewById(R.id.scanLayout);
        mQrcodeLayout.setOnClickListener(this);
        mJobLayout = view.findViewById(R.id.jobLayout);
        mJobLayout.setOnClickListener(this);
        mBanlanceLayout = view.findViewById(R.id.balanceLayout);
        mBanlanceLayout.setOnClickListener(this);
        mRewardLayout = view.findViewById(R.id.rewardLayout);
        mRewardLayout.setOnClickListener(this);
        // The reward row follows a global app flag, not the group or user.
        if (UniversityApp.isShowReward)
            mRewardLayout.setVisibility(View.VISIBLE);
        else
            mRewardLayout.setVisibility(View.GONE);
        mMessageLayout = view.findViewById(R.id.messageLayout);
        mMessageLayout.setOnClickListener(this);
        mFriendLayout = view.findViewById(R.id.friendLayout);
        mFriendLayout.setOnClickListener(this);
        mSeatNumsLayout = view.findViewById(R.id.seatNumLayout);
        mSeatNumsLayout.setOnClickListener(this);
        mInterestLabelLayout = view.findViewById(R.id.interestLayout);
        mInterestLabelLayout.setOnClickListener(this);
        mMyvoteLayout = view.findViewById(R.id.voteLayout);
        mMyvoteLayout.setOnClickListener(this);
        mMycanvassLayout = view.findViewById(R.id.canvassLayout);
        mMycanvassLayout.setOnClickListener(this);
        mMyfansLayout = view.findViewById(R.id.fansLayout);
        mMyfansLayout.setOnClickListener(this);
        mApplyGroupLayout = view.findViewById(R.id.applyGroupLayout);
        mApplyGroupLayout.setOnClickListener(this);
        mManageLayout = view.findViewById(R.id.manageLayout);
        mManageLayout.setOnClickListener(this);
        mLanguageLayout = view.findViewById(R.id.languageLayout);
        mLanguageLayout.setOnClickListener(this);
        mModifyLayout = view.findViewById(R.id.modifyLayout);
        mModifyLayout.setOnClickListener(this);
        mUpgradeLayout = view.findViewById(R.id.upgradeLayout);
        mUpgradeLayout.setOnClickListener(this);
        mContactLayout = view.findViewById(R.id.contactLayout);
        mContactLayout.setOnClickListener(this);
        mClearLayout = view.findViewById(R.id.clearLayout);
        mClearLayout.setOnClickListener(this);
        mBlockLayout = view.findViewById(R.id.blockLayout);
        mBlockLayout.setOnClickListener(this);
        mAboutLayout = view.findViewById(R.id.aboutLayout);
        mAboutLayout.setOnClickListener(this);
        mAdminLayout = view.findViewById(R.id.adminLayout);
        mAdminLayout.setVisibility(View.GONE);
        mNicknameTextView = view.findViewById(R.id.nickname);
        mGenderTextView = view.findViewById(R.id.gender);
        mSignTextView = view.findViewById(R.id.sign);
        mJobTextView = view.findViewById(R.id.job);
        mBanlanceTextView = view.findViewById(R.id.balance);
        mRewardTextView = view.findViewById(R.id.reward);
        mMessagecountTextView = view.findViewById(R.id.messageCount);
        mSeatNumsTextView = view.findViewById(R.id.set_number);
        mFansTextView = view.findViewById(R.id.fans);
        mLanguageTextView = view.findViewById(R.id.language);
        mNicknameHintTextView = view.findViewById(R.id.nicknameHint);
        mGenderHintTextView = view.findViewById(R.id.genderHint);
        mSignHintTextView = view.findViewById(R.id.signHint);
        mQrcodeHintTextView = view.findViewById(R.id.my_qrcodeHint);
        mJobHintTextView = view.findViewById(R.id.my_jobHint);
        mBanlanceHintTextView = view.findViewById(R.id.my_balanceHint);
        mRewardHintTextView = view.findViewById(R.id.my_rewardHint);
        mMessageHintTextView = view.findViewById(R.id.messageHint);
        mFriendHintTextView = view.findViewById(R.id.my_friendHint);
        mSeatNumsHintTextView = view.findViewById(R.id.seat_numHint);
        mInterestLabelHintTextView = view.findViewById(R.id.interest_labelHint);
        mMyVoteHintTextView = view.findViewById(R.id.my_voteHint);
        mMyCanvassHintTextView = view.findViewById(R.id.my_canvassHint);
        mMyFansHintTextView = view.findViewById(R.id.my_fansHint);
        mApplyPersonalHintTextView = view.findViewById(R.id.apply_personalHint);
        mManageHintTextView = view.findViewById(R.id.manage_contentHint);
        mLanguageHintTextView = view.findViewById(R.id.switch_languageHint);
        mModifyPwdHintTextView = view.findViewById(R.id.modify_passwordHint);
        mCheckUpgradeHintTextView = view.findViewById(R.id.check_upgradeHint);
        mClearCacheHintTextView = view.findViewById(R.id.clear_cacheHint);
        mAboutHintTextView = view.findViewById(R.id.aboutHint);
        mMuteHintTextView = view.findViewById(R.id.muteHint);
        mContactHintTextView = view.findViewById(R.id.contactHint);
        mBlockHintTextView = view.findViewById(R.id.blockHint);

        mProtocalLayoutTextView = view.findViewById(R.id.protocalLayout);
        mProtocalLayoutTextView.setOnClickListener(this);

        tvCheckManageCount = view.findViewById(R.id.tv_check_manageCount);
        mManageCountTextView = view.findViewById(R.id.manageCount);
        // Must come after mManageCountTextView is found, since updateManageCount writes to it
        // without a null check.
        updateManageCount();

        // All row labels are set from Strings.getString in code, so they reflect whatever Strings
        // returns at the time setupViews runs.
        mNicknameHintTextView.setText(Strings.getString(R.string.nickname));
        mGenderHintTextView.setText(Strings.getString(R.string.gender));
        mSignHintTextView.setText(Strings.getString(R.string.sign));
        mQrcodeHintTextView.setText(Strings.getString(R.string.my_qrcode));
        mJobHintTextView.setText(Strings.getString(R.string.my_job));
        mBanlanceHintTextView.setText(Strings.getString(R.string.my_banlance));
        mRewardHintTextView.setText(Strings.getString(R.string.my_enity_reward));
        mMessageHintTextView.setText(Strings.getString(R.string.message));
        mFriendHintTextView.setText(Strings.getString(R.string.my_friend));
        mSeatNumsHintTextView.setText(Strings.getString(R.string.seat_number));
        mInterestLabelHintTextView.setText(Strings.getString(R.string.interest_label));
        mMyVoteHintTextView.setText(Strings.getString(R.string.my_vote));
        mMyCanvassHintTextView.setText(Strings.getString(R.string.my_canvass));
        mMyFansHintTextView.setText(Strings.getString(R.string.my_fans));
        mApplyPersonalHintTextView.setText(Strings.getString(R.string.apply_personal_group));
        mManageHintTextView.setText(Strings.getString(R.string.manage_content));
        mLanguageHintTextView.setText(Strings.getString(R.string.switch_language));
        mModifyPwdHintTextView.setText(Strings.getString(R.string.modify_password));
        mCheckUpgradeHintTextView.setText(Strings.getString(R.string.check_upgrade));
        mClearCacheHintTextView.setText(Strings.getString(R.string.clear_cache));
        mAboutHintTextView.setText(Strings.getString(R.string.about));
        mMuteHintTextView.setText(Strings.getString(R.string.mute));
        mContactHintTextView.setText(Strings.getString(R.string.contactme));
        mBlockHintTextView.setText(Strings.getString(R.string.heimingdan));
        mLogoutBtn = view.findViewById(R.id.logoutBtn);
        mLogoutBtn.setText(Strings.getString(R.string.exit_current_account));
        mLogoutBtn.setOnClickListener(this);
        mMuteBtn = view.findViewById(R.id.mute_btn);
        // The saved sound setting is applied before the listener is attached, so setting the
        // initial state does not write the value back.
        mMuteBtn.setChecked(Common.getOpenSound(mContext));
        mMuteBtn.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton bt, boolean aChecked) {
                // Persists every toggle immediately. The new checked state is the stored sound
                // flag.
                Common.setOpenSound(mContext, aChecked);
                
            }
            
        });
        // Role 1 is the only role that reveals the admin rows; any other role, or a null group,
        // leaves them hidden.
        if (mGroup != null) {
            if (mGroup.getGroupRole() == 1) {
                mAdminLayout.setVisibility(View.VISIBLE);
            }
        }
        // Without a stored login result, updateData is skipped and the register and login buttons
        // keep their layout defaults.
        mUser = Common.getLoginResult(mContext);
        if (mUser != null) {
            updateData();
        }
        // An empty language type leaves the XML text. The value "chinese" picks the Chinese label,
        // and any other value picks English.
        if (!TextUtils.isEmpty(Common.getLanguageType())) {
            if (Common.getLanguageType().equals("chinese")) {
                mLanguageTextView.setText(mContext.getString(R.string.chinese));
            } else {
                mLanguageTextView.setText(mContext.getString(R.string.english));
            }
        }
        // Both requests run on every setupViews. The upgrade check passes false, so a current
        // version produces no toast, while a network failure still shows the network-error toast
        // through code 11306.
        getVolumeNums();

        checkUpgrade(false);
    }


    // Dispatches on the action string, running each refresh on the main thread where onReceive is
    // called. An empty action is ignored.
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getAction())) {
                String action = intent.getAction();
                if (action.equals(ACTION_UPDATE_PROFILE_INFO)) {
                    mUser = Common.getLoginResult(mContext);
                    updateData();
                } else if (action.equals(ACTION_UPDATE_SESSION_UNREAD_COUNT)) {
                    updateSessionCount();
                } else if (action.equals(ACTION_REFRESH_SEAT_NUMS)) {
                    getSeatNums();
                } else if (action.equals(ACTION_REFRESH_STATION_NUMS)) {
                    getStationNums();
                } else if (action.equals(ACTION_SHOW_SEAT_NUMS)) {

                    // The show-seat broadcast adopts the sent group before checking the flag. It
                    // switches to the seat row only when GroupActivity.isSetStand is false, and a
                    // null group leaves everything unchanged.
                    Group group = (Group) intent.getSerializableExtra("group");
                    if (group != null) {
                        mGroup = group;
                        if (!GroupActivity.isSetStand) {
                            mSeatNumsLayout.setVisibility(View.VISIBLE);
                            stationCodeLayout.setVisibility(View.GONE);
                            getSeatNums();
                        }
                    }
                } else if (action.equals(ACTION_SHOW_STATION_NUMS)) {
                    // Mirror of the seat case: it shows the station row and fetches only when
                    // isSetStand is true.
                    Group group = (Group) intent.getSerializableExtra("group");
                    if (group != null) {
                        mGroup = group;
                        if (GroupActivity.isSetStand) {
                            stationCodeLayout.setVisibility(View.VISIBLE);
                            mSeatNumsLayout.setVisibility(View.GONE);
                            getStationNums();
                        }
                    }
                } else if (action.equals("com.talritro.fragment.intent.action.ACTION_REFRESH_MANAGECOUNT")) {
                    updateManageCount();
                } else if (action.equals("com.talritro.fragment.intent.action.ACTION_MANAGECOUNT_CHANGE")) {
                    updateManageCount();
                }
            }
        }
    };
    
    // Created with the no-argument constructor, so it is bound to the Looper of the thread that
    // builds the fragment. Worker threads post here, and every case touches views only on that
    // thread.
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case GET_MY_VOLUME:
                UserList list = (UserList) msg.obj;
                if (list != null && list.mPageInfo != null) {
                    // Shows the total prefix string, the total record count from the first page,
                    // then the suffix string. Example: a total count of 7 renders as the prefix,
                    // "7", then the suffix.
                    mRewardTextView.setText(Strings.getString(R.string.total) + list.mPageInfo.totalCount + Strings.getString(R.string.ge));
                }
                break;
            case GET_SEAT_NUMS_SUCCESS:
                // The seat and station success cases both hide the base progress dialog, whether
                // or not the result carries data.
                baseHideProgressDialog();
                seatNums = (SeatNums) msg.obj;
                if (seatNums != null) {
                    // An empty seat string leaves the current text and classtime untouched; only a
                    // null result clears the text.
                    if (!TextUtils.isEmpty(seatNums.seat)) {
                        classtime = seatNums.classtime;
                        // classtime is in seconds, so it is scaled to milliseconds for the
                        // formatter. Example: 1000 becomes 1,000,000 ms.
                        String birdthday = FeatureFunction.getBirthday1(seatNums.classtime * 1000L);
                        if (!TextUtils.isEmpty(birdthday)) {
                            String[] date = birdthday.split("-");
                        }
                        try {
                            // StringUtils.getSeat must return at least two parts. Any exception,
                            // including a short array, is caught and shown as a short toast about
                            // a malformed seat value instead of crashing the handler.
                            String[] seat = StringUtils.getSeat(seatNums.seat);
                            // This local seatNums shadows the field inside the try block. It holds
                            // the row value, the row label, the column value and the column label,
                            // joined without spaces.
                            String seatNums = seat[0] + Strings.getString(R.string.row) + seat[1] + Strings.getString(R.string.colomn);
                            mSeatNumsTextView.setText(seatNums + " " + birdthday);
                        }catch (Exception e){
                            ToastUtils.showShort("座位号格式错误");
                        }
                    }
                } else {
                    mSeatNumsTextView.setText("");
                }
                // After every seat or station result, exactly one of the two rows is visible,
                // chosen by the shared isSetStand flag rather than by which fetch finished.
                if (GroupActivity.isSetStand) {
                    stationCodeLayout.setVisibility(View.VISIBLE);
                    mSeatNumsLayout.setVisibility(View.GONE);
                } else {
                    mSeatNumsLayout.setVisibility(View.VISIBLE);
                    stationCodeLayout.setVisibility(View.GONE);
                }
                break;
            case NO_NEW_VERSION:
                showToast(Strings.getString(R.string.no_version));
                break;
            case GET_STATION_NUMS_SUCCESS:
                baseHideProgressDialog();
                StationNums stationNum = (StationNums) msg.obj;
                if (stationNum != null) {
                    if (!TextUtils.isEmpty(stationNum.stand)) {
                        classtime = stationNum.classtime;
                        String birdthday = FeatureFunction.getBirthday1(stationNum.classtime * 1000L);
                        // Shows the stand value, a number suffix, two spaces, then the formatted
                        // class date.
                        stationNumber.setText(stationNum.stand + "号  " + birdthday);


                    }
                } else {
                    stationNumber.setText("");
                }
                if (GroupActivity.isSetStand) {
                    stationCodeLayout.setVisibility(View.VISIBLE);
                    mSeatNumsLayout.setVisibility(View.GONE);
                } else {
                    mSeatNumsLayout.setVisibility(View.VISIBLE);
                    stationCodeLayout.setVisibility(View.GONE);
                }
                break;
            case SHOW_UPGRADE_DIALOG:
                // Any upgrade dialog still on screen is dismissed and cleared first, so repeated
                // upgrade messages leave only the new dialog.
                if (mUpgradeNotifyDialog != null) {
                    if (mUpgradeNotifyDialog.isShowing()) {
                        mUpgradeNotifyDialog.dismiss();
                        mUpgradeNotifyDialog = null;
                    }
                }
                showUpgradeDialog();
                break;
            // Failure code from the seat and station fetches. obj carries the server message or
            // the load-error text, and an empty obj falls back to the load-error text.
            case 11818:
            	baseHideProgressDialog();
            	String resultReason = (String) msg.obj;
            	if (resultReason != null&& !resultReason.equals("")) {
            		showToast(resultReason);
            	} else {
            		showToast(Strings.getString(R.string.load_error));
            	}
            	break;
            // Posted with no obj whenever the network layer throws UniversityException, so the
            // timeout text is what the user sees.
            case 11307:
            	baseHideProgressDialog();
            	String reason = (String) msg.obj;
            	if (reason == null|| reason.equals("")) {
            		reason = Strings.getString(R.string.timeout);
            	}
            	showToast(reason);
            	break;
            // Posted when Common.verifyNetwork fails before any request is made.
            case 11306:
            	baseHideProgressDialog();
            	showToast(Strings.getString(R.string.network_error));
            	break;
            }
        };
    };
  

    // A non-empty phone on the user is the test for the logged-in layout. Without one, only the
    // avatar is loaded and the register and login buttons are shown.
    private void updateData() {
        if (mUser != null) {
            if (!TextUtils.isEmpty(mUser.mSmallHead)) {
                // The avatar is fetched only for a non-empty small-head URL; otherwise the
                // previous image stays.
                mImageLoader.getBitmap(mContext, mHeaderImageView, null, mUser.mSmallHead, 0, false, false);
            }
            if (!TextUtils.isEmpty(mUser.phone)) {
                mNicknameTextView.setText(mUser.nickName);
                // Gender 0 shows male and 1 shows female. Any other value leaves the previous
                // text.
                if (mUser.mGender == 0) {
                    mGenderTextView.setText(Strings.getString(R.string.male));
                } else if (mUser.mGender == 1) {
                    mGenderTextView.setText(Strings.getString(R.string.female));
                }
                mSignTextView.setText(mUser.sign);
                mJobTextView.setText(mUser.job);
                mBanlanceTextView.setText("￥" + mUser.price);
                
                // The unread badge is refreshed here as well as on its broadcast, so it is correct
                // whenever the logged-in layout is shown.
                updateSessionCount();

                mFunctionLayout.setVisibility(View.VISIBLE);
                mRegisterBtn.setVisibility(View.GONE);
                mLoginBtn.setVisibility(View.GONE);

                // String.valueOf on the map value turns a missing key into the string "null", so
                // the seat row is shown and fetched only when the stored value prints as "1".
                if (String.valueOf(mGroup.getExtendMap().get("isseat")).equals("1")) {
                    mSeatNumsLayout.setVisibility(View.VISIBLE);
                    getSeatNums();
                } else {
                    mSeatNumsLayout.setVisibility(View.GONE);
                }

                // Checked independently of the seat flag, so both rows can be visible here. The
                // next seat or station result in the handler then hides one of them using
                // isSetStand.
                if (String.valueOf(mGroup.getExtendMap().get("isstand")).equals("1")) {
                    stationCodeLayout.setVisibility(View.VISIBLE);

                    getStationNums();
                } else {
                    stationCodeLayout.setVisibility(View.GONE);
                }
            } else {
                mRegisterBtn.setVisibility(View.VISIBLE);
                mLoginBtn.setVisibility(View.VISIBLE);

                mFunctionLayout.setVisibility(View.GONE);
            }
        }
    }

    // Adds the chat unread count fetched with argument 100 to the unread notification count.
    // Example: 2 and 3 show a badge of 5. A total of 0 hides the badge, although its text is still
    // set.
    private void updateSessionCount() {
        int count = TCChatManager.getInstance().getUnreadCount(100) + TCChatManager.getInstance().queryNotifyUnreadCount();
        mMessagecountTextView.setText(count + "");
        if (count > 0) {
            mMessagecountTextView.setVisibility(View.VISIBLE);
        } else {
            mMessagecountTextView.setVisibility(View.GONE);
        }
    }

    // Opens the system screen that grants this package permission to modify system settings. The
    // "package:" URI scopes the screen to this app's package name.
    private void requestWriteSettings() {
        Intent requestWriteSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        String pkgName = getContext().getPackageName();
        LogUtil.e("得到的包名是：" + pkgName);
        Uri uri = Uri.parse("package:" + pkgName);
        requestWriteSettings.setData(uri);
        startActivityForResult(requestWriteSettings, REQUEST_CODE_WRITE_SETTINGS);
    }

    // One switch handles every clickable row. Most screens receive the current group id under the
    // "groupid" extra.
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.header:
            // Without a phone, the avatar tap does nothing, which matches the logged-out layout.
            if (mUser == null || TextUtils.isEmpty(mUser.phone)) {
                return;
            }
            intent = new Intent(mContext, ProfileActivity.class);
            startActivity(intent);
            break;
        // The nickname, gender, sign and job rows all open the same edit screen with no extras.
        case R.id.nicknameLayout:
            startActivity(new Intent(mContext, EditProfileActivity.class));
            break;
        case R.id.genderLayout:
            startActivity(new Intent(mContext, EditProfileActivity.class));
            break;
        case R.id.signLayout:
            startActivity(new Intent(mContext, EditProfileActivity.class));
            break;
        case R.id.scanLayout:
            // The QR screen receives the nickname as its title and the user id as "fuid".
            if (mUser == null) {
                return;
            }
            intent = new Intent(mContext, QrcodeImgActivity.class);
            intent.putExtra("title", mUser.nickName);
            intent.putExtra("fuid", mUser.uid);
            startActivity(intent);
            break;
        case R.id.jobLayout:
            startActivity(new Intent(mContext, EditProfileActivity.class));
            break;
        case R.id.balanceLayout:
            startActivity(new Intent(mContext, MyBanlanceActivity.class).putExtra("groupid", mGroup.getGroupID()));
            break;
        case R.id.rewardLayout:
            intent = new Intent(mContext, MyVolumeListActivity.class);
            intent.putExtra("groupid", mGroup.getGroupID());
            startActivity(intent);
            break;
        case R.id.messageLayout:
            startActivity(new Intent(mContext, SessionActivity.class));
            break;
        case R.id.friendLayout:
            startActivity(new Intent(mContext, MyFriendActivity.class));
            break;
        case R.id.seatNumLayout:
            intent = new Intent(mContext, SeatNumberActivity.class);
            intent.putExtra("groupid", mGroup.getGroupID());
            // The seat screen gets the cached seat object only when one has loaded, and it gets
            // classtime even when that is still 0.
            if (seatNums != null) {
                intent.putExtra("seatNumber", seatNums);
            }
            intent.putExtra("classtime",classtime);
            startActivity(intent);
            break;
        case R.id.stationCodeLayout:
            intent = new Intent(mContext, StationNumberActivity.class);
            intent.putExtra("groupid", mGroup.getGroupID());
            if (stationNums != null) {
                intent.putExtra("stationNum", stationNums);
            }
            intent.putExtra("classtime",classtime);
            startActivity(intent);
            break;
        case R.id.interestLayout:
            intent = new Intent(mContext, MyInterestActivity.class);
            intent.putExtra("groupid", mGroup.getGroupID());
            startActivity(intent);
            break;
        case R.id.voteLayout:
            intent = new Intent(mContext, TopicListActivity.class);
            // The vote and canvass rows open the same list screen, told apart by type 1 or 2.
            intent.putExtra("type", 1);
            intent.putExtra("groupid", mGroup.getGroupID());
            startActivity(intent);
            break;
        case R.id.canvassLayout:
            intent = new Intent(mContext, TopicListActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("groupid", mGroup.getGroupID());
            startActivity(intent);
            break;
        case R.id.fansLayout:
            intent = new Intent(mContext, FansListActivity.class);
            intent.putExtra("groupid", mGroup.getGroupID());
            startActivity(intent);
            break;
            case R.id.applyGroupLayout:
                intent = new Intent(mContext, ApplyPersonGroupActivity.class);
                intent.putExtra("groupid", mGroup.getGroupID());
                startActivity(intent);
                break;
        case R.id.languageLayout:
            startActivity(new Intent(mContext, LanguageActivity.class));
            break;
        case R.id.manageLayout:

            intent = new Intent(mContext, ManageActivity.class);
            // Unlike the other rows, the manage row passes the whole serializable group instead of
            // just its id.
            intent.putExtra("group",mGroup);
            startActivity(intent);
            break;
        case R.id.modifyLayout:
            startActivity(new Intent(mContext, ModifyPasswordActivity.class));
            break;
        case R.id.upgradeLayout:
            // A manual check passes true, so a current version shows the no-new-version toast.
            checkUpgrade(true);
            break;
        case R.id.contactLayout:
            showContactDialog();
            break;
        case R.id.clearLayout:
            showCacheDialog();
            break;
        case R.id.blockLayout:
            startActivity(new Intent(mContext, BlockListActivity.class));
            break;
        case R.id.aboutLayout:
            startActivity(new Intent(mContext, AboutActivity.class));
            break;
        case R.id.logoutBtn:
            showLogoutDialog();
            break;
        case R.id.registerBtn:
            // Registration is started by whoever receives this broadcast; this fragment only sends
            // it.
            mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_REGISTER"));
            break;
            case R.id.protocalLayout:
                Intent intent1 = new Intent(mContext, WebViewActivity.class);
                intent1.putExtra("type",1);
                startActivity(intent1);
                break;
        case R.id.loginBtn:
            // Clears the stored login and the uid, logs out of chat, then broadcasts logout and
            // finish. commit writes synchronously, so receivers of the broadcasts already see the
            // cleared preference.
            final SharedPreferences sp = mContext.getSharedPreferences("login_shared", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("login");
            editor.commit();
            Common.setUid("");
            TCChatManager.getInstance().logoutXmpp();
            mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_LOGIN_OUT"));
            mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_FINISH"));
            
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Builds a bottom sheet from the shared three-button layout. The top button is disabled and
    // restyled in gray at 15sp, so it serves as a caption rather than an action.
    @SuppressWarnings("deprecation") private void showLogoutDialog() {
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.choose_picture_dialog, null);
        // The large minimum width makes the sheet as wide as the window allows.
        layout.setMinimumWidth(10000);
        Button confirmButton = (Button) layout.findViewById(R.id.camera);
        Button exitButton = (Button) layout.findViewById(R.id.gallery);
        Button cancelButton = (Button) layout.findViewById(R.id.cancelbtn);
        confirmButton.setText(Strings.getString(R.string.confirm_to_logout));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        confirmButton.setTextColor(mContext.getResources().getColor(R.color.gray_color));
        confirmButton.setEnabled(false);
        exitButton.setText(Strings.getString(R.string.exit));
        cancelButton.setText(Strings.getString(R.string.cancel));
        exitButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Logout order: dismiss, remove the stored login, reset the launcher badge to 0,
                // clear the uid, log out of chat, then broadcast logout followed by finish.
                dlg.dismiss();
                final SharedPreferences sp = mContext.getSharedPreferences("login_shared", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.remove("login");
                editor.commit();
                BadgerUtil.INSTANCE.reduceNumber(0);
                Common.setUid("");
                TCChatManager.getInstance().logoutXmpp();
                mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_LOGIN_OUT"));
                mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_FINISH"));
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        
        // 设置布局
        Window window = dlg.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = -1000;
        // Gravity BOTTOM anchors the sheet to the bottom edge. The attributes are applied through
        // onWindowAttributesChanged before the content is set and the dialog shown.
        wl.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(wl);
        // A tap outside or the back key dismisses the sheet, the same as the cancel button.
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
        
    }
    
    // Same bottom-sheet layout as the logout dialog, with the two action buttons turned into phone
    // and email contact options.
    @SuppressWarnings("deprecation") private void showContactDialog() {
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.choose_picture_dialog, null);
        layout.setMinimumWidth(10000);
        Button phoneButton = (Button) layout.findViewById(R.id.camera);
        Button emailButton = (Button) layout.findViewById(R.id.gallery);
        Button cancelButton = (Button) layout.findViewById(R.id.cancelbtn);
        phoneButton.setText(Strings.getString(R.string.contact_phone));
        emailButton.setText(Strings.getString(R.string.contact_email));
        cancelButton.setText(Strings.getString(R.string.cancel));
        phoneButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // ACTION_DIAL only opens the dialer with the number filled in, so no call is
                // placed without the user's action.
                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:000-00000000 "));
                startActivity(phoneIntent);
            }
        });
        emailButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // ACTION_SENDTO with a mailto URI resolves only to email apps, with the address
                // prefilled.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:contact@support.example"));
                startActivity(emailIntent);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        
        // 设置布局
        Window window = dlg.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = -1000;
        wl.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(wl);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations from onCreate. Unregistering a receiver that is not registered
        // throws, so the two must stay paired one to one.
        mContext.unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        Log.e("MeFragment", "onDestroy");
    }
    
    // Confirmation sheet whose OK button runs clearCacheButUser synchronously on the main thread
    // after dismissing.
    @SuppressWarnings("deprecation") private void showCacheDialog() {
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.choose_picture_dialog, null);
        layout.setMinimumWidth(10000);
        Button clearButton = (Button) layout.findViewById(R.id.camera);
        Button okButton = (Button) layout.findViewById(R.id.gallery);
        Button cancelButton = (Button) layout.findViewById(R.id.cancelbtn);
        clearButton.setText(Strings.getString(R.string.confirm_to_clear_cache_image));
        clearButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        clearButton.setTextColor(mContext.getResources().getColor(R.color.gray_color));
        clearButton.setEnabled(false);
        okButton.setText(Strings.getString(R.string.ok));
        cancelButton.setText(Strings.getString(R.string.cancel));
        okButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                clearCacheButUser();
                
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        
        // 设置布局
        Window window = dlg.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = -1000;
        wl.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(wl);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
    }
    
    /** 清除缓存但保留用户信息 */
    public void clearCacheButUser() {
        String path = android.os.Environment.getExternalStorageDirectory() + "/University/";
        File cache = new File(mContext.getCacheDir().getPath());
        File path1 = new File(android.os.Environment.getExternalStorageDirectory() + "/University/pic_cache/");
        File[] cacheFiles = cache.listFiles();
        for (File temp : cacheFiles) {
            temp.delete();
        }
        if (path1.exists()) {
            File[] tempList = path1.listFiles();
            if(tempList==null)
                return;
            for (File temp : tempList) {
                temp.delete();
            }
            path1.delete();
        }
        File file = new File(path);
        if (file.exists()) {
            File[] tempList = file.listFiles();
            if(tempList ==null)
                return;
            for (File temp : tempList) {
                temp.delete();
            }
        }
    }
    
    /** 显示升级对话框 */
    @SuppressWarnings("deprecation") private void showUpgradeDialog() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v1 = inflater.inflate(R.layout.client_dialog, null);
        TextView textView = (TextView) v1.findViewById(R.id.title);
        textView.setText(Strings.getString(R.string.check_new_version));
        TextView updateLog = (TextView) v1.findViewById(R.id.updatelog);
        updateLog.setText(mVersion.description);
        Button okButton = (Button) v1.findViewById(R.id.okbtn);
        okButton.setText(Strings.getString(R.string.upgrade));
        okButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Builds a market details URI for this package name. setClassName pins the intent
                // to one specific store app's component, so it resolves only where that app is
                // installed.
                Uri mUri = Uri.parse("market://details?id="+ContextUtil.getPackageName());
                Intent mIntent = new Intent(Intent.ACTION_VIEW,mUri);
                mIntent.setClassName("com.tencent.android.qqdownloader","com.tencent.pangu.link.LinkProxyActivity");
                startActivity(mIntent);
            }
        });
        Button cancelButton = (Button) v1.findViewById(R.id.cancelbtn);
        cancelButton.setText(Strings.getString(R.string.cancel));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mUpgradeNotifyDialog != null) {
                    mUpgradeNotifyDialog.dismiss();
                    mUpgradeNotifyDialog = null;
                    // Update type 2 makes cancelling close the app: after dismissing, it
                    // broadcasts finish and then system exit.
                    if (mVersion.updateType == 2) {
                        mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_FINISH"));
                        mContext.sendBroadcast(new Intent("com.talritro.action.SYSTEM_EXIT"));
                    }
                }
            }
        });
        // show() runs first so the dialog's window exists. setContentView afterwards replaces the
        // default alert layout with v1.
        mUpgradeNotifyDialog = new AlertDialog.Builder(mContext).create();
        mUpgradeNotifyDialog.show();
        // With cancel disabled, back and outside taps are ignored, so only the two buttons can
        // close it.
        mUpgradeNotifyDialog.setCancelable(false);
        mUpgradeNotifyDialog.setContentView(v1);
        // The dialog body is the screen width less 20dp, with 10dp side margins. Example: 1080 px
        // at density 3 gives 1080 − 60 = 1020 px with 30 px margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth - FeatureFunction.dip2px(mContext, 20),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(FeatureFunction.dip2px(mContext, 10), 0, FeatureFunction.dip2px(mContext, 10), 0);
        v1.setLayoutParams(params);
    }
    
    // Opens the version's download URL in whatever app handles ACTION_VIEW. Any exception, such as
    // a malformed URL or no handler, is swallowed and nothing is shown.
    private void showDownloadApkDilog() {
        if (mVersion != null) {
            try {
                Uri uri = Uri.parse(mVersion.downloadUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
    
    /** 检查升级 */
    private void checkUpgrade(final boolean isShowTip) {
        new Thread() {
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    try {
                        VersionInfo versionInfo = Common.getUniversityInfo().checkUpgrade();
                        if (versionInfo != null) {
                            if (versionInfo.mState != null) {
                                if (versionInfo.mState.code == 0) {
                                    // Assigned before SHOW_UPGRADE_DIALOG is posted, so the
                                    // handler always reads the version that triggered it.
                                    mVersion = versionInfo.mVersion;
                                    if (mVersion.mHasNewVersion) {
                                        mHandler.sendEmptyMessage(SHOW_UPGRADE_DIALOG);
                                        mHandler.post(()->{
                                            tvCheckManageCount.setVisibility(View.VISIBLE);
                                        });

                                    } else {
                                        mHandler.post(()->{
                                            tvCheckManageCount.setVisibility(View.GONE);
                                        });
                                        if (isShowTip) {
                                            mHandler.sendEmptyMessage(NO_NEW_VERSION);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (UniversityException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(11307);
                    }
                } else {
                    mHandler.sendEmptyMessage(11306);
                }
            }
        }.start();
        
        
        
    }
    
    // Requests only page 1 of the volume list for the current group. The handler uses just its
    // total count, so one page is enough for the label.
    private void getVolumeNums() {
        new Thread() {
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    try {
                        // Reads mGroup on the worker thread, so a group swapped in by a broadcast
                        // while the thread starts may be the one used.
                        UserList result = Common.getUniversityInfo().getMyVolumeList(mGroup.getGroupID(), 1);
                        if (result != null) {
                            if (result.mState != null && result.mState.code == 0) {
                                Common.sendMsg(mHandler, GET_MY_VOLUME, result);
                            }
                        }
                    } catch (UniversityException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(11307);
                    }
                } else {
                    mHandler.sendEmptyMessage(11306);
                }
            }
        }.start();
    }
    
    // Success posts the seat object to the handler and also publishes it to GroupActivity's static
    // mSeatNums. Failure posts code 11818 with the server error message, or the load-error text
    // when none is given.
    private void getSeatNums() {
        new Thread() {
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    try {
                        SeatNumsResult result = Common.getUniversityInfo().getSeatNums(mGroup.getGroupID());
                        if (result != null && result.mState != null && result.mState.code == 0) {
                            Message msg = new Message();
                            msg.obj = result.mSeatNums;
                            msg.what = GET_SEAT_NUMS_SUCCESS;
                            mHandler.sendMessage(msg);
                            // The shared static is updated after the message is queued, so other
                            // screens may see it before or after this fragment's row is refreshed.
                            GroupActivity.mSeatNums = result.mSeatNums;
                        } else {
                            Message msg = new Message();
                            msg.what = 11818;
                            if (result != null && result.mState != null && !TextUtils.isEmpty(result.mState.errorMsg)) {
                                msg.obj = result.mState.errorMsg;
                            } else {
                                msg.obj = Strings.getString(R.string.load_error);
                            }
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
        }.start();
    }

    // Same flow as getSeatNums, but the result's mSeatNums field is read as the station object. It
    // is stored in stationNums here on the worker thread, then in the handler message and
    // GroupActivity's static mStationNums.
    private void getStationNums() {
        new Thread() {
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    try {
                        StationNumsResult result = Common.getUniversityInfo().getStationNums(mGroup.getGroupID());

                        if (result != null && result.mState != null && result.mState.code == 0) {
                            Message msg = new Message();
                            msg.obj = result.mSeatNums;
                            stationNums = result.mSeatNums;
                            msg.what = GET_STATION_NUMS_SUCCESS;
                            mHandler.sendMessage(msg);
                            GroupActivity.mStationNums = result.mSeatNums;
                        } else {
                            Message msg = new Message();
                            msg.what = 11818;
                            if (result != null && result.mState != null && !TextUtils.isEmpty(result.mState.errorMsg)) {
                                msg.obj = result.mState.errorMsg;
                            } else {
                                msg.obj = Strings.getString(R.string.load_error);
                            }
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
        }.start();
    }
    // Does nothing beyond the superclass; all refreshing is driven by setupViews, broadcasts and
    // the price event.
    @Override public void onResume() {
        super.onResume();
    }
}
