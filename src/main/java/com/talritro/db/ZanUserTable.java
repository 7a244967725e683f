/*
 * Keeps per-user like counts in SQLite, one row per group id, id from Common.getUid and sender id,
 * each holding a count. Static helpers build the create-table and delete-table statements once and
 * cache them, and an instance works on a database handed in by the caller. Every write and read
 * fetches the uid from Common on each call and filters or stamps rows with it, so rows stored
 * under one uid are not returned under another. Writes use replace semantics, so writing the same
 * key triple again overwrites the stored count.
 */
package com.talritro.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talritro.UniversityApp;
import com.talritro.entity.ZanChat;
import com.talritro.global.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZanUserTable {

    public final static String TABLE_NAME = "ZanUserTable";

    public static final String COLUMN_INTEGER_TYPE = "integer";
    public static final String COLUMN_TEXT_TYPE = "text";
    public static final String PRIMARY_KEY_TYPE = "primary key(";

    public static final String COLUMN_GROUP_ID = "groupId";
    public static final String COLUMN_LOGIN_ID = "loginId";
    public static final String COLUMN_FROM_ID = "fromId";
    public static final String COLUMN_ZAN_COUNT = "zanCount";

    private SQLiteDatabase mDBStore;

    /**
     * Both cached statements stay null until their getter first runs, then are reused for the life
     * of the process.
     */
    private static String mSQLCreateWeiboInfoTable = null;
    private static String mSQLDeleteWeiboInfoTable = null;

    /**
     * Builds the statement on the first call from a column-to-type map plus a composite key
     * clause, and returns the cached string afterwards.
     */
    public static String getCreateTableSQLString() {
        if (mSQLCreateWeiboInfoTable == null) {
            HashMap<String, String> columnNameAndType = new HashMap<String, String>();
            columnNameAndType.put(COLUMN_GROUP_ID, COLUMN_INTEGER_TYPE);
            columnNameAndType.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_FROM_ID, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_ZAN_COUNT, COLUMN_INTEGER_TYPE);
            // Yields "primary key(groupId,loginId,fromId)", so a row is unique per group, uid and
            // sender, not per group alone.
            String PrimaryKeyString = PRIMARY_KEY_TYPE + COLUMN_GROUP_ID + "," + COLUMN_LOGIN_ID + "," + COLUMN_FROM_ID + ")";
            mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(TABLE_NAME,
                    columnNameAndType, PrimaryKeyString
            );
        }
        return mSQLCreateWeiboInfoTable;
    }

    public static String getDeleteTableSQLString() {
        if (mSQLDeleteWeiboInfoTable == null) {
            mSQLDeleteWeiboInfoTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
        }
        return mSQLDeleteWeiboInfoTable;
    }

    /**
     * The handle is stored as given; this class never opens or closes it.
     */
    public ZanUserTable(SQLiteDatabase db) {
        mDBStore = db;
    }


    /**
     * Writes each entry as its own replace, with no enclosing transaction, so rows written before
     * a failure stay written.
     */
    public void insert(List<ZanChat> list) {
        List<ZanChat> temp = new ArrayList<>();
        // The loop walks a copy, so it reads the entries as they were at the moment of this call.
        temp.addAll(list);
        for (ZanChat galleryFlow : temp) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_GROUP_ID, galleryFlow.groupId);
            // The uid comes from Common at write time and not from the entity, so every row is
            // stamped with the current uid.
            values.put(COLUMN_LOGIN_ID, Common.getUid(UniversityApp.getInstance()));
            values.put(COLUMN_FROM_ID, galleryFlow.fromId);
            values.put(COLUMN_ZAN_COUNT, galleryFlow.zanCount);
            try {
                // On a matching key triple the old row is removed and the new one inserted; a
                // constraint failure is logged and the loop goes on to the next entry.
                mDBStore.replaceOrThrow(TABLE_NAME, null, values);
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same replace as the list version for a single entry; returns true once the replace completes
     * and false when it throws a constraint exception.
     */
    public boolean insert(ZanChat list) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_GROUP_ID, list.groupId);
        values.put(COLUMN_LOGIN_ID, Common.getUid(UniversityApp.getInstance()));
        values.put(COLUMN_FROM_ID, list.fromId);
        values.put(COLUMN_ZAN_COUNT, list.zanCount);
        try {
            mDBStore.replaceOrThrow(TABLE_NAME, null, values);
            return true;
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The filter matches group id, uid and fromId, so only that sender's row of the group for the
     * current uid gets the given count. It returns true even when no row matched, and false only
     * when a constraint exception is thrown.
     */
    public boolean update(ZanChat list) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_GROUP_ID, list.groupId);
        values.put(COLUMN_LOGIN_ID, Common.getUid(UniversityApp.getInstance()));
        values.put(COLUMN_FROM_ID, list.fromId);
        values.put(COLUMN_ZAN_COUNT, list.zanCount);
        try {
            mDBStore.update(TABLE_NAME, values, COLUMN_GROUP_ID + " = ? AND " + COLUMN_LOGIN_ID + "='" + Common.getUid(UniversityApp.getInstance()) + "' AND " + COLUMN_FROM_ID + "= ?", new String[]{String.valueOf(list.groupId), String.valueOf(list.fromId)});
            return true;
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Removes all sender rows of the group for the current uid; returns true even when nothing
     * matched, false only when the delete throws.
     */
    public boolean delete(String groupId) {
        try {
            mDBStore.delete(TABLE_NAME, COLUMN_GROUP_ID + " = ? AND " + COLUMN_LOGIN_ID + "='" + Common.getUid(UniversityApp.getInstance()) + "'", new String[]{String.valueOf(groupId)});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks up one row by group, current uid and sender; returns the first match, or null when
     * nothing matches or the query throws.
     */
    public ZanChat query(String groupId, String fromId) {
        Cursor cursor = null;
        try {
            cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_GROUP_ID + " = ? AND " + COLUMN_LOGIN_ID + "='" + Common.getUid(UniversityApp.getInstance()) + "' AND " + COLUMN_FROM_ID + "= ?", new String[]{String.valueOf(groupId), String.valueOf(fromId)});
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int iGroupId = cursor.getColumnIndex(COLUMN_GROUP_ID);
                    int iFromId = cursor.getColumnIndex(COLUMN_FROM_ID);
                    int iZanCount = cursor.getColumnIndex(COLUMN_ZAN_COUNT);
                    ZanChat result = new ZanChat();
                    result.groupId = cursor.getString(iGroupId);
                    // loginId is filled from the current uid rather than read back, which matches
                    // the filter the query used.
                    result.loginId = Common.getUid(UniversityApp.getInstance());
                    result.fromId = cursor.getString(iFromId);
                    result.zanCount = cursor.getInt(iZanCount);
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return of a found row, so the cursor is
            // always closed.
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    /**
     * Returns every row for the current uid. The result depends on what happened: a non-empty list
     * when rows exist, null when there are none, and an empty list when the query throws.
     */
    public List<ZanChat> queryStarUser() {
        List<ZanChat> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            final String SQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_LOGIN_ID + "='" + Common.getUid(UniversityApp.getInstance()) + "'";
            Log.e("query", SQL);
            cursor = mDBStore.rawQuery(SQL, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    // Column indexes are resolved once before the loop and reused for every row.
                    int iGroupId = cursor.getColumnIndex(COLUMN_GROUP_ID);
                    int iFromId = cursor.getColumnIndex(COLUMN_FROM_ID);
                    int iZanCount = cursor.getColumnIndex(COLUMN_ZAN_COUNT);
                    do {
                        ZanChat result = new ZanChat();
                        result.groupId = cursor.getString(iGroupId);
                        result.loginId = Common.getUid(UniversityApp.getInstance());
                        result.fromId = cursor.getString(iFromId);
                        result.zanCount = cursor.getInt(iZanCount);
                        list.add(result);
                    } while (cursor.moveToNext());
                    return list;
                }
                // an empty result set yields null, a missing cursor an empty list
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Runs the same query as queryStarUser and follows the same return rules: a list of rows, null
     * when there are none, or an empty list when the query throws.
     */
    public List<ZanChat> query() {
        List<ZanChat> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            final String SQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_LOGIN_ID + "='" + Common.getUid(UniversityApp.getInstance()) + "'";
            Log.e("query", SQL);
            cursor = mDBStore.rawQuery(SQL, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int iGroupId = cursor.getColumnIndex(COLUMN_GROUP_ID);
                    int iFromId = cursor.getColumnIndex(COLUMN_FROM_ID);
                    int iZanCount = cursor.getColumnIndex(COLUMN_ZAN_COUNT);
                    do {
                        ZanChat result = new ZanChat();
                        result.groupId = cursor.getString(iGroupId);
                        result.loginId = Common.getUid(UniversityApp.getInstance());
                        result.fromId = cursor.getString(iFromId);
                        result.zanCount = cursor.getInt(iZanCount);
                        list.add(result);
                    } while (cursor.moveToNext());
                    return list;
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Returns the current uid's rows whose group id is at or above the argument. For example, with
     * stored groups 3, 5 and 7, an argument of 5 returns the rows of 5 and 7.
     */
    public List<ZanChat> queryGroup(int groupId) {
        List<ZanChat> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The int is placed straight into the SQL text, and since groupId is declared integer
            // the >= compares numbers.
            final String SQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_LOGIN_ID + "='" + Common.getUid(UniversityApp.getInstance()) + "' AND " + COLUMN_GROUP_ID + ">=" + groupId;
            Log.e("query", SQL);
            cursor = mDBStore.rawQuery(SQL, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int iGroupId = cursor.getColumnIndex(COLUMN_GROUP_ID);
                    int iFromId = cursor.getColumnIndex(COLUMN_FROM_ID);
                    int iZanCount = cursor.getColumnIndex(COLUMN_ZAN_COUNT);
                    do {
                        ZanChat result = new ZanChat();
                        result.groupId = cursor.getString(iGroupId);
                        result.loginId = Common.getUid(UniversityApp.getInstance());
                        result.fromId = cursor.getString(iFromId);
                        result.zanCount = cursor.getInt(iZanCount);
                        list.add(result);
                    } while (cursor.moveToNext());
                    return list;
                }
                // Same outcomes as the other list queries: null when no row qualifies, and an
                // empty list only when the query throws.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }
}
