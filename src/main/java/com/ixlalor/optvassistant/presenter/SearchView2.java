/*
 * View contract fed by SearchResultPresenter: a single first page, an Rx stream of paged result
 * lists, or an error with an optional second message.
 */
package com.ixlalor.optvassistant.presenter;

import com.ixlalor.optvassistant.vod.model.bean.response.Search.DataSectionBean;
import com.ixlalor.optvassistant.vod.model.bean.response.Search.DataSectionBean.DataSectionItemBean;

import io.reactivex.Observable;

public interface SearchView2 {
    void showPagedResults(Observable<androidx.paging.PagedList<DataSectionItemBean>> pagingData);
    void showFirstPage(DataSectionBean ds);
    void showError(String desc, String desc2);
}
