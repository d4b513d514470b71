package com.ixlalor.alita.sdk.response;

/**
 * A gateway reply whose data the caller reads from the body.
 */
public class CommonResponse extends BaseResponse {
}
