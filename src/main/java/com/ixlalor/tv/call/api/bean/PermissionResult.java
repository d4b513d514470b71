package com.ixlalor.tv.call.api.bean;

/**
 * The TV's answer to a connect permission request: 100 blacklisted, 101 allowed, 102 too many
 * rejects, anything else rejected.
 */
public class PermissionResult {
    private int code;

    public int getCode() {
        return code;
    }
}
