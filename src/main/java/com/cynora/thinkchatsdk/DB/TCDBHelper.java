/*
 * Opens the chat SDK's SQLite file through one shared SQLiteOpenHelper and creates its tables:
 * messages, sessions, groups, notifications and the users and rooms notifications refer to. An
 * upgrade drops and recreates them.
 */
package com.cynora.thinkchatsdk.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TCDBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "thinkchat.db";
	public static final int DATABASE_VERSION = 1;

	private static TCDBHelper mInstance;

	private TCDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized TCDBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TCDBHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TCMessageTable.getCreateTableSQLString());
		db.execSQL(TCSessionTable.getCreateTableSQLString());
		db.execSQL(TCGroupTable.getCreateTableSQLString());
		db.execSQL(TCNotifyTable.getCreateTableSQLString());
		db.execSQL(TCNotifyUserTable.getCreateTableSQLString());
		db.execSQL(TCNotifyRoomTable.getCreateTableSQLString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(TCMessageTable.getDeleteTableSQLString());
		db.execSQL(TCSessionTable.getDeleteTableSQLString());
		db.execSQL(TCGroupTable.getDeleteTableSQLString());
		db.execSQL(TCNotifyTable.getDeleteTableSQLString());
		db.execSQL(TCNotifyUserTable.getDeleteTableSQLString());
		db.execSQL(TCNotifyRoomTable.getDeleteTableSQLString());
		onCreate(db);
	}
}
