package com.heytap.accessory.fastpaircore.common.db;

import android.database.Cursor;

import androidx.room.b_2;
import androidx.room.c_2;
import androidx.room.g_2;
import androidx.room.j;
import androidx.room.n;

import c.j.a.f_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps EncryptedP2pInfo objects to the p2p_info table. Every column named in the SQL strings here
 * must exist in that table.
 */
@SuppressWarnings("unchecked")
public final class P2pInfoDaoImpl implements P2pInfoDao {
    private final g_2 __db;

    private final c_2<EncryptedP2pInfo> __insertionAdapterOfEncryptedP2pInfo;

    private final b_2<EncryptedP2pInfo> __updateAdapterOfEncryptedP2pInfo;

    private final n __preparedStmtOfDeleteBySsid;

    private final n __preparedStmtOfDeleteByDeviceId;

    public P2pInfoDaoImpl(g_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfEncryptedP2pInfo = new c_2<EncryptedP2pInfo>(__db) {
            @Override
            public String d() {
                // nullif(?, 0) writes NULL to autoId when recordId is 0 and writes the value
                // itself otherwise. OR REPLACE deletes a row that clashes on a unique or primary
                // key and writes this one in its place.
                return "INSERT OR REPLACE INTO `p2p_info` (`autoId`,`ssid`,`passwd`,`iv`,`freq`,`deviceId`,`modelId`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void g(f_2 statement, EncryptedP2pInfo value) {
                // Positions 1 to 7 follow the column list in the INSERT above. Reordering one side
                // without the other puts values in the wrong columns.
                statement.u(1, value.recordId);
                if (value.ssid == null) {
                    statement.V(2);
                } else {
                    statement.g(2, value.ssid);
                }
                if (value.encryptedPasswd == null) {
                    statement.V(3);
                } else {
                    statement.g(3, value.encryptedPasswd);
                }
                if (value.iv == null) {
                    statement.V(4);
                } else {
                    statement.g(4, value.iv);
                }
                statement.u(5, value.freq);
                if (value.deviceId == null) {
                    statement.V(6);
                } else {
                    statement.g(6, value.deviceId);
                }
                if (value.modelId == null) {
                    statement.V(7);
                } else {
                    statement.g(7, value.modelId);
                }
            }
        };
        this.__updateAdapterOfEncryptedP2pInfo = new b_2<EncryptedP2pInfo>(__db) {
            @Override
            public String d() {
                // UPDATE OR ABORT stops the statement on a constraint clash and undoes its
                // changes. autoId is both set and matched, so a row keeps its id.
                return "UPDATE OR ABORT `p2p_info` SET `autoId` = ?,`ssid` = ?,`passwd` = ?,`iv` = ?,`freq` = ?,`deviceId` = ?,`modelId` = ? WHERE `autoId` = ?";
            }

            @Override
            public void g(f_2 statement, EncryptedP2pInfo value) {
                statement.u(1, value.recordId);
                if (value.ssid == null) {
                    statement.V(2);
                } else {
                    statement.g(2, value.ssid);
                }
                if (value.encryptedPasswd == null) {
                    statement.V(3);
                } else {
                    statement.g(3, value.encryptedPasswd);
                }
                if (value.iv == null) {
                    statement.V(4);
                } else {
                    statement.g(4, value.iv);
                }
                statement.u(5, value.freq);
                if (value.deviceId == null) {
                    statement.V(6);
                } else {
                    statement.g(6, value.deviceId);
                }
                if (value.modelId == null) {
                    statement.V(7);
                } else {
                    statement.g(7, value.modelId);
                }
                // Position 8 is the WHERE placeholder and takes the same recordId as position 1.
                // Only the row with that id changes, and an id with no row changes nothing.
                statement.u(8, value.recordId);
            }
        };
        this.__preparedStmtOfDeleteBySsid = new n(__db) {
            @Override
            public String d() {
                // Removes every row whose ssid equals the argument, not just one.
                return "DELETE FROM p2p_info WHERE ssid = ?";
            }
        };
        this.__preparedStmtOfDeleteByDeviceId = new n(__db) {
            @Override
            public String d() {
                // Removes every row whose deviceId equals the argument.
                return "DELETE FROM p2p_info WHERE deviceId = ?";
            }
        };
    }

