/*
 * View contract that shows a loading state, then a list of DisplayItem entries.
 */
package com.ixlalor.optvassistant.presenter;

import com.ixlalor.tv.call.api.bean.DisplayItem;

import java.util.List;

public interface DisplayItemsView {
    void showLoading();
    void showItems(List<DisplayItem> items);
}
