package com.ixlalor.optvassistant.databases.room;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ixlalor.optvassistant.databases.room.model.OPMessage;

import java.util.List;

@Dao
public interface OPMessageDao {

    /**
     * A message stored again under the same id replaces the earlier row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(OPMessage... messages);

    @Query("UPDATE messages SET status = :status WHERE messageId = :messageId")
    void updateStatus(String messageId, int status);

    /**
     * The messages sent to one TV, oldest first; observers see each later insert and status change.
     */
    @Query("SELECT * FROM messages WHERE deviceId = :deviceId ORDER BY time")
    LiveData<List<OPMessage>> getMessages(String deviceId);
}
