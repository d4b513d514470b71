package com.ixlalor.membership.sdk.module.member.model.event

import com.ixlalor.membership.sdk.base.model.proguard.NoProguard

/**
 *利益中心跳转页面事件
 */
data class StartExpectActivityEvent(var params: String?, var callback: String?) : NoProguard
