package com.ixlalor.membership.sdk.http.response

import android.text.TextUtils

import com.ixlalor.membership.sdk.base.model.proguard.NoProguard

/**
 * Basic network request results
 *
 */
data class BaseResponse<T>(var ret: String?, var errCode: String?, var errMsg: String?, var data: T) : NoProguard {

    companion object {

        /**
         * Determine if the request is successful
         *
         * @param response request result
         * @return true
         * false
         */
        fun <T> isSuccess(response: BaseResponse<T>): Boolean {
            // Only ret equal to "1" counts as success. A null ret, or any other value such as "0",
            // is a failure.
            return TextUtils.equals(response.ret, "1")
        }
    }
}
