/*
 * Gathers the backend calls in one object: each method builds its form parameters through
 * AppNetworkUtils and passes the resulting params map to an ApiService method. The token and
 * notification requests return Retrofit Calls, which the caller must execute or enqueue. The rest
 * return Observables, so no request is sent until something subscribes.
 */
package com.ixlalor.membership.sdk.http

import com.ixlalor.membership.sdk.AgentConfig
import com.ixlalor.membership.sdk.data.network.AppNetworkUtils
import com.ixlalor.membership.sdk.data.response.AuthToken
import com.ixlalor.membership.sdk.data.response.NotificationContentResult
import com.ixlalor.membership.sdk.http.api.ApiService
import com.ixlalor.membership.sdk.http.manager.HttpManager
import com.ixlalor.membership.sdk.http.response.BaseResponse

import io.reactivex.Observable

import retrofit2.Call
import retrofit2.Response

/**
 * The methods of access to the network interface call
 *
 */
object NetUtils {

    /**
     * Computed on every access rather than stored, so each call asks HttpManager to create the
     * ApiService; whether an instance is reused depends on HttpManager.
     */
    private val api: ApiService
        get() = HttpManager.getInstance().create(ApiService::class.java)

    /**
     * Uses the OAuth client credentials grant with a fixed scope, reading the client id and secret
     * from AgentConfig at call time.
     */
    fun requestToken(): Call<AuthToken> {
        return api.requestToken(AgentConfig.getAlitaClientId(), "client_credentials",  AgentConfig.getAlitaClientSecret(), "default")
    }

    fun getNotificationContent(): Call<NotificationContentResult> {
        return api.getNotificationContent(
            AppNetworkUtils.getNotificationContent().params
        )
    }

    /**
     * userId and imeiStr may be null; how nulls enter the map is decided by
     * AppNetworkUtils.bindDeviceParams.
     */
    fun bindDevicePhone(userId: String?, imeiStr: String?): Observable<Response<BaseResponse<Any>>> {
        return api.bindDevicePhone(
            AppNetworkUtils.bindDeviceParams(userId, imeiStr).params
        )
    }

    fun unbindDevicePhone(userId: String?, imei: String): Observable<Response<BaseResponse<Any>>> {
        return api.unbindDevicePhone(
            AppNetworkUtils.unBindDeviceParams(userId, imei).params
        )
    }

    fun getMemberTitle(language: String): Observable<Response<BaseResponse<Any>>> {
        return api.getMemberTitle(
            AppNetworkUtils.getMemberTitle(language).params
        )
    }

    /**
     * Queries the generic config endpoint with the fixed key sdk.entrance.open; the subscriber
     * interprets the returned data.
     */
    fun getEntranceEnable(): Observable<Response<BaseResponse<Any>>> {
        return api.getConfigByKey(
            AppNetworkUtils.getConfigParams("sdk.entrance.open").params
        )
    }

    fun getMemberCardAtTV(userId: String?, uuid: String?, tvCode: String?): Observable<Response<BaseResponse<Any>>> {
        return api.getMemberCardAtTV(
            AppNetworkUtils.getMemberCardAtTV(userId, uuid, tvCode).params
        )
    }

    /**
     * All five values go to the parameter builder unchecked, so nulls reach it as they are.
     */
    fun bindDeviceTV(userId: String?, uuid: String?, deviceName: String?, tvCode: String?, osVersion: String?): Observable<Response<BaseResponse<Any>>> {
        return api.bindDeviceTV(
            AppNetworkUtils.bindDeviceTVParams(userId, uuid, deviceName, tvCode, osVersion).params
        )
    }

    fun unbindDeviceTV(userId: String?, uuid: String?, tvCode: String?): Observable<Response<BaseResponse<Any>>> {
        return api.unbindDevicePhone(
            AppNetworkUtils.unbindDeviceTVParams(userId, uuid, tvCode).params
        )
    }

    fun getBindInfoAtTV(userId: String?, uuid: String?, tvCode: String?): Observable<Response<BaseResponse<Any>>> {
        return api.getBindInfoAtTV(
            AppNetworkUtils.getBindInfoAtTV(userId, uuid, tvCode).params
        )
    }
}
