package com.ixlalor.membership.sdk.listener

interface OptvassistantMemberCallBack : MemberCallBack {
    /**
     * 获取设备名称
     * @return String
     */
    fun getDeviceName(): String?

    /**
     * 获取设备型号
     * @return String
     */
    fun getModel(): String?
    /** 获取设备连接状态
     * @return Boolean
     */
    fun isConnected(): Boolean
}
