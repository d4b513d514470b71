/*
 * OkHttp interceptor that appends shared query parameters to every GET and POST request before it
 * is sent. The parameters are the account token, app package, app version, response format,
 * timestamp, nonce and a device id. It keeps the latest account info in a field. The constructor
 * seeds that field from AccountUtils, and onAccountInfoChanged replaces it whenever the account
 * changes. intercept reads the field on each call, so a login or logout affects the next request
 * without building a new interceptor. Requests with any other method pass through untouched.
 */
package com.ixlalor.optvassistant.common;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.bean.OPAccountInfo2;
import com.ixlalor.optvassistant.network.api.DeviceStatusLabels;
import com.ixlalor.optvassistant.utils.AccountUtils;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.tv.util.TvLog;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonParamsInterceptor implements Interceptor, AccountUtils.AccountInfoListener{

    private OPAccountInfo2 accountInfo;

    /**
     * Registers as a listener before reading the current account, so a change that happens after
     * construction still reaches this field through onAccountInfoChanged.
     */
    public CommonParamsInterceptor() {
        AccountUtils.getInstance().addListener(this);
        accountInfo = AccountUtils.getInstance().getAccountInfo();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // 追加token等公共参数
        Request request;
        Request originalRequest = chain.request();
        // Only GET and POST get the extra parameters. Other methods, such as PUT or DELETE, go to
        // the else branch and are sent unchanged.
        if (originalRequest.method().equals("GET") || originalRequest.method().equals("POST")) {
            String authToken;
            if (accountInfo != null && accountInfo.getAuthToken() != null) {
                authToken = accountInfo.getAuthToken();
            }  else {
                // With no account info (or a signed-out one, which has no token) the token
                // parameter is still added, with an empty value.
                authToken = "";
            }

            // addQueryParameter appends rather than replaces. A request to /a?x=1 becomes
            // /a?x=1&token=...&appPackage=...&appVersion=...&f=...&timestamp=...&nonce=...&deviceId=...,
            // and a URL that already has a token parameter ends up with two.
            HttpUrl httpUrl = originalRequest.url().newBuilder()
                    .addQueryParameter("token", authToken)
                    .addQueryParameter("appPackage", DeviceStatusLabels.DeviceStatusTexts.appPackage)
                    .addQueryParameter("appVersion", DeviceStatusLabels.DeviceStatusTexts.appVersion)
                    .addQueryParameter("f", DeviceStatusLabels.DeviceStatusTexts.responseFormat)
                    .addQueryParameter("timestamp", DeviceStatusLabels.DeviceStatusTexts.timestamp)
                    .addQueryParameter("nonce", DeviceStatusLabels.DeviceStatusTexts.nonce)
                    .addQueryParameter("deviceId", PreferenceUtils.getOrCreateUniqueId(OPTVAssistApp.getAppContext()))
                    .build();

            // Only the URL is swapped; newBuilder keeps the original method, headers and body.
            request = originalRequest.newBuilder().url(httpUrl).build();

        }  else {
            request = originalRequest;
        }
        return chain.proceed(request);
    }

    /**
     * info must be non-null, because isLogin is called on it for the log line before the
     * assignment.
     */
    @Override
    public void onAccountInfoChanged(OPAccountInfo2 info) {
        TvLog.logIfDebug("CommonParams", "accountChange login: " + info.isLogin());
        accountInfo = info;
    }
}
