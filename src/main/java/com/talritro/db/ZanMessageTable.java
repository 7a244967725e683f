/*
 * Keeps a per-user count for each pair of group and message in one SQLite table, with every row
 * tied to the logged-in user through Common.getUid. The static methods build the CREATE and DROP
 * statements once and reuse them. Instances wrap an already open SQLiteDatabase and replace,
 * update, delete or read rows. Every write stores the current uid in loginId and every read
 * filters on it, so these methods never return rows written under another uid. Reads turn rows
 * into ZanChat objects and copy loginId from the current uid rather than from the column.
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

public class ZanMessageTable {

    public static final String TABLE_NAME = "ZanMessageTable";//数据表名

    public static final String COLUMN_GROUP_ID = "groupId"; //数据表字段， 主键之一

    public static final String COLUMN_MESSAGE_ID = "messageId"; //数据表字段，主键之一

    public static final String COLUMN_LOGIN_ID = "loginId"; //数据表字段，主键之一

    public static final String COLUMN_ZAN_MESSAGE_COUNT = "zanMessageCount"; //数据表字段

    public static final String COLUMN_INTEGER_TYPE = "integer"; //sqlite 字段类型， integer类型

    public static final String COLUMN_TEXT_TYPE = "text"; //sqlite 字段类型， text类型

    /**
     * Only the opening of a primary-key clause; getCreateTableSQLString appends the three key
     * columns and the closing parenthesis to give "primary key(groupId,messageId,loginId)".
     */
    public static final String PRIMARY_KEY_TYPE = "primary key(";

    private SQLiteDatabase mDBStore; //数据库操作对象

    /**
     * Static, so it is shared by all instances; it is built on the first call to
     * getCreateTableSQLString and reused after that.
     */
    private static String mSQLCreateWeiboInfoTable; //创建表的SQL语句

    /**
     * Built on the first call to getDeleteTableSQLString and reused after that, like the create
     * statement.
     */
    private static String mSQLDeleteWeiboInfoTable; //删除表的SQL语句

    public ZanMessageTable(SQLiteDatabase db) {
        mDBStore = db;
    }

    /**
     *创建数据表
     */
    public static String getCreateTableSQLString() {
        // The map and statement are built only while the cache is null, so later calls return the
        // same string.
        if (mSQLCreateWeiboInfoTable == null) {

            //建立字段及字段类型的哈希映射
            HashMap<String, String> map = new HashMap<String, String>();

            map.put(COLUMN_GROUP_ID, COLUMN_INTEGER_TYPE);

            map.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);

            map.put(COLUMN_MESSAGE_ID, COLUMN_TEXT_TYPE);

            map.put(COLUMN_ZAN_MESSAGE_COUNT, COLUMN_INTEGER_TYPE);

            // Because of the composite key, a second replace with the same group, message and uid
            // overwrites the first. For example, writing (5, "m1", uid) with count 2 and then with
            // count 3 leaves a single row holding 3.
            mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, map, PRIMARY_KEY_TYPE+ COLUMN_GROUP_ID+","+COLUMN_MESSAGE_ID+","+COLUMN_LOGIN_ID+")");

        }
        return mSQLCreateWeiboInfoTable;
    }

    /**
     * 删除数据表
     */
    public static String getDeleteTableSQLString() {
        if (mSQLDeleteWeiboInfoTable == null) {

            mSQLDeleteWeiboInfoTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);

        }
        return mSQLDeleteWeiboInfoTable;
    }

    /**
     * 插入、replace多条信息
     *
     * @param l ZanChat 列表
     */
    public void insert(List<ZanChat> l) {
        // Iterates over a shallow copy, so adding to or removing from l elsewhere does not affect
        // this loop; the ZanChat objects themselves are still shared.
        List<ZanChat> list = new ArrayList<ZanChat>();
        list.addAll(l);
        for(ZanChat weiboInfo : list){
            ContentValues values = new ContentValues();

            values.put(COLUMN_GROUP_ID, weiboInfo.groupId);

            //使用同一个用户名表示用户信息
            values.put(COLUMN_LOGIN_ID, Common.getUid(UniversityApp.getInstance()));

            values.put(COLUMN_MESSAGE_ID, weiboInfo.messageId);

            values.put(COLUMN_ZAN_MESSAGE_COUNT, weiboInfo.messageCount);

            // No transaction is opened, so each replace commits on its own. A constraint failure
            // on one item is printed and the loop moves on to the next item; any other exception
            // ends the loop, and the items already written stay.
            try {
                //使用replace命令
                mDBStore.replaceOrThrow(TABLE_NAME, null, values);
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 插入、replace一条信息
     *
     * @param weiboInfo ZanChat
     * @return 是否成功
     */
    public boolean insert(ZanChat weiboInfo) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_GROUP_ID, weiboInfo.groupId);

        //使用同一个用户名表示用户信息
        values.put(COLUMN_LOGIN_ID, Common.getUid(UniversityApp.getInstance()));

        values.put(COLUMN_MESSAGE_ID, weiboInfo.messageId);

        values.put(COLUMN_ZAN_MESSAGE_COUNT, weiboInfo.messageCount);

        // Returns false only for SQLiteConstraintException; any other exception from
        // replaceOrThrow reaches the caller.
        try {
            //使用replace命令
            mDBStore.replaceOrThrow(TABLE_NAME, null, values);
            return true;
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新信息
     *
     * @param weiboInfo ZanChat
     * @return 是否成功
     */
    public boolean update(ZanChat weiboInfo) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_GROUP_ID, weiboInfo.groupId);

        //使用同一个用户名表示用户信息
        values.put(COLUMN_LOGIN_ID, Common.getUid(UniversityApp.getInstance()));

        values.put(COLUMN_MESSAGE_ID, weiboInfo.messageId);

        values.put(COLUMN_ZAN_MESSAGE_COUNT, weiboInfo.messageCount);

        // The WHERE clause matches group, messageId and uid, so only that one row of this user
        // is changed. The number of rows changed is ignored, so true is also returned when
        // nothing matched.
        try {
            //更新当前用户在该组下的记录
            mDBStore.update(TABLE_NAME, values, COLUMN_GROUP_ID + " = ?" + " AND " + COLUMN_MESSAGE_ID + " = ?" + " AND " + COLUMN_LOGIN_ID + "=" + "'" + Common.getUid(UniversityApp.getInstance()) + "'", new String[]{String.valueOf(weiboInfo.groupId), String.valueOf(weiboInfo.messageId)});
            return true;
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除信息，userId为0时删除该组下的所有消息
     *
     * @return 是否成功
     */
    public boolean delete(String weiboId, int userId) {
        // Any exception, not only constraint ones, is caught and turned into false; true means the
        // statement ran, even if it removed no rows.
        try {
            //生成删除条件
            String strTemp = "";
            // A nonzero userId is compared with messageId as an unquoted number. For example,
            // delete("5", 7) removes only the user's row in group 5 with messageId 7, while
            // delete("5", 0) removes every row the user has in group 5.
            if (userId != 0) {
                strTemp = " AND " + COLUMN_MESSAGE_ID + " = " + userId;
            }

            mDBStore.delete(TABLE_NAME, COLUMN_GROUP_ID + " = ?" + strTemp
                    + " AND " + COLUMN_LOGIN_ID + "=" + "'" + Common.getUid(UniversityApp.getInstance()) + "'", new String[]{String.valueOf(weiboId)});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 查找一条消息
     * @param weiboId 组id
     * @param messageId 消息id
     * @return 找到的记录，没有则为null
     */
    public ZanChat query(String weiboId, String messageId) {
        // Stays null when no row matches, and it is set back to null on error, so a caller cannot
        // tell "not found" from "failed".
        ZanChat weiboInfo = null;

        Cursor cursor = null;

        //通过生成查询数据库的SQL语句， 搜索满足条件的记录
        String sqlCmd = "SELECT * FROM " + ZanMessageTable.TABLE_NAME + " WHERE " + COLUMN_GROUP_ID + " = ?" + " AND " + COLUMN_MESSAGE_ID + " = ? AND " + COLUMN_LOGIN_ID + "=" + "'" + Common.getUid(UniversityApp.getInstance()) + "'";

        try {
            //执行查询功能
            cursor = mDBStore.rawQuery(sqlCmd, new String[]{String.valueOf(weiboId), String.valueOf(messageId)});

            //取查询结果的第一条， 创建和初始化记录对象

            if (cursor != null) {
                // Only the first row is read; with the composite key there is at most one row per
                // group, message and current uid.
                if (cursor.moveToFirst()) {
                    int nColIDGroupId = cursor.getColumnIndex(COLUMN_GROUP_ID);

                    int nColIDMessageId = cursor.getColumnIndex(COLUMN_MESSAGE_ID);

                    int nColIDZanMessage = cursor.getColumnIndex(COLUMN_ZAN_MESSAGE_COUNT);

                    weiboInfo = new ZanChat();

                    //字段，组
                    weiboInfo.groupId = cursor.getString(nColIDGroupId);

                    //字段，登录用户
                    weiboInfo.loginId = Common.getUid(UniversityApp.getInstance());

                    // messageId is read with getInt, although it is declared as a text column.
                    weiboInfo.messageId = cursor.getInt(nColIDMessageId);
                    weiboInfo.messageCount = cursor.getInt(nColIDZanMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            weiboInfo = null;
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null)
                cursor.close();
        }

        return weiboInfo;
    }

    /**
     * 搜索当前用户的所有数据
     *
     * @return 记录列表，查询结果为空时返回null
     */
    public List<ZanChat> queryStarUser() {
        // Three outcomes: null when the user has no rows, the full list on success, or, if an
        // exception is thrown partway through the loop, the rows read before it.
        List<ZanChat> list = new ArrayList<ZanChat>();
        Cursor cursor = null;
        try {
            //通过生成查询数据库的SQL语句， 搜索满足条件的记录
            String sqlCmd = "SELECT * FROM " + ZanMessageTable.TABLE_NAME + " WHERE "
                    + COLUMN_LOGIN_ID + "=" + "'" + Common.getUid(UniversityApp.getInstance()) + "'";

            // Logs the whole statement, uid included, at error level on every call.
            Log.e("query", sqlCmd);
            //执行查询功能
            cursor = mDBStore.rawQuery(sqlCmd, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int nColIDGroupId = cursor.getColumnIndex(COLUMN_GROUP_ID);

                    int nColIDMessageId = cursor.getColumnIndex(COLUMN_MESSAGE_ID);

                    int nColIDZanMessage = cursor.getColumnIndex(COLUMN_ZAN_MESSAGE_COUNT);


                    // The column indexes are looked up once, before the loop, and reused for every
                    // row.
                    do {
                        ZanChat weiboInfo = new ZanChat();

                        //字段，组
                        weiboInfo.groupId = cursor.getString(nColIDGroupId);

                        //字段，登录用户
                        weiboInfo.loginId = Common.getUid(UniversityApp.getInstance());

                        weiboInfo.messageId = cursor.getInt(nColIDMessageId);
                        weiboInfo.messageCount = cursor.getInt(nColIDZanMessage);

                        //生成一条记录，插入到列表中
                        list.add(weiboInfo);
                    } while (cursor.moveToNext());
                } else {
                    // The finally block also runs after this return and calls close on the same
                    // cursor again.
                    if (cursor != null)
                        cursor.close();
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 搜索当前用户的所有数据
     *
     * @return 记录列表，查询结果为空时返回null
     */
    public List<ZanChat> query() {
        // Runs the same statement and mapping as queryStarUser, so both return the same results
        // for the same data.
        List<ZanChat> list = new ArrayList<ZanChat>();
        Cursor cursor = null;
        try {
            //通过生成查询数据库的SQL语句， 搜索满足条件的记录
            String sqlCmd = "SELECT * FROM " + ZanMessageTable.TABLE_NAME + " WHERE "
                    + COLUMN_LOGIN_ID + "=" + "'" + Common.getUid(UniversityApp.getInstance()) + "'";

            Log.e("query", sqlCmd);
            //执行查询功能
            cursor = mDBStore.rawQuery(sqlCmd, null);

            // An empty result returns null instead of the empty list that was allocated.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int nColIDGroupId = cursor.getColumnIndex(COLUMN_GROUP_ID);

                    int nColIDMessageId = cursor.getColumnIndex(COLUMN_MESSAGE_ID);

                    int nColIDZanMessage = cursor.getColumnIndex(COLUMN_ZAN_MESSAGE_COUNT);


                    do {
                        ZanChat weiboInfo = new ZanChat();

                        //字段，组
                        weiboInfo.groupId = cursor.getString(nColIDGroupId);

                        //字段，登录用户
                        weiboInfo.loginId = Common.getUid(UniversityApp.getInstance());

                        weiboInfo.messageId = cursor.getInt(nColIDMessageId);
                        weiboInfo.messageCount = cursor.getInt(nColIDZanMessage);

                        //生成一条记录，插入到列表中
                        list.add(weiboInfo);
                    } while (cursor.moveToNext());
                } else {
                    if (cursor != null)
                        cursor.close();
                    return null;
                }
            }
        } catch (Exception e) {
            // After an exception the method goes on to return the list, which keeps any rows added
            // before the failure.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 搜索当前用户组id不小于指定值的所有数据
     *
     * @return 记录列表，查询结果为空时返回null
     */
    public List<ZanChat> queryGroup(int weiboId) {
        // weiboId is concatenated as an unquoted integer, so the filter is a numeric comparison.
        // For example, weiboId 10 returns the user's rows in groups 10, 11 and higher. It returns
        // null when there are none.
        List<ZanChat> list = new ArrayList<ZanChat>();
        Cursor cursor = null;
        try {
            //通过生成查询数据库的SQL语句， 搜索满足条件的记录
            String sqlCmd = "SELECT * FROM " + ZanMessageTable.TABLE_NAME + " WHERE "
                    + COLUMN_LOGIN_ID + "=" + "'" + Common.getUid(UniversityApp.getInstance()) + "'" + " AND " + COLUMN_GROUP_ID + ">=" +  weiboId;

            // Logs the statement, uid and threshold included, at error level on each call.
            Log.e("query", sqlCmd);
            //执行查询功能
            cursor = mDBStore.rawQuery(sqlCmd, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int nColIDGroupId = cursor.getColumnIndex(COLUMN_GROUP_ID);

                    int nColIDMessageId = cursor.getColumnIndex(COLUMN_MESSAGE_ID);

                    int nColIDZanMessage = cursor.getColumnIndex(COLUMN_ZAN_MESSAGE_COUNT);


                    do {
                        ZanChat weiboInfo = new ZanChat();

                        //字段，组
                        weiboInfo.groupId = cursor.getString(nColIDGroupId);

                        //字段，登录用户
                        weiboInfo.loginId = Common.getUid(UniversityApp.getInstance());

                        weiboInfo.messageId = cursor.getInt(nColIDMessageId);
                        weiboInfo.messageCount = cursor.getInt(nColIDZanMessage);

                        //生成一条记录，插入到列表中
                        list.add(weiboInfo);
                    } while (cursor.moveToNext());
                } else {
                    // The finally block still runs after this return and closes the cursor again.
                    if (cursor != null)
                        cursor.close();
                    return null;
                }
            }
        } catch (Exception e) {
            // The exception is only printed; the caller receives whatever rows were collected
            // before it.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
