/*
 * Implements FastPairDatabase for schema version 15 on top of Room's open-helper machinery: it
 * creates, drops, empties and checks six tables, and hands out one DAO object per type.
 * createOpenHelper wraps a RoomOpenHelper delegate whose hooks Room calls when the file is opened.
 * createAllTables runs for a new file. onPreMigrate runs before the registered migrations for an
 * older file, and onPostMigrate after them. dropAllTables runs for a destructive fallback.
 * onValidateSchema compares the resulting tables with the expected layout, and onOpen records the
 * open database and starts change tracking. The same six table names appear in the tracker,
 * clearAllTables, createAllTables and dropAllTables.
 */
package com.heytap.accessory.fastpaircore.common.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class FastPairDatabase_Impl extends FastPairDatabase {
    /**
     * Each DAO field stays null until its accessor is first called, and is then set once under the
     * lock on this database.
     */
    private volatile DeviceDao kscInfoDao;
    private volatile DeviceIdFilterDao deviceIdFilterDao;
    private volatile EncryptedAccountDao accountInfoDao;
    private volatile PairedDeviceDao pairedDeviceDao;
    private volatile P2pInfoDao p2pInfoDao;
    private volatile LanSdpDao lanSdpDataDao;

    @Override // androidx.room.RoomDatabase
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because none of the six tables has shadow tables and there are no
        // views.
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Change notifications cover writes only to the tables named here, so a table added to the
        // schema also has to be listed here.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "s_a_i", "ksc_info", "paired_device", "device_id_filter", "p2p_info", "lan_sdp_data");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Fails on the main thread unless main-thread queries were allowed when the database was
        // built.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // All six deletes run in one transaction, so either every table is emptied or, if one
        // delete throws, none is.
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `s_a_i`");
            _db.execSQL("DELETE FROM `ksc_info`");
            _db.execSQL("DELETE FROM `paired_device`");
            _db.execSQL("DELETE FROM `device_id_filter`");
            _db.execSQL("DELETE FROM `p2p_info`");
            _db.execSQL("DELETE FROM `lan_sdp_data`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs in finally so that a failed delete rolls back. The FULL
            // checkpoint then moves write-ahead-log content into the main file. VACUUM cannot run
            // inside a transaction, so it runs only when none is open, and it rebuilds the file to
            // release the space of the deleted rows.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 15 is the schema version compared with the version stored in the file. A lower stored
        // version triggers migrations, or the destructive fallback if no chain of migrations
        // exists.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(15) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Used both for a brand-new file and after dropAllTables. Each column's name,
                // type, NOT NULL flag and key position must match onValidateSchema exactly, or the
                // freshly created file fails validation.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `s_a_i` (`model_id` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `account_key` TEXT, `remote_device_id` TEXT, `date` INTEGER NOT NULL, `role` INTEGER NOT NULL, `iv` TEXT)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `ksc_info` (`deviceId` TEXT, `alias` TEXT, `autoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ksc` TEXT, `iv` TEXT, `date` INTEGER NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ksc_info_deviceId_alias` ON `ksc_info` (`deviceId`, `alias`)");
                // A new file gets lan_bssids and lan_bssidsIv directly; only files older than
                // version 14 obtain them through migrations.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `paired_device` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceId` TEXT, `encBleAddress` TEXT, `bleIv` TEXT, `hmacBleAddress` TEXT, `encBtAddress` TEXT, `btIv` TEXT, `hmacBtAddress` TEXT, `encWifiAddress` TEXT, `wifiIv` TEXT, `hmacWifiAddress` TEXT, `lan_bssids` TEXT, `lan_bssidsIv` TEXT)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_paired_device_deviceId` ON `paired_device` (`deviceId`)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `device_id_filter` (`model_id` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sp_device_id` TEXT, `remote_device_id` TEXT, `date` INTEGER NOT NULL, `role` INTEGER NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `p2p_info` (`autoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ssid` TEXT, `passwd` TEXT, `iv` TEXT, `freq` INTEGER NOT NULL, `deviceId` TEXT, `modelId` TEXT)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_p2p_info_deviceId_ssid` ON `p2p_info` (`deviceId`, `ssid`)");
                // is_bind_route is NOT NULL with no default here, so inserts into a freshly
                // created table must supply it.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `lan_sdp_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bssid` TEXT, `bssidIv` TEXT, `spDeviceId` BLOB, `spDeviceIdIv` TEXT, `spDeviceIdHmac` BLOB, `remoteDeviceId` BLOB, `remoteDeviceIdIv` TEXT, `kscAlias` BLOB, `kscAliasIv` TEXT, `modelId` BLOB, `modelIdIv` TEXT, `ip_address` TEXT, `ip_addressIv` TEXT, `deviceName` TEXT, `nsd_app` TEXT, `is_bind_route` INTEGER NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_lan_sdp_data_remoteDeviceId_spDeviceId` ON `lan_sdp_data` (`remoteDeviceId`, `spDeviceId`)");
                // The single row with id 42 stores the identity hash, which Room reads back on
                // later opens to detect a schema that does not match this code.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0b6ba74e82584f2504ac3b5f4feac16d')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Runs during the destructive fallback. Room then rebuilds the tables through
                // createAllTables, and afterwards each registered callback's
                // onDestructiveMigration is told that data was lost.
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `s_a_i`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `ksc_info`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `paired_device`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `device_id_filter`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `p2p_info`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `lan_sdp_data`");
                // mCallbacks is null when no callbacks were registered, so every callback loop
                // checks for null first.
                if (FastPairDatabase_Impl.this.mCallbacks != null) {
                    int _size = FastPairDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) FastPairDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Runs after createAllTables on a new file, so registered callbacks see the
                // complete empty schema.
                if (FastPairDatabase_Impl.this.mCallbacks != null) {
                    int _size = FastPairDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) FastPairDatabase_Impl.this.mCallbacks.get(_i)).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // mDatabase is assigned before the invalidation tracker is initialised, and both
                // happen before the callbacks run. The tracker and any callback queries therefore
                // find the database ready.
                FastPairDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                FastPairDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (FastPairDatabase_Impl.this.mCallbacks != null) {
                    int _size = FastPairDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) FastPairDatabase_Impl.this.mCallbacks.get(_i)).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Removes Room's FTS content-sync triggers before migrations alter tables. None of
                // the six tables here is an FTS table.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            @NonNull
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Each column is described as (name, type, notNull, primary-key position, default,
                // created-from), where position 1 marks the sole primary-key column and 0 means
                // the column is not part of the key. TableInfo.read reads the real table from
                // SQLite, and equals compares the two. The first table that differs returns a
                // failure holding both descriptions, which makes Room refuse to open the file.
                HashMap<String, TableInfo.Column> hashMap = new HashMap<>(7);
                hashMap.put("model_id", new TableInfo.Column("model_id", "TEXT", false, 0, null, 1));
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap.put("account_key", new TableInfo.Column("account_key", "TEXT", false, 0, null, 1));
                hashMap.put("remote_device_id", new TableInfo.Column("remote_device_id", "TEXT", false, 0, null, 1));
                hashMap.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
                hashMap.put("role", new TableInfo.Column("role", "INTEGER", true, 0, null, 1));
                hashMap.put("iv", new TableInfo.Column("iv", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> _indices = new HashSet<>(0);
                TableInfo _infoS_a_i = new TableInfo("s_a_i", hashMap, _foreignKeys, _indices);
                TableInfo _existingS_a_i = TableInfo.read(supportSQLiteDatabase, "s_a_i");
                if (!_infoS_a_i.equals(_existingS_a_i)) {
                    // The message names the table and its entity class, then prints the expected
                    // and found layouts, so a mismatch can be traced to a specific migration.
                    return new RoomOpenHelper.ValidationResult(false, "s_a_i(com.heytap.accessory.fastpaircore.common.db.EncryptedAccountInfo).\n Expected:\n" + _infoS_a_i + "\n Found:\n" + _existingS_a_i);
                }
                HashMap<String, TableInfo.Column> hashMap2 = new HashMap<>(6);
                hashMap2.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, 1));
                hashMap2.put("alias", new TableInfo.Column("alias", "TEXT", false, 0, null, 1));
                hashMap2.put("autoId", new TableInfo.Column("autoId", "INTEGER", true, 1, null, 1));
                hashMap2.put("ksc", new TableInfo.Column("ksc", "TEXT", false, 0, null, 1));
                hashMap2.put("iv", new TableInfo.Column("iv", "TEXT", false, 0, null, 1));
                hashMap2.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeys2 = new HashSet<>(0);
                // For an index, the name, the unique flag and the column order all take part in
                // the comparison.
                HashSet<TableInfo.Index> _indices2 = new HashSet<>(1);
                _indices2.add(new TableInfo.Index("index_ksc_info_deviceId_alias", true, Arrays.asList("deviceId", "alias")));
                TableInfo _infoKsc_info = new TableInfo("ksc_info", hashMap2, _foreignKeys2, _indices2);
                TableInfo _existingKsc_info = TableInfo.read(supportSQLiteDatabase, "ksc_info");
                if (!_infoKsc_info.equals(_existingKsc_info)) {
                    return new RoomOpenHelper.ValidationResult(false, "ksc_info(com.heytap.accessory.fastpaircore.common.db.EncryptedKscInfo).\n Expected:\n" + _infoKsc_info + "\n Found:\n" + _existingKsc_info);
                }
                // paired_device must contain lan_bssids and lan_bssidsIv, which the 12→13 and
                // 13→14 migrations add to older files.
                HashMap<String, TableInfo.Column> hashMap3 = new HashMap<>(13);
                hashMap3.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                hashMap3.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, 1));
                hashMap3.put("encBleAddress", new TableInfo.Column("encBleAddress", "TEXT", false, 0, null, 1));
                hashMap3.put("bleIv", new TableInfo.Column("bleIv", "TEXT", false, 0, null, 1));
                hashMap3.put("hmacBleAddress", new TableInfo.Column("hmacBleAddress", "TEXT", false, 0, null, 1));
                hashMap3.put("encBtAddress", new TableInfo.Column("encBtAddress", "TEXT", false, 0, null, 1));
                hashMap3.put("btIv", new TableInfo.Column("btIv", "TEXT", false, 0, null, 1));
                hashMap3.put("hmacBtAddress", new TableInfo.Column("hmacBtAddress", "TEXT", false, 0, null, 1));
                hashMap3.put("encWifiAddress", new TableInfo.Column("encWifiAddress", "TEXT", false, 0, null, 1));
                hashMap3.put("wifiIv", new TableInfo.Column("wifiIv", "TEXT", false, 0, null, 1));
                hashMap3.put("hmacWifiAddress", new TableInfo.Column("hmacWifiAddress", "TEXT", false, 0, null, 1));
                hashMap3.put("lan_bssids", new TableInfo.Column("lan_bssids", "TEXT", false, 0, null, 1));
                hashMap3.put("lan_bssidsIv", new TableInfo.Column("lan_bssidsIv", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeys3 = new HashSet<>(0);
                HashSet<TableInfo.Index> _indices3 = new HashSet<>(1);
                _indices3.add(new TableInfo.Index("index_paired_device_deviceId", true, Arrays.asList("deviceId")));
                TableInfo _infoPaired_device = new TableInfo("paired_device", hashMap3, _foreignKeys3, _indices3);
                TableInfo _existingPaired_device = TableInfo.read(supportSQLiteDatabase, "paired_device");
                if (!_infoPaired_device.equals(_existingPaired_device)) {
                    return new RoomOpenHelper.ValidationResult(false, "paired_device(com.heytap.accessory.fastpaircore.common.db.PairedDeviceDbBean).\n Expected:\n" + _infoPaired_device + "\n Found:\n" + _existingPaired_device);
                }
                HashMap<String, TableInfo.Column> hashMap4 = new HashMap<>(6);
                hashMap4.put("model_id", new TableInfo.Column("model_id", "TEXT", false, 0, null, 1));
                hashMap4.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap4.put("sp_device_id", new TableInfo.Column("sp_device_id", "TEXT", false, 0, null, 1));
                hashMap4.put("remote_device_id", new TableInfo.Column("remote_device_id", "TEXT", false, 0, null, 1));
                hashMap4.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
                hashMap4.put("role", new TableInfo.Column("role", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeys4 = new HashSet<>(0);
                HashSet<TableInfo.Index> _indices4 = new HashSet<>(0);
                TableInfo _infoDevice_id_filter = new TableInfo("device_id_filter", hashMap4, _foreignKeys4, _indices4);
                TableInfo _existingDevice_id_filter = TableInfo.read(supportSQLiteDatabase, "device_id_filter");
                if (!_infoDevice_id_filter.equals(_existingDevice_id_filter)) {
                    return new RoomOpenHelper.ValidationResult(false, "device_id_filter(com.heytap.accessory.fastpaircore.common.db.DeviceIdFilterBean).\n Expected:\n" + _infoDevice_id_filter + "\n Found:\n" + _existingDevice_id_filter);
                }
                HashMap<String, TableInfo.Column> hashMap5 = new HashMap<>(7);
                hashMap5.put("autoId", new TableInfo.Column("autoId", "INTEGER", true, 1, null, 1));
                hashMap5.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0, null, 1));
                hashMap5.put("passwd", new TableInfo.Column("passwd", "TEXT", false, 0, null, 1));
                hashMap5.put("iv", new TableInfo.Column("iv", "TEXT", false, 0, null, 1));
                hashMap5.put("freq", new TableInfo.Column("freq", "INTEGER", true, 0, null, 1));
                hashMap5.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, 1));
                hashMap5.put("modelId", new TableInfo.Column("modelId", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeys5 = new HashSet<>(0);
                HashSet<TableInfo.Index> _indices5 = new HashSet<>(1);
                _indices5.add(new TableInfo.Index("index_p2p_info_deviceId_ssid", true, Arrays.asList("deviceId", "ssid")));
                TableInfo _infoP2p_info = new TableInfo("p2p_info", hashMap5, _foreignKeys5, _indices5);
                TableInfo _existingP2p_info = TableInfo.read(supportSQLiteDatabase, "p2p_info");
                if (!_infoP2p_info.equals(_existingP2p_info)) {
                    return new RoomOpenHelper.ValidationResult(false, "p2p_info(com.heytap.accessory.fastpaircore.common.db.EncryptedP2pInfo).\n Expected:\n" + _infoP2p_info + "\n Found:\n" + _existingP2p_info);
                }
                // lan_sdp_data has 17 columns. If, for example, the 13→14 migration had not added
                // bssidIv, the found layout would lack that column and validation would fail at
                // this table.
                HashMap<String, TableInfo.Column> hashMap6 = new HashMap<>(17);
                hashMap6.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                hashMap6.put("bssid", new TableInfo.Column("bssid", "TEXT", false, 0, null, 1));
                hashMap6.put("bssidIv", new TableInfo.Column("bssidIv", "TEXT", false, 0, null, 1));
                hashMap6.put("spDeviceId", new TableInfo.Column("spDeviceId", "BLOB", false, 0, null, 1));
                hashMap6.put("spDeviceIdIv", new TableInfo.Column("spDeviceIdIv", "TEXT", false, 0, null, 1));
                hashMap6.put("spDeviceIdHmac", new TableInfo.Column("spDeviceIdHmac", "BLOB", false, 0, null, 1));
                hashMap6.put("remoteDeviceId", new TableInfo.Column("remoteDeviceId", "BLOB", false, 0, null, 1));
                hashMap6.put("remoteDeviceIdIv", new TableInfo.Column("remoteDeviceIdIv", "TEXT", false, 0, null, 1));
                hashMap6.put("kscAlias", new TableInfo.Column("kscAlias", "BLOB", false, 0, null, 1));
                hashMap6.put("kscAliasIv", new TableInfo.Column("kscAliasIv", "TEXT", false, 0, null, 1));
                hashMap6.put("modelId", new TableInfo.Column("modelId", "BLOB", false, 0, null, 1));
                hashMap6.put("modelIdIv", new TableInfo.Column("modelIdIv", "TEXT", false, 0, null, 1));
                hashMap6.put("ip_address", new TableInfo.Column("ip_address", "TEXT", false, 0, null, 1));
                hashMap6.put("ip_addressIv", new TableInfo.Column("ip_addressIv", "TEXT", false, 0, null, 1));
                hashMap6.put("deviceName", new TableInfo.Column("deviceName", "TEXT", false, 0, null, 1));
                hashMap6.put("nsd_app", new TableInfo.Column("nsd_app", "TEXT", false, 0, null, 1));
                // is_bind_route is the only non-key column of lan_sdp_data marked NOT NULL.
                hashMap6.put("is_bind_route", new TableInfo.Column("is_bind_route", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeys6 = new HashSet<>(0);
                HashSet<TableInfo.Index> _indices6 = new HashSet<>(1);
                _indices6.add(new TableInfo.Index("index_lan_sdp_data_remoteDeviceId_spDeviceId", true, Arrays.asList("remoteDeviceId", "spDeviceId")));
                TableInfo _infoLan_sdp_data = new TableInfo("lan_sdp_data", hashMap6, _foreignKeys6, _indices6);
                TableInfo _existingLan_sdp_data = TableInfo.read(supportSQLiteDatabase, "lan_sdp_data");
                if (!_infoLan_sdp_data.equals(_existingLan_sdp_data)) {
                    return new RoomOpenHelper.ValidationResult(false, "lan_sdp_data(com.heytap.accessory.fastpaircore.common.db.LanSdpDataBean).\n Expected:\n" + _infoLan_sdp_data + "\n Found:\n" + _existingLan_sdp_data);
                }
                // Reached only when all six tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "0b6ba74e82584f2504ac3b5f4feac16d", "411877e68ae6df97cdebf352efb52841");
        // The configuration carries the database name from the builder, and roomOpenHelper as the
        // callback, so its create, upgrade and open hooks run whenever the factory's helper opens
        // the file.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(roomOpenHelper).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override // com.heytap.accessory.fastpaircore.common.db.FastPairDatabase
    public EncryptedAccountDao accountInfoDao() {
        EncryptedAccountDao _result;
        // Fast path without locking. The volatile read sees a fully constructed DAO once any
        // thread has published one.
        if (this.accountInfoDao != null) {
            return this.accountInfoDao;
        }
        // All six accessors lock on this same database object, so creating two different DAOs at
        // the same time is serialised.
        synchronized (this) {
            if (this.accountInfoDao == null) {
                this.accountInfoDao = new EncryptedAccountDaoImpl(this);
            }
            // The value is read inside the lock and returned from a local, so the caller always
            // gets the instance that was stored.
            _result = this.accountInfoDao;
        }
        return _result;
    }

    @Override // com.heytap.accessory.fastpaircore.common.db.FastPairDatabase
    public DeviceDao kscInfoDao() {
        DeviceDao _result;
        // Same pattern: at most one KscInfoDaoImpl exists per database object.
        if (this.kscInfoDao != null) {
            return this.kscInfoDao;
        }
        synchronized (this) {
            if (this.kscInfoDao == null) {
                this.kscInfoDao = new KscInfoDaoImpl(this);
            }
            _result = this.kscInfoDao;
        }
        return _result;
    }

    @Override // com.heytap.accessory.fastpaircore.common.db.FastPairDatabase
    public PairedDeviceDao pairedDeviceDao() {
        PairedDeviceDao _result;
        // Same pattern: at most one PairedDeviceDaoImpl exists per database object.
        if (this.pairedDeviceDao != null) {
            return this.pairedDeviceDao;
        }
        synchronized (this) {
            if (this.pairedDeviceDao == null) {
                this.pairedDeviceDao = new PairedDeviceDaoImpl(this);
            }
            _result = this.pairedDeviceDao;
        }
        return _result;
    }

    @Override // com.heytap.accessory.fastpaircore.common.db.FastPairDatabase
    public DeviceIdFilterDao deviceIdFilterDao() {
        DeviceIdFilterDao _result;
        // Same pattern: at most one DeviceIdFilterDaoImpl exists per database object.
        if (this.deviceIdFilterDao != null) {
            return this.deviceIdFilterDao;
        }
        synchronized (this) {
            if (this.deviceIdFilterDao == null) {
                this.deviceIdFilterDao = new DeviceIdFilterDaoImpl(this);
            }
            _result = this.deviceIdFilterDao;
        }
        return _result;
    }

    @Override // com.heytap.accessory.fastpaircore.common.db.FastPairDatabase
    public P2pInfoDao p2pInfoDao() {
        P2pInfoDao _result;
        // Same pattern: at most one P2pInfoDaoImpl exists per database object.
        if (this.p2pInfoDao != null) {
            return this.p2pInfoDao;
        }
        synchronized (this) {
            if (this.p2pInfoDao == null) {
                this.p2pInfoDao = new P2pInfoDaoImpl(this);
            }
            _result = this.p2pInfoDao;
        }
        return _result;
    }

    @Override // com.heytap.accessory.fastpaircore.common.db.FastPairDatabase
    public LanSdpDao lanSdpDataDao() {
        LanSdpDao _result;
        // Same pattern: at most one LanSdpDaoImpl exists per database object.
        if (this.lanSdpDataDao != null) {
            return this.lanSdpDataDao;
        }
        synchronized (this) {
            if (this.lanSdpDataDao == null) {
                this.lanSdpDataDao = new LanSdpDaoImpl(this);
            }
            _result = this.lanSdpDataDao;
        }
        return _result;
    }
}
