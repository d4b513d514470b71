package com.ixlalor.optvassistant.callback2;

/**
 * Errors arrive either as text alone or as a numeric code with a message.
 */
public interface ErrorListener {

	public void onError(String error);

	public void onErrorCode(int code, String msg);

}
