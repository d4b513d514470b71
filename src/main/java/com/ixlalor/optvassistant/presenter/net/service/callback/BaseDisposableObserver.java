/*
 * Turns a Result-wrapped response into three callbacks: onSuccess with the data, onBusinessError
 * with the server's code and message, and onFailure with a flag that marks network errors.
 * Exceptions thrown by these callbacks are caught and printed, so they never reach RxJava's own
 * error handling.
 */
package com.ixlalor.optvassistant.presenter.net.service.callback;

import android.accounts.NetworkErrorException;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.vod.model.bean.response.Result;
import com.ixlalor.tv.util.TvLog;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public abstract class BaseDisposableObserver<T> extends DisposableObserver<Result<T>> {

    @Override
    protected void onStart() {
        super.onStart();
        // Checks connectivity as the subscription starts. When offline, it reports a network
        // failure and then disposes to cancel the request.
        if (!NetworkUtil.getInstance().isNetworkConnected(
                OPTVAssistApp.getAppContext())) {
            try {
                onFailure(new IOException("No network available."), true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!isDisposed()) {
                dispose();
            }
        }
    }

    @Override
    public void onNext(Result<T> t) {
        // A null Result counts as a failure that is not a network error.
        if (t == null) {
            try {
                TvLog.logError("BaseDisposableObserver",
                        "Fatal Error, Response content is null.");
                onFailure(new java.lang.Exception("Response content is null."), false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            int status = t.getStatus();
            int errorCode = t.getErrCode();
            // Only status 1 is passed on as success. Any other status goes to onBusinessError with
            // the error code and message.
            if (status == 1) {
                try {
                    handleResult(t);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    TvLog.logError("BaseDisposableObserver", "onBusinessError: status=" + status + ", errorCode=" + errorCode + ", errorMsg=" + t.getErrMsg());
                    onBusinessError(errorCode, t.getErrMsg());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Hook for subclasses that need the whole Result. By default only its data is passed on.
     */
    protected void handleResult(Result<T> t) throws Exception {
        onSuccess(t.getData());
    }

    @Override
    public void onError(Throwable e) {
        TvLog.logError("BaseDisposableObserver", "onError:" + e);
        try {
            // IOException, TimeoutException and NetworkErrorException count as network errors.
            // Anything else, such as a parse error, does not.
            if (e instanceof IOException
                    || e instanceof TimeoutException
                    || e instanceof NetworkErrorException) {
                onFailure(e, true);
            } else {
                onFailure(e, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Nothing to do here, because results are handled as they arrive in onNext.
     */
    @Override
    public void onComplete() {

    }

    protected abstract void onBusinessError(int errorCode, String errorMsg) throws Exception;

    protected abstract void onFailure(java.lang.Throwable t, boolean networkErr) throws Exception;

    protected abstract void onSuccess(T data) throws Exception;
}
