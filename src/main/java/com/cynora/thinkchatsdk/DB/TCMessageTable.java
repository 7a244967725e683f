/*
 * Stores chat messages of the logged-in SDK user, one row per message tag. Each row keeps the keys
 * the queries use (session, chat type, vote id, send/read states, autoId for paging) and the whole
 * message as JSON in the chat server's push format, read back through new TCMessage(String). A
 * message belongs to the session of the other party for chat type 100, else to its toId. Lists
 * come oldest first; a page before an autoId anchor holds the older messages.
 */
package com.cynora.thinkchatsdk.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.BaseMessageBody;
import com.cynora.thinkchatsdk.entity.TCMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TCMessageTable {

	public static final String TABLE_NAME = "TCMessageTable";

	public static final String COLUMN_AUTO_ID = "auto_id";
	public static final String COLUMN_LOGINID = "loginID";
	public static final String COLUMN_SESSION_ID = "sessionID";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_TAG = "tag";
	public static final String COLUMN_CHAT_TYPE = "typechat";
	public static final String COLUMN_FROM_ID = "fromID";
	/** the "voteid" value of the message's to-extend, "" when it has none */
	public static final String COLUMN_VOTE_ID = "voteID";
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_SEND_STATE = "send_state";
	public static final String COLUMN_READ_STATE = "read_state";
	public static final String COLUMN_VOICE_READ_STATE = "voice_read_state";
	public static final String COLUMN_JSON = "json";

	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";

	/** the current login's rows */
	private static final String LOGIN = COLUMN_LOGINID + "=?";
	/** messages received and not yet read */
	private static final String UNREAD = " AND " + COLUMN_READ_STATE + "=0 AND " + COLUMN_FROM_ID + "<>" + COLUMN_LOGINID;

	private static String mSQLCreateTable;
	private static String mSQLDeleteTable;

	private SQLiteDatabase mDBStore;

	public static String getCreateTableSQLString() {
		if (mSQLCreateTable == null) {
			HashMap<String, String> columnMap = new HashMap<String, String>();
			columnMap.put(COLUMN_AUTO_ID, "integer primary key autoincrement");
			columnMap.put(COLUMN_LOGINID, COLUMN_TEXT_TYPE);
			columnMap.put(COLUMN_SESSION_ID, COLUMN_TEXT_TYPE);
			columnMap.put(COLUMN_ID, COLUMN_TEXT_TYPE);
			columnMap.put(COLUMN_TAG, COLUMN_TEXT_TYPE);
			columnMap.put(COLUMN_CHAT_TYPE, COLUMN_INTEGER_TYPE);
			columnMap.put(COLUMN_FROM_ID, COLUMN_TEXT_TYPE);
			columnMap.put(COLUMN_VOTE_ID, COLUMN_TEXT_TYPE);
			columnMap.put(COLUMN_TIME, COLUMN_INTEGER_TYPE);
			columnMap.put(COLUMN_SEND_STATE, COLUMN_INTEGER_TYPE);
			columnMap.put(COLUMN_READ_STATE, COLUMN_INTEGER_TYPE);
			columnMap.put(COLUMN_VOICE_READ_STATE, COLUMN_INTEGER_TYPE);
			columnMap.put(COLUMN_JSON, COLUMN_TEXT_TYPE);
			mSQLCreateTable = TCSqlHelper.formCreateTableSqlString(TABLE_NAME, columnMap,
					"unique(" + COLUMN_TAG + "," + COLUMN_LOGINID + ")");
		}
		return mSQLCreateTable;
	}

	public static String getDeleteTableSQLString() {
		if (mSQLDeleteTable == null) {
			mSQLDeleteTable = TCSqlHelper.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteTable;
	}

	public TCMessageTable(SQLiteDatabase db) {
		mDBStore = db;
	}

	/** the other party for chat type 100, the group or temporary chat otherwise */
	public static String sessionId(TCMessage info) {
		if (info.getChatType() == 100 && !info.getFromId().equals(loginUid())) {
			return info.getFromId();
		}
		return info.getToId();
	}

	/** false when a message with this tag is already stored; on success info gets its autoId */
	public boolean insert(TCMessage info) {
		ContentValues values = values(info);
		values.put(COLUMN_LOGINID, loginUid());
		values.put(COLUMN_TAG, info.getMessageTag());
		try {
			info.setAutoID((int) mDBStore.insertOrThrow(TABLE_NAME, null, values));
			return true;
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** up to size messages of the session before autoId (the newest ones when autoId <= 0) */
	public List<TCMessage> query(String sessionId, int autoId, int chatType, int size) {
		return before(LOGIN + " AND " + COLUMN_SESSION_ID + "=? AND " + COLUMN_CHAT_TYPE + "=?",
				autoId, size, sessionId, String.valueOf(chatType));
	}

	/** like query, limited to the messages of one vote (the "voteid" of their to-extend) */
	public List<TCMessage> queryByToExtend(String sessionId, int autoId, int size, String voteId) {
		return before(LOGIN + " AND " + COLUMN_SESSION_ID + "=? AND " + COLUMN_VOTE_ID + "=?",
				autoId, size, sessionId, voteId);
	}

	public TCMessage queryByID(String msgId) {
		List<TCMessage> list = page(LOGIN + " AND " + COLUMN_ID + "=?", 0, 1, loginUid(), msgId);
		return list.isEmpty() ? null : list.get(0);
	}

	/** page pageNum (from 1, newest first) of the session's messages */
	public List<TCMessage> queryMessageListByPage(String sessionId, int chatType, int pageNum, int size) {
		return page(LOGIN + " AND " + COLUMN_SESSION_ID + "=? AND " + COLUMN_CHAT_TYPE + "=?",
				Math.max(pageNum - 1, 0) * size, size, loginUid(), sessionId, String.valueOf(chatType));
	}

	/** the page before the pageCount newest pages of the session */
	public List<TCMessage> queryPreviousPageMessageList(String sessionId, int pageCount, int chatType, int size) {
		return page(LOGIN + " AND " + COLUMN_SESSION_ID + "=? AND " + COLUMN_CHAT_TYPE + "=?",
				pageCount * size, size, loginUid(), sessionId, String.valueOf(chatType));
	}

	/** the page before the pageCount newest pages of the session's unread messages */
	public List<TCMessage> queryUnreadMessageList(String sessionId, int pageCount, int chatType, int size) {
		return page(LOGIN + " AND " + COLUMN_SESSION_ID + "=? AND " + COLUMN_CHAT_TYPE + "=?" + UNREAD,
				pageCount * size, size, loginUid(), sessionId, String.valueOf(chatType));
	}

	/** unread messages of one session */
	public int queryUnreadCount(String sessionId, int chatType) {
		return count(LOGIN + " AND " + COLUMN_SESSION_ID + "=? AND " + COLUMN_CHAT_TYPE + "=?" + UNREAD,
				loginUid(), sessionId, String.valueOf(chatType));
	}

	/** unread messages of all sessions of chatType */
	public int queryUnreadCount(int chatType) {
		return count(LOGIN + " AND " + COLUMN_CHAT_TYPE + "=?" + UNREAD, loginUid(), String.valueOf(chatType));
	}

	/** unread messages of all sessions */
	public int queryUnreadCount() {
		return count(LOGIN + UNREAD, loginUid());
	}

	private int count(String selection, String... args) {
		return (int) DatabaseUtils.queryNumEntries(mDBStore, TABLE_NAME, selection, args);
	}

	/** marks the session's messages read; true when any was unread */
	public boolean updateReadState(String sessionId, int chatType) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_READ_STATE, 1);
		return mDBStore.update(TABLE_NAME, values, LOGIN + " AND " + COLUMN_SESSION_ID + "=? AND "
				+ COLUMN_CHAT_TYPE + "=? AND " + COLUMN_READ_STATE + "=0",
				new String[]{loginUid(), sessionId, String.valueOf(chatType)}) > 0;
	}

	public boolean updateMessageReadState(TCMessage info) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_READ_STATE, info.getReadState());
		return updateByTag(info, values);
	}

	public void updateMessageSendState(TCMessage info) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_SEND_STATE, info.getSendState());
		updateByTag(info, values);
	}

	public void updateVoiceReadState(TCMessage info) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_VOICE_READ_STATE, info.getVoiceReadState());
		updateByTag(info, values);
	}

	/** stores the send, read and voice-read states */
	public void update(TCMessage info) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_SEND_STATE, info.getSendState());
		values.put(COLUMN_READ_STATE, info.getReadState());
		values.put(COLUMN_VOICE_READ_STATE, info.getVoiceReadState());
		updateByTag(info, values);
	}

	/** replaces the stored message having the same tag with info (e.g. the server's copy) */
	public void updateMessage(TCMessage info) {
		updateByTag(info, values(info));
	}

	public boolean delete(String sessionId, int chatType) {
		return mDBStore.delete(TABLE_NAME, LOGIN + " AND " + COLUMN_SESSION_ID + "=? AND " + COLUMN_CHAT_TYPE + "=?",
				new String[]{loginUid(), sessionId, String.valueOf(chatType)}) > 0;
	}

	/** deletes the message with this tag */
	public void delete(String tag) {
		mDBStore.delete(TABLE_NAME, LOGIN + " AND " + COLUMN_TAG + "=?", new String[]{loginUid(), tag});
	}

	public void deleteByMsgId(String msgId) {
		mDBStore.delete(TABLE_NAME, LOGIN + " AND " + COLUMN_ID + "=?", new String[]{loginUid(), msgId});
	}

	/** deletes the session's messages whose to-extend "voteid" is voteId */
	public boolean deleteByExtend(String sessionId, int chatType, String voteId) {
		return mDBStore.delete(TABLE_NAME, LOGIN + " AND " + COLUMN_SESSION_ID + "=? AND " + COLUMN_CHAT_TYPE
				+ "=? AND " + COLUMN_VOTE_ID + "=?",
				new String[]{loginUid(), sessionId, String.valueOf(chatType), voteId}) > 0;
	}

	private boolean updateByTag(TCMessage info, ContentValues values) {
		return mDBStore.update(TABLE_NAME, values, LOGIN + " AND " + COLUMN_TAG + "=?",
				new String[]{loginUid(), info.getMessageTag()}) > 0;
	}

	private List<TCMessage> before(String selection, int autoId, int size, String... args) {
		List<String> all = new ArrayList<String>();
		all.add(loginUid());
		all.addAll(Arrays.asList(args));
		if (autoId > 0) {
			selection += " AND " + COLUMN_AUTO_ID + "<?";
			all.add(String.valueOf(autoId));
		}
		return page(selection, 0, size, all.toArray(new String[0]));
	}

	/** size rows from offset, newest first, handed back oldest first */
	private List<TCMessage> page(String selection, int offset, int size, String... args) {
		List<TCMessage> list = new ArrayList<TCMessage>();
		Cursor cursor = mDBStore.query(TABLE_NAME, null, selection, args, null, null,
				COLUMN_AUTO_ID + " DESC", offset + "," + size);
		try {
			while (cursor.moveToNext()) {
				TCMessage info = new TCMessage(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_JSON)));
				info.setAutoID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_AUTO_ID)));
				info.setSendState(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SEND_STATE)));
				info.setReadState(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_READ_STATE)));
				info.setVoiceReadState(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_VOICE_READ_STATE)));
				list.add(0, info);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static ContentValues values(TCMessage info) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_SESSION_ID, sessionId(info));
		values.put(COLUMN_ID, info.getMessageID());
		values.put(COLUMN_CHAT_TYPE, info.getChatType());
		values.put(COLUMN_FROM_ID, info.getFromId());
		String voteId = info.getToExtendMap() == null ? null : info.getToExtendMap().get("voteid");
		values.put(COLUMN_VOTE_ID, voteId == null ? "" : voteId);
		values.put(COLUMN_TIME, info.getSendTime());
		values.put(COLUMN_SEND_STATE, info.getSendState());
		values.put(COLUMN_READ_STATE, info.getReadState());
		values.put(COLUMN_VOICE_READ_STATE, info.getVoiceReadState());
		values.put(COLUMN_JSON, toJson(info));
		return values;
	}

	/** the message in the chat server's push format, as new TCMessage(String) reads it */
	private static String toJson(TCMessage info) {
		JSONObject js = new JSONObject();
		try {
			js.put("id", info.getMessageID());
			js.put("tag", info.getMessageTag());
			js.put("typechat", info.getChatType());
			js.put("fromid", info.getFromId());
			js.put("toid", info.getToId());
			js.put("fromname", info.getFromName());
			js.put("fromhead", info.getFromHead());
			js.put("toname", info.getToName());
			js.put("tohead", info.getToHead());
			putObject(js, "fromextend", info.getFromExtendStr());
			putObject(js, "toextend", info.getToExtendStr());
			js.put("extend", info.getMessageExtendStr());
			js.put("time", info.getSendTime());
			js.put("typefile", info.getMessageType());
			BaseMessageBody body = null;
			if (info.getTextMessageBody() != null) {
				js.put("content", info.getTextMessageBody().getContent());
				body = info.getTextMessageBody();
			}
			if (info.getVoiceMessageBody() != null) {
				js.put("voice", new JSONObject().put("url", info.getVoiceMessageBody().getVoiceUrl())
						.put("time", info.getVoiceMessageBody().getVoiceTime()));
				body = info.getVoiceMessageBody();
			}
			if (info.getImageMessageBody() != null) {
				js.put("image", new JSONObject().put("urlsmall", info.getImageMessageBody().getImageUrlS())
						.put("urllarge", info.getImageMessageBody().getImageUrlL())
						.put("width", info.getImageMessageBody().getImageSWidth())
						.put("height", info.getImageMessageBody().getImageSHeight()));
				body = info.getImageMessageBody();
			}
			if (info.getLocationMessageBody() != null) {
				js.put("location", new JSONObject().put("lat", info.getLocationMessageBody().getLocaitonLat())
						.put("lng", info.getLocationMessageBody().getLocaitonLng())
						.put("address", info.getLocationMessageBody().getLocationAddr()));
				body = info.getLocationMessageBody();
			}
			if (info.getFileMessageBody() != null) {
				js.put("file", new JSONObject().put("name", info.getFileMessageBody().getFileName())
						.put("size", info.getFileMessageBody().getFileLen())
						.put("url", info.getFileMessageBody().getFileUrl()));
				body = info.getFileMessageBody();
			}
			if (info.getVideoMessageBody() != null) {
				js.put("video", new JSONObject().put("url", info.getVideoMessageBody().getFileUrl())
						.put("urlsmall", info.getVideoMessageBody().getVideoThumbUrl())
						.put("time", info.getVideoMessageBody().getVideoLen())
						.put("width", info.getVideoMessageBody().getThumbWidth())
						.put("height", info.getVideoMessageBody().getThumbHeight()));
				body = info.getVideoMessageBody();
			}
			if (body != null) {
				putObject(js, "bodyextend", body.getExtendStr());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	private static void putObject(JSONObject js, String key, String json) throws JSONException {
		if (!TextUtils.isEmpty(json)) {
			js.put(key, new JSONObject(json));
		}
	}

	static String loginUid() {
		return TCChatManager.getInstance().getLoginUid();
	}
}
