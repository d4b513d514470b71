/*
 * Sends requests to the gateway on behalf of one client id. Each public call builds a form from a
 * request object, adds the client credentials and, for gateway API calls, an optional RSA2
 * signature, then posts it through AlitaRequest and logs the exchange. Token and SDK authorize
 * replies are parsed straight into their response types, while execute maps the reply into the
 * response class carried by the request and keeps the raw body. Every path is appended directly to
 * the shared base url, so the url must already end with a slash: a url of "base/" gives
 * "base/api/router".
 */
package com.ixlalor.alita.sdk.client;

import com.alibaba.fastjson.JSON;
import com.ixlalor.alita.sdk.common.AlitaClientConfig;
import com.ixlalor.alita.sdk.common.RequestForm;
import com.ixlalor.alita.sdk.common.SdkConstants;
import com.ixlalor.alita.sdk.request.BaseRequest;
import com.ixlalor.alita.sdk.request.SdkAuthorizeRequest;
import com.ixlalor.alita.sdk.request.TokenRequest;
import com.ixlalor.alita.sdk.response.BaseResponse;
import com.ixlalor.alita.sdk.response.SdkAuthorizeResponse;
import com.ixlalor.alita.sdk.response.TokenResponse;
import com.ixlalor.alita.sdk.sign.AlitaSignature;
import com.ixlalor.alita.sdk.sign.StringUtils;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @description ALiTa客户端.
 */
public class AlitaClient {

    private final static Log log = LogFactory.getLog(AlitaClient.class);
    private String              url;
    private String              clientId;
    private String              clientSecret;
    /**
     * Base64 PKCS#8 private key text; when it is null or blank, execute sends no sign parameter.
     */
    private String              privateKey;
    /**
     * Built once per client from the config and used by every call.
     */
    private AlitaRequest alitaRequest;

    public AlitaClient(String url, String clientId, String clientSecret) {
        this(url, clientId, clientSecret, null, new AlitaClientConfig());
    }
    public AlitaClient(String url, String clientId, String clientSecret, String privateKey) {
        this(url, clientId, clientSecret, privateKey, new AlitaClientConfig());
    }

    /**
     * A null config is replaced by a default AlitaClientConfig, so the HTTP layer is always built
     * from some configuration.
     */
    public AlitaClient(String url, String clientId, String clientSecret, String privateKey, AlitaClientConfig alitaClientConfig) {
        if (alitaClientConfig == null) {
            alitaClientConfig = new AlitaClientConfig();
        }
        this.url = url;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.privateKey = privateKey;
        this.alitaRequest = new AlitaRequest(alitaClientConfig);
    }

    /**
     * 请求
     */
    private String doExecute(String url, RequestForm form, Map<String, String> headers) {
        return alitaRequest.request(url, form, headers);
    }

    /**
     * 获取Alita Api响应入参
     */
    private <T extends BaseResponse> T parseResponse(String response, BaseRequest<T> request) {
        // The JSON is mapped into the response class captured by the request, and the unparsed
        // text is kept through setBody so callers can read fields the class does not map. Error
        // JSON produced by AlitaRequest is mapped the same way.
        BaseResponse res = JSON.parseObject(response).toJavaObject(request.getResponseClass());
        res.setBody(response);
        return (T) res;
    }

    /**
     * Same as execute(request, null), so no access_token parameter is sent.
     */
    public <T extends BaseResponse> T execute(BaseRequest<T> request) {
        return execute(request, null);
    }

    public TokenResponse getAccessToken(TokenRequest request) {
        String apiUrl = url.concat("oauth/token");
        RequestForm requestForm = request.createRequestForm();
        Map<String, String> params = requestForm.getForm();
        // Both credentials go into the form map before the post. The secret is removed only after
        // doExecute returns.
        params.put("client_id", this.clientId);
        params.put("client_secret", this.clientSecret);
        String response = doExecute(apiUrl, requestForm, Collections.EMPTY_MAP);
        // keep the client secret out of the log
        params.remove("client_secret");
        log.info(
                "++++++++++++ OAuth2.0 Token Request ++++++++++++".concat(SdkConstants.LINE)
                        .concat("Request Params:").concat(JSON.toJSONString(requestForm)).concat(SdkConstants.LINE)
                        .concat("++++++++++++ Response ++++++++++++").concat(SdkConstants.LINE).concat(String.valueOf(response))
                        .concat(SdkConstants.LINE)
        );
        // Parsed directly into TokenResponse with no setBody call, unlike execute.
        return JSON.parseObject(response, TokenResponse.class);
    }


    public SdkAuthorizeResponse getSdkAuthorizeCode(SdkAuthorizeRequest request) {
        String apiUrl = url.concat("oauth/authorize/sdk");
        RequestForm requestForm = request.createRequestForm();
        // Only client_id is added here; no secret and no signature are sent for the authorize
        // call.
        requestForm.getForm().put("client_id", clientId);
        String response = doExecute(apiUrl, requestForm, Collections.EMPTY_MAP);
        log.info(
                "++++++++++++ OAuth2.0 SDK authorize Request ++++++++++++".concat(SdkConstants.LINE)
                        .concat("Request Params:").concat(JSON.toJSONString(requestForm)).concat(SdkConstants.LINE)
                        .concat("++++++++++++ Response ++++++++++++").concat(SdkConstants.LINE).concat(String.valueOf(response))
                        .concat(SdkConstants.LINE)
        );
        return JSON.parseObject(response, SdkAuthorizeResponse.class);
    }

    public <T extends BaseResponse> T execute(BaseRequest<T> request, String accessToken) {
        String apiUrl = url.concat("api/router");
        RequestForm requestForm = request.createRequestForm();
        Map<String, String> params = requestForm.getForm();
        // access_token is optional and is left out entirely when null.
        if (accessToken != null) {
            params.put("access_token", accessToken);
        }
        params.put("client_id", clientId);
        String sign = null;
        // The signature covers every non-blank parameter, including access_token and client_id.
        // The sign entry is added only after the content string is built, so sign is not part of
        // its own signed content. Example: {client_id=c, method=m, version=1.0} is signed as
        // "client_id=c&method=m&version=1.0".
        if (StringUtils.isNotBlank(privateKey)) {
            sign = AlitaSignature.rsa256Sign(AlitaSignature.getSignContent(params), privateKey, "UTF-8");
            params.put("sign", sign);
        }
        String response = doExecute(apiUrl, requestForm, Collections.EMPTY_MAP);
        // The logged parameters are rebuilt with getSignContent, so they include sign and leave
        // out blank values.
        log.info(
                "++++++++++++ Gateway Api Request ++++++++++++".concat(SdkConstants.LINE)
                        .concat("Request Params:").concat(AlitaSignature.getSignContent(params)).concat(SdkConstants.LINE)
                        .concat("sign:").concat(String.valueOf(sign)).concat(SdkConstants.LINE)
                        .concat("++++++++++++ Response ++++++++++++").concat(SdkConstants.LINE).concat(String.valueOf(response))
                        .concat(SdkConstants.LINE)
        );
        return parseResponse(response, request);
    }
}
