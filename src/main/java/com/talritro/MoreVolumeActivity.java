/*
 * Shows a grid of reward items from a serialized list passed in the launching intent, and lets the
 * user spend balance on one of them for a chat message. initComponent binds the grid. Tapping an
 * item compares the login balance with the item price and opens either an insufficient-balance
 * dialog or a detail dialog. The detail dialog's button calls reward, which sends praiseMsg on a
 * worker thread and posts a result code to mHandler, so the dialog or toast appears on the main
 * thread. The EventBus registration in onCreate and onDestroy keeps the balance line current when
 * a price-update string is posted.
 */
package com.talritro;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talritro.adapter.CommonAdapter;
import com.talritro.adapter.ViewHolder;
import com.talritro.entity.AppState;
import com.talritro.entity.User;
import com.talritro.entity.UserList;
import com.talritro.global.Common;
import com.talritro.global.ImageLoaderHelper;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.net.UniversityInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MoreVolumeActivity extends BaseActivity {
	/**
	 * Holds the list read from the intent; only its mUserList is copied into mVolumeList.
	 */
	private UserList mVolumes;
    private GridView volumeGridView;
    private CommonAdapter adapter;
    private String groupid;
    private String messageid;
    private TextView balance_tv;
	/**
	 * Backs the adapter and is indexed by grid position in the click listener and both dialogs, so
	 * its order must match what the grid shows.
	 */
	private List<User> mVolumeList = new ArrayList();

	/**
	 * Created during activity construction, so it is bound to the main looper; worker-thread
	 * results from reward reach the UI only through it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Failure code sent by reward along with the AppState, which may be null, so the toast
			// appears only when an error message exists.
			case 11818:
				AppState state = (AppState)msg.obj;
                if (state != null && state.errorMsg != null)
                    showToast(state.errorMsg);
				break;
			// Sent by reward only after praiseMsg returns code 0.
			case 11120:
				showRewardResultDialog(true);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_volume_layout);
		initComponent();
		// Registered after initComponent, so balance_tv already exists when the first price-update
		// event arrives.
		EventBus.getDefault().register(this);
	}
	@Override
	protected void onDestroy() {
		// Unregistered before teardown so no further events reach this destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	/**
	 * Receives every String posted on the bus; only the exact price-update action refreshes the
	 * balance, and all others are ignored.
	 */
	public void onEventMainThread(String string) {
		if (string.equals("com.talritro.MainActivity.UPDATA_PRICE")) {
			if (balance_tv != null) {
				balance_tv.setText(Strings.getString(R.string.balance)
                        + Common.getLoginResult(mContext).price + Strings.getString(R.string.yuan));
			}
		}
	}
	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.add_more));
		findViewById(R.id.back_iv).setOnClickListener(this);
		volumeGridView = (GridView)findViewById(R.id.volume_gridView);
		TextView recharge_hint_tv = (TextView)findViewById(R.id.recharge_hint_tv);
		balance_tv = (TextView)findViewById(R.id.balance_tv);
		TextView activity_rule_tv = (TextView)findViewById(R.id.activity_rule_tv);
		TextView need_recharge_tv = (TextView)findViewById(R.id.need_recharge_tv);
		TextView need_withdraw_tv = (TextView)findViewById(R.id.need_withdraw_tv);
        need_recharge_tv.setOnClickListener(this);
        need_withdraw_tv.setOnClickListener(this);
        activity_rule_tv.setOnClickListener(this);
		recharge_hint_tv.setText(Strings.getString(R.string.recharge_hint));
		activity_rule_tv.setText(Strings.getString(R.string.reward_activity_rule));
        // Balance line is label + price + unit, e.g. price 12.5 gives the label, then "12.5", then
        // the unit text.
        balance_tv.setText(Strings.getString(R.string.balance) + Common.getLoginResult(mContext).price + Strings.getString(R.string.yuan));
        need_recharge_tv.setText(Strings.getString(R.string.i_need_recharge ));
        need_withdraw_tv.setText(Strings.getString(R.string.i_need_withdraw));

        // 注册协议
		SpannableString spannableString = new SpannableString(Strings.getString(R.string.activity_treaty));
		// 最重要方法，设置文字的附加属性，第一个参数要设置的对象，第二个参数文字起始位置，第三个参数结束位置，第四个参数表示光标的检测范围
		spannableString.setSpan(new ClickableSpan(){
			// 重写此方法，可以对其字体的大小，颜色做设置
			@Override
			public void updateDrawState(TextPaint tp) {
				super.updateDrawState(tp);
				// TextPaint sizes are in pixels, so this is not scaled by screen density.
				tp.setTextSize(25);
				tp.setFakeBoldText(false);// 加粗参数
				tp.setColor(getResources().getColor(R.color.orange));
				tp.setUnderlineText(false);// 设置是否有下划线
			}
			// 设置点击事件
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, WebViewActivity.class)
                        .putExtra("title",Strings.getString(R.string.activity_treaty));
				Common.getUniversityInfo();
				mContext.startActivity(intent
                        .putExtra("url",UniversityInfo.SERVER + "/group/wap/regist" ));
			}
		}, 0,Strings.getString(R.string.activity_treaty).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The span covers the whole treaty string from 0 to its length and is appended after the
		// hint, so only the appended part is clickable.
		recharge_hint_tv.append(spannableString);
		// Without a LinkMovementMethod the ClickableSpan never receives taps.
		recharge_hint_tv.setMovementMethod(LinkMovementMethod.getInstance());
		// 设置点击时的高亮颜色
        recharge_hint_tv.setHighlightColor(mContext.getResources().getColor(R.color.transparent));
        // These ids identify the message being rewarded and are passed unchanged to praiseMsg.
        groupid = getIntent().getStringExtra("groupid");
        messageid = getIntent().getStringExtra("messageid");
        mVolumes = (UserList) getIntent().getSerializableExtra("mVolumeEnity");
        // The list is refilled in place rather than replaced, so the adapter built below keeps the
        // same reference.
        mVolumeList.clear();
        mVolumeList.addAll(mVolumes.mUserList);
        adapter = new CommonAdapter<User>(mContext,mVolumeList,R.layout.volume_grid_item) {
        	@Override
        	public void convert(ViewHolder holder, User item) {
        		// Each grid cell shows only the item image; title, price and terms appear in the
        		// detail dialog.
        		holder.setImageByUrl(R.id.item_volume_iv, item.img, mContext);
        	}
        };
        volumeGridView.setAdapter(adapter);
		volumeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// An equal balance counts as enough. For example, balance 5 and price 10 gives the
				// insufficient-balance dialog, whose button leads to RechargeActivity.
				if (Common.getLoginResult(mContext).price < mVolumeList.get(position).price) {
					showRewardResultDialog(false);
				}else {
					showVolumeDialog(position);
				}
			}
		});
	}
	/**
	 * 此方法用作点击打赏布局后的布局
	 */
	private void showVolumeDialog(final int position) {
		// The dialog is shown before its window content is set, because AlertDialog installs its
		// own layout when first shown and would replace content set earlier.
		final AlertDialog myDialog = new AlertDialog.Builder(mContext).create();
		if (!myDialog.isShowing()) {
			myDialog.show();
		}
		myDialog.getWindow().setContentView(
				R.layout.reward_volume_dialog);
		ImageView showIV = (ImageView) myDialog
				.getWindow().findViewById(R.id.volueme_iv);
		TextView tv1 = (TextView) myDialog
				.getWindow().findViewById(R.id.volume_name);
		TextView tv2 = (TextView) myDialog
				.getWindow().findViewById(R.id.volume_price);
		TextView tv3 = (TextView) myDialog
				.getWindow().findViewById(R.id.content_tv);
		TextView rewardTv = (TextView) myDialog
				.getWindow().findViewById(R.id.reward_tv);
		TextView restrictTv = (TextView) myDialog
				.getWindow().findViewById(R.id.restrictTv);
		tv1.setText(mVolumeList.get(position).title);
		// Price is shown after a yuan sign and two spaces, e.g. "￥  10".
		tv2.setText("￥  " + mVolumeList.get(position).price);
		tv3.setText(mVolumeList.get(position).content);
		restrictTv.setText(mVolumeList.get(position).restrict);
		ImageLoaderHelper.getInstance(mContext).loadImage(mVolumeList.get(position).img, showIV);
		rewardTv.setText(Strings.getString(R.string.reward));
		rewardTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The amount is the item price converted to a string, the type is fixed at 1 and
				// the coupon id is the item id. The dialog closes at once, and the result arrives
				// later through mHandler.
				reward(mVolumeList.get(position).price + "", 1,mVolumeList.get(position).id);
				myDialog.dismiss();
			}
		});
	}
	/**
	 * 此方法用作点击打赏后是否成功的弹出框
	 */
	private void showRewardResultDialog(final boolean isSuccess) {
		// Uses the same show-then-set-content order as showVolumeDialog.
		final AlertDialog myDialog = new AlertDialog.Builder(mContext).create();
		if (!myDialog.isShowing()) {
			myDialog.show();
		}
		myDialog.getWindow().setContentView(
				R.layout.reward_result_dialog);
		TextView resultTv =(TextView) myDialog
				.getWindow().findViewById(R.id.reward_result_tv);
		TextView goodTv = (TextView) myDialog
				.getWindow().findViewById(R.id.good_tv);
		if (!isSuccess) {
			resultTv.setText(Strings.getString(R.string.account_lack));
		}else {
			resultTv.setText(Strings.getString(R.string.reward_success));
		}
		goodTv.setText(Strings.getString(R.string.good));
		goodTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // Only the insufficient-balance result sends the user to recharge; success just
                // closes the dialog.
                if(!isSuccess) {
                    mContext.startActivity(new Intent(mContext, RechargeActivity.class));
                }
                myDialog.dismiss();
			}
		});
	}
	private void reward(final String amount,final int type,final String couponId){
		// praiseMsg runs off the main thread, and nothing here touches views directly.
		new Thread() {
			@Override
			public void run() {
				try {
					AppState state = Common.getUniversityInfo().praiseMsg(groupid, messageid
							,amount,type,couponId);
					// A null state or any non-zero code goes to the failure path with the state
					// attached.
					if (state != null && state.code == 0) {
						// the handler shows the success dialog on the main thread
						mHandler.sendEmptyMessage(11120);
						Log.e("聊天室点赞成功", "成功");
					} else {
						Common.sendMsg(mHandler,11818, state);
					}
				} catch (UniversityException e) {
					e.printStackTrace();
					Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
				}
			}
		}.start();
	}
	@Override
	public void onClick(View v) {
		// Dispatches the clicks registered in initComponent by view id.
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.activity_rule_tv:
			Intent intent = new Intent(mContext, WebViewActivity.class)
                    .putExtra("title",Strings.getString(R.string.reward_activity_rule));
			Common.getUniversityInfo();
			mContext.startActivity(intent
                    .putExtra("url", UniversityInfo.SERVER + "/group/wap/coupon"));
			break;
		case R.id.need_recharge_tv:
			startActivity(new Intent(mContext, RechargeActivity.class));
			break;
		case R.id.need_withdraw_tv:
			startActivity(new Intent(mContext, WithdrawActivity.class));
			break;
		}
		// The base class handler runs for every click, after any case above.
		super.onClick(v);
	}
}
