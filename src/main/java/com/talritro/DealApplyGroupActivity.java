/*
 * Shows one pending request to join a group and lets the owner agree or refuse it, with a remark.
 * initComponent reads the ApplyData, group id and type from the launching Intent, splits the
 * request content into a reason and an attached picture, and fills the applicant's profile views.
 * A click on agree or refuse first posts 11112 to mHandler to show a progress dialog, then starts
 * a worker thread that calls the server method matching mType. Each worker reports back only
 * through mHandler: 11113 on success, 11818 with a message on a rejected request, 11307 on
 * UniversityException and 11306 when there is no network.
 */
package com.talritro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talritro.entity.AppState;
import com.talritro.entity.ApplyData;
import com.talritro.global.Common;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.net.UniversityInfo;
import com.talritro.widget.CircleImageView;

//处理 要加入某分组[私密、活动、投票分组]的 请求
public class DealApplyGroupActivity extends BaseActivity {
	private Button mAgreeBtn;//同意
	private Button mRefuseBtn;//拒绝
	private LinearLayout mBottomLayout;
	private LinearLayout mRemarkLayout;
	/**
	 * Read once from the "applydata" extra; when the extra is missing it stays null and the
	 * agree/refuse bar is left hidden.
	 */
	private ApplyData mApplyData;//记录申请分组请求 的 详情
	//控件
	private TextView mNicknameTextView;
	private TextView mSignTextView;
	private TextView mApplyReasonTextView;//申请原因
	private CircleImageView mImageView;
	private ImageView picImageView;
	private TextView mApplyReasonHintTextView;
	private TextView mRemarkHintTextView;
	private EditText mReasonEditText;//备注信息
	private ImageLoader mImageLoader = new ImageLoader();//图片加载类
	/**
	 * Group id from the "groupid" extra; only the type 1 and type 2 server calls send it, since
	 * voter requests take their id from mApplyData.mExtendMap instead.
	 */
	private String mGroupID = "";//分组id
	/**
	 * Picks which pair of server calls the buttons use; it is 1 when the launching Intent has no
	 * "type" extra, and a value other than 1, 2 or 3 makes both buttons send no request.
	 */
	private int mType = 1;//用来判断，是对处理 活动/投票/私密分组的哪一个进行操作
	/**
	 * Full URL of the picture attached to the request, set in initComponent and read again when
	 * pic_iv is clicked; it stays empty when the request carries no picture.
	 */
	private String picture = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_with_apply_group_layout);
		initComponent();
	}
	
	@Override
	public void initComponent(){
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.apply_deal_with));
		findViewById(R.id.leftBtn).setOnClickListener(this);//返回
		
		mApplyData = (ApplyData)getIntent().getSerializableExtra("applydata");//处理申请加入的对象
		mGroupID = getIntent().getStringExtra("groupid");
		mType = getIntent().getIntExtra("type", 1);//1:活动、私密      2:公开分组       3:投票人
		
		mImageView = (CircleImageView) findViewById(R.id.header);//申请人头像
		mImageView.setOnClickListener(this);
		picImageView = (ImageView) findViewById(R.id.pic_iv);
		picImageView.setOnClickListener(this);
		mNicknameTextView = (TextView) findViewById(R.id.name);//申请人昵称
		mSignTextView = (TextView) findViewById(R.id.sign);//申请人的描述
		mApplyReasonTextView = (TextView) findViewById(R.id.apply_reason);//申请原因
		mReasonEditText = (EditText) findViewById(R.id.remark);//备注信息
		//申请原因[Hint]、remark[Hint]
		mApplyReasonHintTextView = (TextView) findViewById(R.id.applyReasonHint);
		mRemarkHintTextView = (TextView) findViewById(R.id.remarkHint);
		//为其付值
		mApplyReasonHintTextView.setText(Strings.getString(R.string.apply_reason));
		mRemarkHintTextView.setText(Strings.getString(R.string.remark));
		//同意
		mAgreeBtn = (Button) findViewById(R.id.agreeBtn);
		mAgreeBtn.setText(Strings.getString(R.string.agree));
		mAgreeBtn.setOnClickListener(this);
		//拒绝 
		mRefuseBtn = (Button) findViewById(R.id.refuseBtn);
		mRefuseBtn.setText(Strings.getString(R.string.refuse));
		mRefuseBtn.setOnClickListener(this);
		
		//“同意/拒绝”、“备注信息”
		mBottomLayout = (LinearLayout) findViewById(R.id.bottomlayout);
		mRemarkLayout = (LinearLayout) findViewById(R.id.remarkLayout);
		mBottomLayout.setVisibility(View.GONE);//初始不显示“同意/拒绝”“备注信息”
		if (mApplyData != null) {
			mBottomLayout.setVisibility(View.VISIBLE);
			String content = mApplyData.content;
			String reason = null;
			//内容格式：申请原因,图片地址
			int index = content.lastIndexOf(",");
			if (index !=-1) {
				reason = content.substring(0,index);
				picture = content.substring(index+1,content.length());
			}else{
				reason = content;
			}
			Log.e("测试", reason+"-------"+picture);
			if (!TextUtils.isEmpty(picture)) {
				if (!picture.startsWith("http://") && !picture.startsWith("https://")) {
					picture = UniversityInfo.SERVER + picture;
				}
				// The picture view is made visible only in this branch, once a non-empty picture
				// URL exists.
				picImageView.setVisibility(View.VISIBLE);
				mImageLoader.getBitmap(mContext, picImageView, null, picture, 0, false, false);
			}
			// An empty reason leaves apply_reason with whatever text the layout gives it.
			if(!TextUtils.isEmpty(reason)){
				mApplyReasonTextView.setText(reason);//申请原因
			}
			if (mApplyData.mUser != null) {//申请人信息
				mNicknameTextView.setText(mApplyData.mUser.nickName);
				// Falls back to the default_sign string when the applicant has no signature.
				if (!TextUtils.isEmpty(mApplyData.mUser.sign)) {
					mSignTextView.setText(mApplyData.mUser.sign);
				}else {
					mSignTextView.setText(Strings.getString(R.string.default_sign));
				}
				// Without a small head URL the avatar view keeps its layout default.
				if (!TextUtils.isEmpty(mApplyData.mUser.mSmallHead)) {
					mImageLoader.getBitmap(mContext, mImageView, null, mApplyData.mUser.mSmallHead, 0, false, false);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftBtn://左上角返回
			finish();
			break;
		case R.id.agreeBtn://同意
			// Agree sends whatever is in the remark box, even when it is empty; only refuse
			// insists on a remark.
			String agreeRemark = mReasonEditText.getText().toString();//获取填写的原因
			// Each branch queues 11112 before starting its worker thread, so the progress dialog
			// is handled on the main queue before any result message from that thread can arrive
			// and close it.
			if (mType == 1) {//同意活动、私密分组的请求
				Message message = new Message();
				message.obj = Strings.getString(R.string.send_loading);
				message.what = 11112;
				mHandler.sendMessage(message);
				agreeApply(agreeRemark);
			}else if (mType == 3) {//同意投票人列表请求
				// Voter requests need a non-empty "id" entry in mApplyData.mExtendMap; without one
				// the click does nothing, not even the progress dialog.
				if (!TextUtils.isEmpty(mApplyData.mExtendMap.get("id"))) {
					Message message = new Message();
					message.obj = Strings.getString(R.string.send_loading);
					message.what = 11112;
					mHandler.sendMessage(message);
					agreeApplyVotePerson(agreeRemark);
				}
				
			}else if (mType == 2) {//同意加入公开分组
				Message message = new Message();
				message.obj = Strings.getString(R.string.send_loading);
				message.what = 11112;
				mHandler.sendMessage(message);
				agreeApplyPersonalGroup(agreeRemark);
			}
			break;
		case R.id.refuseBtn://拒绝
			String refuseRemark = mReasonEditText.getText().toString();
			// Refusing is blocked with a toast until a remark is typed, and no request is sent.
			if (TextUtils.isEmpty(refuseRemark)) {//请填写拒绝理由
				showToast(Strings.getString(R.string.please_input) + Strings.getString(R.string.remark));
				return;
			}
			if (mType == 1) {
				Message message = new Message();
				message.obj = Strings.getString(R.string.send_loading);
				message.what = 11112;
				mHandler.sendMessage(message);
				refuseApply(refuseRemark);
			}else if (mType == 3) {
				if (!TextUtils.isEmpty(mApplyData.mExtendMap.get("id"))) {
					Message message = new Message();
					message.obj = Strings.getString(R.string.send_loading);
					message.what = 11112;
					mHandler.sendMessage(message);
					refuseApplyVotePerson(refuseRemark);
				}
			}else if (mType == 2) {
				Message message = new Message();
				message.obj = Strings.getString(R.string.send_loading);
				message.what = 11112;
				mHandler.sendMessage(message);
				refuseApplyPersonalGroup(refuseRemark);
			}
			break;
		case R.id.pic_iv://查看申请附带的图片
			// Opens the full image only when a picture was parsed from the request content.
			if(!TextUtils.isEmpty(picture)){
				startActivity(new Intent(mContext,ShowImageActivity.class).putExtra("imageurl", picture));
			}
			
			break;
		case R.id.header:
			// Opens the applicant's profile by passing their uid as "fuid".
			if (mApplyData != null && mApplyData.mUser != null) {
				Intent intent = new Intent(mContext, ProfileActivity.class);
				intent.putExtra("fuid", mApplyData.mUser.uid);
				startActivity(intent);
			}
			break;
		
		default:
			break;
		}
	}
	
	//同意申请
	private void agreeApply(final String reason){
		// The agree call for type 1 runs on a new thread because it is a blocking network request;
		// its outcome reaches the UI only through mHandler.
		new Thread(){
			public void run() {
				if (Common.verifyNetwork(mContext)) {//网络通畅
					try {
						AppState appState = Common.getUniversityInfo().agreeApply(mGroupID, mApplyData.mUser.uid, reason);
						// Success means a non-null state with code 0; anything else is a failure
						// whose server errorMsg is shown when non-empty, otherwise the
						// operate_failed string.
						if (appState != null && appState.code == 0) {//agree成功
							mHandler.sendEmptyMessage(11113);
							
						}else{//agree失败
							Message message = new Message();
							message.what = 11818;
							if (appState != null && appState.errorMsg != null 
									&& !appState.errorMsg.equals("")) {
								message.obj = appState.errorMsg;
							}else {
								message.obj = Strings.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(message);
						}
					} catch (UniversityException e) {
						// The exception is only printed; the user sees the timeout string, because
						// 11307 is sent with no obj.
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}
				}else{//网络不通畅
					mHandler.sendEmptyMessage(11306);
				}
			};
		}.start();
	}
	
	
	//拒绝申请
	private void refuseApply(final String reason){
		// Same flow as agreeApply, but calls disagreeApply with the refusal remark.
		new Thread(){
			public void run() {
				if (Common.verifyNetwork(mContext)) {//网络通畅
					try {
						AppState appState = Common.getUniversityInfo().disagreeApply(mGroupID, mApplyData.mUser.uid, reason);
						if (appState != null && appState.code == 0) {//refuse成功 
							mHandler.sendEmptyMessage(11113);//已拒绝
						}else{//refuse失败
							Message message = new Message();
							message.what = 11818;
							if (appState != null && appState.errorMsg != null 
									&& !appState.errorMsg.equals("")) {
								message.obj = appState.errorMsg;
							}else {
								message.obj = Strings.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(message);
						}
					} catch (UniversityException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}
				}else{//网络不通畅
					mHandler.sendEmptyMessage(11306);
				}
			};
		}.start();
	}
	
	
	//同意加入投票分组
	private void agreeApplyVotePerson(final String reason){
		// The voter agree call uses the "id" and "type" entries of mApplyData.mExtendMap in place
		// of mGroupID, and reports through the same message codes.
		new Thread(){
			public void run() {
				if (Common.verifyNetwork(mContext)) {//网络通畅
					try {
						AppState appState = Common.getUniversityInfo().agreeVoter(mApplyData.mExtendMap.get("id"), mApplyData.mUser.uid, mApplyData.mExtendMap.get("type"), reason);
						if (appState != null && appState.code == 0) {//成功
							mHandler.sendEmptyMessage(11113);
						}
						else{//失败
							Message message = new Message();
							message.what = 11818;
							if (appState != null && appState.errorMsg != null 
									&& !appState.errorMsg.equals("")) {
								message.obj = appState.errorMsg;
							}else {
								message.obj = Strings.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(message);
						}
					} catch (UniversityException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}
				}else{//网络不通畅
					mHandler.sendEmptyMessage(11306);
				}
			};
		}.start();
	}
	
	
	//拒绝加入投票分组
	private void refuseApplyVotePerson(final String reason){
		// Like agreeApplyVotePerson but sends no "type" entry, only the id, the applicant uid and
		// the remark.
		new Thread(){
			public void run() {
				if (Common.verifyNetwork(mContext)) {//网络通畅
					try {
						AppState appState = Common.getUniversityInfo().disagreeVoter(mApplyData.mExtendMap.get("id"), mApplyData.mUser.uid, reason);
						if (appState != null && appState.code == 0) {
							mHandler.sendEmptyMessage(11113);
						}
						else{//失败
							Message message = new Message();
							message.what = 11818;
							if (appState != null && appState.errorMsg != null 
									&& !appState.errorMsg.equals("")) {
								message.obj = appState.errorMsg;
							}else {
								message.obj = Strings.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(message);
						}
					} catch (UniversityException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}
				}else{//网络不通畅
					mHandler.sendEmptyMessage(11306);
				}
			};
		}.start();
		
	}
	
	
	
	//同意申请加入公开分组
	private void agreeApplyPersonalGroup(final String reason){
		// The type 2 agree call against mGroupID; result handling matches the other workers.
		new Thread(){
			public void run() {
				if (Common.verifyNetwork(mContext)) {//网络通畅
					try {
						AppState appState = Common.getUniversityInfo().agreeApplyPersonalGroup(mGroupID, mApplyData.mUser.uid, reason);
						if (appState != null && appState.code == 0) {//成功
							mHandler.sendEmptyMessage(11113);//已同意该申请加入公开分组的请求
						}
						else{//失败
							Message message = new Message();
							message.what = 11818;
							if (appState != null && appState.errorMsg != null 
									&& !appState.errorMsg.equals("")) {
								message.obj = appState.errorMsg;
							}else {
								message.obj = Strings.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(message);
						}
					} catch (UniversityException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}
				}else{//网络不通畅
					mHandler.sendEmptyMessage(11306);
				}
			};
		}.start();
	}
	
	
	//拒绝加入公开分组
	private void refuseApplyPersonalGroup(final String reason){
		// The type 2 refuse call, with the same success rule of a non-null state with code 0.
		new Thread(){
			public void run() {
				if (Common.verifyNetwork(mContext)) {//网络通畅
					try {
						AppState appState = Common.getUniversityInfo().refuseApplyPersonalGroup(mGroupID, mApplyData.mUser.uid, reason);
						if (appState != null && appState.code == 0) {
							mHandler.sendEmptyMessage(11113);
						}
						else{//失败
							Message message = new Message();
							message.what = 11818;
							if (appState != null && appState.errorMsg != null 
									&& !appState.errorMsg.equals("")) {
								message.obj = appState.errorMsg;
							}else {
								message.obj = Strings.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(message);
						}
					} catch (UniversityException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}
				}else{//网络不通畅
					mHandler.sendEmptyMessage(11306);
				}
			};
		}.start();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views even though every result is posted from a worker thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11112://开始向服务器请求,进度条
				String text1 = (String) msg.obj;
				showProgressDialog(text1);
				break;
				
			// Every sender in this class posts 11307 with no obj, so the timeout string is what
			// gets shown.
			case 11307://网络请求超时
				hideProgressDialog();
				String text2 = (String) msg.obj;
				if (text2 == null || text2.equals("")) {
					text2 = Strings.getString(R.string.timeout);
				}
				showToast(text2);
				break;
				
			case 11306://网络未连接
				hideProgressDialog();
				showToast(Strings.getString(R.string.network_error));
				break;
				
			// On success the bar is hidden, two broadcasts ask other screens to refresh the
			// applicant list and the management count, and the activity closes.
			case 11113://同意/拒绝申请成功
				showToast(Strings.getString(R.string.operate_success));
				baseHideProgressDialog();
				mBottomLayout.setVisibility(View.GONE);
				mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_REFRESH_APPLY_PERSON_LIST"));//发送广播->更新“申请加入群组”List
				mContext.sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_REFRESH_MANAGE_COUNT"));//刷新进入个人管理页面，更改提示数字
				finish();
				break;
				
			// A null or empty obj falls back to the operate_failed string.
			case 11818://操作失败弹窗提示
				hideProgressDialog();
				String text = (String) msg.obj;
				if (text == null || text.equals("")) {
					text = Strings.getString(R.string.operate_failed);
				}
				showToast(text);
				break;
			default:
				break;
			}
		};
	};
	
}
