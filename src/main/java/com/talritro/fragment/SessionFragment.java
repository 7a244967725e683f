/*
 * Shows the chat session list with one fixed entry per notification type at the top. initSession
 * reads the stored sessions and notifications from TCChatManager and builds the notification
 * entries with unread counts and a preview. It then hands the chat sessions to sort, which orders
 * them newest first on a worker thread, puts the notification entries in front and posts the
 * combined list to mHandler as REFRESH_ADAPTER. mHandler copies that list into mSessionList, which
 * backs the adapter and is what every click, long click and delete indexes by position. An
 * UPDATE_COUNT_ACTION broadcast reruns the whole load, and its receiver lives from onCreate to
 * onDestroy.
 */
package com.talritro.fragment;

import android.app.Dialog;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talritro.ChatUserActivity;
import com.talritro.NotifyActivity;
import com.talritro.R;
import com.talritro.adapter.SessionAdapter;
import com.talritro.entity.NotifyType;
import com.talritro.global.Strings;
import com.talritro.listener.ItemButtonClickListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.cynora.thinkchatsdk.entity.TextMessageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SessionFragment extends BaseFragment implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener{

    /**
     * Broadcast action that makes this fragment reload its sessions and notification counts.
     */
    public static final String UPDATE_COUNT_ACTION = "com.talritro.intent.action.UPDATE_COUNT_ACTION";
    /**
     * Notification entries first, then chat sessions newest first; list-view positions index
     * straight into it.
     */
    public List<TCSession> mSessionList = new ArrayList<TCSession>();
	public ListView mListView;
	private SessionAdapter mAdapter;
	private View		   mView;
    /**
     * Matches "emoji_" followed by zero to three digits.
     */
    public static final String EMOJIREX = "emoji_[\\d]{0,3}";
    /**
     * What-code that sort uses to hand its finished list to mHandler.
     */
    private static final int REFRESH_ADAPTER 	   = 1;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(UPDATE_COUNT_ACTION)) {
                    initSession();
                }
            }
        }
    };
    /**
     * Chat type constant with value 0.
     */
    public static final int NOTIFY_TYPE_2 = 0;
    /**
     * Rebuilt on every initSession call, with one entry per NotifyType.NOTIFY_TYPE value.
     */
    List<TCSession> mNotifySessionList = new ArrayList<TCSession>();
    private List<TCNotifyVo> mNotifyList;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE_COUNT_ACTION);
		mContext.registerReceiver(mReceiver, filter);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
    

	
	@Override
    public void onDestroy() {
        // Unregisters the receiver that onCreate registered on mContext.
        super.onDestroy();
     // 注销接收器
		mContext.unregisterReceiver(mReceiver);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		   // A kept mView is detached from its old parent before it is returned, because a view
		   // can have only one parent; it is inflated only the first time.
		   if(mView != null) {
	            ViewGroup parent = (ViewGroup)mView.getParent();
	            if(parent != null) {
	                parent.removeView(mView);
	            }
	        } else {
	            mView = LayoutInflater.from(getActivity()).inflate(R.layout.session_layout, null);
	        }
		return mView;
	}

	@Override
	void setupViews(View view) {
		view.findViewById(R.id.title_layout).setVisibility(View.GONE);
		mListView = (ListView) view.findViewById(R.id.session_list);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		// The first load runs as soon as the views exist; later loads come from the
		// UPDATE_COUNT_ACTION broadcast.
		initSession();
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case REFRESH_ADAPTER:
					List<TCSession> list = (List<TCSession>) msg.obj;
					// A null list leaves mSessionList as it was, but the adapter is still
					// refreshed.
					if (list != null) {
						if (mSessionList != null) mSessionList.clear();
						mSessionList.addAll(list);
					}
                    updateListView();
					break;

				default:
					break;
			}
		}
	};
	
	private void initSession() {
		// Asks TCChatManager for sessions with argument 100; a null result is treated as no
		// sessions.
		List<TCSession> sessionList = TCChatManager.getInstance().getSessionList(100);
		if (sessionList == null) {
			sessionList = new ArrayList<TCSession>();
		}

        // A null notification list is treated as empty, so every notification entry then shows
        // zero unread and no preview.
        mNotifyList = TCChatManager.getInstance().queryNotifyList();
        if (mNotifyList == null) {
            mNotifyList = new ArrayList<TCNotifyVo>();
        }

        // 预制通知类型session
        mNotifySessionList.clear();
		// Each placeholder gets the enum value's ordinal as its chat type and getName as its
		// title. No fromId is set here.
		final int length = NotifyType.NOTIFY_TYPE.values().length;
		for(int i = 0; i < length; i++) {
			TCSession session = new TCSession();
			NotifyType.NOTIFY_TYPE ntype = NotifyType.NOTIFY_TYPE.values()[i];
			session.setChatType(ntype.ordinal());
			session.setSessionName(ntype.getName());
            mNotifySessionList.add(session);
		}

        // 匹配通知信息
        for (int i = 0; i < mNotifySessionList.size(); i++) {
            // A notification counts toward the entry whose chat type equals the ordinal of
            // NotifyType.getNotifyType(type). Each unread one (read state 0) adds 1. The first
            // match in queryNotifyList order supplies the entry's time and preview text, because
            // later matches find a message already set. Example: notifications A (unread), B
            // (read) and C (unread) of one type give an unread count of 2 and A's time and
            // content.
            TCSession session = mNotifySessionList.get(i);
            for (int j = 0; j < mNotifyList.size(); j++) {
                TCNotifyVo notifyVo = mNotifyList.get(j);
                if (NotifyType.getNotifyType(notifyVo.getType()).ordinal() == session.getChatType()) {
                    // 设置未读数量
                    if (notifyVo.getNotifyReadState() == 0) {
                        session.setUnreadCount(session.getUnreadCount() + 1);
                    }

                    if (session.getTCMessage() == null) {
                        session.setLastMessageTime(notifyVo.getTime());
                        TCMessage message = new TCMessage();
                        message.setTextMessageBody(new TextMessageBody(notifyVo.getContent()));
                        session.setTCMessage(message);
                    }

                }
            }
        }


		// Loading finishes asynchronously; the list only changes when mHandler receives
		// REFRESH_ADAPTER.
		sort(sessionList);
	}
	
	/**
	 * 按照时间的先后顺序排列
	 * @param sessionList
	 */
	private void sort(final List<TCSession> sessionList) {
		final List<TCSession> notifySessions = new ArrayList<TCSession>(mNotifySessionList);
		new Thread() {
			@Override
			public void run() {
                if (sessionList != null && sessionList.size() != 0) {
					// Comparing session2's time to session1's puts larger last-message times
					// first, so the newest chat comes first.
					Collections.sort(sessionList, new Comparator<TCSession>() {
						@Override
						public int compare(TCSession session1, TCSession session2) {

							Long long1 = session2.getLastMessageTime();
							Long long2 = session1.getLastMessageTime();
							return long1.compareTo(long2);
						}

					});
				}
                // 将预制的通知session添加到排好序的列表前面
                sessionList.addAll(0, notifySessions);
				// Notification entries are inserted at index 0 after sorting, so they stay ahead
				// of every chat whatever their times. They are added even when there are no chat
				// sessions.
				Message msg = new Message();
				msg.what = REFRESH_ADAPTER;
				msg.obj = sessionList;
				mHandler.sendMessage(msg);

			}
		}.start();
	}

	/**
	 * Given to the adapter for taps on a row's content area and on its delete button.
	 */
	private ItemButtonClickListener mListener = new ItemButtonClickListener() {

		@Override
		public void onItemBtnClick(View view, int position) {
			switch (view.getId()) {

			case R.id.ll_content:
				// Same routing as onItemClick: notification entries open NotifyActivity, and
				// others open ChatUserActivity.
				if (NotifyType.isNotify(mSessionList.get(position).getChatType())) {
					// 点击通知
					Intent intent = new Intent(mContext, NotifyActivity.class);
					intent.putExtra("type", mSessionList.get(position).getChatType());
					startActivity(intent);
				}else{
					Intent intent = new Intent(mContext, ChatUserActivity.class);
					intent.putExtra("session", mSessionList.get(position));
					startActivity(intent);
				}
				break;

			case R.id.deletebtn:
				// Notification entries are skipped. Others are deleted in TCChatManager by
				// fromId and chat type, removed at this position, and the list is refreshed before
				// the unread-count update action is broadcast.
				if (!NotifyType.isNotify(mSessionList.get(position).getChatType())) { //通知不能删除
					TCChatManager.getInstance().deleteSession(
							mSessionList.get(position).getFromId(),
							mSessionList.get(position).getChatType());
					mSessionList.remove(position);
					updateListView();
					mContext.sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_UPDATE_SESSION_UNREAD_COUNT"));
				}
				break;

			default:
				break;
			}

		}
	};

	private void updateListView() {
		// The adapter is created only once, with mWidth and the row-button listener; later
		// refreshes pass the same list and notify it.
		if (mAdapter != null) {
			mAdapter.setData(mSessionList);
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new SessionAdapter(mContext, mSessionList, mWidth);
			mAdapter.setItemBtnClickListener(mListener);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		// There are no cases, so every click is ignored.
		switch (v.getId()) {
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A notification entry sends its chat type as "type"; a chat entry passes the TCSession
		// itself as "session".
		if (NotifyType.isNotify(mSessionList.get(position).getChatType())) {
			// 点击通知
			Intent intent = new Intent(mContext, NotifyActivity.class);
			intent.putExtra("type", mSessionList.get(position).getChatType());
			startActivity(intent);
			Log.d("消息类型", "" + mSessionList.get(position).getChatType());
		}else{
			Intent intent = new Intent(mContext, ChatUserActivity.class);
			intent.putExtra("session", mSessionList.get(position));
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   int position, long id) {
        // Delete is offered only for non-notification entries. Returning false for notification
        // entries reports the long click as not consumed.
        if (!NotifyType.isNotify(mSessionList.get(position).getChatType())) {
            showDeleteDialog(mContext, position);
            return true;
        }
		return false;
	}

    /**
     * 弹出删除选择框
     * @param position  会话序号
     */
    private void showDeleteDialog(Context context, final int position) {

        // Reuses the choose_picture_dialog layout: the first button is relabelled Delete, the
        // second is hidden, and the third becomes Cancel.
        final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.choose_picture_dialog, null);
        // An oversized minimum width lets the layout take the full width the dialog window allows.
        layout.setMinimumWidth(10000);

        Button btnCamera = (Button) layout.findViewById(R.id.camera);
        Button btnImage = (Button) layout.findViewById(R.id.gallery);
        Button btnCancel = (Button) layout.findViewById(R.id.cancelbtn);
        btnCamera.setText(Strings.getString(R.string.delete));
        btnImage.setVisibility(View.GONE);
        btnCancel.setText(Strings.getString(R.string.cancel));
        // Deletes the session captured when the dialog opened, with the same steps as the row
        // delete button.
        final TCSession session = mSessionList.get(position);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                TCChatManager.getInstance().deleteSession(
                        session.getFromId(),
                        session.getChatType());
                // A refresh may have replaced the row's object, so the row is found by fromId and
                // chat type.
                for (int i = 0; i < mSessionList.size(); i++) {
                    if (mSessionList.get(i).getChatType() == session.getChatType()
                            && TextUtils.equals(mSessionList.get(i).getFromId(), session.getFromId())) {
                        mSessionList.remove(i);
                        break;
                    }
                }
                updateListView();
            mContext.sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_UPDATE_SESSION_UNREAD_COUNT"));
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // Anchors the dialog at the bottom; it closes on back or on a touch outside.
        WindowManager.LayoutParams wl = dlg.getWindow().getAttributes();
        wl.x = 0;
        wl.y = -1000;
        wl.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(wl);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
    }
}
