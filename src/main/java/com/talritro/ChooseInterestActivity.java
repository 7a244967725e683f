/*
 * Shows the interests loaded from the server for mGroupID, lets the user pick one option per
 * interest, and submits the picked option IDs back. Loading and submitting both run on background
 * threads that report only by posting what-codes to mHandler, which runs on the main thread and
 * drives the progress dialog, toasts and layout. updateData rebuilds the option views from
 * mInterestList and records the initially checked ID of each interest in mCheckedIDList. onClick
 * compares that record with the current checks to decide whether anything is sent. A successful
 * submit broadcasts a refresh action and closes the screen.
 */
package com.talritro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.talritro.entity.AppState;
import com.talritro.entity.Interest;
import com.talritro.entity.InterestList;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择兴趣活动类
 */
public class ChooseInterestActivity extends BaseActivity {
    private static final int CHOOSE_SUCCESS = 801;  //选取成功
    private LinearLayout mInterestLayout;         //添加兴趣标签的布局
    /**
     * Option ID checked for each drawn interest when the list was last drawn, "-1" where none was;
     * filled in draw order by updateData and used as the baseline in onClick.
     */
    private List<String> mCheckedIDList = new ArrayList<>();
    private TextView mFillInHintTextView;       //填写标签并提交按钮上面显示提示
    private Button mOkBtn;                         //填写标签完成提交按钮
    /**
     * Read from the launching intent under "groupid" and passed to both server calls.
     */
    private String mGroupID = ""; //添加群标签的时候指定标签属于哪个群标签
    /**
     * Interests with their options; option clicks write the isCheck flags here directly, so this
     * list holds the user's current picks.
     */
    private List<Interest> mInterestList = new ArrayList<Interest>();
    /**
     * Created on the main thread while the activity is constructed, so messages posted by worker
     * threads are handled on the UI thread, where views and dialogs may be touched.
     */
    private Handler mHandler = new Handler() {
        //处理从服务端获取数据
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The broadcast lets other screens reload their interest labels before this one
                // closes.
                case CHOOSE_SUCCESS:
                    baseHideProgressDialog();
                    showToast(Strings.getString(R.string.operate_success));
                    mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_REFRESH_MY_INTEREST_LABEL_LIST"));
                    finish();
                    break;
                // Posted by worker threads when Common.verifyNetwork fails.
                case 11306:
                    baseHideProgressDialog();
                    showToast(Strings.getString(R.string.network_error));
                    break;
                // Posted when a server call throws UniversityException; a missing or empty text
                // falls back to the timeout string.
                case 11307:
                    baseHideProgressDialog();
                    String errorMessage = (String) msg.obj;
                    if (errorMessage == null || errorMessage.equals("")) {
                        errorMessage = Strings.getString(R.string.timeout);
                    }
                    showToast(errorMessage);
                    break;
                // Posted when the server answer is missing or has a non-zero code; the server's
                // errorMsg is shown when present.
                case 11818:
                    baseHideProgressDialog();
                    String errormsg = (String) msg.obj;
                    if (errormsg != null && !errormsg.equals("")) {
                        showToast(errormsg);
                    } else {
                        showToast(Strings.getString(R.string.load_error));
                    }
                    break;
                // Load result. Both lists are cleared before refilling, so updateData starts
                // mCheckedIDList from empty and its indexes line up with the views it rebuilds.
                case 11113:
                    baseHideProgressDialog();

                    InterestList interestList = (InterestList) msg.obj;
                    if (interestList != null && interestList.mState != null) {
                        if (interestList.mState.code == 0) {
                            if (mInterestList != null) {
                                mInterestList.clear();
                            }
                            if(mCheckedIDList != null){
                                mCheckedIDList.clear();
                            }
                            if (interestList.mInterestList != null) {
                                mInterestList.addAll(interestList.mInterestList);
                            }
                        }
                    }
                    updateData();
                    break;
                // Shows a progress dialog with the text in obj; posted before each server call.
                case 11112:
                    String msgStr = (String) msg.obj;
                    showProgressDialog(msgStr);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_interest_option_layout);
        initComponent();
    }

    @Override
    void initComponent() {
        setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.setting_intrest_label));
        this.findViewById(R.id.leftImageView).setOnClickListener(this);

        mGroupID = getIntent().getStringExtra("groupid");

        mInterestLayout = (LinearLayout) findViewById(R.id.labelLayout);
        //提交按钮布局
        mOkBtn = (Button) findViewById(R.id.okBtn);
        mOkBtn.setText(Strings.getString(R.string.ok));
        mOkBtn.setOnClickListener(this);
        //填写标签提示
        mFillInHintTextView = (TextView) findViewById(R.id.fillinHint);
        mFillInHintTextView.setText(Strings.getString(R.string.fill_in_option_to_help_you_find_friend));

        // The dialog goes through the handler queue, so it appears only once the main thread
        // returns from this call, while the load thread may already be running.
        Message msg = new Message();
        msg.what = 11112;
        msg.obj = Strings.getString(R.string.add_more_loading);
        mHandler.sendMessage(msg);
        getInterestList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.leftImageView:
                finish();
                break;
            case R.id.okBtn:
                // Builds two records of the current picks: mChosedList has one entry per interest
                // that has options, "-1" where none is checked, in the same order updateData used;
                // s joins only the checked IDs with commas. Example: picks a, none, c give
                // mChosedList [a, -1, c] and s "a,c".
                List<String> mChosedList = new ArrayList<>();
                String s = "";
                for (int i = 0; i < mInterestList.size(); i++) {
                    if (mInterestList.get(i).mOptionList!= null && mInterestList.get(i).mOptionList.size() != 0) {
                        String optionid = "-1";
                        for (int j = 0; j < mInterestList.get(i).mOptionList.size(); j++) {
                            if(mInterestList.get(i).mOptionList.get(j).isCheck){
                                optionid = mInterestList.get(i).mOptionList.get(j).id;
                                if (!TextUtils.isEmpty(s)) {
                                    s += "," + optionid;
                                } else {
                                    s += optionid;
                                }
                                // Only the first checked option of an interest is taken; click
                                // handling keeps at most one checked anyway.
                                break;
                            }
                        }
                        mChosedList.add(optionid);
                    }
                }

                // The element-wise comparison relies on both lists skipping the same option-less
                // interests, so their sizes and orders match. If no interest has options the loop
                // never runs and the not-changed toast is shown.
                boolean isChange = false;
                for(int i = 0; i<mCheckedIDList.size(); i++){
                    if(!mCheckedIDList.get(i).equals(mChosedList.get(i))) {
                        isChange = true;
                        break;
                    }
                }
                if(!isChange){
                    showToast(Strings.getString(R.string.option_not_changed));
                    return;
                }

                Message msg = new Message();
                msg.what = 11112;
                msg.obj = Strings.getString(R.string.send_loading);
                mHandler.sendMessage(msg);
                // s carries only checked IDs, so interests still at "-1" are not sent.
                chooseInterestOption(s);
                break;
            default:
                break;
        }
    }

    /**
     * 根据兴趣列表重建选项布局，并记录每个兴趣当前选中的选项ID
     */
    private void updateData() {
        // Clearing first lets the method run again after each load without duplicating views.
        if(mInterestLayout.getChildCount() != 0){
            mInterestLayout.removeAllViews();
        }
        if (mInterestList == null || mInterestList.size() == 0) {
            return;
        }

        for(int i = 0; i < mInterestList.size(); i++) {
            if(mInterestList.get(i).mOptionList == null || mInterestList.get(i).mOptionList.size()==0){
                continue;
            }
            // Inflated with no parent, which is why explicit LayoutParams are set on each option
            // view below.
            View interestItemView = LayoutInflater.from(mContext).inflate(R.layout.choose_interest_item, null);
            TextView mInterest_name = (TextView) interestItemView.findViewById(R.id.interest_name);
            LinearLayout optionLayout = (LinearLayout) interestItemView.findViewById(R.id.optionLayout);
            mInterest_name.setText(mInterestList.get(i).name);

            int length = mInterestList.get(i).mOptionList == null ? 0 : mInterestList.get(i).mOptionList.size();
            String selectedId = "-1";
            for(int j=0;j<length; j++){
                // Each option gets a third of mWidth less 10dp; for example, with mWidth 1080 and
                // 10dp converting to 30 px, w = (1080 - 30) / 3.0 = 350 px, and the height is
                // 60dp.
                int w = (int) ((mWidth - FeatureFunction.dip2px(mContext, 10)) / 3.0);
                int h = FeatureFunction.dip2px(mContext, 60);
                View optionView = LayoutInflater.from(mContext).inflate(R.layout.choose_interest_option_item, null);
                optionView.setLayoutParams(new ViewGroup.LayoutParams(w, h));
                TextView optionName = (TextView) optionView.findViewById(R.id.optionName);
                CardView cardView = (CardView)optionView.findViewById(R.id.cardViewBack);
                optionName.setText(mInterestList.get(i).mOptionList.get(j).name);
                if(mInterestList.get(i).mOptionList.get(j).isCheck){
                    optionName.setSelected(true);
                    cardView.setCardBackgroundColor(ContextCompat.getColor(ChooseInterestActivity.this,R.color.color_8796AB));
                    // If several options arrive checked, the last one seen becomes the recorded
                    // baseline.
                    selectedId = mInterestList.get(i).mOptionList.get(j).id;
                }else{
                    optionName.setSelected(false);
                    cardView.setCardBackgroundColor(ContextCompat.getColor(ChooseInterestActivity.this,R.color.white));
                }

                // Copies of the loop indexes for the listener, which maps child k of optionLayout
                // to option k; that holds because exactly one view is added per option, in order.
                final int index = j, outIndex = i;
                optionName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Radio-style: the tapped option becomes checked and every other option of
                        // the same interest is unchecked, both on screen and in mInterestList;
                        // tapping the checked one keeps it checked. mCheckedIDList is left alone,
                        // so it stays the baseline.
                        for(int k = 0; k< optionLayout.getChildCount(); k++){
                            View view = optionLayout.getChildAt(k);
                            TextView optionName = (TextView) view.findViewById(R.id.optionName);
                            CardView cardView = (CardView)view.findViewById(R.id.cardViewBack);

                            if(k == index){
                                optionName.setSelected(true);
                                mInterestList.get(outIndex).mOptionList.get(k).isCheck = true;
                                cardView.setCardBackgroundColor(ContextCompat.getColor(ChooseInterestActivity.this,R.color.color_8796AB));
                            }else{
                                optionName.setSelected(false);
                                mInterestList.get(outIndex).mOptionList.get(k).isCheck = false;
                                cardView.setCardBackgroundColor(ContextCompat.getColor(ChooseInterestActivity.this,R.color.white));
                            }
                        }
                    }
                });
                optionLayout.addView(optionView);
            }
            // One entry per drawn interest, appended in draw order.
            mCheckedIDList.add(selectedId);
            mInterestLayout.addView(interestItemView);
        }
    }

    //从服务端获取最新数据
    private void getInterestList() {
        // Network work runs off the main thread; every outcome is posted to mHandler, which also
        // hides the progress dialog.
        new Thread() {
            @Override
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    try {
                        InterestList result = Common.getUniversityInfo().getUserInterestList(mGroupID);

                        // Only a non-null result with code 0 reaches 11113; anything else goes to
                        // 11818 with the server message or load_error as its text.
                        if (result != null && result.mState != null && result.mState.code == 0) {
                            Message msg = new Message();
                            msg.what = 11113;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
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
                        // The timeout text is attached here, so the handler shows it even without
                        // its own fallback.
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

    /**
     * Submits ids, the comma-joined option IDs built in onClick, for mGroupID; success is posted
     * as CHOOSE_SUCCESS, and failures use the same codes as loading, with operate_failed as the
     * fallback text.
     */
    private void chooseInterestOption(final String ids) {
        new Thread() {
            @Override
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    try {
                        AppState result = Common.getUniversityInfo().chooseInterestOption(mGroupID, ids);

                        if (result != null && result.code == 0) {
                            mHandler.sendEmptyMessage(CHOOSE_SUCCESS);
                        } else {
                            Message msg = new Message();
                            msg.what = 11818;

                            if (result != null && !TextUtils.isEmpty(result.errorMsg)) {
                                msg.obj = result.errorMsg;
                            } else {
                                msg.obj = Strings.getString(R.string.operate_failed);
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
