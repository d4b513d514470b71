/*
 * Wraps one shared OkHttp client, with 20-second connect, read and write timeouts, and sends an
 * OPHttpRequest either blocking or queued. Every execute builds the OkHttp request from the
 * request's own body builder. The OPHttpCallback variant reads the body on OkHttp's callback
 * thread and then passes the string or the error to the callback through mPlatform.
 */
package com.ixlalor.accountbase.network;

import com.ixlalor.accountbase.network.callback.OPHttpCallback;
import com.ixlalor.accountbase.network.request.OPHttpRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OPHttpClient {
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed client.
     */
    public static volatile OPHttpClient mInstance;
    public OkHttpClient mHttpClient;
    public OPHttpPlatform mPlatform;

    public OkHttpClient getHttpClient() {
        return mHttpClient;
    }

    public void setHttpClient(OkHttpClient httpClient) {
        mHttpClient = httpClient;
    }

    public OPHttpClient() {
        mHttpClient = new OkHttpClient();
        // The plain client only supplies a builder; the configured copy replaces it.
        mHttpClient = mHttpClient.newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        mPlatform = OPHttpPlatform.get();
    }

    public static OPHttpClient getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // racing threads from both constructing one.
        if (mInstance == null) {
            synchronized (OPHttpClient.class) {
                if (mInstance == null) {
                    mInstance = new OPHttpClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * Blocks the calling thread and returns null when the call throws IOException, so callers must
     * check for null and close any returned Response.
     */
    public Response execute(OPHttpRequest request){
        try {
            return mHttpClient.newCall(request.buildRequest(request.buildRequsetBody())).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void execute(OPHttpRequest request, OPHttpCallback<String> callback) {
        mHttpClient.newCall(request.buildRequest(request.buildRequsetBody())).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResultCallback(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                sendSuccessResultCallback(call, response, callback);
            }
        });

    }

    /**
     * The raw OkHttp callback runs on OkHttp's thread, not through mPlatform, and owns the
     * response it receives.
     */
    public void execute(OPHttpRequest request, Callback callback) {
        mHttpClient.newCall(request.buildRequest(request.buildRequsetBody())).enqueue(callback);
    }


    private void sendFailResultCallback(final Call call, final Exception e, final OPHttpCallback<String> callback) {
        // With no callback the error is dropped.
        if (callback == null) return;

        mPlatform.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }

    private void sendSuccessResultCallback(final Call call, final Response response, final OPHttpCallback<String> callback) {
        // With no callback the response body is never read here; the response is just closed.
        if (callback == null) {
            response.close();
            return;
        }
        try {
            // Read here, before posting, because string() does I/O and consumes the body, so the
            // posted task only gets the text.
            final String body = response.body().string();
            mPlatform.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(call, body);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // A failed body read is reported as a response with an empty string, not through
            // onError.
            mPlatform.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(call, "");
                }
            });
        }
    }

}
