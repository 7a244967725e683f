/*
 * Keeps vote records in one SQLite table, shared by every login but partitioned by the current
 * user's uid from Common.getUid(UniversityApp.getInstance()). Every write stamps that uid into
 * loginId, and every read, update and delete filters on it, so each login sees only its own rows.
 * The static methods build the CREATE and DROP statements once and cache them; the instance
 * methods work on the database handed to the constructor. Reads turn cursor rows into VoteUser
 * objects, and writes report failure by a boolean or a printed stack trace rather than by
 * throwing.
 */
package com.talritro.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talritro.UniversityApp;
import com.talritro.entity.VoteUser;
import com.talritro.global.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VoteTable{
	/**
	 * Handle supplied by the caller; this class never opens or closes it.
	 */
	private SQLiteDatabase mDBStore;

	public VoteTable(SQLiteDatabase sqlDBStore) {
		mDBStore = sqlDBStore;
	}

	/**
	 * Cached SQL text, null until the matching getter first builds it, after which the same string
	 * is returned.
	 */
	private static String mSQLCreateTable = null;
	private static String mSQLDeleteTable = null;

	public static final String TABLE_NAME = "VoteTable";
	public static final String COLUMN_INTEGER_TYPE = "integer";
	public static final String COLUMN_TEXT_TYPE = "text";
	/**
	 * Only the opening of a table-level key clause; the caller appends the column list and the
	 * closing parenthesis.
	 */
	public static final String PRIMARY_KEY_TYPE = "primary key(";

	public static final String COLUMN_LOGIN_ID = "loginId";
	public static final String COLUMN_GROUP_ID = "groupId";
	public static final String COLUMN_VOTE_ID = "voteId";
	public static final String COLUMN_VOTER_ID = "voterId";
	public static final String COLUMN_OWNER_COUNT = "ownerCount";


	/**
	 * Builds the CREATE statement on first call from a column-to-type map plus a key made of
	 * groupId, loginId, voteId and voterId, so a row is identified by that combination.
	 */
	public static String getCreateTableSQLString() {
		if (mSQLCreateTable == null) {
			HashMap<String, String> mapTableDefinitions = new HashMap<String, String>();
			mapTableDefinitions.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
			mapTableDefinitions.put(COLUMN_GROUP_ID, COLUMN_TEXT_TYPE);
			mapTableDefinitions.put(COLUMN_VOTE_ID, COLUMN_INTEGER_TYPE);
			mapTableDefinitions.put(COLUMN_VOTER_ID, COLUMN_TEXT_TYPE);
			mapTableDefinitions.put(COLUMN_OWNER_COUNT, COLUMN_INTEGER_TYPE);

			mSQLCreateTable = SqlHelper
					.formCreateTableSqlString(
							TABLE_NAME,
							mapTableDefinitions,
							PRIMARY_KEY_TYPE
									+ COLUMN_GROUP_ID + ","
									+ COLUMN_LOGIN_ID + ","
									+ COLUMN_VOTE_ID + ","
									+ COLUMN_VOTER_ID + ","
									+ COLUMN_VOTER_ID +")");
		}
		return mSQLCreateTable;

	}

	/**
	 * Drop statement, built once through SqlHelper and cached.
	 */
	public static String getDeleteTableSQLString() {
		if (mSQLDeleteTable == null) {
			mSQLDeleteTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteTable;
	}

	/**
	 * Works on a copy of listItem, so the loop walks a snapshot of the caller's list. Rows are
	 * written one by one without a transaction, and a constraint failure is printed and skipped,
	 * so later items are still written and the caller gets no signal.
	 */
	public void insert(List<VoteUser> listItem) {

		List<VoteUser> list = new ArrayList<>();
		list.addAll(listItem);
		for (VoteUser item : list) {

			ContentValues values = new ContentValues();

			// loginId always comes from the current uid, never from the item.
			values.put(COLUMN_LOGIN_ID, Common.getUid(UniversityApp.getInstance()));
			values.put(COLUMN_GROUP_ID, item.groupId);
			values.put(COLUMN_VOTE_ID, item.voteId);
			values.put(COLUMN_VOTER_ID, item.voterId);
			values.put(COLUMN_OWNER_COUNT, item.ownerCount);

			try {
				// With replace, a row whose key matches an existing one deletes it and takes its
				// place, so re-inserting the same vote refreshes ownerCount. Only
				// SQLiteConstraintException is caught; any other SQLException reaches the caller.
				mDBStore.replaceOrThrow(TABLE_NAME, null, values);
			}catch(SQLiteConstraintException ex){
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Same write as the list form for one item; returns false only when the constraint exception
	 * is caught.
	 */
	public boolean insert(VoteUser item) {

		ContentValues values = new ContentValues();

		values.put(COLUMN_LOGIN_ID, Common.getUid(UniversityApp.getInstance()));
		values.put(COLUMN_GROUP_ID, item.groupId);
		values.put(COLUMN_VOTE_ID, item.voteId);
		values.put(COLUMN_VOTER_ID, item.voterId);
		values.put(COLUMN_OWNER_COUNT, item.ownerCount);

		try {
			mDBStore.replaceOrThrow(TABLE_NAME, null, values);
		}catch(SQLiteConstraintException ex){
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Matches the row with this item's groupId, voteId and voterId for the current login and sets
	 * its ownerCount. A caught constraint exception returns false. A match of zero rows still
	 * returns true.
	 */
	public boolean update(VoteUser item) {
		ContentValues values = new ContentValues();

		values.put(COLUMN_LOGIN_ID, Common.getUid(UniversityApp.getInstance()));
		values.put(COLUMN_GROUP_ID, item.groupId);
		values.put(COLUMN_VOTE_ID, item.voteId);
		values.put(COLUMN_VOTER_ID, item.voterId);
		values.put(COLUMN_OWNER_COUNT, item.ownerCount);


		try {
			mDBStore.update(TABLE_NAME, values,
					COLUMN_GROUP_ID + " = ? AND " + COLUMN_LOGIN_ID + "=? AND " + COLUMN_VOTE_ID + "=? AND " + COLUMN_VOTER_ID + "=?",
					new String[] { String.valueOf(item.groupId), String.valueOf(Common.getUid(UniversityApp.getInstance())),
					String.valueOf(item.voteId), String.valueOf(item.voterId) });
		}catch(SQLiteConstraintException ex){
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Removes every row of the group for the current login; any exception gives false, and
	 * deleting nothing still gives true.
	 */
	public boolean delete(String groupId) {
		try {
			mDBStore.delete(TABLE_NAME, COLUMN_GROUP_ID + " = ? AND " + COLUMN_LOGIN_ID + "=?",
					new String[] { String.valueOf(groupId), String.valueOf(Common.getUid(UniversityApp.getInstance())) });
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns the first row matching all four key parts, or null when nothing matches, the cursor
	 * is null or an exception occurs.
	 */
	public VoteUser query(String groupId, int voteId, String voterId) {
		Cursor cursor = null;
		try {
			// voteId is an int, so it is spliced into the text as a number, while the other three
			// values are bound as arguments.
			cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME
					+ " WHERE " + COLUMN_GROUP_ID + " = ? AND "
							+ COLUMN_LOGIN_ID + "=? AND "
							+ COLUMN_VOTE_ID + "=" + voteId + " AND "
							+ COLUMN_VOTER_ID + " =?",
					new String[] { String.valueOf(groupId), String.valueOf(Common.getUid(UniversityApp.getInstance())), String.valueOf(voterId) });
			if (cursor == null) {
				return null;
			}
			if (cursor.moveToFirst()) {
				int groupIdIndex = cursor.getColumnIndex(COLUMN_GROUP_ID);
				int voteIdIndex = cursor.getColumnIndex(COLUMN_VOTE_ID);
				int voterIdIndex = cursor.getColumnIndex(COLUMN_VOTER_ID);
				int ownerCountIndex = cursor.getColumnIndex(COLUMN_OWNER_COUNT);

				VoteUser item = new VoteUser();
				// The WHERE clause already pinned loginId, so the current uid is copied instead of
				// being read from the column.
				item.loginId = Common.getUid(UniversityApp.getInstance());
				item.groupId = cursor.getString(groupIdIndex);
				item.voteId = cursor.getInt(voteIdIndex);
				item.voterId = cursor.getInt(voterIdIndex);
				item.ownerCount = cursor.getInt(ownerCountIndex);

				return item;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			// Runs on every exit path, including the early returns, so the cursor is always
			// released.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Returns every row stored for the current login, in the order SQLite yields them; a null
	 * cursor leaves the list empty.
	 */
	public List<VoteUser> queryStarUser() {
		List<VoteUser> list = new ArrayList<VoteUser>();
		Cursor cursor = null;
		try {
			String temp = "SELECT * FROM " + TABLE_NAME + " WHERE " 
					+ COLUMN_LOGIN_ID + "='" + Common.getUid(UniversityApp.getInstance()) + "'";
			Log.e("query", temp);
			cursor = mDBStore.rawQuery(temp, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Column positions are looked up once, since every row of the cursor has the
					// same layout.
					int groupIdIndex = cursor.getColumnIndex(COLUMN_GROUP_ID);
					int voteIdIndex = cursor.getColumnIndex(COLUMN_VOTE_ID);
					int voterIdIndex = cursor.getColumnIndex(COLUMN_VOTER_ID);
					int ownerCountIndex = cursor.getColumnIndex(COLUMN_OWNER_COUNT);

					do {
						VoteUser item = new VoteUser();
						item.loginId = Common.getUid(UniversityApp.getInstance());
						item.groupId = cursor.getString(groupIdIndex);
						item.voteId = cursor.getInt(voteIdIndex);
						item.voterId = cursor.getInt(voterIdIndex);
						item.ownerCount = cursor.getInt(ownerCountIndex);

						list.add(item);
					} while (cursor.moveToNext());

				} else {
					// no rows yields null, a failed query an empty list
					return null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Builds the same statement and mapping as queryStarUser, returning all rows of the current
	 * login.
	 */
	public List<VoteUser> query() {
		List<VoteUser> list = new ArrayList<VoteUser>();
		Cursor cursor = null;
		try {
			String temp = "SELECT * FROM " + TABLE_NAME + " WHERE " 
					+ COLUMN_LOGIN_ID + "='" + Common.getUid(UniversityApp.getInstance()) + "'";
			Log.e("query", temp);
			cursor = mDBStore.rawQuery(temp, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int groupIdIndex = cursor.getColumnIndex(COLUMN_GROUP_ID);
					int voteIdIndex = cursor.getColumnIndex(COLUMN_VOTE_ID);
					int voterIdIndex = cursor.getColumnIndex(COLUMN_VOTER_ID);
					int ownerCountIndex = cursor.getColumnIndex(COLUMN_OWNER_COUNT);

					do {
						VoteUser item = new VoteUser();
						item.loginId = Common.getUid(UniversityApp.getInstance());
						item.groupId = cursor.getString(groupIdIndex);
						item.voteId = cursor.getInt(voteIdIndex);
						item.voterId = cursor.getInt(voterIdIndex);
						item.ownerCount = cursor.getInt(ownerCountIndex);

						list.add(item);
					} while (cursor.moveToNext());

				} else {
					// no rows yields null, a failed query an empty list
					return null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Adds a lower bound on groupId to the login filter; for gId 5 the clause ends "AND
	 * CAST(groupId AS INTEGER)>=5", so the text column is compared as a number.
	 */
	public List<VoteUser> queryGroup(int gId) {
		List<VoteUser> list = new ArrayList<VoteUser>();
		Cursor cursor = null;
		try {
			String temp = "SELECT * FROM " + TABLE_NAME + " WHERE " 
					+ COLUMN_LOGIN_ID + "='" + Common.getUid(UniversityApp.getInstance()) + "' AND CAST(" + COLUMN_GROUP_ID + " AS INTEGER)>=" +  gId;
			Log.e("query", temp);
			cursor = mDBStore.rawQuery(temp, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int groupIdIndex = cursor.getColumnIndex(COLUMN_GROUP_ID);
					int voteIdIndex = cursor.getColumnIndex(COLUMN_VOTE_ID);
					int voterIdIndex = cursor.getColumnIndex(COLUMN_VOTER_ID);
					int ownerCountIndex = cursor.getColumnIndex(COLUMN_OWNER_COUNT);

					do {
						VoteUser item = new VoteUser();
						item.loginId = Common.getUid(UniversityApp.getInstance());
						item.groupId = cursor.getString(groupIdIndex);
						item.voteId = cursor.getInt(voteIdIndex);
						item.voterId = cursor.getInt(voterIdIndex);
						item.ownerCount = cursor.getInt(ownerCountIndex);

						list.add(item);
					} while (cursor.moveToNext());

				} else {
					// no rows yields null, a failed query an empty list
					return null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached with the filled list after rows were read, or with an empty list when the cursor
		// was null or an exception was caught.
		return list;
	}

}
