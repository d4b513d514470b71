package com.ixlalor.accountbase.network.request;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request that OPHttpClient sends: its body, then the request carrying it.
 */
public abstract class OPHttpRequest {
    public abstract RequestBody buildRequsetBody();

    public abstract Request buildRequest(RequestBody body);
}
