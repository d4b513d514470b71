/*
 * Defines what the web bridge needs from its hosting screen: an Activity for intents and package
 * checks, progress control, account and device-binding requests, and replies to JavaScript.
 */
package com.ixlalor.membership.sdk.module.member.bridge

import android.app.Activity
import com.ixlalor.membership.sdk.base.bridge.js.JsCallback

interface JsHostCallback : JsCallback {
    fun getActivity(): Activity
    fun isAutoGetImeiEnabled(): Boolean
    fun showProgress()
    fun dismissProgress()
    fun requestAccountInfo(methodName: String?)
    fun fetchAccountToken(methodName: String?)
    fun setDeviceBinding(methodName: String?, bindToggle: Boolean = false, unbindToggle: Boolean = false)
    fun openAccountSettings()
    fun sendJsResponse(message: String, t: String)
    fun logoutAccount(code: String, message: String)
}
