package com.selmelia.andframe.bigapple.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the SQLite DAOs. All DAOs share the database of the helper given to
 * {@link #init(SQLiteOpenHelper)}; no method throws a checked exception.
 */
public class BasicDao2 {

    private static final String TAG = "BasicDao2";

    private static volatile SQLiteOpenHelper openHelper;

    public BasicDao2() {
    }

    /**
     * Sets the helper every DAO uses. May be called again (e.g. a new Application per test):
     * the new helper replaces the old one.
     */
    public static void init(SQLiteOpenHelper helper) {
        openHelper = helper;
    }

    /**
     * @return the writable database of the helper set by {@link #init(SQLiteOpenHelper)}
     * @throws IllegalStateException when init has not been called
     */
    protected SQLiteDatabase getDatabase() {
        SQLiteOpenHelper helper = openHelper;
        if (helper == null) {
            throw new IllegalStateException("BasicDao2.init(SQLiteOpenHelper) has not been called");
        }
        return helper.getWritableDatabase();
    }

    /**
     * Like SQLiteDatabase.insert.
     *
     * @return the new row id, or -1 on error
     */
    protected long insert(String table, String nullColumnHack, ContentValues values) {
        return getDatabase().insert(table, nullColumnHack, values);
    }

    /**
     * Inserts every ContentValues into the table in one transaction.
     */
    protected void insertBatch(String table, String nullColumnHack, List<ContentValues> valuesList) {
        if (valuesList == null || valuesList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (ContentValues values : valuesList) {
                db.insert(table, nullColumnHack, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Like SQLiteDatabase.delete.
     *
     * @return the number of rows deleted
     */
    protected int delete(String table, String whereClause, String[] whereArgs) {
        return getDatabase().delete(table, whereClause, whereArgs);
    }

    /**
     * Runs the query and maps the first row, if any.
     *
     * @return the mapped first row, or null when there is no row or the mapper failed
     */
    protected <T> T query(String sql, String[] args, SingleRowMapper<T> mapper) {
        Cursor cursor = getDatabase().rawQuery(sql, args);
        try {
            if (cursor.moveToFirst()) {
                return mapper.mapRow(cursor);
            }
            return null;
        } catch (SQLException e) {
            Log.e(TAG, "mapping a row of [" + sql + "] failed", e);
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs the query and maps every row.
     *
     * @return the mapped rows in cursor order; empty (never null) when there is no row or the
     *         mapper failed
     */
    protected <T> List<T> query(String sql, String[] args, MultiRowMapper<T> mapper) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = getDatabase().rawQuery(sql, args);
        try {
            int rowNum = 0;
            while (cursor.moveToNext()) {
                list.add(mapper.mapRow(cursor, rowNum++));
            }
        } catch (SQLException e) {
            Log.e(TAG, "mapping a row of [" + sql + "] failed", e);
            list.clear();
        } finally {
            cursor.close();
        }
        return list;
    }
}
