/*
 * Receives a list of DisplayItem entries in a single callback.
 */
package com.ixlalor.tv.call.api;

import com.ixlalor.tv.call.api.bean.DisplayItem;

import java.util.List;

public interface DisplayListener extends EventListener {
    void onDisplayItems(List<DisplayItem> displayItems);
}
