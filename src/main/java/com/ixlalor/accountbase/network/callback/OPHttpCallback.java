package com.ixlalor.accountbase.network.callback;

import okhttp3.Call;

/**
 * Result of an OPHttpClient request, on the main thread.
 */
public interface OPHttpCallback<T> {
    void onResponse(Call call, T response);

    void onError(Call call, Exception e);
}
