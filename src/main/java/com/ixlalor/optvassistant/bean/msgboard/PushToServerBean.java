/*
 * Packet pushed to the server: a command string and a long timestamp, both unset (null and 0)
 * until the setters run.
 */
package com.ixlalor.optvassistant.bean.msgboard;

/**
 * 推送给服务器的包bean
 */

public class PushToServerBean {

    /**
     * 推送包的命令
     */
    private String cmd;

    /**
     * 推送包的时间戳
     */
    private long timestamp;

    public String getCmd()
    {
        return cmd;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setCmd(String cmd)
    {
        this.cmd = cmd;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }
}
