/*
 * Passes a successful account-info lookup on to the web page through the presenter's view. A null
 * result, a failure or a network error sends nothing back.
 */
package com.ixlalor.membership.sdk.module.member.presenter

import com.google.gson.Gson
import com.ixlalor.accountsdk.entity.AuthUserInfo
import com.ixlalor.membership.sdk.base.model.BaseModel

class AuthInfoCallback(private val presenter: MemberPresenter, private val methodName: String) : BaseModel.Result<AuthUserInfo> {

    override fun onSuccess(t: AuthUserInfo?) {
        if (t != null) {
            val gson = Gson()
            val accountId = t.authToken
            val memberProfile = gson.toJson(t)
            // The auth token and the Gson JSON of the whole profile go out through sendJsError
            // first. The same JSON then goes out again under methodName.
            presenter.IView.sendJsError(accountId, memberProfile)
            presenter.IView.sendJsEvent(methodName, gson.toJson(t))
        }
    }

    override fun onFailure(code: String?, message: String?) {

    }

    override fun onNetError(iCode: Int, message: String?) {

    }

}
