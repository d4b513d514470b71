/*
 * Holds one JS bridge request: the method name, its params string and a callback name.
 */
package com.ixlalor.membership.sdk.base.bridge.data

import com.ixlalor.membership.sdk.base.model.proguard.NoProguard

data class JsRequestBody(
    var method: String?,
    var params: String?,
    var callback: String?
) : NoProguard
