package com.ixlalor.optvassistant.callback2;

import com.ixlalor.optvassistant.localvideo.LocalVideo;

import java.util.List;

/**
 * Same selection callbacks as MediaSelectListener, but the loaded items are LocalVideo.
 */
public interface ItemSelectListener{


	void onCount(int count);
	void onSize(long size);
	void onSelectAll();
	void onClearSelection();
	void onLoadStart();
	void onLoadEnd();
	void onItemsLoaded(List<LocalVideo> items);
	void onEmpty();
	void onFilter(String filterWord);
}
