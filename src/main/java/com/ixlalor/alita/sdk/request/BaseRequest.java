/*
 * Base for gateway requests. A subclass supplies the method name and optionally a version, and the
 * base combines them with a fixed format, charset, sign type and timestamp into the form map that
 * AlitaClient sends and signs. The response type is captured once at construction, and AlitaClient
 * later uses it to parse replies.
 */
package com.ixlalor.alita.sdk.request;

import com.alibaba.fastjson.JSON;
import com.ixlalor.alita.sdk.common.RequestForm;
import com.ixlalor.alita.sdk.common.UploadFile;
import com.ixlalor.alita.sdk.response.BaseResponse;
import com.ixlalor.alita.sdk.util.ClassUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @param <T> 响应
 * @description ALiTa请求基类.
 */
public abstract class BaseRequest<T extends BaseResponse> {

    private String method;
    private String version;

    private Class<T> responseClass;
    private String format    = "json";
    private String charset   = "UTF-8";
    private String signType  = "RSA2";
    /**
     * Captured when the request object is created, not when it is sent, so a reused object sends
     * its original time.
     */
    private String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    // 表单字段
    private String bizContent;
    // 表单字段JSON
    private Object bizModel;
    // 文件上传
    private List<UploadFile> files;

    public BaseRequest() {
        // Calls the subclass's method() and version() during construction.
        this.setMethodVersion(this.method(), this.version());
    }

    private void setMethodVersion(String method, String version) {
        this.method = method;
        // A null version falls back to "1.0", while setVersion later stores null as given.
        this.version = version == null ? "1.0" : version;
        // Resolved through ClassUtil from the runtime subclass at index 0;
        // AlitaClient.parseResponse hands this class to fastjson.
        this.responseClass = (Class<T>) ClassUtil.getSuperClassGenricType(this.getClass(), 0);
    }

    public void addFile(UploadFile file) {
        // The list is created lazily, so files stays null for requests without uploads, and
        // AlitaRequest then does a plain form post.
        if (files == null) {
            files = new ArrayList<UploadFile>();
        }
        files.add(file);
    }

    public RequestForm createRequestForm() {
        Map<String, String> form = new HashMap<String, String>();
        form.put("method", method);
        form.put("format", format);
        form.put("charset", charset);
        form.put("sign_type", signType);
        form.put("timestamp", timestamp);
        form.put("version", version);
        // bizModel takes precedence: when it is set, it is serialized to JSON and bizContent is
        // ignored. When neither is set, biz_content maps to null, which getSignContent skips.
        form.put("biz_content", bizModel != null ? JSON.toJSONString(bizModel) : bizContent);
        RequestForm requestForm = new RequestForm(form);
        requestForm.setFiles(files);
        return requestForm;
    }

    public String getMethod() {
        return method;
    }

    public Class<T> getResponseClass() {
        return responseClass;
    }
    public void setBizContent(String bizContent) {
        this.bizContent = bizContent;
    }

    public void setBizModel(Object bizModel) {
        this.bizModel = bizModel;
    }

    public void setFiles(List<UploadFile> files) {
        this.files = files;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Uses the given pair instead of the method() and version() overrides; a null version still
     * becomes "1.0".
     */
    public BaseRequest(String method, String version) {
        this.setMethodVersion(method, version);
    }

    protected abstract String method();

    public String version() {
        return "1.0";
    }
}
