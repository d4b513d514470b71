/*
 * Bridges the member web page and the account and device back end. Requests arrive either as
 * direct method calls (cookies, account info, phone bind and unbind) or as EventBus subscriber
 * methods. Each request is handed to MemberModel with a callback, and results flow back to the
 * page through IView as JS events or JsResponseBody replies. Bind changes are also pushed to the
 * host app through notifyBindStatus. IView is internal so that the separate callback classes in
 * this package can reach it.
 */
package com.ixlalor.membership.sdk.module.member.presenter

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import com.ixlalor.accountsdk.auth.OPAuthInfo
import com.ixlalor.membership.sdk.AgentConfig
import com.ixlalor.membership.sdk.OPMemberAgent
import com.ixlalor.membership.sdk.base.presenter.EventReceiver
import com.ixlalor.membership.sdk.base.bridge.data.JsResponseBody
import com.ixlalor.membership.sdk.base.model.BaseModel
import com.ixlalor.membership.sdk.listener.MemberCallBack
import com.ixlalor.membership.sdk.listener.OptvassistantMemberCallBack
import com.ixlalor.membership.sdk.module.member.model.MemberModel
import com.ixlalor.membership.sdk.module.member.model.event.BindDeviceTVEvent
import com.ixlalor.membership.sdk.module.member.model.event.StartExpectActivityCallBackEvent
import com.ixlalor.membership.sdk.module.member.model.event.StartExpectActivityEvent
import com.ixlalor.membership.sdk.module.member.view.JsBridgeCallback
import com.ixlalor.membership.sdk.utils.DeviceUtils
import com.ixlalor.membership.sdk.utils.IntentHelper
import com.ixlalor.membership.sdk.utils.Logger2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MemberPresenter(internal val IView: JsBridgeCallback) : EventReceiver() {

    /**
     * One model per presenter; every request below goes through it.
     */
    val memberModel: MemberModel =
        MemberModel()

    /**
     * 设置利益中心web cookie
     */
    fun setCookies(webView: WebView, accountId: String?, productName: String?, method: String?) {
        // Cookies, including third-party cookies for this WebView, are accepted. Every existing
        // cookie is then cleared before the new values are written, so values from an earlier
        // account are not kept.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        val currentapiVersion = Build.VERSION.SDK_INT
        // removeAllCookie is the pre-Lollipop call; removeAllCookies(null) clears asynchronously
        // with no completion callback.
        if (currentapiVersion < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookie()
        } else {
            cookieManager.removeAllCookies(null)
        }
        // The same cookie set is written to two fixed domains, and to a third only when
        // AgentConfig reports debug.
        setCookieValues(".ixlalor.com", accountId, productName, cookieManager)
        setCookieValues(".oneplus.in", accountId, productName, cookieManager)
        if (AgentConfig.isDebug()) {
            setCookieValues(".ixlalor.net", accountId, productName, cookieManager)
        }

        // The page is told the cookies are set, with method as the payload, before the store is
        // flushed below.
        IView.sendJsEvent("onCookiesSet", method)
        // Flushing persists the cookies to storage; CookieSyncManager.sync is the pre-Lollipop
        // equivalent.
        if (currentapiVersion < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync()
        } else {
            cookieManager.flush()
        }

    }


    /**
     * ASYNC mode runs this handler on an EventBus background thread, so the checks and the model
     * request start off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onBindDeviceTVEvent(event: BindDeviceTVEvent) {
        // If no host callback is registered, the event is dropped without any reply to the page.
        val callbackHandler = AgentConfig.getCallback() as OptvassistantMemberCallBack?
        if (callbackHandler != null) {
            val imei = callbackHandler.getIMEI()
            // A null or empty IMEI is answered with code 300 and no request is made. event.method
            // may still be null in that reply.
            if (imei.isNullOrEmpty()) {
                IView.onJsResponse(JsResponseBody(event.method, "", 300, "", "IMEI IS EMPTY!"))
                Logger2.logDebug("BindDeviceTVEvent: imei is empty!")
                return
            }
            val method = event.method
            // A null method ends the event silently, since every reply below is keyed by it.
            if (method == null) {
                return
            }
            // needBind picks the request. Bind sends the URL, IMEI, UUID, model and device name;
            // unbind sends only the URL, IMEI and UUID.
            if (event.needBind) {
                memberModel.bindDeviceTV(IView.getUrl(), imei, callbackHandler.getUUID(), callbackHandler.getModel(), callbackHandler.getDeviceName(),
                        object : BaseModel.Result<Any> {
                            override fun onSuccess(t: Any?) {
                                // Success replies with the two-argument JsResponseBody. Failure
                                // replies with 300 plus the server code and message, and a network
                                // error replies with 400 plus the numeric code as text. Only
                                // success notifies the host, and unlike the phone callbacks
                                // nothing is stored in AppRepository.
                                val responseBody = JsResponseBody(method, "")
                                IView.onJsResponse(responseBody)
                                notifyBindStatus(true)
                                Logger2.logInfo("bindDeviceTV: " + responseBody.toJson())
                            }

                            override fun onFailure(code: String?, message: String?) {
                                val responseBody = JsResponseBody(method, "", 300, code, message)
                                IView.onJsResponse(responseBody)
                                Logger2.logInfo("bindDeviceTV: " + responseBody.toJson())
                            }

                            override fun onNetError(iCode: Int, message: String?) {
                                val responseBody = JsResponseBody(method, "", 400, iCode.toString(), message)
                                IView.onJsResponse(responseBody)
                                Logger2.logInfo("bindDeviceTV: " + responseBody.toJson())
                            }
                        })
            } else {
                // This uses the same reply mapping as bind, with notifyBindStatus(false) on
                // success.
                memberModel.unbindDeviceTV(IView.getUrl(), imei, callbackHandler.getUUID(), object : BaseModel.Result<Any> {
                    override fun onSuccess(t: Any?) {
                        val responseBody = JsResponseBody(method, "")
                        IView.onJsResponse(responseBody)
                        notifyBindStatus(false)
                        Logger2.logInfo("unbindDeviceTV: " + responseBody.toJson())
                    }

                    override fun onFailure(code: String?, message: String?) {
                        val responseBody = JsResponseBody(method, "", 300, code, message)
                        IView.onJsResponse(responseBody)
                        Logger2.logInfo("unbindDeviceTV: " + responseBody.toJson())
                    }

                    override fun onNetError(iCode: Int, message: String?) {
                        val responseBody = JsResponseBody(method, "", 400, iCode.toString(), message)
                        IView.onJsResponse(responseBody)
                        Logger2.logInfo("unbindDeviceTV: " + responseBody.toJson())
                    }
                })
            }
        }
    }

    /**
     * 账号信息回调给H5（未登录时打开登录页）
     */
    fun getAuthInfo(context: Context, info: OPAuthInfo, methodName: String) {
        // AuthInfoCallback receives the result, and the page gets a reply only on a non-null
        // success.
        memberModel.reqAccountInfo(context, info, AuthInfoCallback(this, methodName))
    }

    /**
     * 已登录账号的信息回调给H5
     */
    fun getAccountToken(context: Context, info: OPAuthInfo, methodName: String) {
        // LoginInfoCallback replies exactly as AuthInfoCallback does; only the model call differs.
        memberModel.getAccountInfo(context, info, LoginInfoCallback(this, methodName))
    }

    /**
     * 绑定手机
     */
    fun bindDevicePhone(methodName: String, token: String?, imei: String) {
        // On success BindServiceCallback also records status 1 in AppRepository. It answers any
        // failure with a fixed code.
        memberModel.bindDevicePhone(token, imei, BindServiceCallback(this, methodName))
    }

    /**
     * 解绑手机
     */
    fun unbindDevicePhone(methodName: String, token: String?, imei: String) {
        // On success UnbindServiceCallback records status 0 and notifies false. Failures get the
        // same fixed code as bind.
        memberModel.unBindDevicePhone(token, imei, UnbindServiceCallback(this, methodName))
    }

    /**
     * js与活动交互
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStartExpectActivityCallbackEvent(event: StartExpectActivityCallBackEvent) {
        // This runs on the main thread and returns the event params unchanged to the page under
        // event.method.
        IView.onJsResponse(JsResponseBody(event.method, event.params))
    }


    /**
     * 跳转活动api
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStartExpectActivityEvent(event: StartExpectActivityEvent) {
        // The JSON params from the page are handed to IntentHelper together with the view's
        // context.
        IntentHelper.startIntentFromJson(IView.getContext(), event.params)
    }


    companion object {
        /**
         * 设置 CookieValue
         */
        private fun setCookieValues(url: String, accountId: String?, productName: String?, cookieManager: CookieManager) {
            // setCookie takes one name=value pair per call, so each value is set separately for
            // the given domain.
            cookieManager.setCookie(url, "oneplusclient=3")
            cookieManager.setCookie(url, "oneplusdn=" + Build.DEVICE)
            cookieManager.setCookie(url, "oneplusdm=" + Build.MODEL)
            cookieManager.setCookie(url, "oneplusdi=" + DeviceUtils.getDeviceUniqueId(AgentConfig.getAppContext()))
            cookieManager.setCookie(url, "onepluslang=" + DeviceUtils.getLanguageTag())
            cookieManager.setCookie(url, "oneplusvs=1.2.0")
            // A null productName is written as the text null, because Kotlin string concatenation
            // keeps it.
            cookieManager.setCookie(url, "onepluspn=" + productName)
            // 主题值固定为 0
            AgentConfig.getAppContext()
            cookieManager.setCookie(url, "oneplustheme=" + 0)
            // A null or empty accountId gives an empty value. The same id is written to both
            // oneplusacid and ONEPLUSID.
            cookieManager.setCookie(url, "oneplusacid=" + (if (TextUtils.isEmpty(accountId)) "" else accountId))
            val instance = OPMemberAgent.getInstance()
            cookieManager.setCookie(url, "oneplusadid=" + instance.adId)
            cookieManager.setCookie(url, "onepluschannel=" + AgentConfig.getChannel())
            cookieManager.setCookie(url, "oneplusosvs=" + DeviceUtils.getBuildVersion())
            cookieManager.setCookie(url, "ONEPLUSID=" + (if (TextUtils.isEmpty(accountId)) "" else accountId))
        }

        /**
         * JvmStatic exposes this as a static method to Java callers. The callback classes call it
         * through the class name.
         */
        @JvmStatic
        fun notifyBindStatus(isBind: Boolean) {
            // If no MemberCallBack is registered, the notification is skipped.
            val memberCallback = AgentConfig.getCallback<MemberCallBack>()
            memberCallback?.onMemberBindStatusChanged(isBind)
        }
    }
}
