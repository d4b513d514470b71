package com.ixlalor.optvassistant.databases.room.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A message sent to a TV's message board, as kept on the phone. The server's message id is the key;
 * status is the server's message status (1 sent, 3 and others as the server reports them).
 */
@Entity(tableName = "messages")
public class OPMessage implements Serializable {
    private String deviceId;
    @PrimaryKey
    @NonNull
    private String messageId;
    private String message;
    private long time;
    /** 1 text, 2 picture, 3 video */
    private int type;
    private String path;
    private int status;
    /** Video length in seconds */
    private int duration;
    private int templateId;

    public OPMessage(String deviceId, @NonNull String messageId, String message, long time, int type,
                     String path, int status, int duration, int templateId) {
        this.deviceId = deviceId;
        this.messageId = messageId;
        this.message = message;
        this.time = time;
        this.type = type;
        this.path = path;
        this.status = status;
        this.duration = duration;
        this.templateId = templateId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @NonNull
    public String getMessageId() {
        return messageId;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public int getStatus() {
        return status;
    }

    public int getDuration() {
        return duration;
    }

    public int getTemplateId() {
        return templateId;
    }
}
