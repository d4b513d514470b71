/*
 * Request envelope whose generic biz_content carries the typed business payload.
 */
package com.ixlalor.membership.sdk.data.request;

public class AlitaBaseParams<T> {
    String client_id;
    String method;
    String charset;
    String format;
    String timestamp;
    String version;
    String sign_type;
    T biz_content;
}
