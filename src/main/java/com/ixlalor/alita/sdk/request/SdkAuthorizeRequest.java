package com.ixlalor.alita.sdk.request;

import com.ixlalor.alita.sdk.common.RequestForm;

import java.util.HashMap;
import java.util.Map;

/**
 * oauth/authorize/sdk request for an authorization code; AlitaClient adds the client id.
 */
public class SdkAuthorizeRequest {
    private String scope;

    public void setScope(String scope) {
        this.scope = scope;
    }

    public RequestForm createRequestForm() {
        Map<String, String> form = new HashMap<String, String>();
        form.put("response_type", "code");
        if (scope != null) {
            form.put("scope", scope);
        }
        return new RequestForm(form);
    }
}
