/*
 * Shows the logged-in user's balance and links to the recharge, withdraw and transaction-detail
 * screens. The balance text is built from Common.getLoginResult(mContext).price when the screen
 * opens, and again whenever an EventBus String event with the price-update action arrives. The
 * EventBus registration in onCreate is paired with the unregister in onDestroy. The incoming
 * "groupid" extra is only forwarded to WithdrawActivity. The recharge hint ends with a clickable
 * treaty link that opens a WebViewActivity page.
 */
package com.talritro;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityInfo;
import com.talritro.ui.BalanceDetailActivity;

import de.greenrobot.event.EventBus;

public class MyBanlanceActivity extends BaseActivity{

	private TextView footer_balance_tv,balance_tv;
	private String groupid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_banlance_layout);
		initComponent();
		EventBus.getDefault().register(this);
	}
	@Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
	public void onEventMainThread(String str){
		// Only this exact action string refreshes the views, and any other String posted on the
		// bus is ignored. The price is read from the login result again on each event, so the text
		// shows whatever value it holds at that moment.
		if(str.equals("com.talritro.MainActivity.UPDATA_PRICE") && balance_tv != null && footer_balance_tv != null){
			footer_balance_tv.setText(Strings.getString(R.string.balance) + Common.getLoginResult(mContext).price + Strings.getString(R.string.yuan));
			balance_tv.setText(Strings.getString(R.string.banlance)+ ":  " + Common.getLoginResult(mContext).price + Strings.getString(R.string.yuan));
		}
	}
	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.my_banlance));
		findViewById(R.id.left_btn).setOnClickListener(this);
		// This may be null if the extra was not supplied, and it is passed on unchanged.
		groupid = getIntent().getStringExtra("groupid");
		TextView recharge_hint_tv = (TextView) findViewById(R.id.recharge_hint_tv);
		footer_balance_tv = (TextView) findViewById(R.id.footer_balance_tv);
		TextView activity_rule_tv = (TextView) findViewById(R.id.activity_rule_tv);
		TextView need_recharge_tv = (TextView) findViewById(R.id.need_recharge_tv);
		TextView need_withdraw_tv = (TextView) findViewById(R.id.need_withdraw_tv);
		balance_tv = (TextView) findViewById(R.id.balance_tv);
		mRightTextBtn = (TextView)findViewById(R.id.right_text_btn);
		mRightTextBtn.setText("交易明细");
		mRightTextBtn.setVisibility(View.VISIBLE);
		// The detail screen is opened from this listener directly, not through this class's
		// onClick.
		mRightTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MyBanlanceActivity.this, BalanceDetailActivity.class));
			}
		});
		need_recharge_tv.setOnClickListener(this);
		need_withdraw_tv.setOnClickListener(this);
		
		// setText runs before the treaty span is appended at the end of initComponent, so the hint
		// text comes first and the link is added after it.
		recharge_hint_tv.setText(Strings.getString(R.string.recharge_hint));
		activity_rule_tv.setText(Strings.getString(R.string.reward_activity_rule));
		footer_balance_tv.setText(Strings.getString(R.string.balance) + Common.getLoginResult(mContext).price + Strings.getString(R.string.yuan));
		need_recharge_tv.setText(Strings.getString(R.string.i_need_recharge));
		need_withdraw_tv.setText(Strings.getString(R.string.i_need_withdraw));
		balance_tv.setText(Strings.getString(R.string.banlance)+ ":  " + Common.getLoginResult(mContext).price + Strings.getString(R.string.yuan));

		String str = Strings.getString(R.string.activity_treaty);
		SpannableString spanableInfo = new SpannableString(str);
		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// TextPaint.setTextSize takes pixels, so the link is drawn at 25px whatever the
				// scaled text size of the surrounding hint.
				ds.setTextSize(25);
				ds.setFakeBoldText(false);
				ds.setColor(getResources().getColor(R.color.orange));
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				// The page address is the server base followed by the fixed "/group/wap/regist"
				// path.
				mContext.startActivity(new Intent(mContext, WebViewActivity.class).putExtra("title", Strings.getString(R.string.activity_treaty)).putExtra("url", Common.getUniversityInfo().SERVER + "/group/wap/regist"));
			}
		};
		// The span runs from 0 to str.length(), so the whole appended treaty string is clickable.
		spanableInfo.setSpan(clickableSpan, 0, str.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		recharge_hint_tv.append(spanableInfo);
		// Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, and
		// the link would not respond.
		recharge_hint_tv.setMovementMethod(LinkMovementMethod.getInstance());
		// The transparent highlight stops a coloured background from flashing over the link when
		// it is pressed.
		recharge_hint_tv.setHighlightColor(mContext.getResources().getColor(R.color.transparent));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.need_recharge_tv://我要充值
			startActivity(new Intent(mContext, RechargeActivity.class));
			break;
		case R.id.need_withdraw_tv://我要提现
			startActivity(new Intent(mContext, WithdrawActivity.class)
					.putExtra("groupid",groupid));
			break;
		default:
			break;
		}
		// The base-class handler runs after every click, including after finish() has been called
		// for the back button.
		super.onClick(v);
	}
}
