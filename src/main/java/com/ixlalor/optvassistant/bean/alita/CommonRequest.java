package com.ixlalor.optvassistant.bean.alita;

import com.ixlalor.alita.sdk.request.BaseRequest;
import com.ixlalor.alita.sdk.response.CommonResponse;

/**
 * A gateway request whose action and version are given by the caller; the reply is read as a
 * CommonResponse.
 */
public class CommonRequest extends BaseRequest<CommonResponse> {

    public CommonRequest(String action, String version) {
        super(action, version);
    }

    /**
     * The action comes from the constructor, so this is not consulted.
     */
    @Override
    protected String method() {
        return "";
    }
}
