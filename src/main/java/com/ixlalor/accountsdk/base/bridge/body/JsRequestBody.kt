/*
 * Holds one JS bridge request: the method name, its params string and a callback name.
 */
package com.ixlalor.accountsdk.base.bridge.body

import com.ixlalor.accountsdk.base.model.proguard.NoProguard

data class JsRequestBody(
    var method: String?,
    var params: String?,
    var callback: String?
) : NoProguard
