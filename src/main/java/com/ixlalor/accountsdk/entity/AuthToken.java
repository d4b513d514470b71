package com.ixlalor.accountsdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client access token from the gateway's oauth/token reply.
 */
public class AuthToken {
    private String accessToken;

    public static AuthToken forJson(String json) {
        AuthToken token = new AuthToken();
        try {
            token.accessToken = new JSONObject(json).optString("access_token", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
