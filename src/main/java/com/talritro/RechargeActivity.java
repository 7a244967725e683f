/*
 * Lets the logged-in user top up a balance by picking a fixed or typed amount and paying through
 * WeChat Pay or Alipay. Three stacked panels are chosen by tag and swithView: the price grid (0),
 * a confirmation with the submit button (1) and a result message (2); the back key and title
 * button step from 1 to 0 and close the screen from 0 or 2. A chosen amount fills rechargePrice
 * for display and payprice for the request. getPayInfo fetches an order on a worker thread and
 * hands it to mHandler, which sends a WeChat request or runs the Alipay task through pay(); that
 * result returns to mHandler as SDK_PAY_FLAG. EventBus string events refresh the balance or jump
 * to the result panel.
 */
package com.talritro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.talritro.adapter.CommonAdapter;
import com.talritro.adapter.ViewHolder;
import com.talritro.entity.AppState;
import com.talritro.entity.PayResult;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.widget.MyGridView;
import com.tencent.mm.opensdk.modelpay.PayReq;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值计时豆
 */
public class RechargeActivity extends BaseActivity {
	/**
	 * EventBus string that, when received, moves the screen straight to the result panel;
	 * onEventMainThread compares it with equals.
	 */
	public static final String PAY_SUCCESS = "RechargeActivity.PAY_SUCCESS";
	private RelativeLayout oneRelativeLayout;
	private RelativeLayout twoRelativeLayout;
	private RelativeLayout threeRelativeLayout;
	private TextView balance_tv;
	private TextView recharge_success_tv;
	private TextView nowRechargeTextView;
	/**
	 * Display form of the amount: the grid label such as "￥   10", or the bare typed digits when
	 * the custom-amount dialog was used; it is appended to the confirmation, result and pay-sheet
	 * texts.
	 */
	private String rechargePrice;// 充值金额
	/**
	 * Message code pay() uses to return the Alipay result string to mHandler.
	 */
	protected static final int SDK_PAY_FLAG = 5;
	/**
	 * Grid labels filled in onCreate; indexes 0 to 7 must line up with the payprice switch in the
	 * item listener, and index 8 opens the custom-amount dialog.
	 */
	private List<String> price = new ArrayList<String>();
	private int tag = 0;// 0 一级页面 1二级页面 2三级页面
	/**
	 * Digits-only amount passed to getPayInfo, e.g. grid position 2 gives "35"; stays empty until
	 * an amount is chosen.
	 */
	private String payprice = "";// 充值金额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_layout);
		price.clear();
		price.add("￥   10");
		price.add("￥   20");
		price.add("￥   35");
		price.add("￥   50");
		price.add("￥   100");
		price.add("￥   150");
		price.add("￥   200");
		price.add("￥   500");
		// The last entry is a localized label rather than a price; its position, 8, is what the
		// grid listener checks.
		price.add(Strings.getString(R.string.ohter_price));
		initComponent();
		// Registered after initComponent so balance_tv is already bound; onDestroy unregisters so
		// a closed screen stops receiving events.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus delivers String events here on the main thread, so views can be touched directly;
	 * unmatched strings are ignored.
	 */
	public void onEventMainThread(String event) {
		if (event.equals("com.talritro.MainActivity.UPDATA_PRICE")) {
			// The balance is re-read from the stored login result on each event rather than
			// cached.
			if (balance_tv != null) {
				// 更新余额
				balance_tv.setText(Strings.getString(R.string.balance)
						+ Common.getLoginResult(mContext).price
						+ Strings.getString(R.string.yuan));
			}
		} else if (event.equals(PAY_SUCCESS)) {
			tag = 2;
			swithView();
		}
	}

	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0,
				Strings.getString(R.string.my_recharge));
		findViewById(R.id.left_btn).setOnClickListener(this);
		oneRelativeLayout = (RelativeLayout) findViewById(R.id.one_rl);
		twoRelativeLayout = (RelativeLayout) findViewById(R.id.two_rl);
		threeRelativeLayout = (RelativeLayout) findViewById(R.id.three_rl);
		nowRechargeTextView = (TextView) findViewById(R.id.now_recharge_tv);
		recharge_success_tv = (TextView) findViewById(R.id.recharge_success_tv);
		MyGridView gridView = (MyGridView) findViewById(R.id.price_gridView);
		CommonAdapter<String> adapter = new CommonAdapter<String>(mContext,
				price, R.layout.price_grid_item) {
			@Override
			public void convert(ViewHolder holder, String item) {
				holder.setText(R.id.item_price_tv, item);
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Position 8 defers the amount to the dialog, which sets both amount fields and
				// the panel itself.
				if (position == 8) {
					showMorePriceDialog();
				} else {
					// The label is kept as-is for display, while the switch below maps the same
					// position to the digits sent to the server.
					rechargePrice = price.get(position);
					switch (position) {
					case 0:
						payprice = "10";
						break;
					case 1:
						payprice = "20";
						break;
					case 2:
						payprice = "35";
						break;
					case 3:
						payprice = "50";
						break;
					case 4:
						payprice = "100";
						break;
					case 5:
						payprice = "150";
						break;
					case 6:
						payprice = "200";
						break;
					case 7:
						payprice = "500";
						break;
					default:
						break;
					}
					tag = 1;
					swithView();
				}
			}
		});

		TextView hintTextView = (TextView) findViewById(R.id.recharge_hint_tv);
		// 显示余额
		balance_tv = (TextView) findViewById(R.id.balance_tv);
		TextView ruleTextView = (TextView) findViewById(R.id.activity_rule_tv);

		TextView sumbitTextView = (TextView) findViewById(R.id.sumbit_tv);
		sumbitTextView.setOnClickListener(this);

		TextView okTextView = (TextView) findViewById(R.id.ok_tv);
		okTextView.setOnClickListener(this);

		hintTextView.setText(Strings.getString(R.string.recharge_hint));
		ruleTextView.setText(Strings.getString(R.string.reward_activity_rule));
		balance_tv.setText(Strings.getString(R.string.balance)
				+ Common.getLoginResult(mContext).price
				+ Strings.getString(R.string.yuan));
		sumbitTextView.setText(Strings.getString(R.string.submit));
		okTextView.setText(Strings.getString(R.string.ok));

		String text = Strings.getString(R.string.activity_treaty);
		SpannableString spn = new SpannableString(text);
		ClickableSpan click = new ClickableSpan() {
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Size is set in pixels on the paint, so the link text draws at 25 px regardless
				// of the TextView's own size.
				ds.setTextSize(25);
				ds.setFakeBoldText(false);
				ds.setColor(getResources().getColor(R.color.orange));
				ds.setUnderlineText(false);
			};

			@Override
			public void onClick(View widget) {
				// Tapping the appended link opens the agreement page built from the configured
				// server address.
				mContext.startActivity(new Intent(mContext,
						WebViewActivity.class).putExtra("title",
						Strings.getString(R.string.activity_treaty)).putExtra(
						"url", Common.getUniversityInfo().SERVER
								+ "/group/wap/regist"));
			}
		};
		// The span covers the whole appended text; LinkMovementMethod below is needed for the
		// TextView to route taps to it, and the transparent highlight hides the press color.
		spn.setSpan(click, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		hintTextView.append(spn);
		hintTextView.setMovementMethod(LinkMovementMethod.getInstance());
		hintTextView.setHighlightColor(mContext.getResources().getColor(
				R.color.transparent));
	}

	private void swithView() {
		// Only the last branch shows panel three; the first two leave its visibility untouched.
		if (tag == 0) {
			oneRelativeLayout.setVisibility(View.VISIBLE);
			twoRelativeLayout.setVisibility(View.GONE);
			setTitleText(Strings.getString(R.string.my_recharge));
		} else if (tag == 1) {
			setTitleText(Strings.getString(R.string.recharge));
			oneRelativeLayout.setVisibility(View.GONE);
			twoRelativeLayout.setVisibility(View.VISIBLE);
			nowRechargeTextView.setText(Strings
					.getString(R.string.now_recharge)
					+ "  "
					+ rechargePrice
					+ Strings.getString(R.string.yuan));
		} else {
			oneRelativeLayout.setVisibility(View.GONE);
			twoRelativeLayout.setVisibility(View.GONE);
			threeRelativeLayout.setVisibility(View.VISIBLE);
			setTitleText(Strings.getString(R.string.recharge_result));
			recharge_success_tv.setText(Strings
					.getString(R.string.recharge_success)
					+ "  "
					+ rechargePrice
					+ Strings.getString(R.string.yuan) + "!");
		}
	}

	/**
	 * 其它价格
	 */
	private void showMorePriceDialog() {
		final AlertDialog myDialog = new AlertDialog.Builder(mContext).create();
		// A placeholder EditText given before show() lets the dialog window accept the soft
		// keyboard for the input in the layout set below.
		myDialog.setView(new EditText(mContext));
		if (!myDialog.isShowing()) {
			myDialog.show();
		}
		// The custom layout replaces the window content after show(), so its views must be looked
		// up through the window.
		myDialog.getWindow().setContentView(R.layout.input_reward_pirce_dialog);
		final EditText priceEditText = (EditText) myDialog
				.getWindow().findViewById(R.id.price_et);
		TextView okTextView = (TextView) myDialog.getWindow().findViewById(
				R.id.ok_dialog);
		priceEditText.setHint(Strings.getString(R.string.input_recharge_price));
		okTextView.setText(Strings.getString(R.string.submit));
		okTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String input = priceEditText.getText().toString();
				// Empty input or a value below 10 shows the hint again and keeps the dialog open,
				// e.g. "5" is refused and "12" is accepted.
				if (TextUtils.isEmpty(input)
						|| parseAmount(input) < 10) {
					showToast(Strings.getString(R.string.input_recharge_price));
				} else {
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard before the dialog closes; the dismiss listener also
					// clears focus and hides it.
					imm.toggleSoftInput(
							InputMethodManager.HIDE_NOT_ALWAYS, 0);
					// Typed digits serve both for display and as the request amount, with no
					// currency label.
					rechargePrice = input;
					payprice = input;
					tag = 1;
					swithView();
					myDialog.dismiss();
				}
			}
		});
		myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				priceEditText.clearFocus();
				hideSoftKeyboard();
			}
		});
	}

	private static int parseAmount(String input) {
		try {
			return Integer.parseInt(input);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true is returned for the back key only; other keys keep their normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// From the grid or the result panel back closes the screen; from the confirmation it
			// returns to the grid.
			if (tag == 0 || tag == 2) {
				finish();
			} else {
				tag = 0;
				swithView();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sumbit_tv:
			showPayType();
			break;
		case R.id.ok_tv:
			finish();
			break;
		case R.id.left_btn:
			if (tag == 0 || tag == 2) {
				finish();
			} else {
				tag = 0;
				swithView();
			}
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 显示选择充值类型的菜单
	 */
	private void showPayType() {
		final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.pay_type_dialog, null);
		// A very large minimum width makes the sheet stretch to the full window width.
		layout.setMinimumWidth(10000);
		TextView price_tv = (TextView) layout.findViewById(R.id.recharge_price_tv);
		TextView weixin_tv = (TextView) layout.findViewById(R.id.item_one_tv);
		TextView alipay_tv = (TextView) layout.findViewById(R.id.item_two_tv);
		weixin_tv.setText(Strings.getString(R.string.weixin_pay));
		alipay_tv.setText(Strings.getString(R.string.zhifubao_pay));
		price_tv.setText(Strings.getString(R.string.now_recharge)
				+ rechargePrice);

		SpannableStringBuilder style = new SpannableStringBuilder(price_tv
				.getText().toString());
		// Colors only the trailing amount: the span starts at text length minus rechargePrice
		// length, e.g. the 6-character label "￥   10" colors the last 6 characters.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.orange)), price_tv.getText().toString().length()
				- rechargePrice.length(), price_tv.getText().toString()
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		price_tv.setText(style);
		layout.findViewById(R.id.item_one_tv).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// tag becomes 2 before any payment result and without redrawing, so from
						// here back and the title button close the screen.
						tag = 2;
						// Type 3 is sent for the weixin_pay item and type 2 for the zhifubao_pay
						// item; mHandler later tells the two answers apart by whether data is
						// empty.
						getPayInfo(payprice, 3);
						dlg.dismiss();
					}
				});
		layout.findViewById(R.id.item_two_tv).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						tag = 2;
						getPayInfo(payprice, 2);
						dlg.dismiss();
					}
				});
		layout.findViewById(R.id.cancelbtn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		lp.x = 0;
		// With BOTTOM gravity the sheet is pinned to the lower edge; x=0 keeps it horizontally
		// unshifted.
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	/**
	 * 获取充值信息
	 * 
	 * @param payprice
	 *            充值金额
	 */
	private void getPayInfo(final String payprice, final int payType) {
		// Without a network the request is skipped and no progress dialog is shown; only message
		// 11306 goes to mBaseHandler.
		if (!Common.getNetWorkState()) {
			mBaseHandler.sendEmptyMessage(11306);
			return;
		}
		showProgressDialog(Strings.getString(R.string.refreshloading));
		new Thread() {
			public void run() {
				try {
					// Runs on the worker thread; every path then sends 11113 to mBaseHandler, and
					// only a successful fetch posts the order to mHandler as 11120.
					AppState appState = Common.getUniversityInfo().getPayInfo(
							payprice, payType);
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mHandler, 11120, appState);
				} catch (UniversityException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					// A UniversityException additionally sends the timeout text as 11307; other
					// exceptions send nothing more.
					Common.sendMsg(mBaseHandler, 11307,
							Strings.getString(R.string.timeout));
				} catch (Exception e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
				}
			}
		}.start();
	}

	/**
	 * Receives the order (11120) from getPayInfo and the Alipay result (SDK_PAY_FLAG) from pay();
	 * it is created with the activity on the main thread, so its view changes run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Hides the dialog and shows the save_success toast, while 11818, 11306 and 11307 only
			// hide it.
			case 11113:
				hideProgressDialog();
				Toast.makeText(mContext, R.string.save_success,
						Toast.LENGTH_SHORT).show();
				break;
			case 11818:
			case 11306:
			case 11307:
				hideProgressDialog();
				break;
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				Log.e("测试", resultStatus);
				// "9000" is treated as success and shows the result panel, "8000" as still
				// pending, and anything else as failure.
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					tag = 2;
					swithView();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					Toast.makeText(mContext, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT)
							.show();
				}
				// finish() runs for every outcome, so the result panel is shown only until the
				// activity closes.
				finish();
				break;
			}
			case 11120: {
				AppState state = (AppState) msg.obj;
				// A null order shows load_error and stops; a non-zero code shows the server's
				// errorMsg, or load_error when that is empty.
				if (state == null || state.equals("")) {
					showToast(Strings.getString(R.string.load_error));
					return;
				} else if (state.code != 0) {
					String errorMesg = state.errorMsg;
					if (errorMesg == null || errorMesg.equals(""))
						errorMesg = Strings.getString(R.string.load_error);
					showToast(errorMesg);
					return;
				} else {
					// With code 0, an empty data field means a WeChat order whose fields fill a
					// PayReq sent through the app-wide API; otherwise data is the Alipay order
					// string handed to pay().
					if (state.data == null || state.data.equals("")) {
						// 微信支付
						PayReq req = new PayReq();
						req.appId = state.appid;
						req.partnerId = state.partnerid;
						req.prepayId = state.prepayid;
						req.packageValue = state.packageValue;
						req.nonceStr = state.noncestr;
						req.timeStamp = state.timestamp;
						req.sign = state.sign;

						UniversityApp.getWXAPI().sendReq(req);
					} else {
						// 调用支付宝支付
						pay(state.data);
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 支付宝支付业务
	 */
	public void pay(final String payInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the user finishes or leaves Alipay, so it runs on its
				// own thread and returns the result string through mHandler.
				PayTask alipay = new PayTask(RechargeActivity.this);
				String result = alipay.pay(payInfo);
				Log.e("测试", result + "---" + payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
