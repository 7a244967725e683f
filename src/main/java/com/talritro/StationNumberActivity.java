/*
 * Screen where a group member sets whether a station code is shown, with its row text and class
 * time, and searches hobby tags or station codes in two tabbed fragments. initComponent reads the
 * intent extras, prefills the inputs from a passed StationNums, then builds the tab headers and
 * fragments. A tab click goes through selectTab to onSwitchContentFrom, which keeps exactly one
 * fragment visible. The search button broadcasts the query to the selected tab's fragment. The
 * right button validates the input, shows a progress dialog through mHandler and submits on a
 * background thread whose outcome returns as handler messages, closing the screen on success.
 */
package com.talritro;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talritro.entity.AppState;
import com.talritro.entity.StationNums;
import com.talritro.fragment.HobbyTagFragment;
import com.talritro.fragment.StationNumberFragment;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ScreenUtils;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.Calendar;

public class StationNumberActivity extends BaseActivity
{
    /**
     * Holds the chosen class time as text; it seeds the date dialog and is parsed back into a
     * timestamp when saving.
     */
    private TextView mClassTimeTextView;

    /**
     * mYear, mMonth and mDay keep the last picked date; mMonth is zero-based, as in Calendar.
     */
    private int mYear = 0;

    private int mMonth = 0;

    private int mDay = 0;

    private EditText mSearchEdit;

    private Button mOkBtn;

    /**
     * Last submitted search text, read by sendBrocast after the edit box has been cleared.
     */
    private String mInputSearchContent;

    /**
     * Group id from the intent; it is sent with the save request and added to the fragment
     * arguments only when non-empty.
     */
    private String mGroupID = "";

    /**
     * Passed to both fragments as "type" and used by selectTab to pick highStatus; with the value
     * 2, highStatus stays 1.
     */
    private int mType = 2;

    private LinearLayout mRadioLayout;

    private HorizontalScrollView mMenuScrollView;

    private int mItemWidth = 0;

    /**
     * Screen width in pixels, used to centre the tapped tab header in the scroll view.
     */
    private int mWidth = 0;

    /**
     * Fragment currently shown; while null, onSwitchContentFrom takes the add-only path.
     */
    private Fragment mContentFragment;

    /**
     * Order matches the tab headers: index 0 is HobbyTagFragment, index 1 is
     * StationNumberFragment.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    /**
     * Selected tab index; it decides which broadcast action sendBrocast uses.
     */
    private int mSelectIndex = 0;

    private TextView mSeatNusHintTextView;

    private TextView mRowHintTextView;

    private TextView mClassTimeHintTextView;

    private EditText mRowEditText;

    /**
     * Existing settings passed in; when non-null the toggle starts on and the row and time fields
     * are prefilled.
     */
    private StationNums stationNums;

    private ToggleButton toggleButton;

    private long classtime;

    private String seatNumber;

