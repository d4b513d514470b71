package com.heytap.accessory.fastpaircore.seeker;

import com.heytap.accessory.fastpaircore.wifip2p.GroupInfo;

/**
 * 与对端设备建立连接的接口
 */
public interface SeekerSession {
    /**
     * 返回重试的次数
     */
    int getRetryCount();

    /**
     * 通过该次设置重试的次数
     * @param retryCount  重试的次数
     */
    void setRetryCount(int retryCount);

    /**
     * Takes a single byte of flags. ProviderSession declares the same setter.
     */
    void setFlags(byte flags);

    /**
     * Auth Key
     */
    byte[] getAuthKey();

    /**
     * 创建连接
     * @param deviceId  address
     */
    GroupInfo createConnection(byte[] deviceId);

    /**
     * 获取模式
     */
    int getMode();
}
