/*
 * OkHttp calls authenticate on an authentication challenge such as a 401. It fetches a new token
 * synchronously, saves it through AppSharePrefHelper, and returns a copy of the failed request
 * carrying that token and a fresh RSA signature over its parameters. A GET has its query rewritten
 * and a form body is rebuilt; any other request is retried unchanged. Returning null tells OkHttp
 * to stop retrying and hand the response to the caller.
 */
package com.ixlalor.membership.sdk.http.interceptor;

import android.text.TextUtils;

import com.ixlalor.membership.sdk.AgentConfig;
import com.ixlalor.membership.sdk.crypto.RsaSigner;
import com.ixlalor.membership.sdk.data.response.AuthToken;
import com.ixlalor.membership.sdk.data.storge.pref.AppSharePrefHelper;
import com.ixlalor.membership.sdk.http.NetUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Authenticator;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class OAuthenticator implements Authenticator {


    /**
     * Counts this response plus each earlier one in its priorResponse chain: a first 401 gives 1,
     * and a 401 to a request this class already retried gives 2.
     */
    private int responseCount(Response response) {
        int result = 1;
        while ((response = response.priorResponse()) != null) {
            result++;
        }
        return result;
    }


    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // Allows only one retry, so a token that keeps failing cannot loop the refresh.
        if (responseCount(response) >= 2) {
            return null;
        }
        // Blocks the calling thread on the token request; a null body, as Retrofit returns for a
        // non-2xx reply, leaves accessToken empty and the store untouched.
        AuthToken authToken = NetUtils.INSTANCE.requestToken().execute().body();
        String accessToken = "";
        if (null != authToken) {
            AppSharePrefHelper.getInstance().setAccessToken(authToken.access_token);
            accessToken = authToken.access_token;
        }


        Request request = response.request();

        if (request.method().equals("GET")) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(request.url().toString()).newBuilder();
            //原始的http请求包含的参数
            HttpUrl oldHttpUrl = request.url();
            // Holds every parameter sent except sign, because the signature is computed over this
            // map.
            Map<String, String> bizParamsMap = new HashMap<>();
            if (!request.url().toString().contains("oauth/token")){
                if (TextUtils.isEmpty(accessToken)) {
                    // An empty token becomes the fixed value "1111" so the access_token parameter
                    // is still sent.
                    accessToken = "1111";
                }
                urlBuilder.setQueryParameter("access_token", accessToken);
                bizParamsMap.put("access_token", accessToken);
            }
            // Drops the old access_token and sign so the new token and a fresh signature replace
            // them. Values are read already decoded because the builder encodes them again.
            for (int i = 0; i < oldHttpUrl.querySize(); i++) {
                if (!"access_token".equals(oldHttpUrl.queryParameterName(i))&&!"sign".equals(oldHttpUrl.queryParameterName(i))) {
                    urlBuilder.setQueryParameter(oldHttpUrl.queryParameterName(i), oldHttpUrl.queryParameterValue(i));
                    bizParamsMap.put(oldHttpUrl.queryParameterName(i), oldHttpUrl.queryParameterValue(i));
                }

            }
            // Signing happens before sign is added, so sign is never part of its own content.
            // Example: a=1&access_token=old&sign=s becomes a=1&access_token=new&sign=<signature
            // over a and access_token>.
            String signBizContent = RsaSigner.buildSignContent(bizParamsMap);
            String signContent = RsaSigner.sign(signBizContent, AgentConfig.getAlitaPrivateKey(), "UTF-8");
            urlBuilder.setQueryParameter("sign", signContent);
            // 新的请求
            request = request.newBuilder()
                    .url(urlBuilder.build())
                    .build();
        } else {

            //判断请求体是否为空，不为空才处理
            if (request.body() instanceof FormBody) {
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                FormBody formBody = (FormBody) request.body();
                Map<String, String> bizParamsMap = new HashMap<>();
                if (!request.url().toString().contains("oauth/token")){
                    if (TextUtils.isEmpty(accessToken)) {
                        accessToken = "1111";
                    }
                    bodyBuilder.add("access_token", accessToken);
                    bizParamsMap.put("access_token", accessToken);
                }
                //将以前的参数添加
                for (int i = 0; i < formBody.size(); i++) {
                    if (!"access_token".equals(formBody.name(i))&&!"sign".equals(formBody.name(i))) {
                        // Decoding first matters because FormBody.Builder.add encodes again; the
                        // signature is taken over the plain values.
                        bodyBuilder.add(formBody.name(i), URLDecoder.decode(formBody.encodedValue(i), "UTF-8"));
                        bizParamsMap.put(formBody.name(i), URLDecoder.decode(formBody.encodedValue(i), "UTF-8"));
                    }

                }
                String signBizContent = RsaSigner.buildSignContent(bizParamsMap);
                String signContent = RsaSigner.sign(signBizContent, AgentConfig.getAlitaPrivateKey(), "UTF-8");
                bodyBuilder.add("sign", signContent);
                // The rebuilt form is sent with post(), whatever the original method was.
                request = request.newBuilder().post(bodyBuilder.build()).build();
            }
        }

        // Non-form, non-GET requests arrive here unmodified.
        return request;
    }
}
