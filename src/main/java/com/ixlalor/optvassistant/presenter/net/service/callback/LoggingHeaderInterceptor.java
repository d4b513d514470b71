package com.ixlalor.optvassistant.presenter.net.service.callback;

import com.ixlalor.tv.util.TvLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method, URL and headers (in debug builds), then passes it on unchanged.
 */
public class LoggingHeaderInterceptor implements Interceptor {
    private static final String TAG = "LoggingHeaderInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        TvLog.logIfDebug(TAG, request.method() + " " + request.url() + "\n" + request.headers());
        return chain.proceed(request);
    }
}
