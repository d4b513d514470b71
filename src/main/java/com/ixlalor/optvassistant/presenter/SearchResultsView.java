/*
 * View contract for search results: a playback error with a command code, a sized result list, and
 * showing or hiding progress.
 */
package com.ixlalor.optvassistant.presenter;

import com.ixlalor.optvassistant.vod.model.bean.response.Search.DataSectionBean.DataSectionItemBean;

import java.util.List;

public interface SearchResultsView {
    void showPlaybackError(int cmd, String desc, String desc2);
    void showResults(int size, List<DataSectionItemBean> results);
    void hideProgress();
    void showProgress();
}
