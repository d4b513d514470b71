/*
 * Declares the callback contract for model results: success with data, business failure with
 * codes, or a network error.
 */
package com.ixlalor.membership.sdk.base.model

import com.ixlalor.membership.sdk.base.model.proguard.NoProguard

abstract class BaseModel : NoProguard {

    interface Result<T> : NoProguard {

        fun onSuccess(data: T?)

        fun onFailure(errCode: String?, errMsg: String?)

        fun onNetError(code: Int, message: String?)
    }
}
