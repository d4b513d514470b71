package com.ixlalor.membership.sdk.http.observer

import com.ixlalor.membership.sdk.http.response.BaseResponse

import io.reactivex.observers.DisposableObserver

import java.io.IOException

import retrofit2.HttpException
import retrofit2.Response

/**
 * Network monitoring, response to error handling, onNext unified business logic processing, onError unified processing network and other errors, through abstract methods for logical distribution
 *
 */
abstract class BaseObserver<T> : DisposableObserver<Response<BaseResponse<T>>>() {

    override fun onNext(response: Response<BaseResponse<T>>) {
        val code = response.code()
        // Any status outside 200..299 goes to onNetError with the error body text. For example, a
        // 404 never reaches the business check below.
        if (200 > code || 299 < code) {
            // string() consumes the error body, so it can be read only once.
            val errorMsg = response.errorBody()?.string()
            onNetError(response.code(), errorMsg)
            return
        }
        val body = response.body() as BaseResponse<T>
        // A 2xx reply can still be a business failure, because success depends only on ret.
        if (BaseResponse.isSuccess(body)) {
            onSuccess(body.data)
        } else {
            onFailure(body.errCode, body.errMsg)
        }
    }

    override fun onError(e: Throwable) {
        var code: Int
        var message: String
        // Thrown errors get synthetic codes above the HTTP range, 600 for I/O failures and 700 for
        // anything else, so handlers can tell them from real statuses.
        when (e) {
            is HttpException -> {
                code = e.code()
                message = e.toString()
            }
            is IOException    -> {
                code = 600
                message = "网络错误:$e"
            }
            else              -> {
                code = 700
                message = "未知错误:$e"
            }
        }
        onNetError(code, message)
    }

    /**
     * Nothing is left to do here, since onNext or onError has already dispatched each outcome.
     */
    override fun onComplete() {}

    /**
     * The data to be processed when the business succeeds
     *
     * @param body data that is successful
     */
    abstract fun onSuccess(body: T?)

    /**
     * Logical processing data that requires failure
     *
     * @param errCode error code
     * @param errMsg error message
     */
    abstract fun onFailure(errCode: String?, errMsg: String?)

    /**
     * Network request problem handling (network disconnection, no network, etc.)
     *
     * @param error error message
     */
    abstract fun onNetError(code: Int, error: String?)
}
