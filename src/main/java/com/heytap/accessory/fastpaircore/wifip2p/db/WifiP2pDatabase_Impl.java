/*
 * Implements the Room database that holds a single table, WifiP2pData, whose columns match the
 * fields of WifiP2pEntity. createOpenHelper wires a RoomOpenHelper delegate that creates the table
 * and its index, checks the stored identity hash and the live schema against what this class
 * expects, and on open records the database and starts the invalidation tracker before notifying
 * registered callbacks. clearAllTables empties the table inside a transaction and then compacts
 * the file.
 */
package com.heytap.accessory.fastpaircore.wifip2p.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class WifiP2pDatabase_Impl extends WifiP2pDatabase {

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because there are no shadow tables or views, so the tracker watches
        // only the WifiP2pData table named below.
        HashMap<String, String> hashMap = new HashMap<>(0);
        HashMap<String, Set<String>> hashMap2 = new HashMap<>(0);
        return new InvalidationTracker(this, hashMap, hashMap2, "WifiP2pData");
    }

    @Override
    public void clearAllTables() {
        // Room rejects this call on the main thread, because the delete, checkpoint and VACUUM
        // below block on disk I/O.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The DELETE runs in a transaction so that, if it throws, endTransaction in the
            // finally block rolls it back instead of leaving a half-cleared table.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `WifiP2pData`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The full WAL checkpoint writes the deleted pages back into the main file first, so
            // the VACUUM that follows can actually shrink it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside an open transaction, so it is skipped when the caller still
            // holds an outer one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed to the delegate is the schema version that Room compares with the on-disk
        // version to decide whether to create, migrate or open.
        RoomOpenHelper openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public final void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `WifiP2pData` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag` TEXT, `ble_mac` TEXT, `p2p_mac` TEXT, `device_id` TEXT, `ip` TEXT)");
                // _id is already the primary key; this extra non-unique index must stay, because
                // onValidateSchema expects exactly this index name and column.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_WifiP2pData__id` ON `WifiP2pData` (`_id`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the identity hash; on open RoomOpenHelper compares it with the
                // first hash passed below and refuses a database whose hash differs.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6d3652fa1ab4c7623d45ba104619539e')");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase db) {
                // Room uses this during destructive migration: the table is dropped, each
                // registered callback is told, and createAllTables then rebuilds the table empty.
                db.execSQL("DROP TABLE IF EXISTS `WifiP2pData`");
                if (WifiP2pDatabase_Impl.this.mCallbacks != null) {
                    int size = WifiP2pDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        WifiP2pDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected final void onCreate(SupportSQLiteDatabase db) {
                if (WifiP2pDatabase_Impl.this.mCallbacks != null) {
                    int size = WifiP2pDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        WifiP2pDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase db) {
                // The database reference and the invalidation tracker are set up before user
                // onOpen callbacks run, so any query those callbacks make already sees a ready
                // database.
                WifiP2pDatabase_Impl.this.mDatabase = db;
                WifiP2pDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (WifiP2pDatabase_Impl.this.mCallbacks != null) {
                    int size = WifiP2pDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        WifiP2pDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public final void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase db) {
                // Room's FTS content-sync triggers are dropped before any migration runs; this
                // schema declares no FTS table, so there is nothing for them to belong to.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> hashMap = new HashMap<>(6);
                // The arguments are name, type, not-null, primary-key position, default value and
                // where the column came from; only _id is NOT NULL and the first key column, while
                // the five TEXT columns below are nullable with key position 0.
                hashMap.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                hashMap.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, 1));
                hashMap.put("ble_mac", new TableInfo.Column("ble_mac", "TEXT", false, 0, null, 1));
                hashMap.put("p2p_mac", new TableInfo.Column("p2p_mac", "TEXT", false, 0, null, 1));
                hashMap.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0, null, 1));
                hashMap.put("ip", new TableInfo.Column("ip", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet2 = new HashSet<>(1);
                hashSet2.add(new TableInfo.Index("index_WifiP2pData__id", false, Arrays.asList(new String[]{"_id"})));
                TableInfo expected = new TableInfo("WifiP2pData", hashMap, hashSet, hashSet2);
                TableInfo existing = TableInfo.read(db, "WifiP2pData");
                // Any difference in columns, types, nullability, key or index between the expected
                // and the on-disk table fails validation, and the message prints both descriptions
                // so the mismatch can be read off.
                if (!expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "WifiP2pData(com.heytap.accessory.fastpaircore.wifip2p.db.WifiP2pEntity).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "6d3652fa1ab4c7623d45ba104619539e", "7f02d320c9e5037d3c3032882235ddda");
        // The platform helper is built from the configured factory, context and file name, with
        // the RoomOpenHelper above as its callback, so every create, upgrade and open passes
        // through the delegate.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openCallback).build());
    }
}
