package com.ixlalor.optvassistant.databases.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.ixlalor.optvassistant.databases.room.model.OPMessage;

/**
 * The phone's copy of the messages sent to TVs' message boards.
 */
@Database(entities = {OPMessage.class}, version = 1, exportSchema = false)
public abstract class MessageBoardDatabase extends RoomDatabase {
    private static volatile MessageBoardDatabase instance;

    /**
     * One database per process, opened with the application context.
     */
    public static MessageBoardDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageBoardDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), MessageBoardDatabase.class,
                            "message_board.db").build();
                }
            }
        }
        return instance;
    }

    public abstract OPMessageDao getMessageDao();
}
