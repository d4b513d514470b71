/*
 * Wraps an RxJava subscription to a CommonResponse and routes each outcome to one of three
 * subclass hooks. A missing network at subscription time reports a network failure and disposes. A
 * null body or a stream error goes to onFailure. A ret of 0 reaches onData with the unwrapped
 * result, and any other ret reaches onBusinessError with the server message. Exceptions thrown by
 * the hooks are caught and printed, so they do not travel back into the stream.
 */
package com.ixlalor.optvassistant.network.api;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.ixlalor.optvassistant.bean.msgboard.CommonResponse;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.tv.util.TvLog;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * 通用的请求回调实现，用于预先处理请求响应。
 * <p>
 * 统一处理网络异常、接口API异常等各种异常场景，以避免这些致命错误导致崩溃。
 */
public abstract class ApiObserver<T> extends io.reactivex.observers.DisposableObserver<CommonResponse<T>> {
    private Context context;

    public ApiObserver(Context context) {
        this.context = context;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 在真正开始执行请求前，预先检查网络可用性。
        if (!NetworkUtil.getInstance().isNetworkConnected(context)) {
            try {
                onFailure(new IOException("No network available."), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isDisposed()) {
                dispose();
            }
        }
    }

    @Override
    public void onNext(CommonResponse<T> response) {
        if (response == null) {
            try {
                TvLog.error("BaseDisposableObserver", "Fatal Error, Response content is null.");
                onFailure(new Exception("Response content is null."), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        int status = response.getRet();

        // Only ret 0 counts as success; any other value, such as 1 or -1, goes to onBusinessError
        // together with the response's error message.
        if (status == 0) {
            try {
                handleResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                TvLog.error("BaseDisposableObserver", "onBusinessError: status=" + status + ", errorMsg=" + response.getErrmsg());
                onBusinessError(status, response.getErrmsg());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Subclasses can override this to read the whole response; by default only getResult() is
     * passed on to onData.
     */
    protected void handleResponse(CommonResponse<T> response) throws Exception {
        onData(response.getResult());
    }

    @Override
    public void onError(Throwable e) {
        // 处理网络不可用、服务异常失败
        TvLog.error("BaseDisposableObserver", "onError:" + e);

        try {
            // OkHttp connection failures and socket timeouts are IOExceptions, so they are flagged
            // as network issues along with the other two types. Everything else, such as a
            // Retrofit HttpException for an error status, is not.
            if (e instanceof IOException ||
                    e instanceof TimeoutException ||
                    e instanceof NetworkErrorException) {
                onFailure(e, true);
            } else {
                onFailure(e, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
    }

    /**
     * 该业务失败回调，对错误进行安全拦截。
     */
    protected abstract void onBusinessError(int code, String message) throws Exception;

    protected abstract void onFailure(Throwable throwable, boolean isNetworkIssue) throws Exception;

    protected abstract void onData(T response) throws Exception;
}
