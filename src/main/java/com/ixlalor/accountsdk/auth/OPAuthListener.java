package com.ixlalor.accountsdk.auth;

import com.ixlalor.accountsdk.base.model.proguard.NoProguard;

/**
 * Result callback of an account request: start, loading, the result, then complete.
 */
public interface OPAuthListener<T> extends NoProguard {
    void onReqStart();

    void onReqLoading();

    void onReqFinish(T data);

    void onReqComplete();
}
