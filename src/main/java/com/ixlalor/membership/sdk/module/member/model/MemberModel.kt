/*
 * Sends membership requests to two backends: OPAuth from the account SDK for account info, and
 * NetUtils for binding and unbinding a phone or TV. Each method starts one request and reports
 * only through the optional Result listener. The class keeps no state, so calls are independent,
 * and a null listener silently drops the outcome. The four network methods share one shape: apply
 * ThreadScheduler.compose(), subscribe an AuthObserver, and relay success, failure and network
 * errors to the listener.
 */
package com.ixlalor.membership.sdk.module.member.model

import android.content.Context
import com.ixlalor.accountsdk.OPAuth
import com.ixlalor.accountsdk.auth.OPAuthInfo
import com.ixlalor.accountsdk.auth.OPAuthListener
import com.ixlalor.accountsdk.entity.AuthUserInfo
import com.ixlalor.membership.sdk.base.model.BaseModel
import com.ixlalor.membership.sdk.http.NetUtils
import com.ixlalor.membership.sdk.http.observer.AuthObserver
import com.ixlalor.membership.sdk.http.scheduler.ThreadScheduler

class MemberModel : BaseModel() {


    /**
     * Only onReqFinish reaches the listener, with the finished data passed through as is; the
     * start, loading and complete stages are left empty.
     */
    fun getAccountInfo(context: Context, info: OPAuthInfo, resultListener: Result<AuthUserInfo>?) {
        OPAuth.getAccountInfo(context,info, object : OPAuthListener<AuthUserInfo> {
            override fun onReqFinish(data: AuthUserInfo) {
                val mInfo = data
                resultListener?.onSuccess(mInfo)
            }

            override fun onReqStart() {}
            override fun onReqLoading() {}
            override fun onReqComplete() {}
        })
    }

    /**
     * Forwards results the same way as getAccountInfo, but through OPAuth.reqAccountInfo.
     */
    fun reqAccountInfo(context: Context, info: OPAuthInfo, resultListener: Result<AuthUserInfo>?) {
        OPAuth.reqAccountInfo(context,info, object : OPAuthListener<AuthUserInfo> {
            override fun onReqFinish(data: AuthUserInfo) {
                val mInfo = data
                resultListener?.onSuccess(mInfo)
            }

            override fun onReqStart() {}
            override fun onReqLoading() {}
            override fun onReqComplete() {}
        })
    }

    fun bindDevicePhone(token: String?, imei: String, resultListener: Result<Any>?) {
        val mObservable = NetUtils.bindDevicePhone(token, imei)
        // The ThreadScheduler transform is applied before subscribing, so it governs how this
        // request is run and how its result is delivered.
        mObservable.compose(ThreadScheduler.compose())
            .subscribe(object : AuthObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    resultListener?.onSuccess(data)
                }

                override fun onFailure(code: String?, message: String?) {
                    // super.onFailure runs first, so AuthObserver's own failure handling happens
                    // before the listener is told.
                    super.onFailure(code, message)
                    resultListener?.onFailure(code, message)
                }

                // Network errors skip super and carry an Int code, unlike the String code passed
                // to onFailure.
                override fun onNetError(code: Int, message: String?) {
                    resultListener?.onNetError(code, message)
                }
            })
    }

    /**
     * Mirrors bindDevicePhone, but calls NetUtils.unbindDevicePhone with the same token and imei.
     */
    fun unBindDevicePhone(token: String?, imei: String, resultListener: Result<Any>?) {
        val mObservable = NetUtils.unbindDevicePhone(token, imei)
        mObservable.compose(ThreadScheduler.compose())
            .subscribe(object : AuthObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    resultListener?.onSuccess(data)
                }

                override fun onFailure(code: String?, message: String?) {
                    super.onFailure(code, message)
                    resultListener?.onFailure(code, message)
                }

                override fun onNetError(code: Int, message: String?) {
                    resultListener?.onNetError(code, message)
                }
            })
    }

    /**
     * TV binding sends deviceName, productName and model along with the token and imei; any of
     * them may be null here, and nulls are passed to NetUtils unchanged.
     */
    fun bindDeviceTV(token: String?, imei: String?, deviceName: String?, productName: String?, model: String?, resultListener: Result<Any>?) {
        val mObservable = NetUtils.bindDeviceTV(token, imei,deviceName,productName,model)
        mObservable.compose(ThreadScheduler.compose())
            .subscribe(object : AuthObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    resultListener?.onSuccess(data)
                }

                override fun onFailure(code: String?, message: String?) {
                    super.onFailure(code, message)
                    resultListener?.onFailure(code, message)
                }

                override fun onNetError(code: Int, message: String?) {
                    resultListener?.onNetError(code, message)
                }
            })
    }

    /**
     * Unbinding a TV sends an oaid in place of the device details that binding uses.
     */
    fun unbindDeviceTV(token: String?, imei: String?, oaid: String?,resultListener: Result<Any>?) {
        val mObservable = NetUtils.unbindDeviceTV(token, imei,oaid)
        mObservable.compose(ThreadScheduler.compose())
            .subscribe(object : AuthObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    resultListener?.onSuccess(data)
                }

                override fun onFailure(code: String?, message: String?) {
                    super.onFailure(code, message)
                    resultListener?.onFailure(code, message)
                }

                override fun onNetError(code: Int, message: String?) {
                    resultListener?.onNetError(code, message)
                }
            })
    }

}
