/*
 * Base class for SQLite access. A subclass supplies the file path, open() creates or opens the
 * database there once, and the query, exec and insert helpers act on that handle. Before open()
 * succeeds or after close(), each helper does nothing or returns null or -1 instead of throwing.
 * Transactions expect beginTransaction() followed by one commit() or one rollback().
 */
package com.beltezo.android.commonandroid.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.beltezo.android.commonandroid.file.BaseSupport;

public abstract class DBSupport extends BaseSupport {

    private static final String TAG = "AndroidCommon-DBSupport";
    protected SQLiteDatabase db = null;

    public DBSupport(Context ctx) {
        super(ctx);
    }

    /**
     * 获得数据库文件路径，不同的业务子类应该根据自己的存储位置和文件名调整这个方法。
     * @return 数据库文件路径
     */
    public abstract String getDBFilePath();

    /**
     * 打开数据库
     */
    public void open() throws Exception {
        try {
            // The guard makes repeated open() calls reuse the existing handle rather than open
            // another.
            if (db == null) {
                db = SQLiteDatabase.openOrCreateDatabase(getDBFilePath(), null);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "database file path error.");
            throw e;
        }
    }

    /**
     * 关闭数据库
     */
    public void close() {
        if (db != null) {
            db.close();
        }
        // The field is cleared even when it was already null, so a later open() reopens the file.
        db = null;
    }

    /**
     * 事务启动
     */
    public void beginTransaction() {
        if (db != null) {
            db.beginTransaction();
        }
    }

    /**
     * 事务提交
     */
    public void commit() {
        if (db != null) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * 事务回滚
     */
    public void rollback() {
        if (db != null) {
            // Ending without setTransactionSuccessful makes SQLite discard the transaction's
            // changes.
            db.endTransaction();
        }
    }

    /**
     *
     * selectionArgs you may include ?s in selection, which will be replaced by the values from
     * selectionArgs, in order that they appear in the selection. The values will be bound as Strings.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        // Callers must null-check the result, because a closed database yields null rather than an
        // empty cursor.
        return db != null ? db.rawQuery(sql, selectionArgs) : null;
    }

    /**
     *
     * bindArgs if sql contains any bindArgs, you should use this
     */
    public void execNonSQL(String sql, Object[] bindArgs) {
        if (db != null) {
            db.execSQL(sql, bindArgs);
        }
    }

    /**
     *
     * datas for insert
     */
    public long insert(String table, String nullColumnHack, ContentValues initialValues) {
        // -1 is also what SQLiteDatabase.insert returns on failure, so callers handle both cases
        // the same way.
        return db != null ? db.insert(table, nullColumnHack, initialValues) : -1;
    }

    protected String getStringValue(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        // getColumnIndex gives -1 for an unknown column, which maps to null here and to 0 in
        // getIntValue, where it cannot be told apart from a stored 0.
        if (index >= 0) {
            return cursor.getString(index);
        } else {
            return null;
        }
    }

    protected int getIntValue(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index >= 0) {
            return cursor.getInt(index);
        } else {
            return 0;
        }
    }
}
