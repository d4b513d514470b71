/*
 * Implements P2pInfoDao on a RoomDatabase over the p2p_info table. The constructor builds the
 * statements once: an insert adapter, an update adapter and shared delete statements, which are
 * acquired per call and released in finally. Every method first checks it is off the main thread.
 * Writes run in a transaction that is rolled back if the statement throws before
 * setTransactionSuccessful. Reads map each cursor row to a new EncryptedP2pInfo, putting the
 * passwd column in encryptedPasswd and autoId in recordId.
 */
package com.heytap.accessory.fastpaircore.common.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class P2pInfoDaoImpl implements P2pInfoDao {
    /**
     * Every statement and transaction runs against this database. It is passed in, not created
     * here.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<EncryptedP2pInfo> __insertionAdapterOfEncryptedP2pInfo;

    private final EntityDeletionOrUpdateAdapter<EncryptedP2pInfo> __updateAdapterOfEncryptedP2pInfo;

    /**
     * Shared statements compile once and are reused. Each acquire must be matched by a release so
     * the next caller can take the statement.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteBySsid;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByDeviceId;

    public P2pInfoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE with nullif(?, 0): a recordId of 0 binds as NULL, so SQLite picks a
        // new autoId. A nonzero recordId such as 5 replaces any existing row with autoId 5.
        this.__insertionAdapterOfEncryptedP2pInfo = new EntityInsertionAdapter<EncryptedP2pInfo>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `p2p_info` (`autoId`,`ssid`,`passwd`,`iv`,`freq`,`deviceId`,`modelId`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EncryptedP2pInfo value) {
                // Parameter order must match the column list in createQuery: 1 autoId, 2 ssid, 3
                // passwd, 4 iv, 5 freq, 6 deviceId, 7 modelId. Null strings bind as SQL NULL.
                statement.bindLong(1, value.recordId);
                if (value.ssid == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.ssid);
                }
                if (value.encryptedPasswd == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.encryptedPasswd);
                }
                if (value.iv == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.iv);
                }
                statement.bindLong(5, value.freq);
                if (value.deviceId == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.deviceId);
                }
                if (value.modelId == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.modelId);
                }
            }
        };
        // OR ABORT makes a constraint failure end this statement with an error instead of
        // resolving it.
        this.__updateAdapterOfEncryptedP2pInfo = new EntityDeletionOrUpdateAdapter<EncryptedP2pInfo>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `p2p_info` SET `autoId` = ?,`ssid` = ?,`passwd` = ?,`iv` = ?,`freq` = ?,`deviceId` = ?,`modelId` = ? WHERE `autoId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EncryptedP2pInfo value) {
                // Binds the same seven values as the insert, then recordId again as parameter 8
                // for the WHERE. autoId is set to its own value, so the row keeps its key.
                statement.bindLong(1, value.recordId);
                if (value.ssid == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.ssid);
                }
                if (value.encryptedPasswd == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.encryptedPasswd);
                }
                if (value.iv == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.iv);
                }
                statement.bindLong(5, value.freq);
                if (value.deviceId == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.deviceId);
                }
                if (value.modelId == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.modelId);
                }
                statement.bindLong(8, value.recordId);
            }
        };
        // Bound and run by deleteBySsid, which releases it after each use.
        this.__preparedStmtOfDeleteBySsid = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM p2p_info WHERE ssid = ?";
            }
        };
        this.__preparedStmtOfDeleteByDeviceId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM p2p_info WHERE deviceId = ?";
            }
        };
    }

    @Override
    public List<EncryptedP2pInfo> findBySsid(String ssid) {
        final String _sql = "SELECT * FROM p2p_info WHERE ssid = ?";
        // Takes a pooled query with one argument slot. The finally block releases it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null ssid binds NULL, and ssid = NULL is never true in SQL. The result is then an
        // empty list, not the rows that have no SSID.
        if (ssid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, ssid);
        }
        __db.assertNotMainThread();
        // Runs the query with no cancellation signal. The cursor is closed in finally even if
        // mapping a row throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop. A missing column throws
            // here, before any row is read.
            final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "autoId");
            final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
            final int _cursorIndexOfEncryptedPasswd = CursorUtil.getColumnIndexOrThrow(_cursor, "passwd");
            final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            final int _cursorIndexOfFreq = CursorUtil.getColumnIndexOrThrow(_cursor, "freq");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "modelId");
            // Sized from the cursor's row count. Zero matches give an empty list, never null.
            final List<EncryptedP2pInfo> _result = new ArrayList<EncryptedP2pInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final EncryptedP2pInfo _item;
                _item = new EncryptedP2pInfo();
                _item.recordId = _cursor.getInt(_cursorIndexOfRecordId);
                _item.ssid = _cursor.getString(_cursorIndexOfSsid);
                _item.encryptedPasswd = _cursor.getString(_cursorIndexOfEncryptedPasswd);
                _item.iv = _cursor.getString(_cursorIndexOfIv);
                _item.freq = _cursor.getInt(_cursorIndexOfFreq);
                _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
                _item.modelId = _cursor.getString(_cursorIndexOfModelId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<EncryptedP2pInfo> findByDeviceId(String deviceId) {
        final String _sql = "SELECT * FROM p2p_info WHERE deviceId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Same mapping as findBySsid, filtered on deviceId. A null id likewise matches nothing.
        if (deviceId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, deviceId);
        }
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "autoId");
            final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
            final int _cursorIndexOfEncryptedPasswd = CursorUtil.getColumnIndexOrThrow(_cursor, "passwd");
            final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            final int _cursorIndexOfFreq = CursorUtil.getColumnIndexOrThrow(_cursor, "freq");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "modelId");
            final List<EncryptedP2pInfo> _result = new ArrayList<EncryptedP2pInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final EncryptedP2pInfo _item;
                _item = new EncryptedP2pInfo();
                _item.recordId = _cursor.getInt(_cursorIndexOfRecordId);
                _item.ssid = _cursor.getString(_cursorIndexOfSsid);
                _item.encryptedPasswd = _cursor.getString(_cursorIndexOfEncryptedPasswd);
                _item.iv = _cursor.getString(_cursorIndexOfIv);
                _item.freq = _cursor.getInt(_cursorIndexOfFreq);
                _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
                _item.modelId = _cursor.getString(_cursorIndexOfModelId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteBySsid(String ssid) {
        // The thread check runs before the statement is acquired, so a failed check leaves the
        // shared statement free.
        __db.assertNotMainThread();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySsid.acquire();
        int _argIndex = 1;
        if (ssid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, ssid);
        }
        __db.beginTransaction();
        try {
            // The number of deleted rows is discarded. The caller cannot tell whether anything
            // matched.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteBySsid.release(_stmt);
        }
    }

    @Override
    public void insert(EncryptedP2pInfo info) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // Runs the INSERT OR REPLACE built above. The row id it produces is not returned.
            __insertionAdapterOfEncryptedP2pInfo.insert(info);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final EncryptedP2pInfo info) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // handle binds the entity and runs the UPDATE. If no row has that recordId, nothing
            // changes and no error is raised.
            __updateAdapterOfEncryptedP2pInfo.handle(info);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
