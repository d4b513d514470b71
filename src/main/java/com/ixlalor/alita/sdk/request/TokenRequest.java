package com.ixlalor.alita.sdk.request;

import com.ixlalor.alita.sdk.common.RequestForm;
import com.ixlalor.alita.sdk.enums.GrantType;

import java.util.HashMap;
import java.util.Map;

/**
 * oauth/token request; AlitaClient adds the client credentials.
 */
public class TokenRequest {
    private GrantType grantType = GrantType.CLIENT_CREDENTIALS;
    private String scope;

    public void setGrantType(GrantType grantType) {
        this.grantType = grantType;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public RequestForm createRequestForm() {
        Map<String, String> form = new HashMap<String, String>();
        form.put("grant_type", grantType.getValue());
        if (scope != null) {
            form.put("scope", scope);
        }
        return new RequestForm(form);
    }
}
