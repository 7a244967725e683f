/*
 * Lets the user define one interest label, with a title and at least two options, and sends it for
 * the group named in the "groupid" extra. Option rows are inflated into a layout, two at start and
 * more on demand, and each row's delete button always leaves at least two. The right button runs
 * checkPublish, which checks the inputs, builds a JSON array and asks for a progress dialog.
 * addInterest then calls the server on a background thread. Every result comes back as a Message
 * code to mHandler, which hides the dialog and shows a toast, or on success sets RESULT_OK and
 * finishes.
 */
package com.talritro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talritro.entity.AddInterest;
import com.talritro.entity.AppState;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加兴趣标签
 * 
 *
 */
public class AddInterestActivity extends BaseActivity implements View.OnTouchListener{

	/** 兴趣标签名称 */
	private EditText mInterestTitleEditText;
	
	/** 选项布局 */
	private LinearLayout mOptionLayout;
	
	/** 添加选项按钮 */
	private LinearLayout mAddOptionBtn;
	
	/**
	 * Replaced in initComponent by the "groupid" extra, which is null if the starting intent did
	 * not carry it, and sent with every addInterest request.
	 */
	private String mGroupID = "";
	
	/**
	 * Built on the thread that creates the activity, so messages sent from the worker thread in
	 * addInterest are handled there and may touch views and dialogs. Codes: 11112 shows progress,
	 * 11113 is success, 11818 is a server failure, 11307 is an exception and 11306 means no
	 * network.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11112:{
				// 显示发送中进度框
				String dialogMessage = (String)msg.obj;
				showProgressDialog(dialogMessage);
				break;
			}
			case 11113:{
				// 添加成功
				baseHideProgressDialog();
				showToast(Strings.getString(R.string.operate_success));
				setResult(RESULT_OK);
				finish();
				break;
			}
			case 11818:{
				// 添加失败
				baseHideProgressDialog();
				String errorMsg = (String)msg.obj;
				// Missing or empty text falls back to publish_failed.
				if (errorMsg == null || errorMsg.equals("")){
					showToast(Strings.getString(R.string.publish_failed));
				} else {
					showToast(errorMsg);
				}
				break;
			}
			case 11307:{
				// 请求超时
				baseHideProgressDialog();
				// addInterest always puts the timeout string here, and the fallback covers
				// messages sent without text.
				String errorMsg = (String)msg.obj;
				if (errorMsg == null || errorMsg.equals("")){
					errorMsg = Strings.getString(R.string.timeout);
				}
				showToast(errorMsg);
				break;
			}
			case 11306:{
				// 网络不可用
				baseHideProgressDialog();
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;
			}

			default:
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_interest_layout);
		initComponent();
	}
	
	@Override
	void initComponent() {
		setRightText(R.drawable.back_btn, Strings.getString(R.string.complete), Strings.getString(R.string.setting_intrest_label));
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);
		
		mGroupID = getIntent().getStringExtra("groupid");
		
		mInterestTitleEditText = (EditText)findViewById(R.id.interesttitle);
		mOptionLayout = (LinearLayout)findViewById(R.id.optionlayout);
		mAddOptionBtn = (LinearLayout)findViewById(R.id.addoptionbtn);
		
		mAddOptionBtn.setOnClickListener(this);
		findViewById(R.id.rootlayout).setOnTouchListener(this);
		// Starts with two rows, the minimum that both the delete guard and checkPublish require.
		for (int i = 0; i < 2; i++) {
			addView(i);
		}
	}
	
	private void addView(int index){
		// Inflated without a parent and then added as the last child. index only sets the hint, so
		// index 0 gives the option text followed by 1.
		View optionView = LayoutInflater.from(mContext).inflate(R.layout.interest_option_layout, null);
		((EditText)optionView.findViewById(R.id.optionValue)).setHint(Strings.getString(R.string.option)+(index+1));
		((Button)optionView.findViewById(R.id.deleteOption)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Counts every row, filled or not, so no row can be deleted while two or fewer
				// exist.
				if (mOptionLayout.getChildCount() <= 2){
					showToast(Strings.getString(R.string.interest_at_last_two_options));
				} else {
					mOptionLayout.removeView(optionView);
					mOptionLayout.invalidate();
				}
				
			}
		});
		mOptionLayout.addView(optionView);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A tap anywhere on the root layout hides the soft keyboard of the focused view. The event
		// then goes on to the activity's default touch handling, and its result is returned.
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			if (getCurrentFocus ()!=null && 
					getCurrentFocus ().getWindowToken() != null) 
			{ 
				((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus ().getWindowToken(),  
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_btn:{
			finish();
			break;
		}
		case R.id.right_btn:{
			checkPublish();
			break;
		}
		case R.id.addoptionbtn:{
			// The child count is the new row's zero-based index, so with three rows the new hint
			// ends in 4.
			addView(mOptionLayout.getChildCount());
			break;
		}

		default:
			break;
		}
	}
	
	public void checkPublish(){
		String title = mInterestTitleEditText.getText().toString();
		List<String> optionArray = new ArrayList<String>();
		// Empty options are skipped, not rejected, so blank rows don't count toward the two-option
		// minimum.
		for (int i = 0; i < mOptionLayout.getChildCount(); i++){
			EditText option = (EditText)mOptionLayout.getChildAt(i).findViewById(R.id.optionValue);
			String value = option.getText().toString();
			if (!TextUtils.isEmpty(value))
				optionArray.add(value);
		}
		if (TextUtils.isEmpty(title)){
			showToast(Strings.getString(R.string.please_input) + Strings.getString(R.string.interest_label_name));
			return;
		}
		// For example, rows a, empty, b give two options and pass, while a with two empty rows
		// gives one and fails.
		if (optionArray.size() < 2){
			showToast(Strings.getString(R.string.interest_at_last_two_options));
			return;
		}
		// Only one label is ever put in this list, but the loop below would serialize any number.
		// For title T with options a and b the result is [{"name":"T","option":["a","b"]}].
		List<AddInterest> addInterestList = new ArrayList<AddInterest>();
		AddInterest addInterest = new AddInterest();
		addInterest.name = title;
		addInterest.optionList = optionArray;
		addInterestList.add(addInterest);
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < addInterestList.size(); i++) {
				JSONObject json = new JSONObject();
				JSONArray option = new JSONArray();
				for (int j = 0; j < addInterestList.get(i).optionList.size(); j++){
					option.put(addInterestList.get(i).optionList.get(j));
				}
				json.put("name", addInterestList.get(i).name);
				json.put("option", option);
				jsonArray.put(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Can be empty only if building the JSON threw, and then nothing is sent and no dialog is
		// shown.
		if (jsonArray.length() == 0){
			return;
		}
		// The progress request goes to the handler before the request thread starts, so it is
		// queued ahead of any result message.
		Message msg = new Message();
		msg.what = 11112;
		msg.obj = Strings.getString(R.string.send_loading);
		mHandler.sendMessage(msg);
		addInterest(jsonArray.toString());
	}
	
	private void addInterest(final String interest){
		new Thread(){
			@Override
			public void run() {
				// With no network the request is never made, and 11306 is sent instead.
				if (Common.verifyNetwork(mContext)){
					try {
						AppState appState = Common.getUniversityInfo().addInterest(mGroupID, interest);
						// Success needs a non-null state with code 0. Any other code, or a null
						// state, is a failure that carries the server's errorMsg when present and
						// load_error otherwise.
						if (appState != null && appState.code == 0){
							mHandler.sendEmptyMessage(11113);
						} else{
							Message msg = new Message();
							msg.what = 11818;
							
							if (appState != null && !TextUtils.isEmpty(appState.errorMsg)) {
								msg.obj = appState.errorMsg;
							} else {
								msg.obj = Strings.getString(R.string.load_error);
							}
							mHandler.sendMessage(msg);
						}
					} catch (UniversityException e) {
						e.printStackTrace();
						Message message = new Message();
						message.what = 11307;
						message.obj = Strings.getString(R.string.timeout);
						mHandler.sendMessage(message);
					}
				} else {
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}
}
