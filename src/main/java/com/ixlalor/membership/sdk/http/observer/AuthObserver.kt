package com.ixlalor.membership.sdk.http.observer

import android.text.TextUtils

import com.ixlalor.accountsdk.OPAuth
import com.ixlalor.membership.sdk.AgentConfig

/**
 * Check the access token and determine whether the account needs to be logged out
 *
 */
abstract class AuthObserver<T> : BaseObserver<T>() {
    /**
     * Only the expired-token code triggers logout and a fresh account-info request. Every other
     * failure code is dropped here unless a subclass overrides this.
     */
    override fun onFailure(errCode: String?, errMsg: String?) {
        if (TextUtils.equals(errCode, "SERVICE_AUTH_TOKEN_INVALID")) {
            //When the server returns that the access token has expired, logout the account
            OPAuth.reqLogout(AgentConfig.getAppContext())
            OPAuth.reqAccountInfo(AgentConfig.getAppContext(), null, null)
        }
    }
}
