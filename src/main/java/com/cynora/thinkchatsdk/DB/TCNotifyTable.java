/*
 * Stores notifications for the logged-in SDK user in one SQLite table keyed by notification id,
 * and keeps each notification's related user and room profiles in TCNotifyUserTable and
 * TCNotifyRoomTable under the same notification id. Static helpers build the create-table and
 * delete-table SQL once and cache it. An instance wraps a database handle that it also passes to
 * the two profile tables. insert writes the profiles first and then the notification row. The
 * query methods read rows newest first and reattach the profiles by notification id. Every read
 * and write filters on TCChatManager's current login uid, so switching accounts changes which rows
 * are visible.
 */
package com.cynora.thinkchatsdk.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;
import com.cynora.thinkchatsdk.entity.TCUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TCNotifyTable {

    public static final String TABLE_NAME = "TCNotifyTable";//table name

    public static final String COLUMN_ID = "id";// column id
    public static final String COLUMN_CONTENT = "content";// column content
    public static final String COLUMN_TYPE = "type";
    /**
     * Filled from TCChatManager's login uid at insert time, not from the notification object.
     * Every query, update and delete matches on it, so several accounts can share the table
     * without their rows mixing.
     */
    public static final String COLUMN_LOGINID = "loginID"; //(SDK登录用户区分)
    public static final String COLUMN_READ_STATE = "read_state";
    /**
     * Stored as an integer. deleteSame removes only rows whose value is 0.
     */
    public static final String COLUMN_PROCESSED = "processed"; //是否已经被处理
    public static final String COLUMN_TIME = "time"; // column time
    public static final String COLUMN_USERID = "userID";
    public static final String COLUMN_ROOMID = "roomID";
    public static final String COLUMN_EXTEND = "extend";//预留字段

    public static final String PRIMARY_KEY_TYPE = "primary key(";

    public static final String COLUMN_TEXT_TYPE = "text";
    public static final String COLUMN_INTEGER_TYPE = "integer";
    /**
     * Handle supplied by the caller. It is passed to every TCNotifyUserTable and TCNotifyRoomTable
     * created here, so profile and notification writes go to the same database.
     */
    private SQLiteDatabase mDBStore;

    /**
     * Static cache of the create SQL, shared by all instances. It is built on the first call and
     * returned unchanged afterwards.
     */
    private static String mSQLCreateWeiboInfoTable;

    private static String mSQLDeleteWeiboInfoTable;

    /**
     * Maps each column name to its SQL type, text or integer, and hands the map and the key clause
     * to TCSqlHelper.
     */
    public static String getCreateTableSQLString() {
        if (mSQLCreateWeiboInfoTable != null) {
            return mSQLCreateWeiboInfoTable;
        }

        HashMap<String, String> columnMap = new HashMap<>();
        columnMap.put(COLUMN_ID, COLUMN_TEXT_TYPE);
        columnMap.put(COLUMN_TYPE, COLUMN_INTEGER_TYPE);

        columnMap.put(COLUMN_CONTENT, COLUMN_TEXT_TYPE);

        columnMap.put(COLUMN_USERID, COLUMN_TEXT_TYPE);
        columnMap.put(COLUMN_ROOMID, COLUMN_TEXT_TYPE);

        columnMap.put(COLUMN_TIME, COLUMN_INTEGER_TYPE);
        columnMap.put(COLUMN_READ_STATE, COLUMN_INTEGER_TYPE);
        columnMap.put(COLUMN_PROCESSED, COLUMN_INTEGER_TYPE);

        // Putting the same key again only replaces its value, so the map still holds a single
        // userID entry.
        columnMap.put(COLUMN_USERID, COLUMN_TEXT_TYPE);
        columnMap.put(COLUMN_EXTEND, COLUMN_TEXT_TYPE);

        columnMap.put(COLUMN_LOGINID, COLUMN_TEXT_TYPE);

        // The key is the id alone, not id plus loginID. A second insert with an existing
        // notification id fails whichever account is logged in.
        String key = PRIMARY_KEY_TYPE + COLUMN_ID + ")";//make sure  id unique
        mSQLCreateWeiboInfoTable = TCSqlHelper.formCreateTableSqlString(TABLE_NAME, columnMap, key);
        return mSQLCreateWeiboInfoTable;
    }

    public static String getDeleteTableSQLString() {
        if (mSQLDeleteWeiboInfoTable != null) {
            return mSQLDeleteWeiboInfoTable;
        }

        // Built once like the create SQL; later calls return the cached string.
        mSQLDeleteWeiboInfoTable = TCSqlHelper.formDeleteTableSqlString(TABLE_NAME);
        return mSQLDeleteWeiboInfoTable;
    }

    public TCNotifyTable(SQLiteDatabase db) {
        mDBStore = db;
    }

    /**
     * Creates or refreshes the linked profiles before writing the notification row. Those profile
     * writes stay even when the row insert is rejected as a duplicate.
     */
    public boolean insert(TCNotifyVo vo) {
        /* 如果是好友信息 */
        TCNotifyUserTable notifyUserTable = new TCNotifyUserTable(mDBStore);
        TCNotifyRoomTable notifyRoomTable = new TCNotifyRoomTable(mDBStore);
        // When a user id is present, the profile is looked up by notification id and user id. It
        // is inserted when absent and updated when present.
        if (!TextUtils.isEmpty(vo.getUserId())) {
            /* 如果好友资料不存在，就新增 */
            if (notifyUserTable.query(vo.getNotifyID(),vo.getUserId()) == null) {
                TCUser user = vo.getUser();
                notifyUserTable.insert(vo.getNotifyID(), user);
            }
            /* 如果存在就更新 */
            else {
                TCUser user = vo.getUser();
                notifyUserTable.update(vo.getNotifyID(), user);
            }
        }

        /* 如果是群信息(群聊) */
        if (!TextUtils.isEmpty(vo.getRoomID())) {
            // The room profile follows the same rule, keyed by notification id and room id.
            if (notifyRoomTable.query(vo.getNotifyID(),vo.getRoomID()) == null) {
                TCGroup userGroup = vo.getRoom();
                notifyRoomTable.insert(vo.getNotifyID(), vo.getRoom());
            }
            else {
                TCGroup userGroup = vo.getRoom();
                notifyRoomTable.update(vo.getNotifyID(),userGroup);
            }
        }

        ContentValues value = new ContentValues();
        value.put(COLUMN_ID, vo.getNotifyID());
        value.put(COLUMN_TYPE, vo.getType());
        value.put(COLUMN_CONTENT, vo.getContent());

        value.put(COLUMN_USERID, vo.getUserId());
        value.put(COLUMN_ROOMID, vo.getRoomID());

        value.put(COLUMN_TIME, vo.getTime());
        value.put(COLUMN_PROCESSED, vo.getProcessed());
        value.put(COLUMN_READ_STATE, vo.getNotifyReadState());

        /* 存储当前登录用户ID */
        value.put(COLUMN_LOGINID, TCChatManager.getInstance().getLoginUid());
        value.put(COLUMN_EXTEND, vo.getExtendStr());
        try {
            // A duplicate id raises SQLiteConstraintException, which returns false. Any other
            // exception is not caught here and reaches the caller.
            mDBStore.insertOrThrow(TABLE_NAME, null, value);
            return true;
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Changes only the processed and read state. The row is matched by notification id and current
     * login.
     */
    public boolean update(TCNotifyVo vo) {
        ContentValues value = new ContentValues();

        value.put(COLUMN_PROCESSED, vo.getProcessed());
        value.put(COLUMN_READ_STATE, vo.getNotifyReadState());
        try {
            // The number of rows changed is ignored, so true is returned even when no row matched.
            mDBStore.update(TABLE_NAME, value, COLUMN_ID + " = ? AND " +
				COLUMN_LOGINID + "=?",
                    new String[]{String.valueOf(vo.getNotifyID()),
                            String.valueOf(TCChatManager.getInstance().getLoginUid())});
            return true;
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean delete(TCNotifyVo vo) {
        try {
            // Matches type, login, user id and exact time together. Type and time are written into
            // the SQL as quoted literals, while login and user id are bound parameters. For
            // example, a notification of type 2 from user A at time 500 removes only rows with all
            // four equal.
            mDBStore.delete(TABLE_NAME,
                    COLUMN_TYPE + " = '" + vo.getType() + "' AND " +
                            COLUMN_LOGINID + "=? AND "+
                            COLUMN_USERID + "=? AND "+
                            COLUMN_TIME + "='"+vo.getTime()+"'",
                    new String[]{String.valueOf(TCChatManager.getInstance().getLoginUid()),
                            String.valueOf(vo.getUserId())});
            // True means no exception was thrown, not that a row was removed. Any exception is
            // logged and gives false.
            return true;
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }
    }

    /* 根据通知ID删除（全部） */
    public boolean deleteByID(TCNotifyVo vo) {
        // Linked user and room profiles are deleted only when the object carries them. The
        // notification row is then deleted by id and current login, inside the same try, so any
        // failure gives false.
        try {

            /*  删除好友资料 */
            TCNotifyUserTable notifyUserTable = new TCNotifyUserTable(mDBStore);
            if (vo.getUser()!=null) {
                notifyUserTable.delete(vo.getNotifyID(),vo.getUser());
            }

            /*  删除群资料 */
            TCNotifyRoomTable notifyRoomTable = new TCNotifyRoomTable(mDBStore);
            if (vo.getRoom()!=null) {
                notifyRoomTable.delete(vo.getNotifyID(),vo.getRoom());
            }

            /*  删除通知表 */
            mDBStore.delete(TABLE_NAME,
                    COLUMN_ID + " = ? AND " +
                            COLUMN_LOGINID + "=?",
                    new String[]{String.valueOf(vo.getNotifyID()),
                            String.valueOf(TCChatManager.getInstance().getLoginUid())});
            return true;
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears unprocessed notifications of the same type from the same user for the current login;
     * processed rows stay. For example, with two type-1 rows from user A, one with processed 0 and
     * one with processed 1, only the first is deleted.
     */
    public boolean deleteSame(TCNotifyVo notifyVo) {
        try {
            mDBStore.delete(TABLE_NAME,
                    COLUMN_LOGINID + "=? AND "+
                            COLUMN_USERID + "=? AND "+
                            COLUMN_TYPE + "="+notifyVo.getType()+" AND "+
                     COLUMN_PROCESSED + "=0",
                    new String[]{String.valueOf(TCChatManager.getInstance().getLoginUid()),
                            String.valueOf(notifyVo.getUserId())});
            return true;
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }
    }

    /* 查询和某人相关的某个通知类型的最新通知 */
    public TCNotifyVo query(TCNotifyVo notifyVo){
        // The type is written into the SQL directly, while login and user id are bound. Rows are
        // sorted by time, newest first.
        String sqlString = "SELECT * FROM " + TABLE_NAME
			 + " WHERE " +
                COLUMN_LOGINID + "=? AND "+
			COLUMN_USERID + "=? AND "+
		COLUMN_TYPE + "="+notifyVo.getType()+
		" ORDER BY " + COLUMN_TIME + " DESC ";
        Cursor cursor = null;
        List<TCNotifyVo> list = new ArrayList<>();
        try {

            cursor = mDBStore.rawQuery(sqlString,
                    new String[]{String.valueOf(TCChatManager.getInstance().getLoginUid()),
                            String.valueOf(notifyVo.getUserId())});

            // No matching row gives null.
            if (null == cursor || !cursor.moveToFirst()) {
                return null;
            }
            /* 查询时将相关联的users和groups进行查询 */
            int idIndex = cursor.getColumnIndex(COLUMN_ID);
            int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);

            int contentIndex = cursor.getColumnIndex(COLUMN_CONTENT);
            int userIdIndex = cursor.getColumnIndex(COLUMN_USERID);
            int timeIndex = cursor.getColumnIndex(COLUMN_TIME);
            int procIndex = cursor.getColumnIndex(COLUMN_PROCESSED);
            int roomIDIndex = cursor.getColumnIndex(COLUMN_ROOMID);
            int readStateIndex = cursor.getColumnIndex(COLUMN_READ_STATE);
            int extendIndex = cursor.getColumnIndex(COLUMN_EXTEND);
            do {
                TCNotifyVo user = new TCNotifyVo();
                user.setType(cursor.getInt(typeIndex));
                user.setContent(cursor.getString(contentIndex));
                user.setUserId(cursor.getString(userIdIndex));
                user.setProcessed(cursor.getInt(procIndex));
                user.setTime(cursor.getLong(timeIndex));
                user.setNotifyID(cursor.getString(idIndex));

                user.setRoomID(cursor.getString(roomIDIndex));
                user.setNotifyReadState(cursor.getInt(readStateIndex));
                /* 关联users和groups */
                if (!TextUtils.isEmpty(user.getUserId()))
                    user.setUser((new TCNotifyUserTable(mDBStore)).query(user.getNotifyID(), user.getUserId()));
                if (!TextUtils.isEmpty(user.getRoomID())) {
                    user.setRoom((new TCNotifyRoomTable(mDBStore)).query(user.getNotifyID(), user.getRoomID()));
                    // The stored room id is replaced by the group id from the room profile. If no
                    // room profile is found, the stored room id is kept.
                    if (user.getRoom() != null)
                        user.setRoomID(user.getRoom().getGroupID());
                }
                user.setExtendStr(cursor.getString(extendIndex));


                list.add(user);

            } while (cursor.moveToNext());
            // Every matching row is built, but only the first is returned. Because of the
            // descending sort, that is the newest: with times 100, 300 and 200 it returns the row
            // at 300.
            if (list.size()!=0) return list.get(0);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early returns inside the try, so the cursor is
            // always released once opened.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /* 查询所有 */
    public List<TCNotifyVo> query() {

        // Lists all notifications of the current login, newest first.
        String sqlString = "SELECT * FROM " + TABLE_NAME
                         + " WHERE " +
                COLUMN_LOGINID + "=? "+
						" ORDER BY " + COLUMN_TIME + " DESC ";
        Cursor cursor = null;
        List<TCNotifyVo> list = new ArrayList<TCNotifyVo>();

        try {

            cursor = mDBStore.rawQuery(sqlString,
                    new String[]{String.valueOf(TCChatManager.getInstance().getLoginUid())});

            // A null cursor gives an empty list, but a query with no rows gives null, so callers
            // must handle both.
            if (null == cursor) {
                return list;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            /* 查询时需要关联的查询ID及关联的查询好友和群 */
            int idIndex = cursor.getColumnIndex(COLUMN_ID);
            int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);

            int contentIndex = cursor.getColumnIndex(COLUMN_CONTENT);
            int userIdIndex = cursor.getColumnIndex(COLUMN_USERID);
            int timeIndex = cursor.getColumnIndex(COLUMN_TIME);
            int procIndex = cursor.getColumnIndex(COLUMN_PROCESSED);
            int roomIDIndex = cursor.getColumnIndex(COLUMN_ROOMID);
            int readStateIndex = cursor.getColumnIndex(COLUMN_READ_STATE);
            int extendIndex = cursor.getColumnIndex(COLUMN_EXTEND);
            do {
                TCNotifyVo user = new TCNotifyVo();
                user.setType(cursor.getInt(typeIndex));
                user.setContent(cursor.getString(contentIndex));
                user.setUserId(cursor.getString(userIdIndex));
                user.setProcessed(cursor.getInt(procIndex));
                user.setTime(cursor.getLong(timeIndex));
                user.setTime(cursor.getLong(timeIndex));
                user.setNotifyID(cursor.getString(idIndex));

                user.setRoomID(cursor.getString(roomIDIndex));
                user.setNotifyReadState(cursor.getInt(readStateIndex));
                /*  查询好友和群 */
                if (!TextUtils.isEmpty(user.getUserId()))
                    user.setUser((new TCNotifyUserTable(mDBStore)).query(user.getNotifyID(),user.getUserId()));
                if (!TextUtils.isEmpty(user.getRoomID())) {
                    user.setRoom((new TCNotifyRoomTable(mDBStore)).query(user.getNotifyID(),user.getRoomID()));
                    // A missing room profile leaves the stored room id in place.
                    if (user.getRoom() != null)
                        user.setRoomID(user.getRoom().getGroupID());
                }
                user.setExtendStr(cursor.getString(extendIndex));
                // Logs each built notification as JSON through fastjson.
                Log.d("查询消息", JSON.toJSONString(user));

                list.add(user);

            } while (cursor.moveToNext());

        } catch (Exception e) {

            // After an exception the method still returns the list, holding only the rows read
            // before the failure.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /* 查询最近的一条消息 */
    public TCNotifyVo queryNewNotify(){

        // LIMIT 0,1 skips no rows and takes one, so only the newest notification of the current
        // login is read.
        String sqlString = "SELECT * FROM " + TABLE_NAME +
                " WHERE " +
                COLUMN_LOGINID + "=? "+
                " ORDER BY " + COLUMN_TIME + " DESC LIMIT 0,1" ;
        Cursor cursor = null;
        try {

            cursor = mDBStore.rawQuery(sqlString,
                    new String[]{String.valueOf(TCChatManager.getInstance().getLoginUid())});

            // The row is built only when one exists. Otherwise execution reaches the final return
            // null.
            if (null != cursor&&cursor.moveToFirst()){

                /* 查询时需要关联的查询ID及关联的查询好友和群 */
                int idIndex = cursor.getColumnIndex(COLUMN_ID);
                int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);

                int contentIndex = cursor.getColumnIndex(COLUMN_CONTENT);
                int userIdIndex = cursor.getColumnIndex(COLUMN_USERID);
                int timeIndex = cursor.getColumnIndex(COLUMN_TIME);
                int procIndex = cursor.getColumnIndex(COLUMN_PROCESSED);
                int roomIDIndex = cursor.getColumnIndex(COLUMN_ROOMID);
                int readStateIndex = cursor.getColumnIndex(COLUMN_READ_STATE);
                int extendIndex = cursor.getColumnIndex(COLUMN_EXTEND);

                TCNotifyVo user = new TCNotifyVo();
                user.setType(cursor.getInt(typeIndex));
                user.setContent(cursor.getString(contentIndex));
                user.setUserId(cursor.getString(userIdIndex));
                user.setProcessed(cursor.getInt(procIndex));
                user.setTime(cursor.getLong(timeIndex));
                user.setTime(cursor.getLong(timeIndex));
                user.setNotifyID(cursor.getString(idIndex));

                user.setRoomID(cursor.getString(roomIDIndex));
                user.setNotifyReadState(cursor.getInt(readStateIndex));
                /*  查询好友和群 */
                if (!TextUtils.isEmpty(user.getUserId()))
                    user.setUser((new TCNotifyUserTable(mDBStore)).query(user.getNotifyID(),user.getUserId()));
                if (!TextUtils.isEmpty(user.getRoomID())) {
                    user.setRoom((new TCNotifyRoomTable(mDBStore)).query(user.getNotifyID(),user.getRoomID()));
                    // A missing room profile leaves the stored room id in place.
                    if (user.getRoom() != null)
                        user.setRoomID(user.getRoom().getGroupID());
                }
                user.setExtendStr(cursor.getString(extendIndex));

                return user;
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    /** 查询未读通知个数 **/
    public int queryUnread(){

        // Selects every unread row, read_state 0, of the current login only to count them.
        String sqlString = "SELECT * FROM " + TABLE_NAME + " WHERE " +
                COLUMN_LOGINID + "=? AND "
                + COLUMN_READ_STATE + "= 0" ;
        Cursor cursor = null;

        try {

            cursor = mDBStore.rawQuery(sqlString,
                    new String[]{String.valueOf(TCChatManager.getInstance().getLoginUid())});

            // The cursor's row count is the unread total. No rows or an exception gives 0.
            if (null != cursor&&cursor.moveToFirst()) {
                return cursor.getCount();
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

}
