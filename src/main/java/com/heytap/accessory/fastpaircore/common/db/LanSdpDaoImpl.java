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
 * Each call asserts it is not inside a suspending transaction.
 */
public final class LanSdpDaoImpl implements LanSdpDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<LanSdpData> insertionAdapter;

    private final SharedSQLiteStatement deletionAdapter;

    /** Binds every LanSdpData column to the INSERT OR REPLACE statement. */
    class LanSdpInsertionAdapter extends EntityInsertionAdapter<LanSdpData> {
        LanSdpInsertionAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
            // nullif(?, 0) binds NULL when id is 0, letting _id be generated. Any other id is
            // written as given, and under OR REPLACE it replaces a conflicting row.
            return "INSERT OR REPLACE INTO `lan_sdp_data` (`_id`,`bssid`,`bssidIv`,`spDeviceId`,`spDeviceIdIv`,`spDeviceIdHmac`,`remoteDeviceId`,`remoteDeviceIdIv`,`kscAlias`,`kscAliasIv`,`modelId`,`modelIdIv`,`ip_address`,`ip_addressIv`,`deviceName`,`nsd_app`,`is_bind_route`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        @Override
        public void bind(SupportSQLiteStatement statement, LanSdpData value) {
            // Bind order must follow the column list in createQuery. Field names differ from
            // column names, so position alone links them; for example, ssid goes to bssid at index
            // 2.
            statement.bindLong(1, (long) value.id);
            String str = value.ssid;
            if (str == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, str);
            }
            String str2 = value.encryptedPasswd;
            if (str2 == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, str2);
            }
            // Byte-array fields bind as blobs and strings as text. getAll must read each index
            // with the matching getter.
            byte[] bArr = value.encryptedKsc;
            if (bArr == null) {
                statement.bindNull(4);
            } else {
                statement.bindBlob(4, bArr);
            }
            String str3 = value.kscIv;
            if (str3 == null) {
                statement.bindNull(5);
            } else {
                statement.bindString(5, str3);
            }
            byte[] bArr2 = value.kscKey;
            if (bArr2 == null) {
                statement.bindNull(6);
            } else {
                statement.bindBlob(6, bArr2);
            }
            byte[] bArr3 = value.p2pKey;
            if (bArr3 == null) {
                statement.bindNull(7);
            } else {
                statement.bindBlob(7, bArr3);
            }
            String str4 = value.kscAliasIv;
            if (str4 == null) {
                statement.bindNull(8);
            } else {
                statement.bindString(8, str4);
            }
            byte[] bArr4 = value.kscAliasKey;
            if (bArr4 == null) {
                statement.bindNull(9);
            } else {
                statement.bindBlob(9, bArr4);
            }
            String str5 = value.modelIv;
            if (str5 == null) {
                statement.bindNull(10);
            } else {
                statement.bindString(10, str5);
            }
            byte[] bArr5 = value.p2pIv;
            if (bArr5 == null) {
                statement.bindNull(11);
            } else {
                statement.bindBlob(11, bArr5);
            }
            String str6 = value.p2pAlias;
            if (str6 == null) {
                statement.bindNull(12);
            } else {
                statement.bindString(12, str6);
            }
            String str7 = value.p2pFreq;
            if (str7 == null) {
                statement.bindNull(13);
            } else {
                statement.bindString(13, str7);
            }
            String str8 = value.p2pPasswd;
            if (str8 == null) {
                statement.bindNull(14);
            } else {
                statement.bindString(14, str8);
            }
            String str9 = value.deviceName;
            if (str9 == null) {
                statement.bindNull(15);
            } else {
                statement.bindString(15, str9);
            }
            String str10 = value.nsdJumpToApp;
            if (str10 == null) {
                statement.bindNull(16);
            } else {
                statement.bindString(16, str10);
            }
            // Stored as 1 or 0; getAll reads any nonzero value as true.
            statement.bindLong(17, (long) (value.isBindToCurrentRoute ? 1 : 0));
        }
    }

    /** Deletes the rows whose spDeviceIdHmac matches the bound value. */
    class DeleteByHmacStatement extends SharedSQLiteStatement {
        DeleteByHmacStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
            // The bound value is a byte array. Rows match only where spDeviceIdHmac was written
            // with bindBlob, as index 6 of the insert does.
            return "DELETE FROM lan_sdp_data WHERE spDeviceIdHmac = ?";
        }
    }

    public LanSdpDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new LanSdpInsertionAdapter(database);
        this.deletionAdapter = new DeleteByHmacStatement(database);
    }

    @Override
    public List<LanSdpData> getAll() {
        RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM lan_sdp_data", 0);
        // Fails fast when called from within a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        // The cursor is not copied, and no cancellation signal is passed.
        Cursor cursor = DBUtil.query(this.database, sql, false, null);
        try {
            // Columns are found by name, so SELECT * order does not matter. A missing column
            // throws before any row is read.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "bssid");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "bssidIv");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "spDeviceId");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "spDeviceIdIv");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "spDeviceIdHmac");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "remoteDeviceId");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "remoteDeviceIdIv");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "kscAlias");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "kscAliasIv");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "modelId");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "modelIdIv");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "ip_address");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor, "ip_addressIv");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor, "deviceName");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor, "nsd_app");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(cursor, "is_bind_route");
            // Presized to the row count. An empty table gives an empty list, never null.
            List<LanSdpData> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                LanSdpData item = new LanSdpData();
                item.id = cursor.getInt(columnIndexOrThrow);
                item.ssid = cursor.getString(columnIndexOrThrow2);
                item.encryptedPasswd = cursor.getString(columnIndexOrThrow3);
                item.encryptedKsc = cursor.getBlob(columnIndexOrThrow4);
                item.kscIv = cursor.getString(columnIndexOrThrow5);
                item.kscKey = cursor.getBlob(columnIndexOrThrow6);
                item.p2pKey = cursor.getBlob(columnIndexOrThrow7);
                item.kscAliasIv = cursor.getString(columnIndexOrThrow8);
                item.kscAliasKey = cursor.getBlob(columnIndexOrThrow9);
                item.modelIv = cursor.getString(columnIndexOrThrow10);
                item.p2pIv = cursor.getBlob(columnIndexOrThrow11);
                item.p2pAlias = cursor.getString(columnIndexOrThrow12);
                item.p2pFreq = cursor.getString(columnIndexOrThrow13);
                item.p2pPasswd = cursor.getString(columnIndexOrThrow14);
                item.deviceName = cursor.getString(columnIndexOrThrow15);
                item.nsdJumpToApp = cursor.getString(columnIndexOrThrow16);
                // A NULL is_bind_route reads as 0, so false.
                item.isBindToCurrentRoute = cursor.getInt(columnIndexOrThrow17) != 0;
                result.add(item);
            }
            return result;
        } finally {
            // The cursor is closed and the query released to the pool on every path, including an
            // exception mid-read.
            cursor.close();
            sql.release();
        }
    }

    @Override // com.heytap.accessory.fastpaircore.common.db.LanSdpDao
    public void insert(LanSdpData encryptedKscInfo) {
        this.database.assertNotSuspendingTransaction();
        // setTransactionSuccessful runs only after the insert returns, so an exception leaves
        // endTransaction to roll back.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(encryptedKscInfo);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.heytap.accessory.fastpaircore.common.db.LanSdpDao
    public int deleteByHmac(byte[] remoteDeviceIdHmac) {
        this.database.assertNotSuspendingTransaction();
        // A shared, cached statement that is released in finally so later calls can reuse it.
        SupportSQLiteStatement acquire = this.deletionAdapter.acquire();
        // A null argument binds NULL. "= NULL" matches no row in SQL, so nothing is deleted and 0
        // is returned.
        if (remoteDeviceIdHmac == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindBlob(1, remoteDeviceIdHmac);
        }
        this.database.beginTransaction();
        int retVal;
        try {
            // The count of removed rows is returned only after the transaction is marked
            // successful.
            retVal = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deletionAdapter.release(acquire);
        }
        return retVal;
    }
}
