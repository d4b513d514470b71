/*
 * Posts a request form through AlitaHttpClient and always returns a string: either the response
 * body, or a JSON error document when anything in the send throws. A multipart upload is used when
 * the form carries files, and a plain form body otherwise.
 */
package com.ixlalor.alita.sdk.client;

import com.alibaba.fastjson.JSON;
import com.ixlalor.alita.sdk.common.AlitaClientConfig;
import com.ixlalor.alita.sdk.common.RequestForm;
import com.ixlalor.alita.sdk.common.UploadFile;
import com.ixlalor.alita.sdk.response.ErrorResponse;

import java.util.List;
import java.util.Map;

/**
 * @description ALiTa请求.
 */
public class AlitaRequest {

    /**
     * 错误回复码
     */
    private static final String HTTP_ERROR_CODE = "-400";
    private AlitaHttpClient alitaHttpClient;

    public AlitaRequest(AlitaClientConfig alitaClientConfig) {
        alitaHttpClient = new AlitaHttpClient(alitaClientConfig);
    }

    /**
     * Builds the error JSON that is returned in place of an exception. ret is "0", errCode and
     * error are "-400", and errMsg and error_description carry the exception message, which may be
     * null.
     */
    private String causeException(Exception e) {
        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.setRet("0");
        errorResponse.setErrCode(HTTP_ERROR_CODE);
        errorResponse.setErrMsg(e.getMessage());
        errorResponse.setError(HTTP_ERROR_CODE);
        errorResponse.setError_description(e.getMessage());
        return JSON.toJSONString(errorResponse);
    }

    /**
     * 发送post请求
     * @param apiUrl 接口地址
     * @param requestForm 请求参数
     * @param headers http头部
     */
    protected String doPost(
            String apiUrl, RequestForm requestForm, Map<String, String> headers) {
        String response;
        try {
            //表单map
            Map<String, String> map = requestForm.getForm();

            //文件
            List<UploadFile> files = requestForm.getFiles();
            // A null file list and an empty one both fall through to the plain form post.
            if (files != null && files.size() > 0) {
                response = alitaHttpClient.postFile(apiUrl, map, headers, files);
            } else {
                response = alitaHttpClient.postFormBody(apiUrl, map, headers);
            }
        } catch (Exception e) {
            // Any exception, including one from a null requestForm, is turned into error JSON, so
            // callers never see it thrown.
            response = causeException(e);
        }
        return response;
    }

    public String request(String apiUrl, RequestForm requestForm, Map<String, String> headers) {
        return doPost(apiUrl, requestForm, headers);
    }
}
