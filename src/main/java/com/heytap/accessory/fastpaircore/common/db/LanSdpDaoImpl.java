/*
 * Stores LanSdpData objects in the lan_sdp_data table using Room's low-level statement helpers.
 * insert binds all seventeen fields inside one transaction, getAll reads every row back into new
 * objects, and deleteByHmac removes rows by their spDeviceIdHmac column and returns the count.
 * Object fields do not share the column names, and the pairing is by position, so bind and getAll
 * must keep the same field-to-column order (for example ssid goes to bssid and kscKey to
 * spDeviceIdHmac). All three methods work on one RoomDatabase, and the insert adapter and the
 * delete statement are built once and reused on every call.
 */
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

public final class LanSdpDaoImpl implements LanSdpDao {
    private final RoomDatabase database;
    /**
     * Holds the INSERT OR REPLACE statement; insert passes each object to it.
     */
    private final EntityInsertionAdapter<LanSdpData> insertionAdapter;

    /**
     * Pooled DELETE statement: each deleteByHmac call acquires it and must release it so later
     * calls can reuse it.
     */
    private final SharedSQLiteStatement deletionAdapter;

    /** Binds every LanSdpData column to the INSERT OR REPLACE statement. */
    class LanSdpInsertionAdapter extends EntityInsertionAdapter<LanSdpData> {
        LanSdpInsertionAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
            // nullif turns an id of 0 into NULL, so an object whose id is 0 is written with a NULL
            // _id rather than 0; OR REPLACE makes a row that clashes with an existing key replace
            // that row instead of failing.
            return "INSERT OR REPLACE INTO `lan_sdp_data` (`_id`,`bssid`,`bssidIv`,`spDeviceId`,`spDeviceIdIv`,`spDeviceIdHmac`,`remoteDeviceId`,`remoteDeviceIdIv`,`kscAlias`,`kscAliasIv`,`modelId`,`modelIdIv`,`ip_address`,`ip_addressIv`,`deviceName`,`nsd_app`,`is_bind_route`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        @Override
        public void bind(SupportSQLiteStatement statement, LanSdpData value) {
            // Parameter 1 is the id, wrapped by nullif in the query; parameters 2 to 17 follow the
            // column order of createQuery, and every parameter is set on each call, with NULL for
            // any unset nullable field.
            statement.bindLong(1, value.id);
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
            // Byte-array fields are bound with bindBlob and text fields with bindString; getAll
            // reads the same column with the matching getBlob or getString.
            if (value.encryptedKsc == null) {
                statement.bindNull(4);
            } else {
                statement.bindBlob(4, value.encryptedKsc);
            }
            if (value.kscIv == null) {
                statement.bindNull(5);
            } else {
                statement.bindString(5, value.kscIv);
            }
            if (value.kscKey == null) {
                statement.bindNull(6);
            } else {
                statement.bindBlob(6, value.kscKey);
            }
            if (value.p2pKey == null) {
                statement.bindNull(7);
            } else {
                statement.bindBlob(7, value.p2pKey);
            }
            if (value.kscAliasIv == null) {
                statement.bindNull(8);
            } else {
                statement.bindString(8, value.kscAliasIv);
            }
            if (value.kscAliasKey == null) {
                statement.bindNull(9);
            } else {
                statement.bindBlob(9, value.kscAliasKey);
            }
            if (value.modelIv == null) {
                statement.bindNull(10);
            } else {
                statement.bindString(10, value.modelIv);
            }
            if (value.p2pIv == null) {
                statement.bindNull(11);
            } else {
                statement.bindBlob(11, value.p2pIv);
            }
            if (value.p2pAlias == null) {
                statement.bindNull(12);
            } else {
                statement.bindString(12, value.p2pAlias);
            }
            if (value.p2pFreq == null) {
                statement.bindNull(13);
            } else {
                statement.bindString(13, value.p2pFreq);
            }
            if (value.p2pPasswd == null) {
                statement.bindNull(14);
            } else {
                statement.bindString(14, value.p2pPasswd);
            }
            if (value.deviceName == null) {
                statement.bindNull(15);
            } else {
                statement.bindString(15, value.deviceName);
            }
            if (value.nsdJumpToApp == null) {
                statement.bindNull(16);
            } else {
                statement.bindString(16, value.nsdJumpToApp);
            }
            // The boolean is stored as 1 or 0, and getAll turns any nonzero value back into true.
            statement.bindLong(17, value.isBindToCurrentRoute ? 1 : 0);
        }
    }

