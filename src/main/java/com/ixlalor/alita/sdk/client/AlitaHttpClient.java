package com.ixlalor.alita.sdk.client;

import com.ixlalor.alita.sdk.common.AlitaClientConfig;
import com.ixlalor.alita.sdk.common.UploadFile;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP POSTs of the gateway requests; answers the reply body, whatever its status.
 */
public class AlitaHttpClient {
    private final OkHttpClient client;

    public AlitaHttpClient(AlitaClientConfig config) {
        client = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.SECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.SECONDS)
                .build();
    }

    public String postFormBody(String url, Map<String, String> form, Map<String, String> headers) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        return post(url, body.build(), headers);
    }

    public String postFile(String url, Map<String, String> form, Map<String, String> headers, List<UploadFile> files) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (entry.getValue() != null) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        for (UploadFile file : files) {
            body.addFormDataPart(file.getFieldName(), file.getFileName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file.getContent()));
        }
        return post(url, body.build(), headers);
    }

    private String post(String url, RequestBody body, Map<String, String> headers) throws IOException {
        Request.Builder request = new Request.Builder().url(url).post(body);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        try (Response response = client.newCall(request.build()).execute()) {
            return response.body() == null ? null : response.body().string();
        }
    }
}
