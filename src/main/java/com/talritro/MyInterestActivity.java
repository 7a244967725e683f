/*
 * Shows the signed-in user's interest labels in a grid and, below them, rows of other users
 * grouped by shared label. onCreate shows a progress dialog through mHandler and starts
 * getInterestList, which fetches the data on a background thread and posts the result or an error
 * code back to mHandler. The success branch refills mMyInterestList and mSameLabelList, which
 * updateData then renders. The same load runs again whenever the refresh broadcast arrives. The
 * right title button opens ChooseInterestActivity, and each shared-label row can open
 * MoreInterestLabelActivity or a user's ProfileActivity.
 */
package com.talritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.talritro.adapter.MyInterestLabelAdapter;
import com.talritro.entity.Interest;
import com.talritro.entity.MyInterestDataResult;
import com.talritro.entity.SameLabel;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class MyInterestActivity extends BaseActivity {
    /**
     * Action string for the refresh broadcast; mReceiver is registered only for this action, and
     * receiving it reloads the whole screen.
     */
    public static final String ACTION_REFRESH_MY_INTEREST_LABEL_LIST = "com.talritro.intent.action.ACTION_REFRESH_MY_INTEREST_LABEL_LIST";
    private ScrollView mScrollView;
    private TextView mLabelHintTextView;
    private TextView noLabelTextView;
    private MyGridView mGridView;
    private LinearLayout mSameLabelLayout;
    /**
     * Replaced in initComponent by the "groupid" extra, which is null if the launching intent did
     * not supply it; it is forwarded unchanged to every screen opened from here except
     * ProfileActivity.
     */
    private String mGroupID = "";
    //我的兴趣
    private List<Interest> mMyInterestList = new ArrayList<Interest>();
    /**
     * Holds the same objects across reloads: the adapter keeps this exact list, so the handler
     * clears and refills it rather than assigning a new one.
     */
    private List<SameLabel> mSameLabelList = new ArrayList<SameLabel>();
    private ImageLoader mImageLoader = new ImageLoader();

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent with no action is ignored, so only a matching action starts a reload.
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ACTION_REFRESH_MY_INTEREST_LABEL_LIST)) {
                    // 跟新用户自己设置过的标签
                    getInterestList();
                }
            }
        }
    };

    private MyInterestLabelAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_interest_layout);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_MY_INTEREST_LABEL_LIST);
        // Registered before any data is loaded and unregistered in onDestroy, so a refresh can
        // arrive at any point while the activity exists.
        registerReceiver(mReceiver, filter);
        this.initComponent();

        // Goes through the handler rather than calling showProgressDialog directly, so the dialog
        // request is queued on the main thread ahead of any result message.
        Message msg = new Message();
        msg.what = 11112;
        msg.obj = mContext.getString(R.string.add_more_loading);
        mHandler.sendMessage(msg);

        getInterestList();
    }

    @Override
    void initComponent() {
        setTitleContent(R.drawable.back_btn, R.drawable.title_add_btn, Strings.getString(R.string.interest_label));
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.right_btn).setOnClickListener(this);
        mGroupID = getIntent().getStringExtra("groupid");
        mScrollView = findViewById(R.id.scrollview);
        // Stays hidden until updateData sees at least one label, so an empty or failed load leaves
        // only the views outside the scroll view visible.
        mScrollView.setVisibility(View.GONE);
        mLabelHintTextView = this.findViewById(R.id.my_interest_label_hint);
        mLabelHintTextView.setText(Strings.getString(R.string.my_interest_label));
        noLabelTextView = this.findViewById(R.id.no_interest_tv);
        noLabelTextView.setText(Strings.getString(R.string.no_interest_label));
        mGridView = this.findViewById(R.id.myInterestGridView);

        mSameLabelLayout = findViewById(R.id.sameLabelLayout);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;

            case R.id.right_btn:
                Intent chooseItent = new Intent(mContext, ChooseInterestActivity.class);
                // Passes the group on so the chooser works against the same group.
                chooseItent.putExtra("groupid", mGroupID);
                startActivity(chooseItent);
                break;
        }
    }

    /**
     * Runs on the main thread after every load attempt and rebuilds the shared-label section from
     * scratch each time. The label grid gets an adapter only on the first call; later calls just
     * notify it, because the adapter reads mMyInterestList directly.
     */
    private void updateData() {
        // The scroll view is shown only while there is at least one label, and hidden again when a
        // later load returns no labels.
        if (mMyInterestList != null && mMyInterestList.size() != 0) {
            mScrollView.setVisibility(View.VISIBLE);
        } else {
            mScrollView.setVisibility(View.GONE);
        }

        //更新我的兴趣标签gridview
        if (mAdapter == null) {
            mAdapter = new MyInterestLabelAdapter(mContext, mMyInterestList, mWidth);
            mGridView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        //更新同标签数据
        if (mSameLabelLayout.getChildCount() != 0) {
            mSameLabelLayout.removeAllViews();
        }
        // With no shared-label groups, the method stops after clearing, leaving the section empty.
        if (mSameLabelList == null || mSameLabelList.size() == 0) {
            return;
        }
        for (int i = 0; i < mSameLabelList.size(); i++) {
            // A group with no users gets no row at all, not even its title.
            if (mSameLabelList.get(i).mUserList == null || mSameLabelList.get(i).mUserList.size() == 0) {
                continue;
            }
            //初始化布局
            View view = LayoutInflater.from(mContext).inflate(R.layout.interest_same_label_layout, null);
            TextView titleTextView = view.findViewById(R.id.title);
            titleTextView.setText(mSameLabelList.get(i).title);
            // The listener reads the list at click time through this index, so after a reload it
            // opens whatever group then sits at that position.
            final int index = i;
            view.findViewById(R.id.moreArrow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开更多兴趣列表
                    Intent intent = new Intent(mContext, MoreInterestLabelActivity.class);
                    intent.putExtra("groupid", mGroupID);
                    intent.putExtra("type", mSameLabelList.get(index).type);
                    startActivity(intent);
                }
            });
            LinearLayout userLayout = view.findViewById(R.id.userLayout);
            if (mSameLabelList.get(i).mUserList != null) {
                //最多显示5个
                int maxUser = 5;
                // Caps the row at five avatars: 3 users give 3 items, 8 users give 5.
                if (mSameLabelList.get(i).mUserList.size() < maxUser) {
                    maxUser = mSameLabelList.get(i).mUserList.size();
                }
                for (int j = 0; j < maxUser; j++) {
                    View item = LayoutInflater.from(mContext).inflate(R.layout.same_label_item, null);
                    // Each item gets a fifth of mWidth less 10dp, using integer division. If
                    // mWidth is 1080 and 10dp is 30px, width is (1080 - 30) / 5 = 210.
                    int width = (mWidth - FeatureFunction.dip2px(mContext, 10)) / 5;
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    item.setLayoutParams(layoutParams);
                    //用户昵称
                    TextView nameTextView = item.findViewById(R.id.name);
                    nameTextView.setText(mSameLabelList.get(i).mUserList.get(j).nickName);
                    //用户头像
                    ImageView headerImageView = item.findViewById(R.id.header);
                    CardView cardView = item.findViewById(R.id.imagelayout);
                    // The avatar card is made square at that same width, so five avatars fill one
                    // row.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                    cardView.setLayoutParams(params);
                    mImageLoader.getBitmap(mContext, headerImageView, null, mSameLabelList.get(i).mUserList.get(j).mSmallHead, 0, false, false);
                    // Copied into a final local so each avatar's listener keeps its own user id.
                    final String fuid = mSameLabelList.get(i).mUserList.get(j).uid;
                    headerImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ProfileActivity.class);
                            intent.putExtra("fuid", fuid);
                            // Unlike the other intents here, the group id comes from Common rather
                            // than from mGroupID.
                            intent.putExtra("groupid", Common.getGroupId());
                            intent.putExtra("careseat", 1);
                            startActivity(intent);
                        }
                    });
                    userLayout.addView(item);
                }
            }
            mSameLabelLayout.addView(view);
        }
    }

    /**
     * Each call starts a new thread with no check for one already running, so a broadcast that
     * arrives during a load starts a second, parallel request. Every path ends by posting exactly
     * one message to mHandler, and each of those messages hides the progress dialog.
     */
    private void getInterestList() {
        new Thread() {
            public void run() {
                // Without a network, no request is made and 11306 makes the handler show the
                // network error toast.
                if (Common.verifyNetwork(mContext)) {
                    try {
                        MyInterestDataResult dataResult = Common.getUniversityInfo().getMyInterestData(mGroupID);
                        // Only a non-null result whose state code is 0 counts as success; a null
                        // result, a missing state or any other code takes the error branch.
                        if (dataResult != null && dataResult.mState != null && dataResult.mState.code == 0) {
                            Message msg = new Message();
                            msg.what = 11113;
                            msg.obj = dataResult;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 11818;
                            // The server's own error text is preferred; load_error is used only
                            // when the server gave none.
                            if (dataResult != null && dataResult.mState != null && !TextUtils.isEmpty(dataResult.mState.errorMsg)) {
                                msg.obj = dataResult.mState.errorMsg;
                            } else {
                                msg.obj = mContext.getString(R.string.load_error);
                            }
                            mHandler.sendMessage(msg);
                        }
                    } catch (UniversityException e) {
                        // A UniversityException is reported as a timeout no matter what caused it.
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 11307;
                        msg.obj = mContext.getString(R.string.timeout);
                        mHandler.sendMessage(msg);
                    }
                } else {
                    mHandler.sendEmptyMessage(11306);
                }
            }
        }.start();
    }

    /**
     * Created with no Looper argument while the activity is being constructed, so messages are
     * handled on the main thread, where touching views is allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11306:
                    baseHideProgressDialog();
                    showToast(mContext.getString(R.string.network_error));
                    break;
                case 11307:
                    baseHideProgressDialog();
                    String errorMessage = (String) msg.obj;
                    // This path also falls back to the timeout text when the message carries none.
                    if (errorMessage == null || errorMessage.equals("")) {
                        errorMessage = mContext.getString(R.string.timeout);
                    }
                    showToast(errorMessage);
                    break;
                case 11818:
                    baseHideProgressDialog();
                    String errorInfo = (String) msg.obj;
                    if (errorInfo != null && !errorInfo.equals("")) {
                        showToast(errorInfo);
                    } else {
                        showToast(mContext.getString(R.string.load_error));
                    }
                    break;
                // Carries only the loading text and does not hide anything, so one of the other
                // cases must follow to dismiss the dialog.
                case 11112:
                    String loadingInfo = (String) msg.obj;
                    showProgressDialog(loadingInfo);
                    break;
                case 11113:
                    baseHideProgressDialog();
                    MyInterestDataResult dataResult = (MyInterestDataResult) msg.obj;
                    // Repeats the success check; if it fails, the old lists stay as they were, yet
                    // updateData still runs and redraws them.
                    if (dataResult != null && dataResult.mState != null && dataResult.mState.code == 0) {
                        // Both lists are cleared before refilling, so the result fully replaces
                        // the previous data, and a missing part of the response leaves that list
                        // empty.
                        if (mMyInterestList != null) {
                            mMyInterestList.clear();
                        }
                        if (mSameLabelList != null) {
                            mSameLabelList.clear();
                        }
                        if (dataResult.mMyInterestData != null) {
                            if (dataResult.mMyInterestData.mInterestList != null) {
                                mMyInterestList.addAll(dataResult.mMyInterestData.mInterestList);
                            }
                            if (dataResult.mMyInterestData.mSameLableList != null) {
                                mSameLabelList.addAll(dataResult.mMyInterestData.mSameLableList);
                            }
                        }
                    }
                    // Runs whether or not the result was usable, so the views always reflect the
                    // current list contents.
                    updateData();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; after this, refresh broadcasts no
        // longer reach the activity.
        unregisterReceiver(mReceiver);
    }
}
