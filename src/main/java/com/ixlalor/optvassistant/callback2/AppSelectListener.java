package com.ixlalor.optvassistant.callback2;

import com.ixlalor.optvassistant.selector.model.ImageFolder;

import java.util.List;

/**
 * Same selection callbacks as MediaSelectListener, but the loaded items are ImageFolder.
 */
public interface AppSelectListener {

	void onCount(int count);
	void onSize(long size);
	void onSelectAll();
	void onClearSelection();
	void onLoadStart();
	void onLoadEnd();
	void onItemsLoaded(List<ImageFolder> items);
	void onEmpty();
	void onFilter(String filterWord);
}
