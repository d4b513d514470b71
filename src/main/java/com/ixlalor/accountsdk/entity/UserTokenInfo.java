package com.ixlalor.accountsdk.entity;

import com.ixlalor.accountsdk.base.model.proguard.NoProguard;

/**
 * Result of a token request.
 */
public class UserTokenInfo implements NoProguard {
    public boolean isLogin;
    public String token;
    public String resultCode;
    public String resultMsg;
}
