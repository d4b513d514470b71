/*
 * Routes JSON requests from the web page to host actions by their method field. handleRequest
 * answers synchronously with a JSON string, reading device data from the callback registered in
 * AgentConfig. sendRequest posts EventBus events for binding and activity launches, and uses the
 * JsCallback only to report errors. Both parse input into JsRequestBody with a fresh Gson and
 * match method against MethodNames constants, so a new method belongs in exactly one of the two
 * switches.
 */
package com.ixlalor.membership.sdk.module.member.bridge

import com.google.gson.Gson
import com.ixlalor.membership.sdk.AgentConfig
import com.ixlalor.membership.sdk.base.bridge.handler.BridgeHandler
import com.ixlalor.membership.sdk.base.bridge.method.MethodNames
import com.ixlalor.membership.sdk.base.bridge.json.JsonBuilder
import com.ixlalor.membership.sdk.base.bridge.data.JsRequestBody
import com.ixlalor.membership.sdk.base.bridge.data.JsResponseBody
import com.ixlalor.membership.sdk.base.bridge.js.JsCallback
import com.ixlalor.membership.sdk.listener.MemberCallBack
import com.ixlalor.membership.sdk.listener.OptvassistantMemberCallBack
import com.ixlalor.membership.sdk.module.member.model.event.BindDeviceTVEvent
import com.ixlalor.membership.sdk.module.member.model.event.StartExpectActivityEvent
import com.ixlalor.membership.sdk.utils.DeviceUtils
import com.ixlalor.membership.sdk.utils.Logger2
import org.greenrobot.eventbus.EventBus

class JsEventDispatcher : BridgeHandler {

    /**
     * Each branch builds its own JSON reply; when no MemberCallBack is registered, the page gets
     * empty data rather than an error.
     */
    override fun handleRequest(data: String?): String {
        try {
            // Gson returns null for null input, so reading method then throws, and the catch below
            // answers with code 500.
            val requestBody = Gson().fromJson(data, JsRequestBody::class.java)

            when(requestBody.method){
                MethodNames.deviceImeiMethod -> { //获取设备Imei
                    return AgentConfig.getCallback<MemberCallBack>()?.let {
                        // The IMEI goes through DeviceUtils.encryptRsa before it is stored under
                        // the key imei, while the UUID below is sent unchanged.
                        val imeiData = JsonBuilder.buildJson("imei",DeviceUtils.encryptRsa(it.getIMEI()))
                        JsResponseBody("", imeiData).toJson()
                    }?:JsResponseBody("", "").toJson()
                }
                MethodNames.deviceUuidMethod->{
                    return AgentConfig.getCallback<MemberCallBack>()?.let {
                        val uuidData=JsonBuilder.buildJson("uuid",it.getUUID())
                        JsResponseBody("", uuidData).toJson()
                    }?:JsResponseBody("", "").toJson()
                }
                // This branch does not return, so after the host is notified, control falls to the
                // final return and the page gets an empty-data response.
                MethodNames.memberLevelChangedMethod->{
                    //刷新会员等级
                    AgentConfig.getCallback<MemberCallBack>()?.onMemberLevelChanged()
                }
                MethodNames.tvConnectedStatusMethod->{
                    //获取TV是否连接成功
                    return AgentConfig.getCallback<OptvassistantMemberCallBack>()?.let {
                        val uuidData=JsonBuilder.buildJson("isConnected",it.isConnected())
                        JsResponseBody("", uuidData).toJson()
                    }?:JsResponseBody("", "").toJson()
                }
                else->{
                    // An unrecognized method gets code 304, with the whole raw request echoed back
                    // as errMsg.
                    return JsResponseBody("", "", code = 304, errMsg = data ?: "").toJson()
                }
            }
        }catch(e : Exception){
            // The text is the raw data, a newline, then the exception message; the same string is
            // logged and returned.
            val sb = java.lang.StringBuilder()
            sb.append("$data" + "\n" + e.message)
            Logger2.logDebug("MainBridgeEventDispatcher onSyncEvent Exception:" + sb.toString())
            return JsResponseBody(
                "",
                "",
                code = 500,
                errMsg = sb.toString()
            ).toJson()
        }
        return JsResponseBody("", "").toJson()
    }

    override fun sendRequest(data : String?, callback : JsCallback?){
        try {
            val requestBody = Gson().fromJson(data, JsRequestBody::class.java)
            when(requestBody.method){
                MethodNames.startExpectActivityMethod->{
                    EventBus.getDefault().post(StartExpectActivityEvent(requestBody.params,requestBody.callback))
                }
                MethodNames.tvBindDeviceMethod -> { //绑定TV
                    // Binding and unbinding share BindDeviceTVEvent; its boolean is true to bind
                    // and false to unbind.
                    EventBus.getDefault().post(BindDeviceTVEvent(true,requestBody.callback))
                }
                MethodNames.tvUnbindDeviceMethod -> { //解绑TV
                    EventBus.getDefault().post(BindDeviceTVEvent(false,requestBody.callback))
                }
                else->{
                    callback?.deliver(JsResponseBody("onAsyncEventError", "", code = 304, errMsg = data ?: ""))
                }
            }
        }catch(e : Exception){
            val sb = java.lang.StringBuilder()
            sb.append("$data" + "\n" + e.message)
            Logger2.logDebug("MainBridgeEventDispatcher onAsyncEvent Exception:" + sb.toString())
            // With a null callback, the failure is only logged.
            callback?.deliver(JsResponseBody("onAsyncEventError", "", code = 500, errMsg = sb.toString()))
        }

    }

}
