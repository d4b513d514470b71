/*
 * Declares what a JS bridge host must provide: sinks for responses, events and errors sent to the
 * page, plus its Context and URL.
 */
package com.ixlalor.membership.sdk.module.member.view

import android.content.Context
import com.ixlalor.membership.sdk.base.bridge.data.JsResponseBody

/**
 * 【JS桥接回调接口】
 *
 */
interface JsBridgeCallback {
    fun onJsResponse(jsResponse: JsResponseBody)
    fun sendJsEvent(event: String?, data: String?)
    fun sendJsError(error: String?, data: String?)

    fun getContext(): Context
    fun getUrl(): String

}
