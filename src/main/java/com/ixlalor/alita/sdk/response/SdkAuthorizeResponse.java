package com.ixlalor.alita.sdk.response;

/**
 * Reply of oauth/authorize/sdk: the authorization code.
 */
public class SdkAuthorizeResponse extends ErrorResponse {
    private String code;

    @Override
    public boolean isSuccess() {
        return code != null && !code.isEmpty();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
