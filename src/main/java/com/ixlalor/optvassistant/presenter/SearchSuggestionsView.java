/*
 * View contract fed by SearchFilterPresenter: suggestions, categories and category sections, each
 * with its own error callback that takes a main message and an optional second one.
 */
package com.ixlalor.optvassistant.presenter;

import com.ixlalor.optvassistant.vod.model.bean.response.Search.DataSectionBean;

import java.util.List;

public interface SearchSuggestionsView {
    void showSuggestions(String[] suggestions);
    void showSectionError(String desc, String desc2);
    void showSuggestionError(String desc, String desc2);
    void showCategoryError(String desc, String desc2);
    void showCategories(String[] categories);
    void showSection(String title, List<DataSectionBean> dsList);
}
