/*
 * Shows the signed-in user's profile and settings screen, and wires each row to an editor screen,
 * a dialog or a background request. The user is read from Common's stored login result and
 * refreshed by a profile-update broadcast or a price event from EventBus. When opened for a group,
 * it also fetches seat and station numbers on worker threads. Those threads, and the upgrade
 * check, never touch views: they post numbered messages to mHandler, which updates labels or shows
 * toasts and dialogs on the main thread. initView registers the receiver and EventBus
 * subscription, and onDestroy undoes both.
 */
package com.talritro.ui;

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
import android.text.TextUtils;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.talritro.AboutActivity;
import com.talritro.BlockListActivity;
import com.talritro.EditProfileActivity;
import com.talritro.GroupActivity;
import com.talritro.LanguageActivity;
import com.talritro.ModifyPasswordActivity;
import com.talritro.MyBanlanceActivity;
import com.talritro.MyInterestActivity;
import com.talritro.MyVolumeListActivity;
import com.talritro.QrcodeImgActivity;
import com.talritro.R;
import com.talritro.SeatNumberActivity;
import com.talritro.StationNumberActivity;
import com.talritro.TopicListActivity;
import com.talritro.UniversityApp;
import com.talritro.WebViewActivity;
import com.talritro.badger.BadgerUtil;
import com.talritro.base.BaseBindingActivity;
import com.talritro.databinding.ActivityMeBinding;
import com.talritro.entity.Group;
import com.talritro.entity.SeatNums;
import com.talritro.entity.SeatNumsResult;
import com.talritro.entity.StationNums;
import com.talritro.entity.StationNumsResult;
import com.talritro.entity.User;
import com.talritro.entity.Version;
import com.talritro.entity.VersionInfo;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.utils.StringUtils;
import com.cynora.thinkchatsdk.TCChatManager;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 我的信息界面;
 *
 */
