/*
 * Stores per-user comment counts in a SQLite table keyed by group id, login id, vote id and
 * message id, and turns rows back into CommentCount objects. The static getters build and cache
 * the CREATE and DROP statements that DBHelper runs, and each instance works on an open database
 * handed in by the caller. Every write and read is limited to the current user id from
 * Common.getUid, and that same id is set as loginId on each object read back. Database errors are
 * caught and printed, and reach the caller only as false, null or a shorter list.
 */
package com.talritro.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talritro.UniversityApp;
import com.talritro.entity.CommentCount;
import com.talritro.global.Common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentTable implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public static final String TABLE_NAME = "CommentTable";
	/**
	 * Supplied by the caller; this class never opens or closes it.
	 */
	private SQLiteDatabase mDBStore;
	
	public static final String COLUMN_GROUP_ID = "groupId";  
	public static final String COLUMN_LOGIN_ID = "loginId";
	public static final String COLUMN_VOTE_ID = "voteId";
	public static final String COLUMN_MSG_ID = "msgId";
	public static final String COLUMN_MSG_COUNT = "msgCount";
	
	/**
	 * Built on the first call and reused afterwards. The build is not synchronized, so two threads
	 * may each build it, but both produce the same text.
	 */
	private static String mSQLCreateWeiboInfoTable;
	private static String mSQLDeleteWeiboInfoTable;
	
	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";
	/**
	 * Opening of the table constraint; getCreateTableSQLString closes it after naming the four key
	 * columns.
	 */
	public static final String PRIMARY_KEY_TYPE = "primary key("; 
	
	public CommentTable (SQLiteDatabase dbStore)
	{
		mDBStore = dbStore;
	}
	
	public static String getCreateTableSQLString() 
	{
		if (mSQLCreateWeiboInfoTable == null) 
		{
			// HashMap order is not fixed, so the column order in the CREATE statement may differ
			// from the order of these puts. The key constraint names its columns, so the order
			// does not matter.
			HashMap<String, String> mapp = new HashMap<String, String>();
			mapp.put(CommentTable.COLUMN_GROUP_ID, CommentTable.COLUMN_TEXT_TYPE);
			mapp.put(CommentTable.COLUMN_LOGIN_ID, CommentTable.COLUMN_TEXT_TYPE);
			mapp.put(CommentTable.COLUMN_VOTE_ID, CommentTable.COLUMN_INTEGER_TYPE);
			mapp.put(CommentTable.COLUMN_MSG_ID, CommentTable.COLUMN_INTEGER_TYPE);
			mapp.put(CommentTable.COLUMN_MSG_COUNT, CommentTable.COLUMN_INTEGER_TYPE);
			// The result is primary key(groupId,loginId,voteId,msgId), which leaves msgCount as
			// the only non-key column. A second row with the same four key values replaces the
			// first.
			mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, mapp,
					PRIMARY_KEY_TYPE + COLUMN_GROUP_ID + "," + COLUMN_LOGIN_ID + "," + COLUMN_VOTE_ID + "," + COLUMN_MSG_ID + ")");
		}
		
		return mSQLCreateWeiboInfoTable;
	}
	
	public static String getDeleteTableSQLString() 
	{
		if (mSQLDeleteWeiboInfoTable == null) 
		{
			mSQLDeleteWeiboInfoTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
		}
		
		return mSQLDeleteWeiboInfoTable;
	}
	
	public void insert(List<CommentCount> listCommentCount){
		// The loop walks the copy made by addAll, not the caller's list.
		List<CommentCount> tempList = new ArrayList<CommentCount>();
		tempList.addAll(listCommentCount);
		for(CommentCount l : tempList){
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_GROUP_ID, l.groupId);
			// The login id always comes from the current user; any loginId already set on the item
			// is ignored.
			cv.put(COLUMN_LOGIN_ID, Common.getUid(UniversityApp.getInstance()));
			cv.put(COLUMN_VOTE_ID, l.voteId);
			cv.put(COLUMN_MSG_ID, l.msgId);
			cv.put(COLUMN_MSG_COUNT, l.msgCount);
			try{
				// A replace deletes any row with the same key and then inserts, so this acts as an
				// upsert. A constraint failure on one item is printed and the loop moves on. There
				// is no enclosing transaction, so each row is committed on its own.
				mDBStore.replaceOrThrow(TABLE_NAME, null, cv);
			}catch(SQLiteConstraintException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same upsert as the list version, but returns false when a constraint error is caught.
	 */
	public boolean insert(CommentCount l){
		boolean success = true;
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_GROUP_ID, l.groupId);
		cv.put(COLUMN_LOGIN_ID, Common.getUid(UniversityApp.getInstance()));
		cv.put(COLUMN_VOTE_ID, l.voteId);
		cv.put(COLUMN_MSG_ID, l.msgId);
		cv.put(COLUMN_MSG_COUNT, l.msgCount);
		try{
			mDBStore.replaceOrThrow(TABLE_NAME, null, cv);
		} catch(SQLiteConstraintException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	/**
	 * Matches the row with this item's group, vote id and message id for the current user and sets
	 * its count. A caught constraint error is returned as false. Zero matched rows still returns true.
	 */
	public boolean update(CommentCount l){
		boolean success = true;
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_GROUP_ID, l.groupId);
		cv.put(COLUMN_LOGIN_ID, Common.getUid(UniversityApp.getInstance()));
		cv.put(COLUMN_VOTE_ID, l.voteId);
		cv.put(COLUMN_MSG_ID, l.msgId);
		cv.put(COLUMN_MSG_COUNT, l.msgCount);
		try{
			mDBStore.update(TABLE_NAME, cv, COLUMN_GROUP_ID + " = ? AND " + COLUMN_LOGIN_ID + "=? AND " +
					COLUMN_VOTE_ID + "=? AND " + COLUMN_MSG_ID + "=?",
					new String[]{String.valueOf(l.groupId), String.valueOf(Common.getUid(UniversityApp.getInstance())),
					String.valueOf(l.voteId), String.valueOf(l.msgId)});
		} catch(SQLiteConstraintException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	/**
	 * Removes every row of the group for the current user. Returns true even when nothing matched,
	 * and false on any exception.
	 */
	public boolean delete(String groupId){
		String sqlString = "";
		boolean success = true;
		sqlString = COLUMN_GROUP_ID + " = ? AND " + 
					COLUMN_LOGIN_ID + "=?";
		try {
			mDBStore.delete(TABLE_NAME, sqlString,
					new String[]{String.valueOf(groupId), String.valueOf(Common.getUid(UniversityApp.getInstance()))});
		} catch(Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Returns the one row for this key and the current user, or null when there is none or the
	 * read fails. The primary key allows at most one match.
	 */
	public CommentCount query(String groupId, int voteId, String msgId){
		CommentCount l = null;
		String sqlString = "";
		Cursor cursor = null;
		
		// voteId is an int and is placed directly into the SQL text; the string values are bound
		// as arguments.
		sqlString = "SELECT * FROM " + TABLE_NAME + " WHERE " +
					COLUMN_GROUP_ID + " = ? AND " +
					COLUMN_LOGIN_ID + "=? AND " +		
					COLUMN_VOTE_ID + "=" + voteId + " AND " +
					COLUMN_MSG_ID + " = ? ";
				
		try{
			cursor = mDBStore.rawQuery(sqlString, new String[]{String.valueOf(groupId),
					String.valueOf(Common.getUid(UniversityApp.getInstance())), String.valueOf(msgId)});
			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					int groupIdColumnIndex = cursor.getColumnIndex(COLUMN_GROUP_ID);
					int voteIdColumnIndex = cursor.getColumnIndex(COLUMN_VOTE_ID);
					int msgIdColumnIndex = cursor.getColumnIndex(COLUMN_MSG_ID);
					int msgCountIdColumnIndex = cursor.getColumnIndex(COLUMN_MSG_COUNT);
					
					// only hand out the row once it has been read completely
					CommentCount result = new CommentCount();
					result.groupId = cursor.getString(groupIdColumnIndex);
					result.loginId = Common.getUid(UniversityApp.getInstance());
					result.voteId = cursor.getInt(voteIdColumnIndex);
					result.msgId = cursor.getInt(msgIdColumnIndex);
					result.msgCount = cursor.getInt(msgCountIdColumnIndex);
					l = result;
				}
			}
		} 
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return l;
	}
	
	/**
	 * Returns every row of the current user. The result is null when there are no rows, an empty
	 * list if the query fails before reading, and only the rows read so far if it fails partway.
	 */
	public List<CommentCount> queryStarUser(){
		String sqlString = "";
		Cursor cursor = null;
		List<CommentCount> listCommentCount = new ArrayList<CommentCount>();
		try{
			sqlString = "SELECT * FROM " + TABLE_NAME + " WHERE " +
						COLUMN_LOGIN_ID + "='" + Common.getUid(UniversityApp.getInstance()) + "'";
			Log.e("query", sqlString);
			cursor = mDBStore.rawQuery(sqlString, null);
			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					int groupIdColumnIndex = cursor.getColumnIndex(COLUMN_GROUP_ID);
					int voteIdColumnIndex = cursor.getColumnIndex(COLUMN_VOTE_ID);
					int msgIdColumnIndex = cursor.getColumnIndex(COLUMN_MSG_ID);
					int msgCountIdColumnIndex = cursor.getColumnIndex(COLUMN_MSG_COUNT);
					do
					{
						CommentCount l = null;
						l = new CommentCount();
						l.groupId = cursor.getString(groupIdColumnIndex);
						l.loginId = Common.getUid(UniversityApp.getInstance());
						l.voteId = cursor.getInt(voteIdColumnIndex);
						l.msgId = cursor.getInt(msgIdColumnIndex);
						l.msgCount = cursor.getInt(msgCountIdColumnIndex);
						listCommentCount.add(l);
					} while(cursor.moveToNext());	
				}
				else
				{
					// The early return still runs the finally block, so the cursor is closed.
					return null;
				}
			}
		} 
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return listCommentCount;
	}
	
	/**
	 * Same statement and result rules as queryStarUser: null for no rows, an empty or partial list
	 * on failure.
	 */
	public List<CommentCount> query(){
		String sqlString = "";
		Cursor cursor = null;
		List<CommentCount> listCommentCount = new ArrayList<CommentCount>();
		try{
			sqlString = "SELECT * FROM " + TABLE_NAME + " WHERE " +
						COLUMN_LOGIN_ID + "='" + Common.getUid(UniversityApp.getInstance()) + "'";
			Log.e("query", sqlString);
			cursor = mDBStore.rawQuery(sqlString, null);
			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					int groupIdColumnIndex = cursor.getColumnIndex(COLUMN_GROUP_ID);
					int voteIdColumnIndex = cursor.getColumnIndex(COLUMN_VOTE_ID);
					int msgIdColumnIndex = cursor.getColumnIndex(COLUMN_MSG_ID);
					int msgCountIdColumnIndex = cursor.getColumnIndex(COLUMN_MSG_COUNT);
					do
					{
						CommentCount l = null;
						l = new CommentCount();
						l.groupId = cursor.getString(groupIdColumnIndex);
						l.loginId = Common.getUid(UniversityApp.getInstance());
						l.voteId = cursor.getInt(voteIdColumnIndex);
						l.msgId = cursor.getInt(msgIdColumnIndex);
						l.msgCount = cursor.getInt(msgCountIdColumnIndex);
						listCommentCount.add(l);
					} while(cursor.moveToNext());	
				}
				else
				{
					return null;
				}
			}
		} 
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return listCommentCount;
	}	
	
	/**
	 * Like query(), but keeps only rows whose groupId, read as an integer, is >= gid.
	 */
	public List<CommentCount> queryGroup(int gid){
		String sqlString = "";
		Cursor cursor = null;
		List<CommentCount> listCommentCount = new ArrayList<CommentCount>();
		try{
			sqlString = "SELECT * FROM " + TABLE_NAME + " WHERE " +
						COLUMN_LOGIN_ID + "='" + Common.getUid(UniversityApp.getInstance()) + "' AND "+
						"CAST(" + COLUMN_GROUP_ID + " AS INTEGER)>=" + gid;
			Log.e("query", sqlString);
			cursor = mDBStore.rawQuery(sqlString, null);
			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					int groupIdColumnIndex = cursor.getColumnIndex(COLUMN_GROUP_ID);
					int voteIdColumnIndex = cursor.getColumnIndex(COLUMN_VOTE_ID);
					int msgIdColumnIndex = cursor.getColumnIndex(COLUMN_MSG_ID);
					int msgCountIdColumnIndex = cursor.getColumnIndex(COLUMN_MSG_COUNT);
					do
					{
						CommentCount l = null;
						l = new CommentCount();
						l.groupId = cursor.getString(groupIdColumnIndex);
						l.loginId = Common.getUid(UniversityApp.getInstance());
						l.voteId = cursor.getInt(voteIdColumnIndex);
						l.msgId = cursor.getInt(msgIdColumnIndex);
						l.msgCount = cursor.getInt(msgCountIdColumnIndex);
						listCommentCount.add(l);
					} while(cursor.moveToNext());	
				}
				else
				{
					return null;
				}
			}
		} 
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return listCommentCount;
	}
}
