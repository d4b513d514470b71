/*
 * Moves the paired_device table from schema version 11 to version 12. Plaintext BLE, classic
 * Bluetooth and Wi-Fi addresses become three columns each: ciphertext, IV and HMAC. It builds
 * paired_device_tmp, reads every old row into PairedDeviceRecord objects, fills in the encrypted
 * fields, then inserts them. Afterwards it drops the old table, renames the new one and adds a
 * unique index on deviceId.
 */
package com.heytap.accessory.fastpaircore.common.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.heytap.accessory.fastpaircore.log.Logger2
import com.heytap.accessory.fastpaircore.utils.CipherUtils
import com.heytap.accessory.fastpaircore.utils.HexUtils

object FastPairMigration11to12 : Migration(11, 12) {

    private val TAG = FastPairMigration11to12::class.java.simpleName

    override fun migrate(database: SupportSQLiteDatabase) {
        Logger2.log(TAG, "FastPairDatabase migrate from 11 to 12")
        // SQL query for table creation
        val CREATE_PAIRED_DEVICE_TABLE = "CREATE TABLE paired_device_tmp(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,deviceId TEXT,encBleAddress TEXT,bleIv TEXT,hmacBleAddress TEXT,encBtAddress TEXT,btIv TEXT,hmacBtAddress TEXT,encWifiAddress TEXT,wifiIv TEXT,hmacWifiAddress TEXT)"
        // Create new table
        database.execSQL(CREATE_PAIRED_DEVICE_TABLE)
        // Fetch old data
        try {
            // All rows are read into memory before any encryption or insert runs, so the cursor is
            // closed before the writes start.
            val list = ArrayList<PairedDeviceRecord>()
            database.query("select * from paired_device").use { cursor ->
                while (cursor.moveToNext()) {
                    val r = PairedDeviceRecord()
                    r.id = cursor.getInt(cursor.getColumnIndex("_id"))
                    r.deviceId = cursor.getString(cursor.getColumnIndex("deviceId"))
                    r.bleAddress = cursor.getString(cursor.getColumnIndex("ble_address"))
                    r.btAddress = cursor.getString(cursor.getColumnIndex("bt_address"))
                    r.wifiAddress = cursor.getString(cursor.getColumnIndex("wifi_address"))
                    list.add(r)
                }
            }
            // Create encrypted/hmac records
            for (p in list) {
                // Empty or null addresses are skipped and their three columns stay null. A failed
                // encrypt or HMAC, reported as an empty Optional, leaves only the fields it would
                // have set unset.
                if (!TextUtils.isEmpty(p.bleAddress)) {
                    CipherUtils.encrypt(p.bleAddress.toByteArray()).ifPresent { p2 ->
                        p.bleIv = p2.first
                        p.encBleAddress = HexUtils.bytesToHex(p2.second)
                    }
                    // The HMAC is computed over the plaintext address, so it is a fixed value for
                    // a given address.
                    CipherUtils.hmacSha256(p.bleAddress.toByteArray()).ifPresent { h ->
                        p.hmacBleAddress = HexUtils.bytesToHex(h)
                    }
                }
                if (!TextUtils.isEmpty(p.btAddress)) {
                    CipherUtils.encrypt(p.btAddress.toByteArray()).ifPresent { p2 ->
                        p.btIv = p2.first
                        p.encBtAddress = HexUtils.bytesToHex(p2.second)
                    }
                    CipherUtils.hmacSha256(p.btAddress.toByteArray()).ifPresent { h ->
                        p.hmacBtAddress = HexUtils.bytesToHex(h)
                    }
                }
                if (!TextUtils.isEmpty(p.wifiAddress)) {
                    CipherUtils.encrypt(p.wifiAddress.toByteArray()).ifPresent { p2 ->
                        p.wifiIv = p2.first
                        p.encWifiAddress = HexUtils.bytesToHex(p2.second)
                    }
                    CipherUtils.hmacSha256(p.wifiAddress.toByteArray()).ifPresent { h ->
                        p.hmacWifiAddress = HexUtils.bytesToHex(h)
                    }
                }
            }
            // Insert data
            for (p in list) {
                val cv = ContentValues().apply {
                    // The old _id is copied over, so row identities survive the migration.
                    put("_id", p.id)
                    put("deviceId", p.deviceId)
                    put("encBleAddress", p.encBleAddress)
                    put("bleIv", p.bleIv)
                    put("hmacBleAddress", p.hmacBleAddress)
                    put("encBtAddress", p.encBtAddress)
                    put("btIv", p.btIv)
                    put("hmacBtAddress", p.hmacBtAddress)
                    put("encWifiAddress", p.encWifiAddress)
                    put("wifiIv", p.wifiIv)
                    put("hmacWifiAddress", p.hmacWifiAddress)
                }
                // With CONFLICT_IGNORE, a row that breaks a constraint is skipped rather than
                // aborting the loop.
                database.insert("paired_device_tmp", SQLiteDatabase.CONFLICT_IGNORE, cv)
            }
        } catch (e: Exception) {
            // Failures while reading, encrypting or inserting are logged and swallowed, so the
            // drop, rename and index steps below still run.
            Logger2.error(TAG, "paired_device data not migrated", e)
        }
        // Drop old table
        database.execSQL("DROP TABLE paired_device")
        // Rename new table
        database.execSQL("ALTER TABLE paired_device_tmp RENAME TO paired_device")
        // Create index for "deviceId"
        database.execSQL("CREATE UNIQUE INDEX index_paired_device_deviceId ON paired_device(deviceId)")
    }
}
