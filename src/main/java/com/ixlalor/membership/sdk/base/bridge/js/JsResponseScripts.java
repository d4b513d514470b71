/*
 * Builds a javascript: URL that passes the response's JSON to the page's fromMemberSDK function.
 */
package com.ixlalor.membership.sdk.base.bridge.js;

import com.ixlalor.membership.sdk.base.bridge.data.JsResponseBody;

public final class JsResponseScripts {
    public static String toScript(JsCallback callback, JsResponseBody response) {
        return "javascript:fromMemberSDK(" + response.toJson() + ')';
    }
}
