package com.ixlalor.optvassistant.presenter2;

import com.ixlalor.optvassistant.vod.model.bean.response.Search.DataSectionBean;
import com.ixlalor.optvassistant.vod.model.bean.response.Search.DataSectionBean.DataSectionItemBean;

import e.a.l;

/**
 * View contract for showing the first search page, a paged result stream, or an error.
 */
public interface SearchView2 {
    void showPagedResults(l<c.i.g_2<DataSectionItemBean>> pagingData);
    void showFirstPage(DataSectionBean ds);
    void showError(String desc, String desc2);
}
