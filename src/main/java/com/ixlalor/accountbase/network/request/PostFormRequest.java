package com.ixlalor.accountbase.network.request;

import com.ixlalor.accountbase.network.params.PostFormRequsetParams;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A form POST of the params to their url.
 */
public class PostFormRequest extends OPHttpRequest {
    private final PostFormRequsetParams params;

    public PostFormRequest(PostFormRequsetParams params) {
        this.params = params;
    }

    @Override
    public RequestBody buildRequsetBody() {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    @Override
    public Request buildRequest(RequestBody body) {
        return new Request.Builder().url(params.url).post(body).build();
    }
}