    @Override
    public List<EncryptedP2pInfo> findBySsid(String ssid) {
        // The column names read below must match the INSERT. passwd fills encryptedPasswd and
        // autoId fills recordId.
        final String _sql = "SELECT * FROM p2p_info WHERE ssid = ?";
        final j _statement = j.l(_sql, 1);
        int _argIndex = 1;
        if (ssid == null) {
            _statement.V(_argIndex);
        } else {
            _statement.g(_argIndex, ssid);
        }
        __db.b();
        final Cursor _cursor = androidx.room.q.c_2.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfRecordId = androidx.room.q.b_2.b(_cursor, "autoId");
            final int _cursorIndexOfSsid = androidx.room.q.b_2.b(_cursor, "ssid");
            final int _cursorIndexOfEncryptedPasswd = androidx.room.q.b_2.b(_cursor, "passwd");
            final int _cursorIndexOfIv = androidx.room.q.b_2.b(_cursor, "iv");
            final int _cursorIndexOfFreq = androidx.room.q.b_2.b(_cursor, "freq");
            final int _cursorIndexOfDeviceId = androidx.room.q.b_2.b(_cursor, "deviceId");
            final int _cursorIndexOfModelId = androidx.room.q.b_2.b(_cursor, "modelId");
            // Sized from the row count, so the list does not grow while reading.
            final List<EncryptedP2pInfo> _result = new ArrayList<EncryptedP2pInfo>(_cursor.getCount());
            // moveToNext is false past the last row, and at once on an empty result, which gives
            // an empty list rather than null.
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
            // Closed in finally, so the cursor is released even when a column read throws.
            _cursor.close();
            _statement.q();
        }
    }

    @Override
    public List<EncryptedP2pInfo> findByDeviceId(String deviceId) {
        // Same column mapping as findBySsid; only the WHERE column differs.
        final String _sql = "SELECT * FROM p2p_info WHERE deviceId = ?";
        final j _statement = j.l(_sql, 1);
        int _argIndex = 1;
        if (deviceId == null) {
            _statement.V(_argIndex);
        } else {
            _statement.g(_argIndex, deviceId);
        }
        __db.b();
        final Cursor _cursor = androidx.room.q.c_2.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfRecordId = androidx.room.q.b_2.b(_cursor, "autoId");
            final int _cursorIndexOfSsid = androidx.room.q.b_2.b(_cursor, "ssid");
            final int _cursorIndexOfEncryptedPasswd = androidx.room.q.b_2.b(_cursor, "passwd");
            final int _cursorIndexOfIv = androidx.room.q.b_2.b(_cursor, "iv");
            final int _cursorIndexOfFreq = androidx.room.q.b_2.b(_cursor, "freq");
            final int _cursorIndexOfDeviceId = androidx.room.q.b_2.b(_cursor, "deviceId");
            final int _cursorIndexOfModelId = androidx.room.q.b_2.b(_cursor, "modelId");
            // Empty when no row has this deviceId; the result is never null.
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
            _statement.q();
        }
    }

    @Override
    public void deleteBySsid(String ssid) {
        __db.b();
        final f_2 _stmt = __preparedStmtOfDeleteBySsid.a();
        int _argIndex = 1;
        if (ssid == null) {
            _stmt.V(_argIndex);
        } else {
            _stmt.g(_argIndex, ssid);
        }
        __db.c();
        try {
            _stmt.h();
            __db.t();
        } finally {
            __db.g();
            __preparedStmtOfDeleteBySsid.f(_stmt);
        }
    }

    @Override
    public void insert(EncryptedP2pInfo info) {
        __db.b();
        __db.c();
        try {
            __insertionAdapterOfEncryptedP2pInfo.h(info);
            __db.t();
        } finally {
            __db.g();
        }
    }

    @Override
    public void update(final EncryptedP2pInfo info) {
        __db.b();
        __db.c();
        try {
            __updateAdapterOfEncryptedP2pInfo.h(info);
            __db.t();
        } finally {
            __db.g();
        }
    }
}
