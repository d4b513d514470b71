package com.ixlalor.alita.sdk.response;

/**
 * Reply of the gateway: ret "1" on success, else errCode and errMsg. body keeps the raw JSON.
 */
public class BaseResponse {
    private String ret;
    private String errCode;
    private String errMsg;
    private String body;

    public boolean isSuccess() {
        return "1".equals(ret);
    }

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
