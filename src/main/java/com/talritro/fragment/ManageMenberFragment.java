/*
 * Shows a group-management menu whose rows open other activities, each passed the group id taken
 * from the fragment's arguments. Once the views are set up, a background thread fetches pending
 * counts for that group and hands them to mHandler on the UI thread, which sets the three badges.
 * The same result is stored in GroupActivity.mManageCount and announced by broadcast. mReceiver,
 * registered in onActivityCreated and unregistered in onDestroy, starts a new fetch whenever
 * either of its two refresh actions arrives.
 */
package com.talritro.fragment;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talritro.ApplyGroupPersonActivity;
import com.talritro.GroupActivity;
import com.talritro.ManageInterestLabelActivity;
import com.talritro.MenberSettingActivity;
import com.talritro.R;
import com.talritro.SendGroupMessageActivity;
import com.talritro.TopicListActivity;
import com.talritro.entity.ManageCountResult;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

public class ManageMenberFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * mReceiver matches this action, so other components can broadcast it to make this fragment
	 * fetch the counts again.
	 */
	public static final String ACTION_REFRESH_MANAGE_COUNT = "com.talritro.fragment.intent.action.ACTION_REFRESH_MANAGE_COUNT";

	private View mView;
	private RelativeLayout mApplyGroupLayout;
	private RelativeLayout mApplyPersonLayout;
	private RelativeLayout mVotedPersonLayout;
	private RelativeLayout mPublishMessageLayout;
	private RelativeLayout mSettingLabelLayout;
	private RelativeLayout mSettingMenberLayout;
	private RelativeLayout mKetiLayout;

	private ImageView mApplyGroupIcon;
	private ImageView mApplyPersonalGroupIcon;
	private ImageView mApplyVotedPersonIcon;
	private ImageView mPublishMessageIcon;
	private ImageView mSettingLabelIcon;
	private ImageView mSettingMenberIcon;

	private TextView mApplyGroupHintTextView;
	private TextView mPersonalGroupHintTextView;
	private TextView mVotedPersonHintTextView;
	private TextView mPublishMessageHintTextView;
	private TextView mSettingLabelHintTextView;
	private TextView mSettingMenberHintTextView;
	private TextView mKetiHintTextView;

	private TextView mApplyGroupCountTextView;
	private TextView mPersonalGroupCountTextView;
	private TextView mVoterCountTextView;

	/**
	 * Starts empty and is replaced in onCreate; every intent built in onClick and every count
	 * request uses it.
	 */
	private String mGroupID = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments Bundle, or this line throws; if the
		// "groupid" key is missing, Bundle.getString returns null and that null is sent onward.
		mGroupID = getArguments().getString("groupid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuse the cached view, detaching it from its previous parent
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = LayoutInflater.from(getActivity()).inflate(
					R.layout.manage_menber_fragment, null);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.talritro.fragment.intent.action.ACTION_REFRESH_MANAGE_COUNT");
		intentFilter
				.addAction("com.talritro.fragment.intent.action.ACTION_MANAGECOUNT_CHANGE");
		// Both refresh actions go to the same receiver and trigger the same fetch; the matching
		// unregister is in onDestroy.
		mContext.registerReceiver(mReceiver, intentFilter);
	}

	@Override
	void setupViews(View mainView) {
		mApplyGroupLayout = (RelativeLayout) mainView
				.findViewById(R.id.applygroupLayout);
		mApplyGroupLayout.setOnClickListener(this);
		mApplyPersonLayout = (RelativeLayout) mainView
				.findViewById(R.id.applypersonLayout);
		mApplyPersonLayout.setOnClickListener(this);
		mVotedPersonLayout = (RelativeLayout) mainView
				.findViewById(R.id.applyvotedPersonLayout);
		mVotedPersonLayout.setOnClickListener(this);
		mPublishMessageLayout = (RelativeLayout) mainView
				.findViewById(R.id.pulishgroupMessageLayout);
		mPublishMessageLayout.setOnClickListener(this);
		mSettingLabelLayout = (RelativeLayout) mainView
				.findViewById(R.id.settinglabelLayout);
		mSettingLabelLayout.setOnClickListener(this);
		mSettingMenberLayout = (RelativeLayout) mainView
				.findViewById(R.id.menberSettingLayout);
		mSettingMenberLayout.setOnClickListener(this);
		mKetiLayout = (RelativeLayout) mainView.findViewById(R.id.ketiLayout);
		mKetiLayout.setOnClickListener(this);

		mApplyGroupIcon = (ImageView) mainView.findViewById(R.id.applygroupIcon);
		mApplyPersonalGroupIcon = (ImageView) mainView.findViewById(R.id.applyPersonalgroupIcon);
		mApplyVotedPersonIcon = (ImageView) mainView.findViewById(R.id.applyVotedPersonIcon);
		mPublishMessageIcon = (ImageView) mainView.findViewById(R.id.publishMessageIcon);
		mSettingLabelIcon = (ImageView) mainView.findViewById(R.id.settingLabelIcon);
		mSettingMenberIcon = (ImageView) mainView.findViewById(R.id.meberSettingIcon);


		mApplyGroupHintTextView = (TextView) mainView
				.findViewById(R.id.applygroupHint);
		mPersonalGroupHintTextView = (TextView) mainView
				.findViewById(R.id.applyPersonalgroupHint);
		mVotedPersonHintTextView = (TextView) mainView
				.findViewById(R.id.applyVotedPersonHint);
		mPublishMessageHintTextView = (TextView) mainView
				.findViewById(R.id.publishMessageHint);
		mSettingLabelHintTextView = (TextView) mainView
				.findViewById(R.id.settingLabelHint);
		mSettingMenberHintTextView = (TextView) mainView
				.findViewById(R.id.menberSettingHint);
		mKetiHintTextView = (TextView) mainView.findViewById(R.id.ketiHint);

		mApplyGroupCountTextView = (TextView) mainView
				.findViewById(R.id.applyGroupCount);
		mPersonalGroupCountTextView = (TextView) mainView
				.findViewById(R.id.applyPersonalGroupCount);
		mVoterCountTextView = (TextView) mainView
				.findViewById(R.id.applyVoterCount);
		// The badges stay hidden until a successful result with a non-zero count arrives, so a
		// failed or slow request shows no stale or empty number.
		mApplyGroupCountTextView.setVisibility(View.GONE);
		mPersonalGroupCountTextView.setVisibility(View.GONE);
		mVoterCountTextView.setVisibility(View.GONE);

		mApplyGroupHintTextView
				.setText(Strings.getString(R.string.deal_with_apply_group));
		mPersonalGroupHintTextView
				.setText(Strings
						.getString(R.string.deal_with_apply_person_group));
		mVotedPersonHintTextView
				.setText(Strings
						.getString(R.string.deal_with_apply_to_be_voted_person));
		mPublishMessageHintTextView.setText(Strings
				.getString(R.string.publish_group_message));
		mSettingLabelHintTextView.setText(Strings
				.getString(R.string.setting_intrest_label));
		mSettingMenberHintTextView.setText(Strings
				.getString(R.string.menber_setting));
		mKetiHintTextView.setText(Strings.getString(R.string.topic_list));
		// The fetch starts only after every count view above is assigned, because the handler
		// writes to those fields when the result arrives.
		getCount();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		// The first three rows open the same activity and differ only in the "type" extra (1, 2 or
		// 3), so that value decides which list the activity receives.
		case R.id.applygroupLayout:
			Intent intent = new Intent(mContext, ApplyGroupPersonActivity.class);
			intent.putExtra("groupid", mGroupID);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.applypersonLayout:
			Intent intentPerson = new Intent(mContext,
					ApplyGroupPersonActivity.class);
			intentPerson.putExtra("groupid", mGroupID);
			intentPerson.putExtra("type", 2);
			startActivity(intentPerson);
			break;
		case R.id.applyvotedPersonLayout:
			Intent intentVote = new Intent(mContext,
					ApplyGroupPersonActivity.class);
			intentVote.putExtra("groupid", mGroupID);
			intentVote.putExtra("type", 3);
			startActivity(intentVote);
			break;
		case R.id.pulishgroupMessageLayout:
			Intent intentMessage = new Intent(mContext,
					SendGroupMessageActivity.class);
			intentMessage.putExtra("groupid", mGroupID);
			startActivity(intentMessage);
			break;
		case R.id.settinglabelLayout:
			Intent intentLabelSetting = new Intent(mContext,
					ManageInterestLabelActivity.class);
			intentLabelSetting.putExtra("groupid", mGroupID);
			startActivity(intentLabelSetting);
			break;
		case R.id.menberSettingLayout:
			Intent intentMenberSetting = new Intent(mContext,
					MenberSettingActivity.class);
			intentMenberSetting.putExtra("groupid", mGroupID);
			startActivity(intentMenberSetting);
			break;
		// This row also sends a fixed "type" of 3 plus a title string to the topic list.
		case R.id.ketiLayout:
			Intent intentMytopic = new Intent(mContext,
					TopicListActivity.class);
			intentMytopic.putExtra("type", 3);
			intentMytopic.putExtra("groupid", mGroupID);
			intentMytopic.putExtra("title", Strings.getString(R.string.keti_list));
			startActivity(intentMytopic);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the network call on a new thread each time, so repeated broadcasts can start several
	 * overlapping requests. On UniversityException the stack trace is printed and nothing else
	 * happens: the handler gets no message, the shared field is not updated, and no broadcast is
	 * sent.
	 */
	private void getCount() {
		new Thread() {
			public void run() {
				try {
					ManageCountResult result = Common.getUniversityInfo()
							.getManageCount(mGroupID);
					Message msg = new Message();
					// The value 2 must match the case in mHandler, or the result is dropped
					// without notice.
					msg.what = 2;
					msg.obj = result;
					mHandler.sendMessage(msg);
					// The shared static field is written after the message is queued, so other
					// code reading it sees the same result the badges show.
					GroupActivity.mManageCount = result;
					mContext.sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_REFRESH_MANAGECOUNT"));
				} catch (UniversityException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Receives results from getCount and touches views, which must happen on the thread this
	 * Handler is attached to.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				ManageCountResult result = (ManageCountResult) msg.obj;
				// A null result, a missing state, or a non-zero state code leaves the badges
				// exactly as they were, so one failed refresh does not hide counts shown earlier.
				if (result != null && result.mState != null
						&& result.mState.code == 0) {
					// Concatenating with "" turns the int count into text; passing the int
					// straight to setText would make TextView treat it as a resource id.
					mApplyGroupCountTextView.setText("" + result.applyGroupCount);
					mPersonalGroupCountTextView.setText(""
							+ result.singleGroupCount);
					mVoterCountTextView
							.setText("" + result.applyVoterCount);
					// Each badge shows only when its count is non-zero, for example
					// applyGroupCount 3 shows "3" and 0 sets the text to "0" but hides it; the
					// three checks are independent.
					if (result.applyGroupCount != 0) {
						mApplyGroupCountTextView.setVisibility(View.VISIBLE);
					} else {
						mApplyGroupCountTextView.setVisibility(View.GONE);
					}

					if (result.singleGroupCount != 0) {
						mPersonalGroupCountTextView.setVisibility(View.VISIBLE);
					} else {
						mPersonalGroupCountTextView.setVisibility(View.GONE);
					}

					if (result.applyVoterCount != 0) {
						mVoterCountTextView.setVisibility(View.VISIBLE);
					} else {
						mVoterCountTextView.setVisibility(View.GONE);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Registration happens in onActivityCreated, so this call assumes that method ran on the
		// same mContext; otherwise unregisterReceiver throws IllegalArgumentException.
		mContext.unregisterReceiver(mReceiver);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A null or empty action is ignored; both recognised actions lead to the same fresh
			// call to getCount.
			if (!TextUtils.isEmpty(action)) {
				if (action.equals(ACTION_REFRESH_MANAGE_COUNT)) {
					getCount();
				} else if (action
						.equals("com.talritro.fragment.intent.action.ACTION_MANAGECOUNT_CHANGE")) {
					getCount();
				}
			}
		}
	};
}
