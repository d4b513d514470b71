/*
 * Runs before each call is sent. A form-encoded body is rebuilt with the stored access token
 * first, all original fields after it, and an RSA sign field last, computed over those fields. Any
 * other request passes through unchanged. OAuthenticator refreshes the stored token when the
 * server rejects it.
 */
package com.ixlalor.membership.sdk.http.interceptor;

import android.text.TextUtils;

import com.ixlalor.membership.sdk.AgentConfig;
import com.ixlalor.membership.sdk.crypto.RsaSigner;
import com.ixlalor.membership.sdk.data.storge.pref.AppSharePrefHelper;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        String accessToken = AppSharePrefHelper.getInstance().getAccessToken();

        //判断请求体是否为空，不为空才处理
        if (oldRequest.body() instanceof FormBody) {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            FormBody formBody = (FormBody) oldRequest.body();

            Map<String, String> bizParamsMap = new HashMap<>();
            // Token endpoint requests are signed without an access_token field; elsewhere an empty
            // stored token is replaced by "1111".
            if (!oldRequest.url().toString().contains("oauth/token")){
                if (TextUtils.isEmpty(accessToken)) {
                    accessToken = "1111";
                }
                bodyBuilder.add("access_token", accessToken);
                bizParamsMap.put("access_token", accessToken);
            }
            //将以前的参数添加
            for (int i = 0; i < formBody.size(); i++) {
                // Each original field is copied. A repeated name appears twice in the form, but
                // only its last value reaches the signed map.
                bodyBuilder.add(formBody.name(i), URLDecoder.decode(formBody.encodedValue(i), "UTF-8"));
                bizParamsMap.put(formBody.name(i), URLDecoder.decode(formBody.encodedValue(i), "UTF-8"));
            }
            String signBizContent = RsaSigner.buildSignContent(bizParamsMap);
            String signContent = RsaSigner.sign(signBizContent, AgentConfig.getAlitaPrivateKey(), "UTF-8");
            bodyBuilder.add("sign", signContent);
            // The request is rebuilt with post(), so it always goes out as a POST form.
            oldRequest = oldRequest.newBuilder().post(bodyBuilder.build()).build();
        } else if (oldRequest.body() instanceof MultipartBody) {
            oldRequest.body();
        }


        return chain.proceed(oldRequest);
    }
}
