/*
 * Callbacks the host app implements so the membership SDK can report binding and level changes and
 * read device identifiers.
 */
package com.ixlalor.membership.sdk.listener

import com.ixlalor.membership.sdk.base.model.proguard.NoProguard

interface MemberCallBack : NoProguard {
    fun onMemberBindStatusChanged(bindStatus: Boolean)
    fun onMemberLevelChanged()
    /**
     * 获取设备Imei
     * @return String
     */
    fun getIMEI(): String

    /**
     * 获取UUID
     * @return String
     */
    fun getUUID(): String
}
