/*
 * Stores the group (room) a notification is about, one row per notification id and group id,
 * with the columns of TCGroupTable.
 */
package com.cynora.thinkchatsdk.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynora.thinkchatsdk.entity.TCGroup;

import java.util.HashMap;

/**
 * Rows here carry no login uid and no type. A room stored under a notification id is therefore
 * read the same way by every login.
 */
public class TCNotifyRoomTable {

	public static final String TABLE_NAME = "TCNotifyRoomTable";

	public static final String COLUMN_NOTIFY_ID = "notifyID";

	private static final String KEY = COLUMN_NOTIFY_ID + "=? AND id=?";

	private static String mSQLCreateTable;
	private static String mSQLDeleteTable;

	private SQLiteDatabase mDBStore;

	public static String getCreateTableSQLString() {
		if (mSQLCreateTable == null) {
			// Starts from TCGroupTable's group columns and adds notifyID. The primary key is
			// notifyID together with the group id.
			HashMap<String, String> columnMap = TCGroupTable.groupColumns();
			columnMap.put(COLUMN_NOTIFY_ID, "text");
			mSQLCreateTable = TCSqlHelper.formCreateTableSqlString(TABLE_NAME, columnMap,
					"primary key(" + COLUMN_NOTIFY_ID + ",id)");
		}
		return mSQLCreateTable;
	}

	public static String getDeleteTableSQLString() {
		if (mSQLDeleteTable == null) {
			mSQLDeleteTable = TCSqlHelper.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteTable;
	}

	public TCNotifyRoomTable(SQLiteDatabase db) {
		mDBStore = db;
	}

	/** a notification without a room object stores none */
	public void insert(String notifyId, TCGroup room) {
		if (room == null) {
			return;
		}
		ContentValues values = TCGroupTable.values(room);
		values.put(COLUMN_NOTIFY_ID, notifyId);
		// This is a plain insert, not insertOrThrow. A second insert for the same notification and
		// room breaks the primary key, SQLiteDatabase.insert returns -1 instead of throwing, and
		// the first row stays as it was.
		mDBStore.insert(TABLE_NAME, null, values);
	}

	public void update(String notifyId, TCGroup room) {
		if (room == null) {
			return;
		}
		// All group columns of the matching row are rewritten. The values include the id, so the
		// row keeps its key.
		mDBStore.update(TABLE_NAME, TCGroupTable.values(room), KEY, new String[]{notifyId, room.getGroupID()});
	}

	public void delete(String notifyId, TCGroup room) {
		mDBStore.delete(TABLE_NAME, KEY, new String[]{notifyId, room.getGroupID()});
	}

	public TCGroup query(String notifyId, String roomId) {
		Cursor cursor = mDBStore.query(TABLE_NAME, null, KEY, new String[]{notifyId, roomId}, null, null, null);
		try {
			// Only the first row is read. The selection covers the whole primary key, so at most
			// one row can match.
			return cursor.moveToFirst() ? TCGroupTable.group(cursor) : null;
		} finally {
			cursor.close();
		}
	}
}
