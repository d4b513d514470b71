package com.ixlalor.membership.sdk.data.response;

import com.ixlalor.membership.sdk.base.model.proguard.NoProguard;

/**
 * Reply of the gateway's oauth/token.
 */
public class AuthToken implements NoProguard {
    public String access_token;
    public String token_type;
    public long expires_in;
}
