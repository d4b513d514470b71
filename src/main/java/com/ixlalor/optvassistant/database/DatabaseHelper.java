/*
 * Owns the SQLite database that holds the devices table. One process-wide helper is created lazily
 * under a static lock. Callers in this package use its lazily built DatabaseWrapper, which is
 * bound to the writable database. A fresh install runs the create statements in onCreate, and
 * onUpgrade adds the selected column to databases older than version 4.
 */
package com.ixlalor.optvassistant.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlalor.tv.util.TvLog;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Raising this number makes the framework call onUpgrade on existing databases; the create
     * statement already includes selected, so a fresh install at version 4 never runs the ALTER.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "tvinfo_db";


    private static Object LOCK = new Object();

    private static final String[] createStatements = {
            "CREATE TABLE devices" +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name TEXT, " +
                    "ip TEXT, " +
                    "mac TEXT, " +
                    "model TEXT, " +
                    "bluemac TEXT, " +
                    "wifimac TEXT, " +
                    "versionname TEXT, " +
                    "versionCode INT DEFAULT(0), " +
                    "type INT DEFAULT(0), " +
                    "activated INT DEFAULT(0), " +
                    "selected INT DEFAULT(0), " +
                    "addtime INT DEFAULT(0) );",

    };

    private DatabaseWrapper dao;
    private final Object daoLock = new Object();
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    static DatabaseHelper getInstance(Context context) {
        synchronized (LOCK) {
            // The first caller's context is kept for the life of the process; contexts passed in
            // later calls are ignored.
            if (instance == null) {
                instance = new DatabaseHelper(context);
            }
            return instance;
        }
    }


    DatabaseWrapper getDao() {
        synchronized (daoLock) {
            if (dao == null) {
                // getWritableDatabase opens the file and, when needed, creates or upgrades it
                // through onCreate or onUpgrade, so the first getDao call can take that cost.
                dao = new DatabaseWrapper(context, this.getWritableDatabase());
            }
            return dao;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TvLog.logDebug(TAG, "onCreate");
        for (String statement : createStatements) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        TvLog.logDebug(TAG, "onUpgrade:" + oldVersion + " newVersion:" + newVersion);
        if (newVersion > oldVersion) {
            // Adds the selected column once for any oldVersion from 1 to 3, e.g. an upgrade from 3
            // to 4; databases already at 4 skip it.
            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE devices" +
                        " ADD COLUMN selected INT DEFAULT(0)");
            }
        }
    }
}
