package com.heytap.accessory.fastpaircore.provider.state;

/**
 * Provider 事件类型
 */
public enum ProviderEventType {
    //选择key配对的类型
    CHOOSE_KEY_TYPE,
    SEEKER_GENERATE_SECRET_KEY,
    //请求连接
    SEEKER_REQUEST_CONNECT,
    //发送鉴权数据
    SEEKER_SEND_AUTH_DATA,
    //Seeker 设备已连接
    SEEKER_CONNECTED,
    //Seeker 设备连接失败
    SEEKER_CONNECT_FAILED,
    //配对信息通知
    PAIRED_INFO_NOTIFY,
    //SEEKER连接前准备
    SEEKER_PREPARE_CONNECT,
    //获取广播连接类型
    GET_ADVERTISE_CONNECT_TYPE
}
