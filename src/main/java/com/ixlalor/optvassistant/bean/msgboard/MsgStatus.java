package com.ixlalor.optvassistant.bean.msgboard;

/**
 * 更新 msg 状态
 */

public class MsgStatus {

    /**
     * 消息id
     */
    private String msgId;
    /**
     * 消息状态
     */
    private int msgStatus;

    /**
     * @return msg id
     */
    public String getMsgId()
    {
        return msgId;
    }

    /**
     * @return 消息状态
     */

    public int getMsgStatus()
    {
        return msgStatus;
    }

    /**
     * 设置msg id
     */
    public void setMsgId(String msgId)
    {
        // Id matches MsgInfo.msgId for the message whose status changes.
        this.msgId = msgId;
    }

    /**
     * 设置 消息状态
     */
    public void setMsgStatus(int msgStatus)
    {
        // Any int is accepted; status values are not constrained here.
        this.msgStatus = msgStatus;
    }
}
