package com.ixlalor.tv.call.api;

import com.ixlalor.tv.call.api.bean.DisplayItem;

import java.util.List;

/**
 * DisplayListener for the watch history, under the history screen's names (its failures come as
 * onError).
 */
public interface HistoryListener extends DisplayListener {
    void onHistoryLoaded(List<DisplayItem> displayItems);

    @Override
    default void onDisplayItems(List<DisplayItem> displayItems) {
        onHistoryLoaded(displayItems);
    }
}
