/*
 * Implements PairedDeviceDao on a RoomDatabase over the paired_device table, where each of the
 * BLE, Bluetooth and Wi-Fi addresses takes three columns: IV, encrypted value and HMAC. The
 * constructor compiles one insert adapter and five shared update statements. Each call acquires
 * its statement, binds arguments in the order of the SQL placeholders, runs it in a transaction
 * and releases it in finally. Reads assert they are off the main thread and map rows to
 * PairedDeviceRecord. The two BSSID list fields are turned into single strings and back through
 * StringListCodec. The update methods return the number of rows changed.
 */
package com.heytap.accessory.fastpaircore.common.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class PairedDeviceDaoImpl implements PairedDeviceDao {
    /**
     * Every adapter and statement shares this database, and all transactions here begin and end on
     * it.
     */
    private final RoomDatabase __db;

    /**
     * Builds and binds the INSERT OR REPLACE that insert runs.
     */
    private final EntityInsertionAdapter<PairedDeviceRecord> __insertionAdapterOfPairedDeviceRecord;

    /**
     * The clear statements null out the encrypted and HMAC columns for one transport. The matching
     * IV column keeps its value.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearWifiByHmac;

    private final SharedSQLiteStatement __preparedStmtOfClearBtByHmac;

    /**
     * The update statements rewrite the IV, encrypted and HMAC columns together for the row with a
     * given deviceId.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateWifiByDeviceId;

    private final SharedSQLiteStatement __preparedStmtOfUpdateBtByDeviceId;

    private final SharedSQLiteStatement __preparedStmtOfUpdateBleByDeviceId;

    public PairedDeviceDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh _id. A nonzero id
        // such as 3 replaces the existing row with _id 3, and insertAndReturnId then returns 3.
        this.__insertionAdapterOfPairedDeviceRecord = new EntityInsertionAdapter<PairedDeviceRecord>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `paired_device` (`_id`,`deviceId`,`encBleAddress`,`bleIv`,`hmacBleAddress`,`encBtAddress`,`btIv`,`hmacBtAddress`,`encWifiAddress`,`wifiIv`,`hmacWifiAddress`,`lan_bssids`,`lan_bssidsIv`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PairedDeviceRecord value) {
                // Placeholders 1 to 13 follow the column list in createQuery exactly. If either
                // side is reordered, values are stored in the wrong columns with no error, since
                // most are plain strings.
                statement.bindLong(1, value.id);
                if (value.deviceId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.deviceId);
                }
                if (value.encBleAddress == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.encBleAddress);
                }
                if (value.bleIv == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.bleIv);
                }
                if (value.hmacBleAddress == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.hmacBleAddress);
                }
                if (value.encBtAddress == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.encBtAddress);
                }
                if (value.btIv == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.btIv);
                }
                if (value.hmacBtAddress == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.hmacBtAddress);
                }
                if (value.encWifiAddress == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.encWifiAddress);
                }
                if (value.wifiIv == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.wifiIv);
                }
                if (value.hmacWifiAddress == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.hmacWifiAddress);
                }
                // StringListCodec.joinWithUnderscore encodes the BSSID list as one string, and a
                // null result binds SQL NULL. The read methods decode it with splitByUnderscore,
                // so the two must stay inverses.
                final String _tmp = StringListCodec.joinWithUnderscore(value.lanBssids);
                if (_tmp == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, _tmp);
                }
                // The IV list for the BSSIDs is encoded the same way and stored in its own column.
                final String _tmp_1 = StringListCodec.joinWithUnderscore(value.lanBssidsIv);
                if (_tmp_1 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, _tmp_1);
                }
            }
        };
        // Matches on hmacWifiAddress and also sets it to null, so a row cleared once no longer
        // matches the same HMAC.
        this.__preparedStmtOfClearWifiByHmac = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE paired_device SET encWifiAddress = null, hmacWifiAddress = null WHERE hmacWifiAddress = ?";
            }
        };
        // Bluetooth version of the Wi-Fi clear: it matches and nulls hmacBtAddress, and btIv keeps
        // its value.
        this.__preparedStmtOfClearBtByHmac = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE paired_device SET encBtAddress = null, hmacBtAddress = null WHERE hmacBtAddress = ?";
            }
        };
        // Placeholders run wifiIv, encWifiAddress and hmacWifiAddress, then deviceId for the
        // WHERE. updateWifiByDeviceId binds them in that order.
        this.__preparedStmtOfUpdateWifiByDeviceId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE paired_device SET wifiIv = ?, encWifiAddress = ?, hmacWifiAddress = ? WHERE deviceId = ?";
            }
        };
        // Same shape as the Wi-Fi update, for the Bluetooth columns.
        this.__preparedStmtOfUpdateBtByDeviceId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE paired_device SET btIv = ?, encBtAddress = ?, hmacBtAddress = ? WHERE deviceId = ?";
            }
        };
        // Same shape again, for the BLE columns.
        this.__preparedStmtOfUpdateBleByDeviceId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE paired_device SET bleIv = ?, encBleAddress = ?, hmacBleAddress = ? WHERE deviceId = ?";
            }
        };
    }

    @Override
    public long insert(final PairedDeviceRecord _record) {
        // Runs the insert in its own transaction, so a throw rolls it back. The id is captured
        // before setTransactionSuccessful and returned after the transaction ends in finally.
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // Returns the rowid of the written row. Because of the nullif binding, this is either
            // a new _id or the nonzero id passed in.
            long _result = __insertionAdapterOfPairedDeviceRecord.insertAndReturnId(_record);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<PairedDeviceRecord> getAll() {
        final String _sql = "SELECT * FROM paired_device";
        // The query has no arguments, so the pooled query is acquired with zero bind slots.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are resolved by name once per query. If any of these columns is
            // missing, the call throws before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfEncBleAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "encBleAddress");
            final int _cursorIndexOfBleIv = CursorUtil.getColumnIndexOrThrow(_cursor, "bleIv");
            final int _cursorIndexOfHmacBleAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "hmacBleAddress");
            final int _cursorIndexOfEncBtAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "encBtAddress");
            final int _cursorIndexOfBtIv = CursorUtil.getColumnIndexOrThrow(_cursor, "btIv");
            final int _cursorIndexOfHmacBtAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "hmacBtAddress");
            final int _cursorIndexOfEncWifiAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "encWifiAddress");
            final int _cursorIndexOfWifiIv = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiIv");
            final int _cursorIndexOfHmacWifiAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "hmacWifiAddress");
            final int _cursorIndexOfLanBssids = CursorUtil.getColumnIndexOrThrow(_cursor, "lan_bssids");
            final int _cursorIndexOfLanBssidsIv = CursorUtil.getColumnIndexOrThrow(_cursor, "lan_bssidsIv");
            // Presized to the row count. An empty table gives an empty list.
            final List<PairedDeviceRecord> _result = new ArrayList<PairedDeviceRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final PairedDeviceRecord _item;
                _item = new PairedDeviceRecord();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
                _item.encBleAddress = _cursor.getString(_cursorIndexOfEncBleAddress);
                _item.bleIv = _cursor.getString(_cursorIndexOfBleIv);
                _item.hmacBleAddress = _cursor.getString(_cursorIndexOfHmacBleAddress);
                _item.encBtAddress = _cursor.getString(_cursorIndexOfEncBtAddress);
                _item.btIv = _cursor.getString(_cursorIndexOfBtIv);
                _item.hmacBtAddress = _cursor.getString(_cursorIndexOfHmacBtAddress);
                _item.encWifiAddress = _cursor.getString(_cursorIndexOfEncWifiAddress);
                _item.wifiIv = _cursor.getString(_cursorIndexOfWifiIv);
                _item.hmacWifiAddress = _cursor.getString(_cursorIndexOfHmacWifiAddress);
                // Both list fields are decoded from their stored strings with splitByUnderscore,
                // the inverse of the join used by insert.
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfLanBssids);
                _item.lanBssids = StringListCodec.splitByUnderscore(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfLanBssidsIv);
                _item.lanBssidsIv = StringListCodec.splitByUnderscore(_tmp_1);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<PairedDeviceRecord> findByHmacWifi(String hmacWifi) {
        // The query can match several rows, and all of them are returned in cursor order.
        final String _sql = "SELECT * FROM paired_device where hmacWifiAddress = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null hmacWifi binds NULL. Since hmacWifiAddress = NULL is never true in SQL, the
        // result is an empty list, not the rows whose HMAC was cleared.
        if (hmacWifi == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hmacWifi);
        }
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column lookup and row mapping match getAll. Only the WHERE clause differs.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfEncBleAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "encBleAddress");
            final int _cursorIndexOfBleIv = CursorUtil.getColumnIndexOrThrow(_cursor, "bleIv");
            final int _cursorIndexOfHmacBleAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "hmacBleAddress");
            final int _cursorIndexOfEncBtAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "encBtAddress");
            final int _cursorIndexOfBtIv = CursorUtil.getColumnIndexOrThrow(_cursor, "btIv");
            final int _cursorIndexOfHmacBtAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "hmacBtAddress");
            final int _cursorIndexOfEncWifiAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "encWifiAddress");
            final int _cursorIndexOfWifiIv = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiIv");
            final int _cursorIndexOfHmacWifiAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "hmacWifiAddress");
            final int _cursorIndexOfLanBssids = CursorUtil.getColumnIndexOrThrow(_cursor, "lan_bssids");
            final int _cursorIndexOfLanBssidsIv = CursorUtil.getColumnIndexOrThrow(_cursor, "lan_bssidsIv");
            final List<PairedDeviceRecord> _result = new ArrayList<PairedDeviceRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final PairedDeviceRecord _item;
                _item = new PairedDeviceRecord();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
                _item.encBleAddress = _cursor.getString(_cursorIndexOfEncBleAddress);
                _item.bleIv = _cursor.getString(_cursorIndexOfBleIv);
                _item.hmacBleAddress = _cursor.getString(_cursorIndexOfHmacBleAddress);
                _item.encBtAddress = _cursor.getString(_cursorIndexOfEncBtAddress);
                _item.btIv = _cursor.getString(_cursorIndexOfBtIv);
                _item.hmacBtAddress = _cursor.getString(_cursorIndexOfHmacBtAddress);
                _item.encWifiAddress = _cursor.getString(_cursorIndexOfEncWifiAddress);
                _item.wifiIv = _cursor.getString(_cursorIndexOfWifiIv);
                _item.hmacWifiAddress = _cursor.getString(_cursorIndexOfHmacWifiAddress);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfLanBssids);
                _item.lanBssids = StringListCodec.splitByUnderscore(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfLanBssidsIv);
                _item.lanBssidsIv = StringListCodec.splitByUnderscore(_tmp_1);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public PairedDeviceRecord findByDeviceId(String deviceId) {
        // Returns only the first matching row. Further rows with the same deviceId are ignored,
        // and no match gives null.
        final String _sql = "SELECT * FROM paired_device where deviceId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null deviceId binds NULL, which matches no row, so the method returns null.
        if (deviceId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, deviceId);
        }
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfEncBleAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "encBleAddress");
            final int _cursorIndexOfBleIv = CursorUtil.getColumnIndexOrThrow(_cursor, "bleIv");
            final int _cursorIndexOfHmacBleAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "hmacBleAddress");
            final int _cursorIndexOfEncBtAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "encBtAddress");
            final int _cursorIndexOfBtIv = CursorUtil.getColumnIndexOrThrow(_cursor, "btIv");
            final int _cursorIndexOfHmacBtAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "hmacBtAddress");
            final int _cursorIndexOfEncWifiAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "encWifiAddress");
            final int _cursorIndexOfWifiIv = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiIv");
            final int _cursorIndexOfHmacWifiAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "hmacWifiAddress");
            final int _cursorIndexOfLanBssids = CursorUtil.getColumnIndexOrThrow(_cursor, "lan_bssids");
            final int _cursorIndexOfLanBssidsIv = CursorUtil.getColumnIndexOrThrow(_cursor, "lan_bssidsIv");
            final PairedDeviceRecord _result;
            // moveToFirst returns false on an empty cursor, which leads to the null branch.
            if(_cursor.moveToFirst()) {
                _result = new PairedDeviceRecord();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
                _result.encBleAddress = _cursor.getString(_cursorIndexOfEncBleAddress);
                _result.bleIv = _cursor.getString(_cursorIndexOfBleIv);
                _result.hmacBleAddress = _cursor.getString(_cursorIndexOfHmacBleAddress);
                _result.encBtAddress = _cursor.getString(_cursorIndexOfEncBtAddress);
                _result.btIv = _cursor.getString(_cursorIndexOfBtIv);
                _result.hmacBtAddress = _cursor.getString(_cursorIndexOfHmacBtAddress);
                _result.encWifiAddress = _cursor.getString(_cursorIndexOfEncWifiAddress);
                _result.wifiIv = _cursor.getString(_cursorIndexOfWifiIv);
                _result.hmacWifiAddress = _cursor.getString(_cursorIndexOfHmacWifiAddress);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfLanBssids);
                _result.lanBssids = StringListCodec.splitByUnderscore(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfLanBssidsIv);
                _result.lanBssidsIv = StringListCodec.splitByUnderscore(_tmp_1);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int clearWifiByHmac(String hmacWifi) {
        __db.assertNotMainThread();
        // The statement is acquired after the thread check and bound before the transaction
        // starts. The release in finally returns it even if the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearWifiByHmac.acquire();
        int _argIndex = 1;
        // A null hmacWifi binds NULL, which matches no row, so nothing is cleared and 0 is
        // returned.
        if (hmacWifi == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, hmacWifi);
        }
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows changed, and that is the method's
            // result. 0 means no row had that HMAC.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearWifiByHmac.release(_stmt);
        }
    }

    @Override
    public int clearBtByHmac(String hmacBt) {
        __db.assertNotMainThread();
        // Same flow as clearWifiByHmac, using the Bluetooth clear statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearBtByHmac.acquire();
        int _argIndex = 1;
        if (hmacBt == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, hmacBt);
        }
        __db.beginTransaction();
        try {
            // Count of rows whose Bluetooth address fields were nulled. 0 when none matched.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearBtByHmac.release(_stmt);
        }
    }

    @Override
    public int updateWifiByDeviceId(String wifiIv, String encWifiAddress, String hmacWifiAddress,
                                    String deviceId) {
        __db.assertNotMainThread();
        // Each argument goes into the slot its placeholder holds in the SQL. A null argument
        // stores NULL in that column, so a null encWifiAddress clears the stored address.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWifiByDeviceId.acquire();
        int _argIndex = 1;
        if (wifiIv == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, wifiIv);
        }
        _argIndex = 2;
        if (encWifiAddress == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, encWifiAddress);
        }
        _argIndex = 3;
        if (hmacWifiAddress == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, hmacWifiAddress);
        }
        _argIndex = 4;
        // A null deviceId binds NULL, which matches no row, so the update changes nothing and
        // returns 0.
        if (deviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, deviceId);
        }
        __db.beginTransaction();
        try {
            // Number of rows whose Wi-Fi columns were rewritten. 0 when no row has this deviceId.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateWifiByDeviceId.release(_stmt);
        }
    }

    @Override
    public int updateBtByDeviceId(String btIv, String encBtAddress, String hmacBtAddress,
                                  String deviceId) {
        __db.assertNotMainThread();
        // Same binding order as the Wi-Fi update: IV, encrypted address, HMAC, then deviceId.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBtByDeviceId.acquire();
        int _argIndex = 1;
        if (btIv == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, btIv);
        }
        _argIndex = 2;
        if (encBtAddress == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, encBtAddress);
        }
        _argIndex = 3;
        if (hmacBtAddress == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, hmacBtAddress);
        }
        _argIndex = 4;
        if (deviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, deviceId);
        }
        __db.beginTransaction();
        try {
            // Result counts the rows whose Bluetooth columns were rewritten, so 0 means no row had
            // this deviceId.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateBtByDeviceId.release(_stmt);
        }
    }

    @Override
    public int updateBleByDeviceId(String bleIv, String encBleAddress, String hmacBleAddress,
                                   String deviceId) {
        __db.assertNotMainThread();
        // Same binding order for the BLE columns: IV, encrypted address, HMAC, then deviceId.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBleByDeviceId.acquire();
        int _argIndex = 1;
        if (bleIv == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, bleIv);
        }
        _argIndex = 2;
        if (encBleAddress == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, encBleAddress);
        }
        _argIndex = 3;
        if (hmacBleAddress == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, hmacBleAddress);
        }
        _argIndex = 4;
        if (deviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, deviceId);
        }
        __db.beginTransaction();
        try {
            // As in the other updates, 0 here means no row had this deviceId and nothing was
            // written.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateBleByDeviceId.release(_stmt);
        }
    }
}
