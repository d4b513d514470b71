/*
 * Declares the Retrofit endpoints: a form-encoded token request to oauth/token and form-encoded
 * posts to one shared api/router path. Router calls differ only in their field map, so the
 * operation performed depends entirely on the parameters the caller builds.
 */
package com.ixlalor.membership.sdk.http.api

import com.ixlalor.membership.sdk.data.response.AuthToken
import com.ixlalor.membership.sdk.data.response.NotificationContentResult
import com.ixlalor.membership.sdk.http.response.BaseResponse

import io.reactivex.Observable

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Network interface
 *
 */
interface ApiService {
    /**
     * Returns a plain Call, so on execution a non-2xx status yields a Response with a null body
     * rather than an exception.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    fun requestToken(@Field("client_id") clientId: String,
                     @Field("grant_type") grantType: String,
                     @Field("client_secret") clientSecret: String,
                     @Field("scope") scope: String
    ): Call<AuthToken>

    @FormUrlEncoded
    @POST("api/router")
    fun getNotificationContent(
        @FieldMap params: Map<String, String>
    ): Call<NotificationContentResult>

    /**
     * Wrapping in Response makes HTTP error statuses arrive through onNext with their code, not as
     * an HttpException in onError. This holds for every Observable method here.
     */
    @FormUrlEncoded
    @POST("api/router")
    fun bindDevicePhone(
        @FieldMap params: Map<String, String>
    ): Observable<Response<BaseResponse<Any>>>

    @FormUrlEncoded
    @POST("api/router")
    fun unbindDevicePhone(
        @FieldMap params: Map<String, String>
    ): Observable<Response<BaseResponse<Any>>>

    @FormUrlEncoded
    @POST("api/router")
    fun getMemberTitle(
        @FieldMap params: Map<String, String>
    ): Observable<Response<BaseResponse<Any>>>

    @FormUrlEncoded
    @POST("api/router")
    fun getConfigByKey(
        @FieldMap params: Map<String, String>
    ): Observable<Response<BaseResponse<Any>>>

    @FormUrlEncoded
    @POST("api/router")
    fun getMemberCardAtTV(
            @FieldMap params: Map<String, String>
    ): Observable<Response<BaseResponse<Any>>>

    @FormUrlEncoded
    @POST("api/router")
    fun bindDeviceTV(
            @FieldMap params: Map<String, String>
    ): Observable<Response<BaseResponse<Any>>>

    @FormUrlEncoded
    @POST("api/router")
    fun getBindInfoAtTV(
        @FieldMap params: Map<String, String>
    ): Observable<Response<BaseResponse<Any>>>
}
