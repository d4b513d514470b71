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

    public void setType(String type) {
        mType = type;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
