/*
 * Builds a JSON object string from alternating key and value arguments.
 */
package com.ixlalor.membership.sdk.base.bridge.json

import org.json.JSONException
import org.json.JSONObject

object JsonBuilder {
    @JvmStatic
    @Throws(JSONException::class)
    fun buildJson(vararg kvArr: Any?): String {
        val jsonObject = JSONObject()
        // For example, buildJson("a", 1) gives {"a":1}. An odd argument count fails at the missing
        // value, and a non-String key fails its cast.
        for (i in 0 until kvArr.size step 2) {
            jsonObject.put(kvArr[i] as String, kvArr[i + 1])
        }
        return jsonObject.toString()
    }
}