    /** Deletes the rows whose spDeviceIdHmac matches the bound value. */
    class DeleteByHmacStatement extends SharedSQLiteStatement {
        DeleteByHmacStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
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
        // The query has no parameters, hence the argument count 0; the pooled query object goes
        // back to the pool in the finally block.
        RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM lan_sdp_data", 0);
        // Throws if called inside a suspending transaction, where this blocking read is not
        // allowed.
        this.database.assertNotSuspendingTransaction();
        // false asks for no copy of the cursor, and null means no cancellation signal.
        Cursor cursor = DBUtil.query(this.database, sql, false, null);
        try {
            // Each column index is looked up once by name before the loop; a missing column throws
            // instead of reading the wrong slot.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int bssidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bssid");
            int bssidIvIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bssidIv");
            int spDeviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spDeviceId");
            int spDeviceIdIvIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spDeviceIdIv");
            int spDeviceIdHmacIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spDeviceIdHmac");
            int remoteDeviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remoteDeviceId");
            int remoteDeviceIdIvIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remoteDeviceIdIv");
            int kscAliasIndex = CursorUtil.getColumnIndexOrThrow(cursor, "kscAlias");
            int kscAliasIvIndex = CursorUtil.getColumnIndexOrThrow(cursor, "kscAliasIv");
            int modelIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modelId");
            int modelIdIvIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modelIdIv");
            int ipAddressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ip_address");
            int ipAddressIvIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ip_addressIv");
            int deviceNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceName");
            int nsdAppIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nsd_app");
            int isBindRouteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_bind_route");
            // Sized to the row count; an empty table gives an empty list, not null.
            List<LanSdpData> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                LanSdpData item = new LanSdpData();
                // Each field is read from the column it was bound to in bind; for example kscKey
                // comes from spDeviceIdHmac, the column deleteByHmac matches on.
                item.id = cursor.getInt(idIndex);
                item.ssid = cursor.getString(bssidIndex);
                item.encryptedPasswd = cursor.getString(bssidIvIndex);
                item.encryptedKsc = cursor.getBlob(spDeviceIdIndex);
                item.kscIv = cursor.getString(spDeviceIdIvIndex);
                item.kscKey = cursor.getBlob(spDeviceIdHmacIndex);
                item.p2pKey = cursor.getBlob(remoteDeviceIdIndex);
                item.kscAliasIv = cursor.getString(remoteDeviceIdIvIndex);
                item.kscAliasKey = cursor.getBlob(kscAliasIndex);
                item.modelIv = cursor.getString(kscAliasIvIndex);
                item.p2pIv = cursor.getBlob(modelIdIndex);
                item.p2pAlias = cursor.getString(modelIdIvIndex);
                item.p2pFreq = cursor.getString(ipAddressIndex);
                item.p2pPasswd = cursor.getString(ipAddressIvIndex);
                item.deviceName = cursor.getString(deviceNameIndex);
                item.nsdJumpToApp = cursor.getString(nsdAppIndex);
                item.isBindToCurrentRoute = cursor.getInt(isBindRouteIndex) != 0;
                result.add(item);
            }
            return result;
        } finally {
            // The cursor is closed and the query released even if a column lookup throws.
            cursor.close();
            sql.release();
        }
    }

    @Override // com.heytap.accessory.fastpaircore.common.db.LanSdpDao
    public void insert(LanSdpData encryptedKscInfo) {
        // The insert runs in its own transaction: if the adapter throws, setTransactionSuccessful
        // is skipped and endTransaction rolls the write back.
        this.database.assertNotSuspendingTransaction();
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
        // Takes the shared DELETE statement, which is handed back in the finally block after
        // execution.
        SupportSQLiteStatement statement = this.deletionAdapter.acquire();
        // A null argument binds NULL, and because spDeviceIdHmac = NULL is never true in SQL, no
        // rows are removed and 0 is returned.
        if (remoteDeviceIdHmac == null) {
            statement.bindNull(1);
        } else {
            statement.bindBlob(1, remoteDeviceIdHmac);
        }
        this.database.beginTransaction();
        int retVal;
        try {
            // Returns how many rows matched; for example, 2 if two stored objects had kscKey bytes
            // equal to the argument, and 0 if none did.
            retVal = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Released after the transaction ends, whether the delete succeeded or threw.
            this.deletionAdapter.release(statement);
        }
        return retVal;
    }
}
