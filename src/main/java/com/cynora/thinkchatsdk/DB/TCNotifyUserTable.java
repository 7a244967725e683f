/*
 * Stores the user a notification is about, one row per notification id and user id, read back
 * through new TCUser(JSONObject).
 */
package com.cynora.thinkchatsdk.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynora.thinkchatsdk.entity.TCUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Like TCNotifyRoomTable, rows are keyed only by notification id and user id, with no login uid.
 */
public class TCNotifyUserTable {

	public static final String TABLE_NAME = "TCNotifyUserTable";

	public static final String COLUMN_NOTIFY_ID = "notifyID";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_HEAD = "head";
	public static final String COLUMN_EXTEND = "extend";

	private static final String KEY = COLUMN_NOTIFY_ID + "=? AND " + COLUMN_UID + "=?";

	private static String mSQLCreateTable;
	private static String mSQLDeleteTable;

	private SQLiteDatabase mDBStore;

	public static String getCreateTableSQLString() {
		if (mSQLCreateTable == null) {
			HashMap<String, String> columnMap = new HashMap<String, String>();
			columnMap.put(COLUMN_NOTIFY_ID, "text");
			columnMap.put(COLUMN_UID, "text");
			columnMap.put(COLUMN_NAME, "text");
			columnMap.put(COLUMN_HEAD, "text");
			columnMap.put(COLUMN_EXTEND, "text");
			mSQLCreateTable = TCSqlHelper.formCreateTableSqlString(TABLE_NAME, columnMap,
					"primary key(" + COLUMN_NOTIFY_ID + "," + COLUMN_UID + ")");
		}
		return mSQLCreateTable;
	}

	public static String getDeleteTableSQLString() {
		if (mSQLDeleteTable == null) {
			mSQLDeleteTable = TCSqlHelper.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteTable;
	}

	public TCNotifyUserTable(SQLiteDatabase db) {
		mDBStore = db;
	}

	/** a notification without a user object stores none */
	public void insert(String notifyId, TCUser user) {
		if (user == null) {
			return;
		}
		// values() holds only name, head and extend. insert adds the two key columns here, while
		// update uses them as its selection instead.
		ContentValues values = values(user);
		values.put(COLUMN_NOTIFY_ID, notifyId);
		values.put(COLUMN_UID, user.getUserID());
		// When the (notifyID, uid) pair is already stored, insert returns -1 without throwing and
		// the existing row stays unchanged.
		mDBStore.insert(TABLE_NAME, null, values);
	}

	public void update(String notifyId, TCUser user) {
		if (user == null) {
			return;
		}
		// If no row matches notifyId and the user's id, nothing is changed or created.
		mDBStore.update(TABLE_NAME, values(user), KEY, new String[]{notifyId, user.getUserID()});
	}

	public void delete(String notifyId, TCUser user) {
		mDBStore.delete(TABLE_NAME, KEY, new String[]{notifyId, user.getUserID()});
	}

	public TCUser query(String notifyId, String uid) {
		Cursor cursor = mDBStore.query(TABLE_NAME, null, KEY, new String[]{notifyId, uid}, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			JSONObject json = new JSONObject();
			// The JSON is built with the keys that TCUser's constructor reads, and they match the
			// column names.
			json.put("uid", cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_UID)));
			json.put("name", cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
			json.put("head", cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_HEAD)));
			String extend = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EXTEND));
			// extend is parsed only when it starts with "{"; otherwise the key is left out. Text
			// that starts with "{" but fails to parse goes to the catch, and the query returns
			// null instead of a user.
			if (extend != null && extend.startsWith("{")) {
				json.put("extend", new JSONObject(extend));
			}
			return new TCUser(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The cursor is closed on every path: the early null return, a normal return and a
			// JSONException.
			cursor.close();
		}
	}

	private static ContentValues values(TCUser user) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, user.getName());
		values.put(COLUMN_HEAD, user.getHead());
		values.put(COLUMN_EXTEND, user.getExtendStr());
		return values;
	}
}
