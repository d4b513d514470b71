/*
 * Provider-side session contract: an integer state and flags, the account and random keys, data
 * encryption, and opening a connection that yields GroupInfo.
 */
package com.heytap.accessory.fastpaircore.provider.state;

import com.heytap.accessory.fastpaircore.wifip2p.GroupInfo;

/**
 * 与对端设备建立连接的接口
 */
public interface ProviderSession {
    /**
     * 返回当前的状态
     */
    int getState();
    /**
     * 设置当前的状态
     */
    void setState(int state);

    void setFlags(byte flags);

    /**
     * 获取 account key
     * @return 返回account key
     */
    byte[] getAccountKey();

    GroupInfo createConnection(String deviceName);

    byte[] encryptData(byte[] data);

    byte[] getRandomKey();
}
