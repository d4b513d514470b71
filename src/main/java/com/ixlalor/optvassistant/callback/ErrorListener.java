/*
 * Reports a send that succeeded with its serial number, or failed with a code and reason.
 */
package com.ixlalor.optvassistant.callback;

public interface ErrorListener {

	public void onSendSuccess(String serialNo);

	public void onSendFailed(int code, String reason);

}
