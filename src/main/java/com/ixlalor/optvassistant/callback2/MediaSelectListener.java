package com.ixlalor.optvassistant.callback2;

import com.ixlalor.optvassistant.selector.model.MediaItem;

import java.util.List;

/**
 * Selection callbacks for media items: count, total size, select all, load state and filter word.
 */
public interface MediaSelectListener {


	void onCount(int count);
	void onSize(long size);
	void onSelectAll();
	void onClearSelection();
	void onLoadStart();
	void onLoadEnd();
	void onItemsLoaded(List<MediaItem> items);
	void onEmpty();
	void onFilter(String filterWord);
}
