package com.ixlalor.optvassistant.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The credentials an endpoint reports with: a token and its type.
 */
public class Scope {

    @SerializedName("type")
    private String mType = null;
    @SerializedName("token")
    private String mToken = null;

    /**
     * The gateway client writes request beans by their getters, so the token set here reaches it
     * through these.
     */
    public String getType() {
        return mType;
    }

    public String getToken() {
        return mToken;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
