/*
 * Room database that hands out a DeviceDao, stored in the file ksc.db. getDatabase builds one
 * shared instance on first use; double-checked locking on the volatile field keeps concurrent
 * first calls from building two.
 */
package com.heytap.accessory.fastpaircore.common.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class KscDatabase extends RoomDatabase {
    private static volatile KscDatabase instance;

    public static KscDatabase getDatabase(final Context context) {
        if (instance == null) {
            synchronized (KscDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context, KscDatabase.class, "ksc.db")
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract DeviceDao getDeviceDao();
}
