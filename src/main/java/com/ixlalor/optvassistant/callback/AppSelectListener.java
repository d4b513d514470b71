/*
 * Callbacks for picking image folders and sending them: selected count, bytes sent, transfer
 * outcome, loading state, loaded folders, and PIN code results.
 */
package com.ixlalor.optvassistant.callback;

import com.ixlalor.optvassistant.selector.model.ImageFolder;

import java.util.List;

public interface AppSelectListener {

	void showSelectedCount(int count);
	void updateProgress(long size);
	void onTransferComplete();
	void onTransferFailed();
	void showLoading();
	void hideLoading();
	void onFoldersLoaded(List<ImageFolder> items);
	void onPinRequestFailed();
	void onPinCodeReceived(String pinCode);
}
