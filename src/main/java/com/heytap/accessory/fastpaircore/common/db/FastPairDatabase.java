/*
 * Provides one process-wide Room database, stored in device-protected storage under the file name
 * "a_d", together with the schema migrations that carry an existing file from version 11 up to 15.
 * getInstance builds the database on first use and returns the same object afterwards. The
 * abstract DAO accessors are filled in by the concrete subclass that Room instantiates. When the
 * stored version has no chain of registered migrations leading to the current version, Room drops
 * and recreates every table instead of failing.
 */
package com.heytap.accessory.fastpaircore.common.db;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.AppContext;

public abstract class FastPairDatabase extends RoomDatabase {
    private static final String TAG = "FastPairDatabase";

    /**
     * Volatile so that a thread which sees a non-null value in the unlocked first check also sees
     * the fully built database.
     */
    private static volatile FastPairDatabase instance;

    public static FastPairDatabase getInstance(){

        if (instance == null) {
            // The second null check inside the class lock stops two threads that both passed the
            // first check from building two databases.
            synchronized (FastPairDatabase.class) {
                if (instance == null) {
                    // The order of addMigrations calls does not matter, because Room chains
                    // migrations by their start and end versions. A file at version 12, for
                    // example, runs 12→13, 13→14 and 14→15 in turn. A device-protected context
                    // lets the file be opened before the user unlocks the device.
                    instance = Room.databaseBuilder(
                            AppContext.get().createDeviceProtectedStorageContext().createDeviceProtectedStorageContext(),
                            FastPairDatabase.class, "a_d")
                            .addMigrations(FastPairMigration11to12.INSTANCE)
                            .addMigrations(MIGRATION_12_13)
                            .addMigrations(MIGRATION_13_14)
                            .addMigrations(MIGRATION_14_15)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }

        }
        return instance;
    }

    public abstract PairedDeviceDao pairedDeviceDao();
    public abstract DeviceDao kscInfoDao();
    public abstract EncryptedAccountDao accountInfoDao();
    public abstract DeviceIdFilterDao deviceIdFilterDao();
    public abstract P2pInfoDao p2pInfoDao();
    public abstract LanSdpDao lanSdpDataDao();

    static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            Logger2.e(TAG, "FastPairDatabase migrate from 12 to 13");

            // The old table is dropped first so the CREATE without IF NOT EXISTS cannot fail on a
            // leftover table. The unique index allows each (remoteDeviceId, spDeviceId) pair at
            // most once.
            database.execSQL("DROP TABLE IF EXISTS `lan_sdp_data`");
            database.execSQL("CREATE TABLE  `lan_sdp_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bssid` TEXT, `spDeviceId` BLOB, `remoteDeviceId` BLOB, `kscAlias` BLOB, `modelId` BLOB, `ip_address` TEXT, `deviceName` TEXT, `nsd_app` TEXT)");
            database.execSQL("CREATE UNIQUE INDEX `index_lan_sdp_data_remoteDeviceId_spDeviceId` ON `lan_sdp_data` (`remoteDeviceId`, `spDeviceId`)");

            database.execSQL("ALTER TABLE `paired_device`  ADD COLUMN `lan_bssids` TEXT");
        }
    };

    static final Migration MIGRATION_14_15 = new Migration(14, 15) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            Logger2.e(TAG, "FastPairDatabase migrate from 14 to 15");

            // SQLite needs a default when ALTER TABLE adds a NOT NULL column, so every existing
            // row gets 0.
            database.execSQL("ALTER TABLE `lan_sdp_data` ADD COLUMN `is_bind_route` INTEGER NOT NULL DEFAULT(0)");
        }
    };

    static final Migration MIGRATION_13_14 = new Migration(13, 14) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            Logger2.e(TAG, "FastPairDatabase migrate from 13 to 14");

            // Existing rows are deleted because they would otherwise keep their values while the
            // new Iv and Hmac columns stay null.
            database.execSQL("DELETE FROM `lan_sdp_data`");
            database.execSQL("ALTER TABLE `lan_sdp_data` ADD COLUMN `bssidIv` TEXT");
            database.execSQL("ALTER TABLE `lan_sdp_data` ADD COLUMN `spDeviceIdIv` TEXT");
            database.execSQL("ALTER TABLE `lan_sdp_data` ADD COLUMN `spDeviceIdHmac` BLOB");
            database.execSQL("ALTER TABLE `lan_sdp_data` ADD COLUMN `remoteDeviceIdIv` TEXT");
            database.execSQL("ALTER TABLE `lan_sdp_data` ADD COLUMN `kscAliasIv` TEXT");
            database.execSQL("ALTER TABLE `lan_sdp_data` ADD COLUMN `modelIdIv` TEXT");
            database.execSQL("ALTER TABLE `lan_sdp_data` ADD COLUMN `ip_addressIv` TEXT");

            // Existing lan_bssids values are cleared for the same reason, since no lan_bssidsIv
            // value exists for them.
            database.execSQL("UPDATE `paired_device` SET `lan_bssids` = NULL");
            database.execSQL("ALTER TABLE `paired_device` ADD COLUMN `lan_bssidsIv` TEXT");
        }
    };

}
