/*
 * Stores the conversations of the logged-in SDK user, one row per party id (fromId) and chat
 * type: name, head and extend. A session read back also carries, from TCMessageTable, its last
 * message with its time and the number of its unread received messages; lists hold only the
 * sessions that still have messages (deleteSession keeps the row), newest first.
 */
package com.cynora.thinkchatsdk.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A session is matched to its messages through fromID, which TCMessageTable stores as the session
 * id. For chat type 100 that is the other party; otherwise it is the message's toId.
 */
public class TCSessionTable {

	public static final String TABLE_NAME = "TCSessionTable";

	public static final String COLUMN_FROM_ID = "fromID";
	public static final String COLUMN_CHAT_TYPE = "chatType";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_HEAD = "head";
	public static final String COLUMN_EXTEND = "extend";
	public static final String COLUMN_LOGINID = "loginID";

	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";

	/**
	 * The arguments go in the order login uid, party id, chat type, which matches the primary key.
	 */
	private static final String KEY = COLUMN_LOGINID + "=? AND " + COLUMN_FROM_ID + "=? AND " + COLUMN_CHAT_TYPE + "=?";

	private static String mSQLCreateTable;
	private static String mSQLDeleteTable;

	private SQLiteDatabase mDBStore;

	public static String getCreateTableSQLString() {
		if (mSQLCreateTable == null) {
			HashMap<String, String> columnMap = new HashMap<String, String>();
			columnMap.put(COLUMN_FROM_ID, COLUMN_TEXT_TYPE);
			columnMap.put(COLUMN_CHAT_TYPE, COLUMN_INTEGER_TYPE);
			columnMap.put(COLUMN_NAME, COLUMN_TEXT_TYPE);
			columnMap.put(COLUMN_HEAD, COLUMN_TEXT_TYPE);
			columnMap.put(COLUMN_EXTEND, COLUMN_TEXT_TYPE);
			columnMap.put(COLUMN_LOGINID, COLUMN_TEXT_TYPE);
			mSQLCreateTable = TCSqlHelper.formCreateTableSqlString(TABLE_NAME, columnMap,
					"primary key(" + COLUMN_FROM_ID + "," + COLUMN_CHAT_TYPE + "," + COLUMN_LOGINID + ")");
		}
		return mSQLCreateTable;
	}

	public static String getDeleteTableSQLString() {
		if (mSQLDeleteTable == null) {
			mSQLDeleteTable = TCSqlHelper.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteTable;
	}

	public TCSessionTable(SQLiteDatabase db) {
		mDBStore = db;
	}

	/** false when the session is already stored */
	public boolean insert(TCSession vo) {
		// values() carries only name, head and extend. insert adds the key columns, while update
		// passes them as its selection instead.
		ContentValues values = values(vo);
		values.put(COLUMN_FROM_ID, vo.getFromId());
		values.put(COLUMN_CHAT_TYPE, vo.getChatType());
		values.put(COLUMN_LOGINID, TCMessageTable.loginUid());
		try {
			// insertOrThrow raises SQLiteConstraintException when the primary key is already
			// stored. The catch turns that into false, and the stored name, head and extend stay
			// as they were.
			mDBStore.insertOrThrow(TABLE_NAME, null, values);
			return true;
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** stores name, head and extend of the session vo.getFromId() of chatType */
	public boolean update(TCSession vo, int chatType) {
		// The row is chosen by the chatType parameter, not by vo.getChatType(). The method returns
		// true only when a row matched.
		return mDBStore.update(TABLE_NAME, values(vo), KEY,
				new String[]{TCMessageTable.loginUid(), vo.getFromId(), String.valueOf(chatType)}) > 0;
	}

	public TCSession query(String fromId, int chatType) {
		// A single lookup also goes through the private query, so it carries the last message and
		// the unread count. It is not filtered by held, so a session with no messages is still
		// returned, with a null message.
		List<TCSession> list = query(KEY, TCMessageTable.loginUid(), fromId, String.valueOf(chatType));
		return list.isEmpty() ? null : list.get(0);
	}

	public List<TCSession> query() {
		return held(query(COLUMN_LOGINID + "=?", TCMessageTable.loginUid()));
	}

	public List<TCSession> query(int chatType) {
		return held(query(COLUMN_LOGINID + "=? AND " + COLUMN_CHAT_TYPE + "=?", TCMessageTable.loginUid(),
				String.valueOf(chatType)));
	}

	private static List<TCSession> held(List<TCSession> list) {
		// Removes the sessions that have no message left, for example after
		// TCMessageTable.delete(sessionId, chatType), while their rows stay in this table.
		list.removeIf(vo -> vo.getTCMessage() == null);
		return list;
	}

	/** unread received messages of all sessions */
	public int querySessionCount() {
		return new TCMessageTable(mDBStore).queryUnreadCount();
	}

	/** unread received messages of the sessions of chatType */
	public int querySessionCount(int chatType) {
		return new TCMessageTable(mDBStore).queryUnreadCount(chatType);
	}

	public boolean delete(String fromId, int chatType) {
		// Only the session row is deleted; its messages in TCMessageTable are kept.
		return mDBStore.delete(TABLE_NAME, KEY,
				new String[]{TCMessageTable.loginUid(), fromId, String.valueOf(chatType)}) > 0;
	}

	private List<TCSession> query(String selection, String... args) {
		// One TCMessageTable on the same database serves the lookups for every row.
		TCMessageTable messages = new TCMessageTable(mDBStore);
		List<TCSession> list = new ArrayList<TCSession>();
		Cursor cursor = mDBStore.query(TABLE_NAME, null, selection, args, null, null, null);
		try {
			while (cursor.moveToNext()) {
				TCSession vo = new TCSession();
				vo.setFromId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FROM_ID)));
				vo.setChatType(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CHAT_TYPE)));
				vo.setSessionName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
				vo.setSessionHead(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_HEAD)));
				vo.setSessionExtendStr(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EXTEND)));
				// An autoId of -1 drops the auto_id bound, and a size of 1 takes the single row
				// with the highest auto_id. The "last" message is therefore the last one inserted,
				// which need not be the one with the latest send time.
				List<TCMessage> last = messages.query(vo.getFromId(), -1, vo.getChatType(), 1);
				if (!last.isEmpty()) {
					vo.setTCMessage(last.get(0));
					// A session with no messages keeps whatever last-message time a new TCSession
					// starts with, and the sort below compares that value like any other.
					vo.setLastMessageTime(last.get(0).getSendTime());
				}
				// Each row costs two more queries on the message table, so reading n sessions runs
				// 2n message queries.
				vo.setUnreadCount(messages.queryUnreadCount(vo.getFromId(), vo.getChatType()));
				list.add(vo);
			}
		} finally {
			cursor.close();
		}
		// Sorts newest first. A session whose last time is 200 comes before one at 100, and
		// sessions with equal times keep their cursor order because Collections.sort is stable.
		Collections.sort(list, new Comparator<TCSession>() {
			@Override
			public int compare(TCSession a, TCSession b) {
				// Long.compare gives the correct sign for any two times, which subtracting two
				// longs and casting to int would not.
				return Long.compare(b.getLastMessageTime(), a.getLastMessageTime());
			}
		});
		return list;
	}

	private static ContentValues values(TCSession vo) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, vo.getSessionName());
		values.put(COLUMN_HEAD, vo.getSessionHead());
		values.put(COLUMN_EXTEND, vo.getSessionExtendStr());
		return values;
	}
}
