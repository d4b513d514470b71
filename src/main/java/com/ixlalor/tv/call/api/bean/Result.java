/*
 * Wraps a response as an integer code and a payload of generic type DATA, with both JSON keys
 * fixed to code and data.
 */
package com.ixlalor.tv.call.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * DATA is erased at run time, so Gson needs the full parameterized type, for example from a
 * TypeToken, to build data as the intended class.
 */
public final class Result<DATA> {
    @SerializedName("code")
    private int  code;
    @SerializedName("data")
    private DATA data;

    public int getCode() {
        return code;
    }

    public DATA getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DATA data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Result{" + "code=" + code + ", data=" + data + '}';
    }
}
