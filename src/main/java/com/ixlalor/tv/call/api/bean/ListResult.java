package com.ixlalor.tv.call.api.bean;

import java.util.List;

/**
 * Like Result, with a list as its data.
 */
public class ListResult<T> {
    private int code;
    private List<T> data;

    public int getCode() {
        return code;
    }

    public List<T> getData() {
        return data;
    }
}
