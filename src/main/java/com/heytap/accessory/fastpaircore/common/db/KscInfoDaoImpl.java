package com.heytap.accessory.fastpaircore.common.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps EncryptedKscInfo objects to the ksc_info table (deviceId, alias, autoId, ksc, iv, date);
 * rows are found and deleted by their (deviceId, alias) pair, which the table keeps unique.
 */
public final class KscInfoDaoImpl implements DeviceDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<EncryptedKscInfo> __insertionAdapterOfEncryptedKscInfo;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByKeys;

    public KscInfoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEncryptedKscInfo = new EntityInsertionAdapter<EncryptedKscInfo>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `ksc_info` (`deviceId`,`alias`,`autoId`,`ksc`,`iv`,`date`) VALUES (?,?,nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EncryptedKscInfo value) {
                bindText(statement, 1, value.deviceId);
                bindText(statement, 2, value.alias);
                statement.bindLong(3, value.flag);
                bindText(statement, 4, value.encryptedKsc);
                bindText(statement, 5, value.iv);
                statement.bindLong(6, value.date);
            }
        };
        this.__preparedStmtOfDeleteByKeys = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM ksc_info WHERE deviceId = ? AND alias = ?";
            }
        };
    }

    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public List<EncryptedKscInfo> getAll() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM ksc_info", 0));
    }

    @Override
    public List<EncryptedKscInfo> findByKeys(String spDeviceId, String remoteDeviceIdHmac) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ksc_info WHERE deviceId = ? AND alias = ?", 2);
        bindText(_statement, 1, spDeviceId);
        bindText(_statement, 2, remoteDeviceIdHmac);
        return query(_statement);
    }

    private static void bindText(RoomSQLiteQuery statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    private List<EncryptedKscInfo> query(RoomSQLiteQuery _statement) {
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
            final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "autoId");
            final int _cursorIndexOfKsc = CursorUtil.getColumnIndexOrThrow(_cursor, "ksc");
            final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final List<EncryptedKscInfo> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EncryptedKscInfo _item = new EncryptedKscInfo();
                _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
                _item.alias = _cursor.getString(_cursorIndexOfAlias);
                _item.flag = _cursor.getInt(_cursorIndexOfFlag);
                _item.encryptedKsc = _cursor.getString(_cursorIndexOfKsc);
                _item.iv = _cursor.getString(_cursorIndexOfIv);
                _item.date = _cursor.getLong(_cursorIndexOfDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(EncryptedKscInfo encryptedKscInfo) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            __insertionAdapterOfEncryptedKscInfo.insert(encryptedKscInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByKeys(String spDeviceId, String remoteDeviceIdHmac) {
        __db.assertNotMainThread();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKeys.acquire();
        bindText(_stmt, 1, spDeviceId);
        bindText(_stmt, 2, remoteDeviceIdHmac);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByKeys.release(_stmt);
        }
    }
}
