package com.ixlalor.membership.sdk.module.member.model.event

import com.ixlalor.membership.sdk.base.model.proguard.NoProguard

/**
 * 利益中心回退回调事件，接收后，回调JS给H5
 */
data class StartExpectActivityCallBackEvent(var method: String?, var params: String?) : NoProguard
