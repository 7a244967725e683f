/*
 * Lists the notifications stored by the chat SDK, filtered to one category chosen by the launching
 * intent's "type" extra, and lets the user act on them. onCreate registers mReceiver and builds
 * the list through initComponent and getNotifyList; later broadcasts either reload that list or
 * close the screen. Tapping a row marks it read, then opens another screen, broadcasts a jump, or
 * shows a bottom dialog whose agree and refuse buttons start a background thread that calls the
 * server through Common.getUniversityInfo(). Worker threads report back only through mHandler,
 * which shows toasts, hides the progress dialog and refreshes the adapter; mNotifyList is shared
 * by the adapter and the click handlers, which index it by row position; the threads act on the
 * row taken when they were started.
 */
package com.talritro;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.talritro.adapter.NotifyAdapter;
import com.talritro.badger.BadgerUtil;
import com.talritro.entity.AppState;
import com.talritro.entity.NotifyType;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表Activity
 *
 */
public class NotifyActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * When received, mReceiver reloads the list from the SDK store and refreshes the adapter.
	 */
	public static final String ACTION_NOTIFY_SYSTEM_MESSAGE = "com.talritro.intent.action.ACTION_NOTIFY_SYSTEM_MESSAGE";
	/**
	 * When received, mReceiver finishes this activity.
	 */
	public static final String NOTIFY_DESTORY_ACTION = "com.talritro.intent.action.NOTIFY_DESTORY_ACTION";

	private ListView mListView;
	private NotifyAdapter mAdapter;
	/**
	 * The same list instance is handed to NotifyAdapter, and getNotifyList clears and refills it
	 * in place, so the adapter sees new rows after notifyDataSetChanged.
	 */
	private List<TCNotifyVo> mNotifyList = new ArrayList<TCNotifyVo>();
	/**
	 * Set only after registerReceiver succeeds, so onDestroy never unregisters a receiver that was
	 * not registered.
	 */
	private boolean mIsRegisterReceiver = false;
	/**
	 * Toggled by the right title button; while true the adapter shows its per-row cancel controls.
	 */
	private boolean mIsEdit = false;

	/**
	 * Compared against NotifyType.NOTIFY_TYPE ordinals; only notifications whose mapped type has
	 * this ordinal are listed, and a missing extra gives 0, the first constant.
	 */
	int mNotifyType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_page);
		this.mContext = this;
		mNotifyType = getIntent().getIntExtra("type", 0);
		this.registerFinishReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NOTIFY_SYSTEM_MESSAGE);
		filter.addAction(NOTIFY_DESTORY_ACTION);
		registerReceiver(mReceiver, filter);
		mIsRegisterReceiver = true;
		initComponent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, not only on creation, so a status-bar
		// notification posted while the screen was in the background is removed.
		this.clearNotification();
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initComponent() {
		this.setTitleContent(R.drawable.back_btn, R.drawable.del,
				Strings.getString(R.string.notification));
		// Sets the title to the name of the enum constant whose ordinal equals mNotifyType; for
		// example, type 2 selects the third constant. If no ordinal matches, the text passed to
		// setTitleContent stays.
		int count = NotifyType.NOTIFY_TYPE.values().length;
		for (int i = 0; i < count; i++) {
			NotifyType.NOTIFY_TYPE tmp = NotifyType.NOTIFY_TYPE.values()[i];
			if (tmp.ordinal() == mNotifyType) {
				setTitleText(tmp.getName());
			}
		}
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.notify_list);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		this.clearNotification();
		// Must run before the adapter is built so the adapter starts with the filtered rows.
		getNotifyList();
		mAdapter = new NotifyAdapter(mContext, mNotifyList);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Queries every stored notification, treats a null result as empty, and keeps, in query order,
	 * only those where NotifyType.getNotifyType(type).ordinal() equals mNotifyType.
	 */
	private void getNotifyList() {
		List<TCNotifyVo> notifyList = TCChatManager.getInstance()
				.queryNotifyList();
		if (notifyList == null) {
			notifyList = new ArrayList<TCNotifyVo>();
		}
		// Clearing first keeps repeated broadcast reloads from duplicating rows.
		mNotifyList.clear();
		for (int i = 0; i < notifyList.size(); i++) {
			Log.d("扩展消息", notifyList.get(i).getExtendStr()+"||");
			if (NotifyType.getNotifyType(notifyList.get(i).getType())
					.ordinal() == mNotifyType) {
				mNotifyList.add(notifyList.get(i));
			}
		}
	}

	private void clearNotification() {
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// If the service lookup returns null, the cancel is skipped rather than failing.
		if (nm != null) {
			nm.cancel(1000000023);
		}
	}

	/**
	 * Writes the adapter's flag directly, so it needs mAdapter, which exists only after
	 * initComponent.
	 */
	public void showCancelBtn(boolean isCancel) {
		mAdapter.mIsCancel = isCancel;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		if (mIsRegisterReceiver) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// Each press flips edit mode: the icon alternates between the delete and complete
			// images, and the adapter's cancel flag follows mIsEdit.
			if (mIsEdit) {
				mIsEdit = false;
				mRightBtn.setImageResource(R.drawable.del);
				showCancelBtn(false);
			} else {
				mIsEdit = true;
				mRightBtn.setImageResource(R.drawable.title_complete_btn);
				showCancelBtn(true);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 广播
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action.equals(ACTION_NOTIFY_SYSTEM_MESSAGE)) {
					getNotifyList();
					// setData gets the same list the adapter already holds, now refilled in place.
					mAdapter.setData(mNotifyList);
					mAdapter.notifyDataSetChanged();
				} else if (action.equals(NOTIFY_DESTORY_ACTION)) {
					finish();
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int pos,
			long id) {
		// pos indexes mNotifyList, so the list order must match the adapter's rows.
		TCNotifyVo tcNotifyVo = mNotifyList.get(pos);
		// A read state of 0 counts as unread: the badge drops by one, the row is set to 1 and
		// saved with updateNotify, and two broadcasts ask other screens to recount. Tapping an
		// already-read row changes none of this.
		if (tcNotifyVo.getNotifyReadState() == 0) {
			// 减少未读数
			BadgerUtil.INSTANCE.reduceNumber(1);
		}
		if (mNotifyList.get(pos).getNotifyReadState() == 0) {
			mNotifyList.get(pos).setNotifyReadState(1);
			TCChatManager.getInstance().updateNotify(mNotifyList.get(pos));
			mAdapter.notifyDataSetChanged();
			// 发送一个广播通知更新
			// 获取未读消息数 并显示
			mContext.sendBroadcast(new Intent(
					"com.talritro.intent.action.UPDATE_COUNT_ACTION"));
			mContext.sendBroadcast(new Intent(
					"com.talritro.fragment.intent.action.ACTION_UPDATE_SESSION_UNREAD_COUNT"));
		}
		Log.d("消息类型", JSON.toJSONString(tcNotifyVo));
        Intent intent = null;
		// Branches on the raw notification type; any type without a case here is only marked read.
		switch (mNotifyList.get(pos).getType()) {
		case 10001:
		case 10002:
		case 10003:
		case 10004:
			// Opens the profile with the sender's user id, the row position and the type;
			// "fromnotice" is set to 1 for the profile screen.
			intent = new Intent(mContext, ProfileActivity.class);
			intent.putExtra("fuid", mNotifyList.get(pos).getUserId());
			intent.putExtra("fromnotice", 1);
			intent.putExtra("pos", pos);
			intent.putExtra("type", mNotifyList.get(pos).getType());
			startActivity(intent);
			break;
		case 10005:
			// Types 10005 and 10006 send the same jump action with the room's group id, differing
			// only in the "type" string, through the application context.
			intent = new Intent("com.talritro.intent.action.jump.group");
			intent.putExtra("groupId", tcNotifyVo.getRoomID());
			intent.putExtra("type", "socialtime");
			UniversityApp.appContext.sendBroadcast(intent);
			break;
		case 10006:
			intent = new Intent("com.talritro.intent.action.jump.group");
			intent.putExtra("groupId", tcNotifyVo.getRoomID());
			intent.putExtra("type", "mevote");
			UniversityApp.appContext.sendBroadcast(intent);
			break;
		case 205:
		case 10011:
		case 10017:
			// Once a successful agree or refuse sets processed to 1, tapping the row again opens
			// no dialog.
			if (mNotifyList.get(pos).getProcessed() == 0) {
				showPromptDialog(pos, mNotifyList.get(pos).getType());
			}
			break;
		case 1: {
			//查看点赞列表
			intent =new Intent(mContext, ViewZanPersonListActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("groupid", (String)tcNotifyVo.getExtendMap().get("groupid"));
			intent.putExtra("messageid",(String)tcNotifyVo.getExtendMap().get("messageid"));
			mContext.startActivity(intent);
		}
		break;

		default:
			break;
		}
	}

	/**
	 * Builds a bottom sheet from chat_add_menu_dialog and reuses its buttons: sendType becomes
	 * agree, camera becomes refuse, gallery becomes view-user-info, and cancelbtn dismisses. The
	 * position and type are copied into finals so the listeners can use them.
	 */
	private void showPromptDialog(int pos, int type) {
		final int currentType = type;
		final int pos_1 = pos;
		final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.chat_add_menu_dialog, null);
		layout.setMinimumWidth(10000);

		Button agree = (Button) layout.findViewById(R.id.sendType);
		Button refuse = (Button) layout.findViewById(R.id.camera);
		Button cancel = (Button) layout.findViewById(R.id.cancelbtn);
		Button viewAddInfo = (Button) layout.findViewById(R.id.gallery);

		// The gallery row holding the view-user-info button stays visible only for type 10001.
		if (currentType != 10001) {
			layout.findViewById(R.id.galleryLayout).setVisibility(View.GONE);
		}
		refuse.setBackgroundResource(R.drawable.bottom_half_transparent_btn);
		agree.setText(Strings.getString(R.string.agree));
		refuse.setText(Strings.getString(R.string.refuse));
		cancel.setText(Strings.getString(R.string.cancel));
		if (currentType != 205) {
			viewAddInfo.setText(Strings.getString(R.string.view_user_info));
		}

		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				// 投票类通知需要扩展数据才能处理
				if ((currentType != 10011 && currentType != 10017)
						|| mNotifyList.get(pos_1).getExtendMap() != null) {
					// The progress message is queued before agree starts its thread, so mHandler
					// shows the dialog before any result message arrives to hide it.
					Message msg = new Message();
					msg.obj = Strings.getString(R.string.send_loading);
					msg.what = sendpermissions;
					mHandler.sendMessage(msg);
					agree(pos_1, currentType);
				}
			}
		});
		refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				// Uses the same queue order as agree but with different loading text; like agree,
				// vote types need the extend map.
				if ((currentType != 10011 && currentType != 10017)
						|| mNotifyList.get(pos_1).getExtendMap() != null) {
					Message msg = new Message();
					msg.obj = Strings.getString(R.string.add_more_loading);
					msg.what = sendpermissions;
					mHandler.sendMessage(msg);
					refuse(pos_1, currentType);
				}
			}
		});
		viewAddInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				// 查看用户信息
				if (currentType != 205) {
					Intent intent = new Intent(mContext, ProfileActivity.class);
					intent.putExtra("fuid", mNotifyList.get(pos_1).getUserId());
					intent.putExtra("fromnotice", 1);
					intent.putExtra("pos", pos_1);
					intent.putExtra("type", currentType);
					startActivity(intent);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});

		// Gravity.BOTTOM anchors the sheet to the bottom edge; the attributes are applied with
		// onWindowAttributesChanged before the content is set and the dialog is shown.
		WindowManager.LayoutParams layoutParams = dlg.getWindow().getAttributes();
		layoutParams.x = 0;
		layoutParams.y = -1000;
		layoutParams.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(layoutParams);
		// A touch outside or the back key dismisses the dialog, the same as the cancel button.
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	/**
	 * Every supported type starts its own thread with the same steps: check the network, call the
	 * server, and on code 0 mark the row processed, save it and post operate_success. A null
	 * result or nonzero code posts operate_failed with the server's errorMsg if it is non-empty,
	 * or else the default text. UniversityException posts timeout, and no network posts
	 * network_error.
	 */
	private void agree(final int pos, final int type) {
		final TCNotifyVo tcNotifyVo = mNotifyList.get(pos);
		if (type == 10011) {
			new Thread() {
				public void run() {
					if (Common.verifyNetwork(mContext)) {
						AppState appState = null;
						try {
							// Type 10011 sends the room id plus the extend map's "id" and "type"
							// values as strings.
							appState = Common.getUniversityInfo()
									.agreeInviteToBeVotePerson(tcNotifyVo
											.getRoomID(), tcNotifyVo
											.getExtendMap().get("id")
											.toString(), tcNotifyVo
											.getExtendMap().get("type")
											.toString());
							if (appState != null && appState.code == 0) {
								tcNotifyVo.setProcessed(1);
								TCChatManager.getInstance().updateNotify(
										tcNotifyVo);
								mHandler.sendEmptyMessage(operate_success);
							} else {
								Message msg = new Message();
								msg.what = operate_failed;
								if (appState != null
										&& appState.errorMsg != null
										&& !appState.errorMsg.equals("")) {
									msg.obj = appState.errorMsg;
								} else {
									msg.obj = Strings
											.getString(R.string.operate_failed);
								}
								mHandler.sendMessage(msg);
							}
						} catch (UniversityException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(timeout);
						}
					} else {
						mHandler.sendEmptyMessage(network_error);
					}
				}
			}.start();
		} else if (type == 205) {
			new Thread() {
				public void run() {
					if (Common.verifyNetwork(mContext)) {
						AppState appState = null;
						try {
							// Type 205 sends the room id; on success it also broadcasts a group
							// list refresh before reporting.
							appState = Common.getUniversityInfo().agreeInvite(tcNotifyVo
									.getRoomID());
							if (appState != null && appState.code == 0) {
								tcNotifyVo.setProcessed(1);
								TCChatManager.getInstance().updateNotify(
										tcNotifyVo);
								mContext.sendBroadcast(new Intent(
										"com.talritro.intent.action.ACTION_REFRESH_GROUP_LIST"));
								mHandler.sendEmptyMessage(operate_success);
							} else {
								Message msg = new Message();
								msg.what = operate_failed;
								if (appState != null
										&& appState.errorMsg != null
										&& !appState.errorMsg.equals("")) {
									msg.obj = appState.errorMsg;
								} else {
									msg.obj = Strings
											.getString(R.string.operate_failed);
								}
								mHandler.sendMessage(msg);
							}
						} catch (UniversityException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(timeout);
						}
					} else {
						mHandler.sendEmptyMessage(network_error);
					}
				}
			}.start();
		} else if (type == 10001) {
			new Thread() {
				public void run() {
					if (Common.verifyNetwork(mContext)) {
						AppState appState = null;
						try {
							// Type 10001 sends only the notification's user id.
							appState = Common.getUniversityInfo().agreeFriend(tcNotifyVo
									.getUserId());
							if (appState != null && appState.code == 0) {
								tcNotifyVo.setProcessed(1);
								TCChatManager.getInstance().updateNotify(
										tcNotifyVo);
								mHandler.sendEmptyMessage(operate_success);
							} else {
								Message msg = new Message();
								msg.what = operate_failed;
								if (appState != null
										&& appState.errorMsg != null
										&& !appState.errorMsg.equals("")) {
									msg.obj = appState.errorMsg;
								} else {
									msg.obj = Strings
											.getString(R.string.operate_failed);
								}
								mHandler.sendMessage(msg);
							}
						} catch (UniversityException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(timeout);
						}
					} else {
						mHandler.sendEmptyMessage(network_error);
					}
				}

			}.start();
		} else if (type == 10017) {
			new Thread() {
				public void run() {
					if (Common.verifyNetwork(mContext)) {
						AppState appState = null;
						try {
							// Type 10017 sends the extend map's "voteid" and the notification's
							// user id.
							appState = Common.getUniversityInfo().supportFriend(tcNotifyVo
									.getExtendMap().get("voteid")
									.toString(), tcNotifyVo
									.getUserId());
							if (appState != null && appState.code == 0) {
								tcNotifyVo.setProcessed(1);
								TCChatManager.getInstance().updateNotify(
										tcNotifyVo);
								mHandler.sendEmptyMessage(operate_success);
							} else {
								Message msg = new Message();
								msg.what = operate_failed;
								if (appState != null
										&& appState.errorMsg != null
										&& !appState.errorMsg.equals("")) {
									msg.obj = appState.errorMsg;
								} else {
									msg.obj = Strings
											.getString(R.string.operate_failed);
								}
								mHandler.sendMessage(msg);
							}
						} catch (UniversityException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(timeout);
						}
					} else {
						mHandler.sendEmptyMessage(network_error);
					}
				}

			}.start();
		}
	}

	/**
	 * Follows the same thread, result and error steps as agree, but calls the declining server
	 * methods.
	 */
	private void refuse(final int pos, final int type) {
		final TCNotifyVo tcNotifyVo = mNotifyList.get(pos);
		if (type == 10011) {
			new Thread() {
				public void run() {
					if (Common.verifyNetwork(mContext)) {
						AppState appState = null;
						try {
							// Type 10011 declines with the room id and the extend map's "id" only,
							// without "type".
							appState = Common.getUniversityInfo()
									.refuseInviteToBeVotePerson(
											tcNotifyVo.getRoomID(),
											tcNotifyVo.getExtendMap()
													.get("id").toString());
							if (appState != null && appState.code == 0) {
								tcNotifyVo.setProcessed(1);
								TCChatManager.getInstance().updateNotify(
										tcNotifyVo);
								mHandler.sendEmptyMessage(operate_success);
							} else {
								Message msg = new Message();
								msg.what = operate_failed;
								if (appState != null
										&& appState.errorMsg != null
										&& !appState.errorMsg.equals("")) {
									msg.obj = appState.errorMsg;
								} else {
									msg.obj = Strings
											.getString(R.string.operate_failed);
								}
								mHandler.sendMessage(msg);
							}
						} catch (UniversityException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(timeout);
						}
					} else {
						mHandler.sendEmptyMessage(network_error);
					}
				}
			}.start();
		} else if (type == 205) {
			new Thread() {
				public void run() {
					if (Common.verifyNetwork(mContext)) {
						AppState appState = null;
						try {
							// Type 205 declines with the room id; unlike agree, no group list
							// refresh is broadcast.
							appState = Common.getUniversityInfo().disagreeInvite(tcNotifyVo
									.getRoomID());
							if (appState != null && appState.code == 0) {
								tcNotifyVo.setProcessed(1);
								TCChatManager.getInstance().updateNotify(
										tcNotifyVo);
								Message msg = new Message();
								msg.what = operate_success;
								msg.arg1 = 1;
								mHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = operate_failed;
								if (appState != null
										&& appState.errorMsg != null
										&& !appState.errorMsg.equals("")) {
									msg.obj = appState.errorMsg;
								} else {
									msg.obj = Strings
											.getString(R.string.operate_failed);
								}
								mHandler.sendMessage(msg);
							}
						} catch (UniversityException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(timeout);
						}
					} else {
						mHandler.sendEmptyMessage(network_error);
					}
				}
			}.start();
		} else if (type == 10001) {
			new Thread() {
				public void run() {
					if (Common.verifyNetwork(mContext)) {
						AppState appState = null;
						try {
							// Type 10001 declines with the user id.
							appState = Common.getUniversityInfo().refuseFriend(tcNotifyVo
									.getUserId());
							if (appState != null && appState.code == 0) {
								tcNotifyVo.setProcessed(1);
								TCChatManager.getInstance().updateNotify(
										tcNotifyVo);
								Message msg = new Message();
								msg.what = operate_success;
								msg.arg1 = 1;
								mHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = operate_failed;
								if (appState != null
										&& appState.errorMsg != null
										&& !appState.errorMsg.equals("")) {
									msg.obj = appState.errorMsg;
								} else {
									msg.obj = Strings
											.getString(R.string.operate_failed);
								}
								mHandler.sendMessage(msg);
							}
						} catch (UniversityException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(timeout);
						}
					} else {
						mHandler.sendEmptyMessage(network_error);
					}
				}
			}.start();
		} else if (type == 10017) {
			new Thread() {
				public void run() {
					if (Common.verifyNetwork(mContext)) {
						AppState appState = null;
						try {
							// Type 10017 declines with the extend map's "voteid" and the user id.
							appState = Common.getUniversityInfo().disSupportFriend(tcNotifyVo
									.getExtendMap().get("voteid")
									.toString(), tcNotifyVo
									.getUserId());
							if (appState != null && appState.code == 0) {
								tcNotifyVo.setProcessed(1);
								TCChatManager.getInstance().updateNotify(
										tcNotifyVo);
								mHandler.sendEmptyMessage(operate_success);
							} else {
								Message msg = new Message();
								msg.what = operate_failed;
								if (appState != null
										&& appState.errorMsg != null
										&& !appState.errorMsg.equals("")) {
									msg.obj = appState.errorMsg;
								} else {
									msg.obj = Strings
											.getString(R.string.operate_failed);
								}
								mHandler.sendMessage(msg);
							}
						} catch (UniversityException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(timeout);
						}
					} else {
						mHandler.sendEmptyMessage(network_error);
					}
				}
			}.start();
		}
	}

	/**
	 * Message codes shared between the worker threads and mHandler; they only need to differ from
	 * each other.
	 */
	private static final int sendpermissions = 11112;
	private static final int operate_failed = 11818;
	private static final int operate_success = 11113;
	/** 网络异常 */
	private static final int network_error = 11306;
	/** 请求超时 */
	private static final int timeout = 11307;

	/**
	 * Created when the activity's fields are initialised, so it handles messages on the main
	 * thread; all UI work caused by worker results happens here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case sendpermissions:
				String loadingStr = (String) msg.obj;
				// The loading text comes in msg.obj from the dialog listeners.
				showProgressDialog(loadingStr);
				break;
			case network_error:
				baseHideProgressDialog();
				showToast(Strings.getString(R.string.network_error));
				break;
			case timeout:
				baseHideProgressDialog();
				String timeoutStr = (String) msg.obj;
				// Worker threads post timeout as an empty message whose obj is null, so they
				// always get the default timeout text.
				if (timeoutStr == null || timeoutStr.equals("")) {
					timeoutStr = Strings.getString(R.string.timeout);
				}
				showToast(timeoutStr);
				break;
			case operate_success:
				showToast(Strings.getString(R.string.operate_success));
				baseHideProgressDialog();
				// Refreshes the rows so they show the processed state the worker thread set on the
				// shared list.
				mAdapter.notifyDataSetChanged();
				break;
			case operate_failed:
				baseHideProgressDialog();
				String operateRes = (String) msg.obj;
				// Covers both a missing obj and an empty string by falling back to the default
				// failure text.
				if (operateRes == null || operateRes.equals("")) {
					operateRes = Strings.getString(R.string.operate_failed);
				}
				showToast(operateRes);
				break;
			default:
				break;
			}
		}
	};
}