public class MeActivity extends BaseBindingActivity<ActivityMeBinding>
        implements View.OnClickListener {

    /**
     * One loader instance is kept for the activity and is used by updateData to fill the avatar
     * view.
     */
    private ImageLoader mImageLoader = new ImageLoader();
    /**
     * Logged-in user; it is replaced whenever a profile-update broadcast or price event arrives,
     * and it is read by the QR code row, so it must be non-null before that row is tapped.
     */
    private User mUser;
    /**
     * Upgrade prompt currently shown, or null. Both dialog buttons and the new-version handler
     * case null it after dismissing, so at most one prompt is kept.
     */
    protected AlertDialog mUpgradeNotifyDialog;
    /**
     * Set on the worker thread by checkUpgrade before it posts the new-version message, and later
     * read by showUpgradeDialog and showDownloadApkDilog on the main thread.
     */
    private Version mVersion;

    /**
     * Message code that mHandler treats as a seat-number result whose obj is a SeatNums.
     */
    private final static int GET_SEAT_NUMS_SUCCESS = 11316;

    /**
     * Message code for a station-number result whose obj is a StationNums.
     */
    private final static int GET_STATION_NUMS_SUCCESS = 11317;

    /**
     * Group mode: when false, the group rows stay hidden and no seat or station requests are made,
     * because those requests need mGroup.
     */
    private boolean isShowGroup;
    private String groupId;
    private Group mGroup;
    /**
     * Last seat and station results, written by the fetch threads and forwarded as extras when the
     * matching row is tapped; null until a successful response.
     */
    private SeatNums seatNums;
    private StationNums stationNums;

    /**
     * Builds the launch intent from the application context, which has no task of its own, so
     * FLAG_ACTIVITY_NEW_TASK is set before starting. The extra keys must match the ones initView
     * reads back, and group is later read with getSerializableExtra.
     */
    public static void fromChatLaunch(boolean isShowGorup, String chatId,
            Group group) {
        Intent intent = new Intent(UniversityApp.appContext, MeActivity.class);
        intent.putExtra("isShowGroup", isShowGorup);
        intent.putExtra("groupId", chatId);
        intent.putExtra("group", group);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UniversityApp.appContext.startActivity(intent);
    }


    @Override
    public void initView() {
        // A missing isShowGroup extra defaults to false, so a plain launch without fromChatLaunch
        // shows only the personal rows.
        isShowGroup = getIntent().getBooleanExtra("isShowGroup", false);
        groupId = getIntent().getStringExtra("groupId");
        mGroup = (Group) getIntent().getSerializableExtra("group");
        // Group-only rows get click listeners only in this branch. The reward row's listener is
        // still set further down, but that row is hidden when not in group mode.
        if (isShowGroup) {
            binding.llGroup.setVisibility(View.VISIBLE);
            binding.seatNumLayout.setOnClickListener(this);
            binding.interestLayout.setOnClickListener(this);
            binding.voteLayout.setOnClickListener(this);
            binding.canvassLayout.setOnClickListener(this);
            binding.rewardLayout.setVisibility(View.VISIBLE);
            // Starts both group requests at once. Their results come back through mHandler in
            // whatever order the server answers.
            getSeatNums();
            getStationNums();
        } else {
            binding.llGroup.setVisibility(View.GONE);
            binding.rewardLayout.setVisibility(View.GONE);
        }
        initToolbar(binding.toolbar, getString(R.string.me_center));

        binding.headerLayout.setOnClickListener(this);
        binding.nicknameLayout.setOnClickListener(this);
        binding.genderLayout.setOnClickListener(this);
        binding.signLayout.setOnClickListener(this);
        binding.scanLayout.setOnClickListener(this);
        binding.jobLayout.setOnClickListener(this);
        binding.balanceLayout.setOnClickListener(this);
        binding.languageLayout.setOnClickListener(this);
        binding.modifyLayout.setOnClickListener(this);
        binding.upgradeLayout.setOnClickListener(this);
        binding.clearLayout.setOnClickListener(this);
        binding.aboutLayout.setOnClickListener(this);
        binding.contactLayout.setOnClickListener(this);
        binding.blockLayout.setOnClickListener(this);
        binding.protocalLayout.setOnClickListener(this);
        binding.logoutBtn.setOnClickListener(this);
        binding.rewardLayout.setOnClickListener(this);
        binding.standNumLayout.setOnClickListener(this);
        // Loads the stored user before updateData runs at the end of this method, so the first
        // draw shows the saved values.
        mUser = Common.getLoginResult(mContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talritro.fragment.intent.action.ACTION_UPDATE_PROFILE_INFO");
        filter.addAction("com.talritro.fragment.intent.action.ACTION_REFRESH_MANAGECOUNT");
        // Paired with unregisterReceiver in onDestroy. Only the profile-update action is acted on
        // in mReceiver; the refresh action is received and ignored.
        mContext.registerReceiver(mReceiver, filter);
        // Subscribes onEventMainThread; onDestroy unregisters it so no event is delivered to a
        // finished activity.
        EventBus.getDefault().register(this);
        // The switch is set from the stored sound setting before the listener is attached, so this
        // initial setChecked does not write the preference back.
        binding.muteBtn.setChecked(Common.getOpenSound(mContext));
        binding.muteBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Common.setOpenSound(mContext, isChecked);
            }
        });
        updateData();
    }

    /**
     * greenrobot EventBus calls this on the main thread for every posted String. Only two values
     * matter: the price update reloads the user and redraws just the balance, and the
     * account-deleted value closes the screen.
     */
    public void onEventMainThread(String event) {
        if (event.equals("com.talritro.MainActivity.UPDATA_PRICE")) {
            mUser = Common.getLoginResult(mContext);
            // Example: a stored price of 12.5 is shown as "￥12.5".
            if (binding.balance != null) binding.balance.setText("￥" + mUser.price);
        } else if (event.equals("del_account_state")) finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity returns to the foreground, for example after coming back
        // from the seat or station screens, so the labels are fetched again.
        if (isShowGroup) {
            getSeatNums();
            getStationNums();
        }
    }

    /**
     * Copies fields of mUser into the views. Nothing is drawn when mUser is null, and the text
     * rows are filled only when the user has a non-empty phone; the avatar does not depend on that
     * check.
     */
    private void updateData() {
        if (mUser != null) {
            if (!TextUtils.isEmpty(mUser.mSmallHead)) {
                mImageLoader.getBitmap(mContext, binding.header, null, mUser.mSmallHead, 0, false, false);
            }
            if (!TextUtils.isEmpty(mUser.phone)) {
                binding.nickname.setText(mUser.nickName);
                // Gender 0 shows the male label and 1 the female label. Any other value leaves
                // whatever text the view already had.
                if (mUser.mGender == 0) {
                    binding.gender.setText(Strings.getString(R.string.male));
                } else if (mUser.mGender == 1) {
                    binding.gender.setText(Strings.getString(R.string.female));
                }
                binding.sign.setText(mUser.sign);
                binding.job.setText(mUser.job);
                binding.balance.setText("￥" + mUser.price);
            }
        }
    }

    /**
     * Routes every registered row by view id. The group rows (canvass, interest, vote, seat,
     * station, reward) read mGroup, so they rely on the activity having been opened with a group.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // All five profile rows open the same editor. The edited data comes back through the
            // profile-update broadcast handled in mReceiver.
            case R.id.headerLayout:
            case R.id.nicknameLayout:
            case R.id.genderLayout:
            case R.id.signLayout:
            case R.id.jobLayout:
                startActivity(new Intent(mContext, EditProfileActivity.class));
                break;
            case R.id.scanLayout:
                intent = new Intent(mContext, QrcodeImgActivity.class);
                intent.putExtra("title", mUser.nickName);
                intent.putExtra("fuid", mUser.uid);
                startActivity(intent);
                break;
            // Canvass and vote both open TopicListActivity with the same group id and differ only
            // in the type extra: 2 for canvass, 1 for vote.
            case R.id.canvassLayout:
                intent = new Intent(mContext, TopicListActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("groupid", mGroup.getGroupID());
                startActivity(intent);
                break;
            case R.id.interestLayout:
                intent = new Intent(mContext, MyInterestActivity.class);
                intent.putExtra("groupid", mGroup.getGroupID());
                startActivity(intent);
                break;
            case R.id.voteLayout:
                intent = new Intent(mContext, TopicListActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("groupid", mGroup.getGroupID());
                startActivity(intent);
                break;
            // The seat extra is added only after a successful fetch. classtime is always sent and
            // stays 0 until a seat response with a non-empty seat has been handled.
            case R.id.seatNumLayout:
                intent = new Intent(mContext, SeatNumberActivity.class);
                intent.putExtra("groupid", mGroup.getGroupID());
                if (seatNums != null) {
                    intent.putExtra("seatNumber", seatNums);
                }
                intent.putExtra("classtime", classtime);
                startActivity(intent);
                break;
            // The station screen also receives classtime, and that value comes from the seat
            // response: the station branch of mHandler never updates the field.
            case R.id.standNumLayout:
                intent = new Intent(mContext, StationNumberActivity.class);
                intent.putExtra("groupid", mGroup.getGroupID());
                if (stationNums != null) {
                    intent.putExtra("stationNum", stationNums);
                }
                intent.putExtra("classtime", classtime);
                startActivity(intent);
                break;
            case R.id.rewardLayout:
                intent = new Intent(mContext, MyVolumeListActivity.class);
                intent.putExtra("groupid", mGroup.getGroupID());
                startActivity(intent);
                break;
            case R.id.balanceLayout:
                startActivity(MyBanlanceActivity.class);
                break;
            case R.id.languageLayout:
                startActivity(LanguageActivity.class);
                break;
            case R.id.modifyLayout:
                startActivity(ModifyPasswordActivity.class);
                break;
            case R.id.upgradeLayout:
                checkUpgrade();
                break;
            case R.id.clearLayout:
                showCacheDialog();
                break;
            case R.id.aboutLayout:
                startActivity(AboutActivity.class);
                break;
            case R.id.contactLayout:
                showContactDialog();
                break;
            case R.id.protocalLayout:
                intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.blockLayout:
                startActivity(BlockListActivity.class);
                break;
            case R.id.logoutBtn:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }


    /**
     * Bottom sheet reusing the picture-chooser layout. Its first button is turned into a disabled
     * grey label that holds the prompt, the second button performs the logout and the third
     * cancels.
     */
    private void showLogoutDialog() {
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.choose_picture_dialog, null);
        // A minimum width far larger than any screen makes the sheet fill the dialog's full width.
        layout.setMinimumWidth(10000);
        Button btn_camera = layout.findViewById(R.id.camera);
        Button btn_gallery = layout.findViewById(R.id.gallery);
        Button btn_cancel = layout.findViewById(R.id.cancelbtn);
        btn_camera.setText(Strings.getString(R.string.confirm_to_logout));
        btn_camera.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        btn_camera.setTextColor(mContext.getResources().getColor(R.color.gray_color));
        // Disabled so tapping the prompt text does nothing.
        btn_camera.setEnabled(false);
        btn_gallery.setText(Strings.getString(R.string.exit));
        btn_cancel.setText(Strings.getString(R.string.cancel));
        btn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // The stored "login" entry is removed with commit, which writes synchronously.
                // That way the login is already gone from the stored preferences before the chat
                // logout and the broadcasts below.
                SharedPreferences preferences = mContext.getSharedPreferences("login_shared", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("login");
                editor.commit();
                // Resets the launcher badge count to 0 and clears the stored uid before the chat
                // session is closed.
                BadgerUtil.INSTANCE.reduceNumber(0);
                Common.setUid("");
                TCChatManager.getInstance().logoutXmpp();
                // Sends the logout and finish broadcasts last, after the local login state is
                // cleared, so any receiver that reads that state already finds it reset.
                mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_LOGIN_OUT"));
                mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_FINISH"));
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // Bottom gravity with a large negative y offset keeps the sheet against the bottom edge at
        // x 0. The same window setup is repeated in the contact and cache dialogs.
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * 联系方式dialog
     */
    private void showContactDialog() {
        // Same bottom sheet layout as the logout dialog, but here all three buttons stay enabled:
        // the first opens the dialer, the second opens a mail app, and the third closes the sheet.
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.choose_picture_dialog, null);
        layout.setMinimumWidth(10000);
        Button btn_phone = layout.findViewById(R.id.camera);
        Button btn_email = layout.findViewById(R.id.gallery);
        Button btn_cancel = layout.findViewById(R.id.cancelbtn);
        btn_phone.setText(Strings.getString(R.string.contact_phone));
        btn_email.setText(Strings.getString(R.string.contact_email));
        btn_cancel.setText(Strings.getString(R.string.cancel));

        btn_phone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
                // ACTION_DIAL only fills the dialer with the number, so no call permission is
                // needed and the user still has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:000-00000000 "));
                startActivity(intent);
            }
        });
        btn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                Uri emailAddress = Uri.parse("mailto:"
                        + "support@mail.example");
                intent.setData(emailAddress);
                startActivity(intent);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * 是否清空缓存dialog
     */
    private void showCacheDialog() {
        // Confirmation sheet whose first button is a disabled grey label holding the question.
        // Only the second button runs clearCacheButUser; it dismisses the sheet first.
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.choose_picture_dialog, null);
        layout.setMinimumWidth(10000);
        Button btn_clear = layout.findViewById(R.id.camera);
        Button btn_ok = layout.findViewById(R.id.gallery);
        Button btn_cancel = layout.findViewById(R.id.cancelbtn);
        btn_clear.setText(Strings.getString(R.string.confirm_to_clear_cache_image));
        btn_clear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        btn_clear.setTextColor(mContext.getResources().getColor(R.color.gray_color));
        btn_clear.setEnabled(false);
        btn_ok.setText(Strings.getString(R.string.ok));
        btn_cancel.setText(Strings.getString(R.string.cancel));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                clearCacheButUser();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * 删除缓存目录、图片缓存目录及应用目录下的文件
     */
    public void clearCacheButUser() {
        // Deletes entries in three places, in order: the app's internal cache directory, the
        // pic_cache folder under University on external storage, and the University folder itself.
        // It runs on the calling thread, which is the main thread when called from the dialog.
        String path = Environment.getExternalStorageDirectory()
                + "/University/";
        File file = new File(mContext.getCacheDir().getPath());
        File imagefolder = new File(Environment.getExternalStorageDirectory()
                + "/University/pic_cache/");
        // Only the direct children are deleted; File.delete fails on a directory that still has
        // contents, so any non-empty subfolder is left in place.
        File[] files = file.listFiles();
        for (File f : files) {
            f.delete();
        }
        if (imagefolder.exists()) {
            File[] images = imagefolder.listFiles();
            // If pic_cache exists but cannot be listed, the method returns here, so the University
            // folder is not cleared either.
            if (images == null) {
                return;
            }
            for (File f : images) {
                f.delete();
            }
            // pic_cache is emptied and then removed before the University folder is listed, so it
            // is no longer among the items below.
            imagefolder.delete();
        }
        File folder = new File(path);
        if (folder.exists()) {
            File[] items = folder.listFiles();
            if (items == null) {
                return;
            }
            for (File item : items) {
                item.delete();
            }
        }
    }

    /**
     * Builds the upgrade prompt from mVersion, which must already be set; mHandler calls this only
     * after checkUpgrade has stored a version that reports a new release.
     */
    private void showUpgradeDialog() {
        View layout = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.client_dialog, null);
        TextView version = layout.findViewById(R.id.title);
        String content = Strings.getString(R.string.check_new_version);
        version.setText(content);
        TextView updateLog = layout.findViewById(R.id.updatelog);
        updateLog.setText(mVersion.description);
        Button okBtn = (Button) layout.findViewById(R.id.okbtn);
        okBtn.setText(Strings.getString(R.string.upgrade));
        // Upgrade opens the download link first and then dismisses the prompt. If the prompt was
        // already cleared, the method returns early and the forced-update exit below is skipped.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDownloadApkDilog();
                if (mUpgradeNotifyDialog == null) {
                    return;
                }
                mUpgradeNotifyDialog.dismiss();
                mUpgradeNotifyDialog = null;
                // 强制更新时退出应用
                if (mVersion.updateType == 2) {
                    mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_FINISH"));
                    mContext.sendBroadcast(new Intent("com.talritro.action.SYSTEM_EXIT"));
                }
            }
        });
        Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
        cancelBtn.setText(Strings.getString(R.string.cancel));
        // Cancel follows the same rule as upgrade: the prompt is closed, and an update of type 2
        // still triggers the finish and exit broadcasts, so that update cannot be declined.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUpgradeNotifyDialog == null) {
                    return;
                }
                mUpgradeNotifyDialog.dismiss();
                mUpgradeNotifyDialog = null;
                if (mVersion.updateType == 2) {
                    mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_FINISH"));
                    mContext.sendBroadcast(new Intent("com.talritro.action.SYSTEM_EXIT"));
                }
            }
        });

        // The prompt cannot be cancelled with back or an outside tap, so only its two buttons
        // close it. The custom layout is set after show().
        mUpgradeNotifyDialog = new AlertDialog.Builder(mContext).create();
        mUpgradeNotifyDialog.show();
        mUpgradeNotifyDialog.setCancelable(false);
        mUpgradeNotifyDialog.setContentView(layout);

        // The layout is made 20dp narrower than mWidth, with 10dp margins on each side. Example:
        // mWidth 1080 at a density of 3 gives 1080 - 60 = 1020px wide with 30px margins.
        FrameLayout.LayoutParams localObject = new FrameLayout.LayoutParams(
                mWidth - FeatureFunction.dip2px(mContext, 20), ViewGroup.LayoutParams.WRAP_CONTENT);
        localObject.setMargins(FeatureFunction.dip2px(mContext, 10), 0,
                FeatureFunction.dip2px(mContext, 10), 0);
        layout.setLayoutParams(localObject);
    }

    /**
     * Hands the download URL to whatever app handles ACTION_VIEW. Any exception, such as no app to
     * handle the link, is caught and ignored, so the tap then has no visible effect.
     */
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

    /**
     * The network check and request run on a new thread, and the result goes back as a message.
     * When state code is 0, the no-new-version flag sends 11315 and a new version sends 10001. Any
     * other state sends nothing, so no toast or dialog appears.
     */
    private void checkUpgrade() {
        new Thread() {
            public void run() {
                // With no network, 11306 is posted, which shows the network-error toast.
                if (Common.verifyNetwork(mContext)) {
                    try {
                        VersionInfo checkUpgrade = Common.getUniversityInfo().checkUpgrade();
                        if (checkUpgrade != null
                                && checkUpgrade.mState != null
                                && checkUpgrade.mState.code == 0) {
                            mVersion = checkUpgrade.mVersion;
                            if (!mVersion.mHasNewVersion) {
                                mHandler.sendEmptyMessage(11315);
                            } else {
                                mHandler.sendEmptyMessage(10001);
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

    /**
     * Requests the seat numbers for mGroup on a worker thread. On state code 0 it stores the
     * result in seatNums and in GroupActivity's static field and posts it with
     * GET_SEAT_NUMS_SUCCESS. Otherwise it posts 11818, carrying the server's error text when there
     * is any.
     */
    private void getSeatNums() {
        new Thread() {
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    try {
                        SeatNumsResult resp = Common.getUniversityInfo().getSeatNums(mGroup.getGroupID());
                        if (resp != null && resp.mState != null && resp.mState.code == 0) {

                            // A null mSeatNums is still posted; mHandler then clears the seat
                            // label.
                            Message msg = new Message();
                            msg.obj = resp.mSeatNums;
                            seatNums = resp.mSeatNums;
                            msg.what = GET_SEAT_NUMS_SUCCESS;
                            mHandler.sendMessage(msg);
                            GroupActivity.mSeatNums = resp.mSeatNums;
                        } else {
                            Message msg = new Message();
                            msg.what = 11818;
                            // obj stays null when there is no response, no state or an empty error
                            // message, and mHandler then shows nothing for 11818.
                            if (resp != null && resp.mState != null) {
                                if (!TextUtils.isEmpty(resp.mState.errorMsg)) {
                                    msg.obj = resp.mState.errorMsg;
                                }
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

    /**
     * Same flow as getSeatNums, with StationNumsResult. The station payload is read from the
     * result's mSeatNums field and copied to stationNums and GroupActivity.mStationNums.
     */
    private void getStationNums() {
        new Thread() {
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    try {
                        StationNumsResult resp = Common.getUniversityInfo().getStationNums(mGroup.getGroupID());
                        if (resp != null && resp.mState != null && resp.mState.code == 0) {
                            Message msg = new Message();
                            msg.obj = resp.mSeatNums;
                            msg.what = GET_STATION_NUMS_SUCCESS;
                            stationNums = resp.mSeatNums;
                            mHandler.sendMessage(msg);
                            GroupActivity.mStationNums = resp.mSeatNums;
                        } else {
                            Message msg = new Message();
                            msg.what = 11818;
                            if (resp != null && resp.mState != null) {
                                if (!TextUtils.isEmpty(resp.mState.errorMsg)) {
                                    msg.obj = resp.mState.errorMsg;
                                }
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

    /**
     * Class time copied from the last seat response. It is written on the main thread in mHandler
     * and read by the seat and station click cases.
     */
    long classtime = 0;

    /**
     * Created on the main thread as a field, so the no-argument Handler is bound to the main
     * looper. All view updates from the worker threads pass through here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_SEAT_NUMS_SUCCESS:
                    // Only a non-empty seat string updates the label. A SeatNums with an empty
                    // seat leaves the old text and also leaves classtime unchanged.
                    SeatNums seatNums = (SeatNums) msg.obj;
                    if (seatNums != null) {
                        if (!TextUtils.isEmpty(seatNums.seat)) {
                            classtime = seatNums.classtime;
                            // The 1000L factor makes the multiplication use long arithmetic before
                            // the value is formatted into a date string.
                            String classnumber = FeatureFunction.getBirthday1(seatNums.classtime * 1000L);
                            String[] classNum;
                            if (!(TextUtils.isEmpty(classnumber))) {
                                classNum = classnumber.split("-");
                            }
                            try {
                                // Example: if getSeat returns {"3", "5"}, the label is "3" plus
                                // the row text, "5" plus the column text, a space, then the
                                // formatted class date. Any exception while parsing, including a
                                // result shorter than two entries, shows a format-error toast
                                // instead.
                                String[] rowAndColom = StringUtils.getSeat(seatNums.seat);
                                String row = rowAndColom[0] + Strings.getString(R.string
                                        .row);
                                String colom = rowAndColom[1] + Strings.getString(R.string
                                        .colomn);
                                String content = row + colom;
                                binding.setNumber.setText(content + " " + classnumber);
                            } catch (Exception e) {
                                ToastUtils.showShort("座位号格式错误");
                            }
                        }
                    } else {
                        binding.setNumber.setText("");
                    }
                    break;
                case GET_STATION_NUMS_SUCCESS:
                    StationNums stand = (StationNums) msg.obj;
                    if (stand != null) {
                        // This local String shadows the classtime field, so the station result
                        // never changes the value sent to the seat and station screens.
                        String classtime = FeatureFunction.getBirthday1(stand.classtime * 1000L);
                        binding.standNumber.setText(stand.stand + "  " + classtime);
                    }
                    break;
                // 服务器返回错误
                case 11818:
                    // Shows only a non-empty server message. A failed fetch with no message is
                    // silent.
                    String errorString = (String) msg.obj;
                    if (errorString != null && !errorString.equals("")) {
                        showToast(errorString);
                    }
                    break;
                // 无新版本
                case 11315:
                    showToast(Strings.getString(R.string.no_version));
                    break;
                // 请求超时
                case 11307:
                    // Every sender in this class posts 11307 with sendEmptyMessage, so obj is null
                    // and the timeout text is used.
                    String content = (String) msg.obj;
                    if (content == null || content.equals("")) {
                        content = Strings.getString(R.string.timeout);
                    }
                    showToast(content);
                    break;
                // 无网络
                case 11306:
                    showToast(Strings.getString(R.string.network_error));
                    break;
                // 有新版本
                case 10001:
                    // Closes and forgets any prompt still showing before a new one is built, so
                    // repeated checks do not stack dialogs.
                    if (mUpgradeNotifyDialog != null
                            && mUpgradeNotifyDialog.isShowing()) {
                        mUpgradeNotifyDialog.dismiss();
                        mUpgradeNotifyDialog = null;
                    }
                    showUpgradeDialog();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Reacts only to the profile-update action by reloading the stored user and redrawing. An
     * intent with no action is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals("com.talritro.fragment.intent.action.ACTION_UPDATE_PROFILE_INFO")) {
                    mUser = Common.getLoginResult(mContext);
                    updateData();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must stay paired with the registration in initView: unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        mContext.unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * The base class inflates this layout into the binding that initView and mHandler use.
     */
    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_me;
    }
}
