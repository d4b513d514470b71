/*
 * Callbacks for picking audio items and sending them: file count, bytes sent, transfer outcome,
 * loading state, the loaded audio list, and PIN code results.
 */
package com.ixlalor.optvassistant.callback;

import com.ixlalor.optvassistant.selector.model.MediaItem;

import java.util.List;

public interface MediaSelectListener {


	void onFileCountChanged(int count);
	void onTransferProgress(long size);
	void onTransferComplete();
	void onTransferFailed();
	void onLoadingShown();
	void onLoadingHidden();
	void onAudioListLoaded(List<MediaItem> items);
	void onPincodeFailed();
	void onPincodeReceived(String pincode);
}
