/*
 * Hands a JS response body onward or renders it as script text.
 */
package com.ixlalor.membership.sdk.base.bridge.js;

import com.ixlalor.membership.sdk.base.bridge.data.JsResponseBody;

public interface JsCallback {
    void deliver(JsResponseBody response);

    String toScript(JsResponseBody response);
}
