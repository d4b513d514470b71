package com.ixlalor.membership.sdk.module.member.model.event

import com.ixlalor.membership.sdk.base.model.proguard.NoProguard

/**
 * 绑定或解绑电视设备事件
 */
data class BindDeviceTVEvent(var needBind: Boolean, var method: String?) : NoProguard
