package com.ixlalor.alita.sdk.response;

/**
 * The reply made up when a request could not be sent, in both the gateway's and OAuth's fields.
 */
public class ErrorResponse extends BaseResponse {
    private String error;
    private String error_description;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError_description() {
        return error_description;
    }

    public void setError_description(String error_description) {
        this.error_description = error_description;
    }
}
