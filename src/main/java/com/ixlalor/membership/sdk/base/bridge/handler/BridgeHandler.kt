/*
 * Contract for a bridge that sends client requests to JS and answers H5 calls with a string.
 */
package com.ixlalor.membership.sdk.base.bridge.handler

import com.ixlalor.membership.sdk.base.bridge.js.JsCallback

interface BridgeHandler {

    /**
     * 客户端发起请求
     */
    fun sendRequest(requestJson: String?, callback: JsCallback?)


    /**
     * 处理h5回调
     */
    fun handleRequest(data: String?): String
}
