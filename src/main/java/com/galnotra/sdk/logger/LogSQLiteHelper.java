/*
 * Stores SDK log, crash and framework records in one SQLite table and hands them back as lists of
 * LogItem that carry JSON text. The three public insert methods all go through insert, which first
 * looks up the newest row with the same type and text and drops the new record if it falls within
 * an hour of that row. Readers fetch rows in one of two ways: newest first across the normal and
 * crash types, or by a single type in a chosen order. Each row's text is parsed as a JSON object
 * and its timestamp is added under "ts". Callers then pass the ids they have handled to
 * deleteByIds, which removes them in one transaction.
 */
package com.galnotra.sdk.logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 日志管理SQLiteOpenHelper
 */
class LogSQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = "LogSQLiteHelper";                                //日志记录tag

    /**
     * 60 * 60 * 1000 = 3,600,000 ms. insert compares the absolute difference between a new
     * timestamp and the last matching one against this value, so a duplicate written 30 minutes
     * earlier or later is refused.
     */
    private static final long MIN_REPORT_GAP = 60 * 60 * 1000;                          //同类型同内容记录的最小插入时间间隔为1小时

    private static final String TABLE_LOG = "log";                                      // 日志表名

    private static final String COLUMN_LOG_ID = "id";                                   //日志id
    private static final String COLUMN_LOG_TEXT = "text";                               //日志内容
    private static final String COLUMN_LOG_TYPE = "type";                               //日志类型：0普通日志;1崩溃日志;2框架日志
    private static final String COLUMN_LOG_TIMESTAMP = "timestamp";                     //日志生成的时间戳

    /**
     * onCreate fills the placeholders in the order table, id, type, timestamp, text. This gives id
     * as the autoincrement key, type and timestamp as INTEGER, and text as TEXT.
     */
    private static final String SQL_CREATE_LOG_TABLE =                                  //log建表sql
            "CREATE TABLE IF NOT EXISTS %s(" +
                    "%s INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "%s INTEGER," +
                    "%s INTEGER," +
                    "%s TEXT)";

    private static final String SQL_DROP_TABLE =                                        //log删表sql
            "DROP TABLE IF EXISTS %s";

    private static final String SQL_QUERY_COUNT =                                       //log查询总数sql
            "SELECT COUNT(*) FROM %s";

    private static final String SQL_QUERY_COUNT_BY_TYPE =                               //log条件查询总数sql
            "SELECT COUNT(*) FROM %s WHERE %s = ?";

    /**
     * Filled with the four selected columns, the table, the type column twice (once for each bound
     * value), the sort column and the row limit. The limit is formatted into the string, not bound
     * as an argument.
     */
    private static final String SQL_QUERY_LOG =                                         //log查询日志和崩溃sql
            "SELECT %s,%s,%s,%s FROM %s WHERE %s = ? OR %s = ? ORDER BY %s DESC LIMIT %s";

    /**
     * Selects only id, timestamp and text because the caller already knows the type. The sort
     * direction is spliced in from SEQ_TYPE_ASC or SEQ_TYPE_DESC.
     */
    private static final String SQL_QUERY_LOG_BY_TYPE =                                 //log条件查询sql
            "SELECT %s,%s,%s FROM %s WHERE %s = ? ORDER BY %s %s LIMIT %s";

    private static final String SEQ_TYPE_ASC = "ASC";
    private static final String SEQ_TYPE_DESC = "DESC";

    /**
     * The last placeholder receives "1", so at most the single newest row with a given type and
     * text comes back.
     */
    private static final String SQL_QUERY_LAST_REPORT =                                 //log查询同类型同内容的最新记录时间戳
            "SELECT %s FROM %s WHERE %s = ? and %s = ? ORDER BY %s DESC LIMIT %s";

    /**
     * Used as the whereClause of SQLiteDatabase.delete, with the id bound as its only argument.
     */
    private static final String SQL_DELETE =                                            //log条件删除SQL
            "%s = ?";


    /**
     * These values are stored in the type column, and queries bind them as decimal strings, e.g.
     * LOG_TYPE_CRASH as "1".
     */
    static final int LOG_TYPE_LOG = 0;
    static final int LOG_TYPE_CRASH = 1;
    static final int LOG_TYPE_REPORT = 2;

    public LogSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建log表
        db.execSQL(String.format(SQL_CREATE_LOG_TABLE,
                TABLE_LOG,
                COLUMN_LOG_ID,
                COLUMN_LOG_TYPE,
                COLUMN_LOG_TIMESTAMP,
                COLUMN_LOG_TEXT));
    }

    /**
     * Dropping and recreating the table discards every stored record on any version change,
     * whether upward here or downward in onDowngrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //更新版本则重建表
        db.execSQL(String.format(SQL_DROP_TABLE, TABLE_LOG));
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //更新版本则重建表
        db.execSQL(String.format(SQL_DROP_TABLE, TABLE_LOG));
        onCreate(db);
    }

    /**
     * 插入一条日志记录
     *
     * @param timestamp 日志记录的时间戳
     * @param msg       日志内容
     * @return 是（true）否false插入成功
     */
    public boolean insertLog(long timestamp, String msg) {
        return insert(timestamp, msg, LOG_TYPE_LOG, true);
    }

    /**
     * 插入一条崩溃日志记录
     *
     * @param timestamp 崩溃记录的时间戳
     * @param msg       日志内容
     * @return 是（true）否false插入成功
     */
    public boolean insertCrash(long timestamp, String msg) {
        return insert(timestamp, msg, LOG_TYPE_CRASH, true);
    }

    /**
     * 插入一条框架日志记录
     *
     * @param timestamp 上报记录的时间戳
     * @param msg       上报内容
     * @return 是（true）否false插入成功
     */
    public boolean insertReport(long timestamp, String msg) {
        return insert(timestamp, msg, LOG_TYPE_REPORT, true);
    }

    /**
     * 插入一条日志记录
     *
     * @param type      日志类型（普通、崩溃或框架）
     * @param timestamp 日志记录的时间戳
     * @param msg       日志内容
     * @param reduce    是否需要丢弃重复记录
     * @return 是（true）否false插入成功
     */
    private boolean insert(long timestamp, String msg, int type, boolean reduce) {
        // Null or empty text is rejected before any database access and returns false, the same
        // result as a refused duplicate.
        if (TextUtils.isEmpty(msg)) {
            return false;
        }
        if (reduce) {
            long lastReport = 0;
            SQLiteDatabase db = getReadableDatabase();
            // Binds the type as a string together with the exact text, so only rows matching both
            // count as duplicates.
            Cursor cursor = db.rawQuery(String.format(SQL_QUERY_LAST_REPORT,
                    COLUMN_LOG_TIMESTAMP,
                    TABLE_LOG,
                    COLUMN_LOG_TYPE,
                    COLUMN_LOG_TEXT,
                    COLUMN_LOG_TIMESTAMP,
                    "1"), new String[]{type + "", msg});
            // At most one row comes back. If there is none, lastReport stays 0 and any timestamp
            // of at least 3,600,000 passes the gap check.
            while (cursor.moveToNext()) {
                lastReport = cursor.getLong(0);
            }
            cursor.close();
            // Example: a last matching row at 10,000,000 and a new timestamp of 11,800,000 differ
            // by 1,800,000, which is below the gap, so nothing is written. Because the check uses
            // the absolute value, an older timestamp is handled the same way.
            if (Math.abs(timestamp - lastReport) < MIN_REPORT_GAP) {
                return false;
            }
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_LOG_TYPE, type);
        values.put(COLUMN_LOG_TIMESTAMP, timestamp);
        values.put(COLUMN_LOG_TEXT, msg);
        // SQLiteDatabase.insert returns the new row id, or -1 on error, so -1 maps to false.
        long ret = db.insert(TABLE_LOG, null, values);
        return ret != -1;
    }

    /**
     * 获取日志总数
     *
     * @return 日志总数
     */
    public long queryCount() {
        long count = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(String.format(SQL_QUERY_COUNT, TABLE_LOG), null);
        // COUNT(*) yields a single row, so the loop just reads it. If the cursor is empty, count
        // stays 0.
        while (cursor.moveToNext()) {
            count = cursor.getLong(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 获取指定类型的日志总数
     *
     * @param type 日志类型
     * @return 日志总数
     */
    public long queryCountByType(int type) {
        long count = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(String.format(SQL_QUERY_COUNT_BY_TYPE,
                TABLE_LOG,
                COLUMN_LOG_TYPE), new String[]{type + ""});
        while (cursor.moveToNext()) {
            count = cursor.getLong(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 查询最新的若干个日志或崩溃记录
     *
     * @param count 查询日志数量上限
     * @return 日志列表
     */
    public List<LogItem> queryLogsOrCrashes(int count) {
        List<LogItem> logs = new ArrayList<>();
        // A count of zero or less skips the query and returns an empty list.
        if (count > 0) {
            SQLiteDatabase db = getReadableDatabase();
            String sql = String.format(SQL_QUERY_LOG,
                    COLUMN_LOG_ID,
                    COLUMN_LOG_TYPE,
                    COLUMN_LOG_TIMESTAMP,
                    COLUMN_LOG_TEXT,

                    TABLE_LOG,
                    COLUMN_LOG_TYPE,
                    COLUMN_LOG_TYPE,
                    COLUMN_LOG_TIMESTAMP,
                    count + "");
            // Type values are bound in the order their placeholders appear, normal first and crash
            // second, so framework rows are excluded.
            Cursor cursor = db.rawQuery(sql, new String[]{"" + LOG_TYPE_LOG, "" + LOG_TYPE_CRASH});
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                int type = cursor.getInt(1);
                long timestamp = cursor.getLong(2);
                String msg = cursor.getString(3);
                try {
                    // The stored text must be a JSON object. The row's timestamp is added to it as
                    // a string under "ts", replacing any existing "ts" key, and the object is
                    // serialized again into the LogItem.
                    JSONObject object = new JSONObject(msg);
                    object.put("ts", "" + timestamp);
                    LogItem logItem = new LogItem(id, type, timestamp, object.toString());
                    logs.add(logItem);
                } catch (JSONException e) {
                    LogUtils.w(TAG, "warning:", e);
                }
            }
            cursor.close();
        }
        return logs;
    }

    /**
     * 查询最早的若干个日志记录
     *
     * @param count 查询日志数量上限
     * @return 日志列表
     */
    public List<LogItem> queryLogs(int count) {
        return queryByType(LOG_TYPE_LOG, count, SEQ_TYPE_ASC);
    }

    /**
     * 查询最早的若干个崩溃记录
     *
     * @param count 查询记录数量上限
     * @return 日志列表
     */
    public List<LogItem> queryCrashes(int count) {
        return queryByType(LOG_TYPE_CRASH, count, SEQ_TYPE_ASC);
    }

    /**
     * 查询最早的若干个框架记录
     *
     * @param count 查询记录数量上限
     * @return 上报列表
     */
    public List<LogItem> queryReports(int count) {
        return queryByType(LOG_TYPE_REPORT, count, SEQ_TYPE_ASC);
    }

    /**
     * 查询最新的若干个框架记录
     *
     * @param count 查询记录数量上限
     * @return 上报列表
     */
    public List<LogItem> queryReportsDesc(int count) {
        return queryByType(LOG_TYPE_REPORT, count, SEQ_TYPE_DESC);
    }

    /**
     * 按条件查询根据type查询
     *
     * @param type  日志类型
     * @param count 查询日志数量上限
     * @param seq   排序方式
     * @return 日志列表
     */
    private List<LogItem> queryByType(int type, int count, String seq) {
        List<LogItem> logs = new ArrayList<>();
        if (count > 0) {
            SQLiteDatabase db = getReadableDatabase();
            String sql = String.format(SQL_QUERY_LOG_BY_TYPE,
                    COLUMN_LOG_ID,
                    COLUMN_LOG_TIMESTAMP,
                    COLUMN_LOG_TEXT,

                    TABLE_LOG,

                    COLUMN_LOG_TYPE,
                    COLUMN_LOG_TIMESTAMP,
                    seq,
                    count + "");
            Cursor cursor = db.rawQuery(sql, new String[]{type + ""});
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                long timestamp = cursor.getLong(1);
                String msg = cursor.getString(2);
                try {
                    // Parsing, adding "ts" and skipping non-JSON rows all work as in
                    // queryLogsOrCrashes, so the result can be shorter than count.
                    JSONObject object = new JSONObject(msg);
                    object.put("ts", "" + timestamp);
                    // The type comes from the argument rather than the cursor, since the query
                    // filters on it and does not select it.
                    LogItem logItem = new LogItem(id, type, timestamp, object.toString());
                    logs.add(logItem);
                } catch (JSONException e) {
                    LogUtils.w(TAG, "warning:", e);
                }
            }
            cursor.close();
        }
        return logs;
    }

    /**
     * 删除一组特定id的数据
     *
     * @param ids 待删除数据的id列表
     * @return 是否删除成功
     */
    public boolean deleteByIds(Set<Long> ids) {
        // A null or empty set returns false without opening the database.
        if (ids == null || ids.isEmpty()) {
            return false;
        }
        // All the deletes share one transaction. They take effect only if setTransactionSuccessful
        // runs before endTransaction.
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        try {
            for (long id : ids) {
                db.delete(TABLE_LOG, String.format(SQL_DELETE, COLUMN_LOG_ID), new String[]{id + ""});
            }
            db.setTransactionSuccessful();
            // True is returned once the loop finishes, whether or not each id matched a row; an id
            // that is already gone simply deletes nothing.
            return true;
        } catch (Exception e) {
            LogUtils.w(TAG, "warning:", e);
        } finally {
            db.endTransaction();
        }
        return false;
    }
}
