package com.ixlalor.accountsdk.entity;

import com.ixlalor.accountsdk.base.model.proguard.NoProguard;

/**
 * Result of an account-info request. jsonString holds the server's "data" object as JSON text.
 */
public class AuthUserInfo implements NoProguard {
    public boolean isLogin;
    public String resultCode;
    public String resultMsg;
    public String authToken;
    public String userName;
    public String jsonString;

    public String getJsonString() {
        return jsonString;
    }

    public String getAuthToken() {
        return authToken;
    }

    @Override
    public String toString() {
        return "AuthUserInfo{isLogin=" + isLogin + ", resultCode='" + resultCode + "', resultMsg='" + resultMsg + "'}";
    }
}
