/*
 * Bind request fields (token, IMEI, sign) layered on the shared device and client fields from
 * RequestParams; only the three-argument constructor sets sign.
 */
package com.ixlalor.membership.sdk.data.request;

public class BindDeviceParams extends RequestParams {

    String token;
    String imei;
    String sign;

    public BindDeviceParams(String token, String imei) {
        this.token = token;
        this.imei = imei;
    }

    public BindDeviceParams(String sign, String token, String imei) {
        this.sign = sign;
        this.token = token;
        this.imei = imei;
    }

    public BindDeviceParams() {
    }
}
