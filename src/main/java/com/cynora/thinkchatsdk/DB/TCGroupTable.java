/*
 * Stores the groups (type 200) and temporary chats (type 300) of the logged-in SDK user, one row
 * per group id and type. A row holds the group's fields under the chat server's key names and is
 * read back through new TCGroup(JSONObject); TCNotifyRoomTable keeps its rooms the same way.
 */
package com.cynora.thinkchatsdk.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynora.thinkchatsdk.entity.TCGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance works on the database the caller passes in. Every read and write is limited to the
 * login uid that TCMessageTable.loginUid() returns at call time, so rows stored under another
 * login stay in the file but cannot be seen.
 */
public class TCGroupTable {

	public static final String TABLE_NAME = "TCGroupTable";

	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_LOGINID = "loginID";
	/** the group's own columns, named as the chat server's keys */
	static final String[] GROUP_TEXT_COLUMNS = {"id", "name", "logosmall", "logolarge", "description", "uid", "extend"};
	/**
	 * These columns are read back with cursor.getInt, so a NULL stored in one of them reaches
	 * TCGroup as 0.
	 */
	static final String[] GROUP_INTEGER_COLUMNS = {"count", "role", "isjoin", "getmsg"};

	/**
	 * This selection finds one row. Its arguments go in the order login uid, group id, type, which
	 * matches the primary key.
	 */
	private static final String KEY = COLUMN_LOGINID + "=? AND id=? AND " + COLUMN_TYPE + "=?";

	/**
	 * Each SQL string is built on the first request and then cached in a static field, so all
	 * instances share it.
	 */
	private static String mSQLCreateTable;
	private static String mSQLDeleteTable;

	private SQLiteDatabase mDBStore;

	public static String getCreateTableSQLString() {
		if (mSQLCreateTable == null) {
			// groupColumns returns a new map on each call, so adding type and loginID here does
			// not change the columns TCNotifyRoomTable gets.
			HashMap<String, String> columnMap = groupColumns();
			columnMap.put(COLUMN_TYPE, "integer");
			columnMap.put(COLUMN_LOGINID, "text");
			mSQLCreateTable = TCSqlHelper.formCreateTableSqlString(TABLE_NAME, columnMap,
					"primary key(id," + COLUMN_TYPE + "," + COLUMN_LOGINID + ")");
		}
		return mSQLCreateTable;
	}

	public static String getDeleteTableSQLString() {
		if (mSQLDeleteTable == null) {
			mSQLDeleteTable = TCSqlHelper.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteTable;
	}

	public TCGroupTable(SQLiteDatabase db) {
		mDBStore = db;
	}

	/** stores the group, replacing a stored one with the same id and type */
	public void insert(TCGroup info, int type) {
		ContentValues values = values(info);
		values.put(COLUMN_TYPE, type);
		values.put(COLUMN_LOGINID, TCMessageTable.loginUid());
		// replace deletes any row that clashes on the (id, type, loginID) primary key and then
		// inserts the new one. Storing the same group again therefore overwrites all of its
		// columns instead of failing.
		mDBStore.replace(TABLE_NAME, null, values);
	}

	/**
	 * Each group is written by its own statement and no transaction is opened here. A failure
	 * partway through leaves the groups written before it in the table.
	 */
	public void insert(List<TCGroup> list, int type) {
		for (TCGroup info : list) {
			insert(info, type);
		}
	}

	public TCGroup query(String groupId, int type) {
		List<TCGroup> list = query(KEY, TCMessageTable.loginUid(), groupId, String.valueOf(type));
		// Returns null when the current login has no group with this id and type.
		return list.isEmpty() ? null : list.get(0);
	}

	public List<TCGroup> queryList(int type) {
		// No ORDER BY is given, so the list comes back in whatever order SQLite returns the rows.
		return query(COLUMN_LOGINID + "=? AND " + COLUMN_TYPE + "=?", TCMessageTable.loginUid(), String.valueOf(type));
	}

	public void updateGroupGetMsg(TCGroup info, int type) {
		ContentValues values = new ContentValues();
		values.put("getmsg", info.getGroupGetMsg());
		// Only the getmsg column changes. If the group is not stored, no row matches and nothing
		// is created.
		mDBStore.update(TABLE_NAME, values, KEY, new String[]{TCMessageTable.loginUid(), info.getGroupID(), String.valueOf(type)});
	}

	public void updateGroupName(TCGroup info, int type) {
		ContentValues values = new ContentValues();
		values.put("name", info.getGroupName());
		mDBStore.update(TABLE_NAME, values, KEY, new String[]{TCMessageTable.loginUid(), info.getGroupID(), String.valueOf(type)});
	}

	public void deleteGroup(String groupId, int type) {
		mDBStore.delete(TABLE_NAME, KEY, new String[]{TCMessageTable.loginUid(), groupId, String.valueOf(type)});
	}

	/**
	 * The args fill the ? placeholders of the selection in order. The cursor is closed in finally
	 * even if building a group throws.
	 */
	private List<TCGroup> query(String selection, String... args) {
		List<TCGroup> list = new ArrayList<TCGroup>();
		Cursor cursor = mDBStore.query(TABLE_NAME, null, selection, args, null, null, null);
		try {
			while (cursor.moveToNext()) {
				list.add(group(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * This is package-private so that TCNotifyRoomTable can lay out the same group columns.
	 */
	static HashMap<String, String> groupColumns() {
		HashMap<String, String> columnMap = new HashMap<String, String>();
		for (String column : GROUP_TEXT_COLUMNS) {
			columnMap.put(column, "text");
		}
		for (String column : GROUP_INTEGER_COLUMNS) {
			columnMap.put(column, "integer");
		}
		return columnMap;
	}

	/**
	 * TCNotifyRoomTable shares this method. It holds only the group's own columns, and each caller
	 * adds its own key columns.
	 */
	static ContentValues values(TCGroup info) {
		ContentValues values = new ContentValues();
		values.put("id", info.getGroupID());
		values.put("name", info.getGroupName());
		values.put("logosmall", info.getGroupLogoSmall());
		values.put("logolarge", info.getGroupLogoLarge());
		values.put("description", info.getGroupDescription());
		values.put("uid", info.getCreatorID());
		values.put("extend", info.getExtendStr());
		values.put("count", info.getGroupMenberCount());
		values.put("role", info.getGroupRole());
		values.put("isjoin", info.getGroupIsJoin());
		values.put("getmsg", info.getGroupGetMsg());
		return values;
	}

	/** the group of the cursor's row */
	static TCGroup group(Cursor cursor) {
		// The row is turned back into the server's JSON shape, so that TCGroup's JSON constructor
		// reads stored groups the same way it reads server data.
		JSONObject json = new JSONObject();
		try {
			for (String column : GROUP_TEXT_COLUMNS) {
				json.put(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
			}
			for (String column : GROUP_INTEGER_COLUMNS) {
				json.put(column, cursor.getInt(cursor.getColumnIndexOrThrow(column)));
			}
			// extend is stored as text, and only a value that starts with "{" is parsed back into
			// an object. For any other value, including "" from a NULL column, putting null
			// removes the key. A value that starts with "{" but does not parse throws; the catch
			// below then leaves extend as the raw string.
			String extend = json.optString("extend");
			json.put("extend", extend.startsWith("{") ? new JSONObject(extend) : null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new TCGroup(json);
	}
}