    /**
     * Message codes from onClick and the save thread: 11112 shows a progress dialog with msg.obj
     * as text, and every other handled code hides it before showing a toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11307:
                    baseHideProgressDialog();
                    String value = (String) msg.obj;
                    // A null or empty message falls back to the timeout text.
                    if (value == null || value.equals("")) {
                        value = Strings.getString(R.string.timeout);
                    }

                    showToast(value);
                    break;
                case 11306:
                    baseHideProgressDialog();
                    showToast(Strings.getString(R.string.network_error));
                    break;
                case 11112:
                    String message3 = (String) msg.obj;
                    showProgressDialog(message3);
                    break;
                case 11113:
                    baseHideProgressDialog();
                    showToast(Strings.getString(R.string.operate_success));
                    // Tells listeners to reload station codes before this screen closes.
                    sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_REFRESH_STATION_NUMS"));
                    finish();
                    break;
                case 11818:
                    baseHideProgressDialog();
                    String error3 = (String) msg.obj;
                    if (error3 != null && !error3.equals("")) {
                        showToast(error3);
                    } else {
                        showToast(Strings.getString(R.string.load_error));
                    }
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_station_nums_layout);

        initComponent();
    }

    @Override
    public void initComponent() {
        setRightText(R.drawable.back_btn, Strings.getString(R.string.complete),
                Strings.getString(R.string.station_code));
        findViewById(R.id.leftbtn).setOnClickListener(this);
        findViewById(R.id.rightbtn).setOnClickListener(this);
        // Reads all extras before the views are filled, because the prefill below depends on
        // stationNums.
        stationNums = (StationNums) getIntent().getSerializableExtra("stationNum");
        mGroupID = getIntent().getStringExtra("groupid");
        seatNumber = getIntent().getStringExtra("seatNumber");
        classtime = getIntent().getLongExtra("classtime", 0);
        ((TextView) findViewById(R.id.is_show_seat)).setText(Strings.getString(R.string.is_show_station));
        toggleButton = (ToggleButton) findViewById(R.id.mute_btn);
        mSeatNusHintTextView = (TextView) findViewById(R.id.seat_nums_hint);
        mSeatNusHintTextView.setText(Strings.getString(R.string.please_input_station_nums));
        mRowHintTextView = (TextView) findViewById(R.id.rowhint);
        mRowHintTextView.setText(Strings.getString(R.string.number));
        mClassTimeHintTextView = (TextView) findViewById(R.id.classtimehint);
        mClassTimeHintTextView.setText(Strings.getString(R.string.please_choose_class_time));
        mRowEditText = (EditText) findViewById(R.id.row);
        mClassTimeTextView = (TextView) findViewById(R.id.class_time);
        mClassTimeTextView.setOnClickListener(this);
        mRadioLayout = (LinearLayout) findViewById(R.id.menuLayout);
        mOkBtn = (Button) findViewById(R.id.ok_btn);
        mOkBtn.setText(Strings.getString(R.string.search2));
        mOkBtn.setOnClickListener(this);
        mSearchEdit = (EditText) findViewById(R.id.content);
        mSearchEdit.setHint(Strings.getString(R.string.search_hint));
        mWidth = ScreenUtils.getScreenWidth(mContext);
        // Quarter of the screen width.
        mItemWidth = mWidth / 4;
        mMenuScrollView = (HorizontalScrollView) findViewById(R.id.h_scrollview);
        if (stationNums != null) {
            toggleButton.setChecked(true);
            mRowEditText.setText(stationNums.stand);
            // Shows the stored class time in the same "yyyy-MM-dd HH:mm" layout that the date
            // dialog parses back.
            mClassTimeTextView.setText(FeatureFunction.formartTime(stationNums.classtime, "yyyy-MM-dd HH:mm"));
        } else {
            toggleButton.setChecked(false);
        }
        initRadioButton();
        initFragment();
    }

    private void initRadioButton() {
        // Header labels in the same order as mFragments, so header i switches to
        // mFragments.get(i).
        String[] types = new String[]{
                "兴趣标签", "台码"};
        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout.LayoutParams params = null;
        for (int i = 0; i < types.length; i++) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            View view = inflater.inflate(R.layout.search_menu_item, null);
            TextView title = (TextView) view.findViewById(R.id.menu_title);
            title.setText(types[i]);
            // Only the header at mSelectIndex, initially 0, starts selected.
            if (mSelectIndex == i) {
                view.setSelected(true);
            }
            // Final copy of the loop index so the click listener can capture it.
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            // Inserting at position i keeps the headers in label order.
            mRadioLayout.addView(view, i, params);
        }
    }

    private void initFragment() {
        // Clearing first keeps a second call from doubling the list.
        mFragments.clear();
        // Both fragments receive this same Bundle instance, so their id "1", type and groupid are
        // identical.
        Bundle bundle = new Bundle();
        bundle.putString("id", "1");
        bundle.putInt("type", mType);
        if (!TextUtils.isEmpty(mGroupID)) {
            bundle.putString("groupid", mGroupID);
        }
        HobbyTagFragment fragment = new HobbyTagFragment();
        fragment.setArguments(bundle);
        mFragments.add(fragment);
        StationNumberFragment fragment2 = new StationNumberFragment();
        fragment2.setArguments(bundle);
        mFragments.add(fragment2);
        // Shows the first tab on start-up.
        onSwitchContentFrom(mFragments.get(0).getClass().getName(), mFragments.get(0).getArguments());
    }

    /**
     * Looks up the fragment by its class name used as tag and creates a new instance from that
     * name and args only when none exists, so mFragments supplies just the class name and
     * arguments, not the instance shown.
     */
    private void onSwitchContentFrom(String fname, Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(fname);
        if (fragment == null) {
            fragment = Fragment.instantiate(getApplicationContext(), fname, args);
        }
        // Switching to the fragment already shown does nothing.
        if (mContentFragment != fragment) {
            FragmentTransaction ft = fm.beginTransaction();
            if (mContentFragment == null) {
                // 一个tab的第一个,该tab没有添加过 (or restored already added, then only shown)
                if (fragment.isAdded())
                    ft.show(fragment);
                else
                    ft.add(R.id.tabcontent, fragment, fname);
            } else {
                // 之前添加过,要切换tab
                fm.executePendingTransactions();// 强制来完成或清理掉存在的
                // A fragment not yet added is added beside the hidden one; an added one is only
                // shown again and resumed by hand.
                if (!fragment.isAdded()) {
                    ft.hide(mContentFragment).add(R.id.tabcontent, fragment, fname);
                    mContentFragment.onPause();
                } else {
                    ft.hide(mContentFragment).show(fragment);
                    mContentFragment.onPause();
                    fragment.onAttach(this);
                    fragment.onResume();
                }
            }
            // Allows the switch to commit even after the activity state was saved, at the risk of
            // the change being lost on restore.
            ft.commitAllowingStateLoss();
            // Clears the old fragment's visible hint and sets it on the new one so each knows
            // whether it is on screen.
            if (mContentFragment != null) {
                mContentFragment.setUserVisibleHint(false);
            }
            mContentFragment = fragment;
            mContentFragment.setUserVisibleHint(true);
        }
    }

