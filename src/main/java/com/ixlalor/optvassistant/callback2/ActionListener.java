package com.ixlalor.optvassistant.callback2;

/**
 * Reports that an action started or was cancelled, or reports its result code.
 */
public interface ActionListener {

	void onStart();

	void onCancel();

	void onCode(int code);
}
