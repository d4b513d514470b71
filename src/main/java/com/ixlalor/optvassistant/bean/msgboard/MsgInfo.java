/*
 * A pushed message: an id, a creation time, a received time, an integer status and a text body. It
 * is a plain holder with getters and setters. The two times are longs, and a new instance has 0
 * for both until they are set. MsgStatus carries the same id and status pair on its own.
 */
package com.ixlalor.optvassistant.bean.msgboard;

/**
 * 推送过来的msg 消息
 */

public class MsgInfo {

    /**
     * 消息id
     */
    private String msgId;
    /**
     * 创建时间
     */
    private long createTime;
    /**
     * 收到时间
     */
    private long receivedTime;
    /**
     * 消息状态
     */
    private int msgStatus;
    /**
     * 消息内容
     */
    private String content;

    public String getContent()
    {
        return content;
    }

    public long getCreateTime()
    {
        return createTime;
    }

    public String getMsgId()
    {
        return msgId;
    }

    public int getMsgStatus()
    {
        return msgStatus;
    }

    /**
     * Stored separately from createTime, so both when the message was made and when it arrived can
     * be kept.
     */
    public long getReceivedTime()
    {
        return receivedTime;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }

    public void setMsgStatus(int msgStatus)
    {
        this.msgStatus = msgStatus;
    }

    public void setReceivedTime(long receivedTime)
    {
        this.receivedTime = receivedTime;
    }
}
