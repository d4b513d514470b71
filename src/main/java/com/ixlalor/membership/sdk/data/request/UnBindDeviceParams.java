/*
 * Unbind request fields; its only constructor sets token and IMEI and leaves sign null.
 */
package com.ixlalor.membership.sdk.data.request;

public class UnBindDeviceParams extends RequestParams {
    String token;
    String imei;

    String sign;

    public UnBindDeviceParams(String token, String imei) {
        this.token = token;
        this.imei = imei;
    }
}
