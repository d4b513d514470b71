/*
 * Carries a bridge response, which defaults to code 200 with empty error fields.
 */
package com.ixlalor.accountsdk.base.bridge.body

import com.google.gson.Gson
import com.ixlalor.accountsdk.base.model.proguard.NoProguard

data class JsResponseBody(
    var method: String?, var data: String?, var code: Int = 200,
    var errCode: String? = "", var errMsg: String? = ""
) : NoProguard {
    fun toJson(): String {
        // A fresh default Gson leaves out null fields, so a null data is omitted from the JSON.
        return Gson().toJson(this)
    }
}
