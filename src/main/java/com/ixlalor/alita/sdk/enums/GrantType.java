package com.ixlalor.alita.sdk.enums;

/**
 * OAuth 2.0 grant types of the token request.
 */
public enum GrantType {
    CLIENT_CREDENTIALS("client_credentials");

    private final String value;

    GrantType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