    private void selectTab(int i) {
        mSelectIndex = i;
        // Tab index whose search hint becomes the seat hint: 1 by default, 4 when mType is 1. With
        // mType 2, picking tab 1 shows search_seat_hint.
        int highStatus = 1;
        switch (mType) {
            case 1:
                highStatus = 4;
                break;
        }
        for (int j = 0; j < mRadioLayout.getChildCount(); j++) {
            View view = mRadioLayout.getChildAt(i);
            int itemWidth = view.getMeasuredWidth();
            // Scroll offset that centres the header: left 200, width 100, screen 1080 gives 200 +
            // 50 - 540 = -290, which the scroll view clamps to 0.
            int scroollWidth = view.getLeft() + itemWidth / 2 - mWidth / 2;
            mMenuScrollView.smoothScrollTo(scroollWidth, 0);
            if (mSelectIndex == highStatus) {
                mSearchEdit.setHint(Strings.getString(R.string.search_seat_hint));
            } else {
                mSearchEdit.setHint(Strings.getString(R.string.search_hint));
            }
        }
        // Marks only the tapped header as selected.
        for (int j = 0; j < mRadioLayout.getChildCount(); j++) {
            View view = mRadioLayout.getChildAt(j);
            if (j != i)
                view.setSelected(false);
            else
                view.setSelected(true);
        }
        onSwitchContentFrom(mFragments.get(i).getClass().getName(), mFragments.get(i).getArguments());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ok_btn:
                mInputSearchContent = mSearchEdit.getText().toString();
                // The check rejects only empty input, so whitespace-only text is still broadcast.
                if (mInputSearchContent == null || mInputSearchContent.equals("")) {
                    Toast.makeText(mContext, Strings.getString(R.string.check_search_content_hint), Toast.LENGTH_LONG).show();
                } else {
                    // The field is cleared, but the query survives in mInputSearchContent for
                    // sendBrocast.
                    mSearchEdit.setText("");
                    // Hides the keyboard only when a focused view with a window token exists.
                    if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    sendBrocast();
                }
                break;
            case R.id.class_time:
                showDatePickerDialog();
                break;
            case R.id.leftbtn:
                finish();
                break;
            case R.id.rightbtn:
                String row = mRowEditText.getText().toString();
                boolean isChecked = toggleButton.isChecked();
                String time = mClassTimeTextView.getText().toString();
                long temp = 0;
                int isShow = toggleButton.isChecked() ? 1 : 0;

                // When the code is to be shown, both row and time are required; the time text is
                // turned into a timestamp that is divided by 1000 before sending.
                if (isShow == 1) {
                    if (TextUtils.isEmpty(row)) {
                        showToast(Strings.getString(R.string.please_input_station_nums));
                        return;
                    }

                    if (TextUtils.isEmpty(time)) {
                        showToast(Strings.getString(R.string.please_choose_class_time));
                        return;
                    }

                    temp = FeatureFunction.getBirthdayTimeStamp1(time);

                } else {
                    // When hidden, the row is sent blank and the time stays 0.
                    row = "";
                }

                // The progress dialog is shown through the handler before the background request
                // starts.
                Message msg = new Message();
                msg.obj = Strings.getString(R.string.send_loading);
                msg.what = 11112;
                mHandler.sendMessage(msg);
                setStationNums(row, temp / 1000, isShow);
                break;
            default:
                break;
        }
    }

    private void sendBrocast() {
        Intent intent = null;
        // Chooses the action for the selected tab; an index outside 0 and 1 leaves intent null and
        // nothing is sent.
        switch (mSelectIndex) {
            case 0:
                intent = new Intent("com.talritro.intent.action.get.hobby.tag.data");
                break;
            case 1:
                intent = new Intent("com.talritro.intent.action.get.station.num.data");
                break;
        }
        if (intent != null) {
            intent.putExtra("search_content", mInputSearchContent);
            sendBroadcast(intent);
        }
    }

    /**
     * Runs the save off the main thread and reports back only through mHandler. No network gives
     * 11306; a null state or a non-zero code gives 11818 with the server errorMsg or
     * operate_failed; code 0 gives 11113; UniversityException gives 11307. Every path ends with a
     * message that hides the progress dialog.
     */
    private void setStationNums(final String seats, final long classTime, final int isshow) {
        new Thread() {
            @Override
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    try {
                        AppState state = Common.getUniversityInfo().setStationNums(mGroupID, seats, classTime, isshow);
                        if ((state == null) || (state.code != 0)) {
                            Message message = new Message();
                            message.what = 11818;
                            if ((state != null) && (!TextUtils.isEmpty(state.errorMsg))) {
                                message.obj = state.errorMsg;
                            } else {
                                message.obj = Strings.getString(R.string.operate_failed);
                            }

                            mHandler.sendMessage(message);
                        } else {
                            mHandler.sendEmptyMessage(11113);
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

    private void showDatePickerDialog() {
        final DatePicker datePicker = new DatePicker(mContext);
        // The picker starts from the date parsed out of the current class-time text.
        Calendar calendar = FeatureFunction.getCalendar(mClassTimeTextView.getText().toString().trim());
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The change listener is empty; the picked values are read only when OK is pressed.
        datePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        AlertDialog dialog = builder.create();
        dialog.setButton(Strings.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                datePicker.clearFocus();
                mYear = datePicker.getYear();
                mMonth = datePicker.getMonth();
                mDay = datePicker.getDayOfMonth();
                // The zero-based month gets 1 added and is zero-padded, and so is the day: month
                // index 2 becomes "03", day 7 becomes "07".
                int month = mMonth + 1;
                String monthStr = month > 9 ? month + "" : "0" + month;
                String dayStr = mDay > 9 ? mDay + "" : "0" + mDay;
                final String date = mYear + "-" + monthStr + "-" + dayStr;
                // After the date, a 24-hour time picker opening at 0:00 completes the value.
                TimePickerDialog timePicker = new TimePickerDialog(StationNumberActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker arg2, int hour, int min) {
                                // Hour and minute are joined without padding, so 9 and 5 give
                                // "9:5" after the date.
                                String time = date + " " + hour + ":" + min;
                                mClassTimeTextView.setText(time);
                            }
                        }, 0, 0, true);
                timePicker.show();
            }
        });
        // Cancel only dismisses, leaving the class-time text unchanged.
        dialog.setButton2(Strings.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        dialog.setTitle(Strings.getString(R.string.please_choose_class_time));
        // Sets the picker as the dialog body with 5dp of padding above and below.
        dialog.setView(datePicker, 0, FeatureFunction.dip2px(mContext, 5), 0, FeatureFunction.dip2px(mContext, 5));
        dialog.show();
    }
}
