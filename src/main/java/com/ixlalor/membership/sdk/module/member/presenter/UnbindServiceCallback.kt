/*
 * Turns the outcome of a phone unbind request into a reply for the web page under the given method
 * name. Either kind of failure sends the Gson-quoted string "3014" and drops the code and message.
 * Success stores bind status 0 in AppRepository, forwards the result and tells the host callback
 * the device is unbound.
 */
package com.ixlalor.membership.sdk.module.member.presenter

import com.google.gson.Gson
import com.ixlalor.membership.sdk.base.model.BaseModel
import com.ixlalor.membership.sdk.data.AppRepository
import com.ixlalor.membership.sdk.utils.Logger2

class UnbindServiceCallback(private val presenter: MemberPresenter, methodName: String) : BaseModel.Result<Any> {
    private val methodName: String
    init {
        this.methodName = methodName
    }

    override fun onFailure(code: String?, message: String?) {
        presenter.IView.sendJsEvent(methodName, Gson().toJson("3014"))
    }

    override fun onNetError(iCode: Int, message: String?) {
        presenter.IView.sendJsEvent(methodName, Gson().toJson("3014"))
    }

    override fun onSuccess(t: Any?) {
        val appRepository = AppRepository.getInstance()
        appRepository.setDeviceBindStatus(0)
        // This uses toString rather than Gson, so a null result is sent as null and any other
        // result as its text form.
        val json = t?.toString()
        presenter.IView.sendJsEvent(methodName, json)
        MemberPresenter.notifyBindStatus(false)
        Logger2.logInfo("unbindService: $json")
    }

}
