/*
 * Generic response wrapper that pairs a payload of type T with errCode, errMsg, status and v
 * fields, each a plain get/set pair. HotWords and Retrieve fix T by subclassing it.
 */
package com.ixlalor.optvassistant.vod.model.bean.response;

public class Result<T> {
    private T data;
    private int errCode;
    private String errMsg;
    private int status;
    private int v;

    public T getData() {
        return data;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public int getStatus() {
        return status;
    }

    public int getV() {
        return v;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setV(int v) {
        this.v = v;
    }

    @Override
    public String toString() {
        // A fresh instance prints Result{errCode=0, errMsg='null', status=0, v=0, data=null}, and
        // data is rendered by its own toString.
        return "Result{errCode=" + errCode + ", errMsg='" + errMsg + "', status=" + status + ", v=" + v + ", data="
                + data + "}";
    }
}
