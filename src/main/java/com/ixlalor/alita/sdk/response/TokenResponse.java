package com.ixlalor.alita.sdk.response;

/**
 * Reply of oauth/token; it succeeded when it carries an access token.
 */
public class TokenResponse extends ErrorResponse {
    private String access_token;
    private String token_type;
    private long expires_in;

    @Override
    public boolean isSuccess() {
        return access_token != null && !access_token.isEmpty();
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }
}
