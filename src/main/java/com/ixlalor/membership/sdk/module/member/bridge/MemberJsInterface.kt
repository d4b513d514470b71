/*
 * Exposes host functions to the page's JavaScript through WebView's JavascriptInterface. Most
 * methods delegate to JsHostCallback or IntentHelper. onSyncEvent and onAsyncEvent pass generic
 * JSON requests to the BridgeHandler, giving it the host callback as the asynchronous responder.
 * WebView runs these methods on a background thread, so the host callbacks reached from here run
 * off the main thread.
 */
package com.ixlalor.membership.sdk.module.member.bridge

import android.content.Intent
import android.content.pm.PackageManager
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.ixlalor.membership.sdk.base.bridge.handler.BridgeHandler
import com.ixlalor.membership.sdk.data.entity.ExtraDTO
import com.ixlalor.membership.sdk.module.privacy.PrivacyActivity
import com.ixlalor.membership.sdk.utils.IntentHelper
import com.ixlalor.membership.sdk.utils.PackageUtils2
import com.ixlalor.membership.sdk.utils.DeviceUtils
import com.ixlalor.membership.sdk.utils.Logger2
import com.ixlalor.membership.sdk.utils.RegionUtils
import com.ixlalor.membership.sdk.base.bridge.method.MethodNames

class MemberJsInterface(
    private val callBack: JsHostCallback,
    private val dispatcher: BridgeHandler
) {

    //前端调用，获取用户账号令牌
    @JavascriptInterface
    fun getAccountToken(methodName: String?) {
        callBack.fetchAccountToken(methodName)
    }

    //前端调用，强制注销账号
    @JavascriptInterface
    fun forceLogoutAccount() {
        callBack.logoutAccount("", "")
    }

    //前端调用，请求权限
    @JavascriptInterface
    fun requestGetImeiPermission(methodName: String?) {
        // The default toggles leave both bind and unbind false, unlike bindDevice and unbindDevice
        // below.
        callBack.setDeviceBinding(methodName)
    }

    //前端调用，用于判断OP系统
    @JavascriptInterface
    fun isOnePlusOS(): Boolean {
        return callBack.getActivity().getPackageManager().hasSystemFeature("com.ixlalor.mobilephone")
    }

    //前端调用，获取rom的国家地区信息
    @JavascriptInterface
    fun getROMRegion(): String {
        callBack.getActivity().getApplicationContext()
        // The flag check comes first, so a device that meets both conditions reports IN; any other
        // device falls back to Other.
        return if (DeviceUtils.isParamFlagSet() == true) { //印度
            "IN"
        } else if (RegionUtils.ModelChecker.matches(0) == true) { //中国
            "CN"
        } else {
            "Other"
        }
    }

    //前端调用，显示进度条
    @JavascriptInterface
    fun showProgressBar() {
        callBack.showProgress()
    }

    //前端调用，隐藏进度条
    @JavascriptInterface
    fun dismissProgressBar() {
        callBack.dismissProgress()
    }

    //是否启用自动获取Imei
    @JavascriptInterface
    fun enableAutoGetImei(): Boolean {
        return callBack.isAutoGetImeiEnabled()
    }

    @JavascriptInterface
    fun getDeviceNumber(): String {
        // Returns the IMEI exactly as DeviceUtils.getImei gives it, without the encryption that
        // the sync imei request applies.
        return DeviceUtils.getImei(callBack.getActivity())
    }

    @JavascriptInterface
    fun checkAppIsExist(data: String?): Boolean { //检查App是否存在
        // Malformed JSON is printed as a stack trace and reported to the page as false.
        val dto = try {
            Gson().fromJson(data, ExtraDTO::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        // Only the first entry of data is examined.
        val intentInfo = dto?.data?.get(0)
        val packageName = intentInfo?.packageName
        // An installed package answers true at once; the action is checked only when the package
        // lookup returns null.
        if (PackageUtils2.getApplicationInfo(callBack.getActivity(), packageName) != null) {
            return true
        }
        val action = intentInfo?.action
        // 没有安装包时，检查是否有可响应该action的Activity
        val packageManager = callBack.getActivity().packageManager
        val intent = Intent()
        intent.action = action
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which are
        // the ones an implicit start could reach.
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size > 0
    }

    @JavascriptInterface
    fun startAccountSettingsActivity() {
        callBack.openAccountSettings()
    }

    @JavascriptInterface
    fun startAppActivity(data: String?): Boolean {
        return IntentHelper.startIntentFromJson(callBack.getActivity(), data)
    }

    @JavascriptInterface
    fun startDialActivity(phoneNumber: String) {
        IntentHelper.dialNumber(callBack.getActivity(), phoneNumber)
    }


    @JavascriptInterface
    fun startOtaActivity() {
        IntentHelper.openUpdateCheck(callBack.getActivity())
    }

    @JavascriptInterface
    fun startAppSysSettings(){
        IntentHelper.openAppSettings(callBack.getActivity())
    }

    @JavascriptInterface
    fun startPrivacyActivity(url: String?) {//隐私协议
        PrivacyActivity.start(callBack.getActivity(), url)
    }

    // H5前端调用，请求用户账号信息
    @JavascriptInterface
    fun reqAccountInfo(methodName: String?) {
        callBack.requestAccountInfo(methodName)
    }

    // H5前端调用，同步方法
    @JavascriptInterface
    fun onSyncEvent(data: String?) : String {
        Logger2.logDebug("onSyncEvent：" + data)
        // The dispatcher's JSON string is returned straight to JavaScript as the result of this
        // call.
        return dispatcher.handleRequest(data)
    }

    // H5前端进行的异步事件
    @JavascriptInterface
    fun onAsyncEvent(data: String?) {
        Logger2.logDebug("onAsyncEvent：" + data)

        // The host callback doubles as the JsCallback, so dispatcher errors come back through it.
        dispatcher.sendRequest(data,callBack)
    }

    //H5前端制定 函数名 是否存在
    @JavascriptInterface
    fun checkMethodExist(method: String?) : Boolean {
        return MethodNames.isRegistered(method)
    }

    /**
     * 通知客户端, 绑定设备
     */
    @JavascriptInterface
    fun bindDevice(methodName: String) :Boolean {
        val enableAuto=enableAutoGetImei()
        if(!enableAuto){
            // Gson encodes the value as a JSON string literal, so the page receives
            // "ERROR_IMEI_EMPTY" with its quotes.
            val failData=Gson().toJson("ERROR_IMEI_EMPTY")
            callBack.sendJsResponse(methodName, failData)
            return false
        }
        // bindToggle set to true asks the host to bind; the true return only means the request was
        // passed on, not that binding succeeded.
        callBack.setDeviceBinding(methodName,true)
        return true
    }

    /**
     * 通知客户端, 解绑设备
     */
    @JavascriptInterface
    fun unbindDevice(methodName: String?) {
        // Unlike bindDevice, unbinding is not gated by enableAutoGetImei.
        callBack.setDeviceBinding(methodName, false, true)
    }
}
