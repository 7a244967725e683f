/*
 * Opens the app's SQLite file through one shared SQLiteOpenHelper. It creates the four tables on
 * first open. When the stored version is below DataBaseVersion, it drops and recreates them, so an
 * upgrade discards all stored rows.
 */
package com.talritro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	
	public static final String DataBaseName = "gim.db";
	public static final int DataBaseVersion = 8;
	/**
	 * Created by the first getInstance call and kept with that call's context; later contexts are
	 * ignored.
	 */
	private static DBHelper mInstance;
	private SQLiteDatabase mDB = null;
	
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }
	
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// mDB is set only here, so it stays null when the file already existed, and close then
    	// relies on super.close alone.
    	if(mDB == null)
    	{
    		mDB = db;
    	}
		
    	db.execSQL(ZanMessageTable.getCreateTableSQLString());
    	db.execSQL(ZanUserTable.getCreateTableSQLString());
    	db.execSQL(VoteTable.getCreateTableSQLString());
    	db.execSQL(CommentTable.getCreateTableSQLString());
	}
    
	public static synchronized DBHelper getInstance(Context context)
	{
		if (mInstance == null)
		{
            mInstance = new DBHelper(context, DataBaseName, null, DataBaseVersion);
        }
        return mInstance;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL(ZanMessageTable.getDeleteTableSQLString());
		db.execSQL(ZanUserTable.getDeleteTableSQLString());
		db.execSQL(VoteTable.getDeleteTableSQLString());
		db.execSQL(CommentTable.getDeleteTableSQLString());
		// The DROP statements must run first so the CREATE IF NOT EXISTS statements build fresh
		// tables instead of keeping the old ones.
		onCreate(db);
	}
	
	@Override
	public synchronized void close() 
	{
		if(mDB != null)
		{
			mDB.close();
		}
		super.close();
	}
}
