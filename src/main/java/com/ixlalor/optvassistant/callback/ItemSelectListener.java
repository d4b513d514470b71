/*
 * Callbacks for picking local videos and sending them: selected count, bytes sent, transfer
 * outcome, loading state, loaded videos, and PIN code results.
 */
package com.ixlalor.optvassistant.callback;

import com.ixlalor.optvassistant.localvideo.LocalVideo;

import java.util.List;

public interface ItemSelectListener{


	void onCountUpdated(int count);
	void onProgressUpdated(long size);
	void onTransferFinished();
	void onTransferError();
	void showLoadingView();
	void hideLoadingView();
	void onVideosLoaded(List<LocalVideo> items);
	void onPincodeError();
	void onPincodeReceived(String pincode);
}
