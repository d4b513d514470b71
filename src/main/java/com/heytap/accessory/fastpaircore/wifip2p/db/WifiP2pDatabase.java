/*
 * Abstract Room database type that the WifiP2pData implementation extends.
 */
package com.heytap.accessory.fastpaircore.wifip2p.db;

import androidx.room.RoomDatabase;

public abstract class WifiP2pDatabase extends RoomDatabase {
}
