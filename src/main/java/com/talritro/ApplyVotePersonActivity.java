/*
 * Lets the user apply to become a voted person in the vote given by the "vote_id" extra, choosing
 * group A or B and writing a description. The apply click checks the description, that the vote id
 * is set and that "endtime" has not passed, then applyVotePerson calls applybeVoter on a
 * background thread. Progress and error codes go to mBaseHandler, and the returned AppState goes
 * to mHandler as message 2. On code 0, mHandler shows a toast, closes the screen and broadcasts
 * ACTION_FINISH.
 */
package com.talritro;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talritro.entity.AppState;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

/**
 * 申请加入成为公众投票人
 */
public class ApplyVotePersonActivity extends BaseActivity {
	private TextView mDescriptionHintTextView;
	private EditText mDescriptionEditText;
	private Button mApplyBtn;
	private Button mGroupABtn;
	private Button mGroupBBtn;
	/**
	 * 0 is the default when the extra is missing, and the apply click treats 0 as a vote that
	 * doesn't exist.
	 */
	private int mVoteId;
	/**
	 * Compared against System.currentTimeMillis() / 1000, so it is in seconds. Example: endtime
	 * 1000 at a clock of 1000.5 s gives 1000 <= 1000, so the vote counts as ended.
	 */
	private long mEndtTime;
	private int mGroupType = 1; //1选择A组，2选择B组
	/**
	 * Set on the UI thread by the apply click just before the worker thread reads it.
	 */
	private String mInputRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_to_be_voted_person_layout);
		mVoteId = getIntent().getIntExtra("vote_id", 0);
		mEndtTime = getIntent().getLongExtra("endtime", 0);
		initComponent();

	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings
				.getString(R.string.apply_to_be_voted_person));
		findViewById(R.id.title_left).setOnClickListener(this);
		mDescriptionHintTextView = (TextView) findViewById(R.id.descriptionHint);
		mDescriptionHintTextView.setText(Strings
				.getString(R.string.description));
		mDescriptionEditText = (EditText) findViewById(R.id.description);
		mApplyBtn = (Button) findViewById(R.id.applyBtn);
		mApplyBtn.setText(Strings.getString(R.string.confirm_to_apply));
		mGroupABtn =(Button) findViewById(R.id.groupa);
		mGroupBBtn =(Button) findViewById(R.id.groupb);
		mGroupABtn.setText(Strings.getString(R.string.group_a));
		mGroupBBtn.setText(Strings.getString(R.string.group_b));
		mApplyBtn.setOnClickListener(this);
		mGroupABtn.setOnClickListener(this);
		mGroupBBtn.setOnClickListener(this);
	}

	/**
	 * 申请加入投票用户
	 */
	private void applyVotePerson() {
		
		// Checks the network on the UI thread and reports 11306 without starting a thread.
		if(!Common.getNetWorkState())
		{
			mBaseHandler.sendEmptyMessage(11306);
			return;
		}
		new Thread() {

			@Override
			public void run() {
				try {
					// In every outcome except UniversityException, 11113 goes to mBaseHandler. A
					// UniversityException sends 11307 with the timeout text instead, and then no
					// result reaches mHandler.
					Common.sendMsg(mBaseHandler, 11112,
							Strings.getString(R.string.commenting_data));
					AppState state = Common.getUniversityInfo().applybeVoter(mVoteId, mInputRemark,mGroupType);
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mHandler, 2, state);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
				} catch (UniversityException e) {
					e.printStackTrace();
					Common.sendMsg(mBaseHandler, 11307,
							Strings.getString(R.string.timeout));
				} catch (Exception e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
				}
			}

		}.start();
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 申请结果
			case 2:
				AppState state = (AppState) msg.obj;
				// A null state counts as a failure and gets the generic comment_data_error toast.
				if (state == null) {
					showToast(Strings.getString(R.string.comment_data_error));
					return;
				}
				String errorMsg = state.errorMsg;
				// For code 0, the server's errorMsg is shown as the success text if present;
				// otherwise apply_vote_person_success is used.
				if (state.code == 0) {
					if (errorMsg == null || errorMsg.equals("")) {
						errorMsg = Strings.getString(R.string.apply_vote_person_success);
					}
					showToast(errorMsg);
					ApplyVotePersonActivity.this.finish();
					mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_FINISH"));
				} else if (state.code != 0) {
					if (errorMsg == null || errorMsg.equals("")) {
						errorMsg = Strings
								.getString(R.string.comment_data_error);
					}
					showToast(errorMsg);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 按钮点击事件的监听
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 标题栏退出按钮
		case R.id.title_left:
			finish();
			break;
		// 确认申请按钮
		case R.id.applyBtn:
			mInputRemark = mDescriptionEditText.getText().toString();
			if(mInputRemark == null || mInputRemark.equals(""))
			{
				Toast.makeText(mContext, R.string.please_input_vote_desc, Toast.LENGTH_LONG).show();
				return;
			}
			//判断投票是否越过时间
			if(mVoteId == 0)
			{
				Toast.makeText(mContext, R.string.vote_not_exits, Toast.LENGTH_LONG).show();
				return;
			}
			if(mEndtTime <= (System.currentTimeMillis() / 1000))
			{
				Toast.makeText(mContext, R.string.vote_end, Toast.LENGTH_LONG).show();
				return;
			}
			applyVotePerson();
			break;
		case R.id.groupa:
			// Switching groups sets mGroupType, which is sent to applybeVoter, and swaps the two
			// buttons' backgrounds and text colours so the chosen one is red.
			mGroupType = 1;
			mGroupABtn.setBackgroundResource(R.drawable.red_bg);
			mGroupABtn.setTextColor(mContext.getResources().getColor(R.color.white));
			mGroupBBtn.setBackgroundResource(R.drawable.white_bg);
			mGroupBBtn.setTextColor(mContext.getResources().getColor(R.color.black_text_color));
			break;
		case R.id.groupb:
			mGroupType = 2;
			mGroupBBtn.setBackgroundResource(R.drawable.red_bg);
			mGroupBBtn.setTextColor(mContext.getResources().getColor(R.color.white));
			mGroupABtn.setBackgroundResource(R.drawable.white_bg);
			mGroupABtn.setTextColor(mContext.getResources().getColor(R.color.black_text_color));
			break;
		}
	}

}
