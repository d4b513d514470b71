package com.ixlalor.optvassistant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The device store's access to the open database. A transaction is
 * committed when it ends: DeviceDao's writes within begin/endTransaction go in as one unit.
 */
class DatabaseWrapper {
    private final SQLiteDatabase db;

    DatabaseWrapper(Context context, SQLiteDatabase db) {
        this.db = db;
    }

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                              String groupBy, String having, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    void beginTransaction() {
        db.beginTransaction();
    }

    void endTransaction() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
