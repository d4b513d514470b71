/*
 * Loads VOD search data for a SearchSuggestionsView: the category list, suggestions for a typed
 * query, and pages of sections within a category. Each load builds a BaseDisposableObserver whose
 * callbacks forward the result or an error to the view, and it adds the request's disposable to
 * one CompositeDisposable. Categories are cached after the first success, and only the latest
 * suggestion request is kept alive. detachView clears the container, which cancels every pending
 * request but leaves the container usable for later loads.
 */
package com.ixlalor.optvassistant.presenter;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.callback.ControlApi;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.presenter.net.service.RetrofitService;
import com.ixlalor.optvassistant.presenter.net.service.callback.BaseDisposableObserver;
import com.ixlalor.optvassistant.vod.model.bean.response.Search.DataSectionBean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * A presenter to query the filter of VOD.
 */
public class SearchFilterPresenter extends VodPlayPresenter<SearchSuggestionsView> {
    /**
     * Shared service singleton. Each method called on it here returns a disposable for the request
     * it starts.
     */
    private RetrofitService repository = RetrofitService.getInstance();

    /**
     * Holds every in-flight request so detachView can cancel them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The most recent suggestion request, kept so the next loadSuggestions call can cancel it.
     */
    private Disposable suggestionRequest;
    /**
     * Category cache. It stays null until getHotWords first succeeds and is then reused for every
     * later call.
     */
    private List<String> categories;
    private ControlApi controlApi = ControlModel.getInstance();

    @Override
    public void attachView(SearchSuggestionsView view) {
        super.attachView(view);
    }

    @Override
    public void detachView() {
        super.detachView();
        // clear() disposes the pending requests but, unlike dispose(), keeps the container open,
        // so loads made after a later attach are still tracked.
        disposables.clear();
    }

    /**
     * Until a request has succeeded, each call starts a new getHotWords request, even if one is
     * already in flight. After that, the cached list is pushed to the view with no network call.
     */
    public void loadCategories() {
        if (categories == null) {
            BaseDisposableObserver<List<String>> observer = new BaseDisposableObserver<List<String>>() {
                @Override
                protected void onBusinessError(int code, String desc) throws Exception {
                    // Replies can arrive after detachView, so every callback checks for a view
                    // before touching it.
                    if (!isViewAttached()) return;
                    // A business error shows the server's description, with no second line.
                    getView().showCategoryError(desc, null);
                }

                @Override
                protected void onFailure(Throwable e, boolean isNetworkError) throws Exception {
                    if (!isViewAttached()) return;

                    // show different message based on whether network exception happens.
                    if (isNetworkError) {
                        // The network case passes a title and a hint as the two message parts; the
                        // other branch passes only the generic search-failed text.
                        getView().showCategoryError(
                                OPTVAssistApp.getAppContext().getString(R.string.network_error),
                                OPTVAssistApp.getAppContext().getString(R.string.check_your_netwotk));
                    } else {
                        getView().showCategoryError(
                                OPTVAssistApp.getAppContext().getString(R.string.search_failed), null);
                    }
                }

                @Override
                protected void onSuccess(List<String> categories) throws Exception {
                    // The list is cached even when no view is attached, so the next call can show
                    // it at once.
                    SearchFilterPresenter.this.categories = categories;

                    if (isViewAttached()) {
                        getView().showCategories(categories.toArray(new String[0]));
                    }
                }
            };
            disposables.add(repository.getHotWords(observer));
        } else {
            if (isViewAttached()) {
                getView().showCategories(categories.toArray(new String[0]));
            }
        }
    }

    /**
     * An earlier suggestion request is cancelled first, so replies for older queries do not
     * reach the view.
     */
    public void loadSuggestions(String query) {
        BaseDisposableObserver<List<String>> observer = new BaseDisposableObserver<List<String>>() {
            @Override
            protected void onBusinessError(int code, String desc) throws Exception {
                if (!isViewAttached()) return;

                getView().showSuggestionError(desc, null);
            }

            @Override
            protected void onFailure(Throwable e, boolean isNetworkError) throws Exception {
                if (!isViewAttached()) return;

                // show different message based on whether network exception happens.
                if (isNetworkError) {
                    getView().showSuggestionError(
                            OPTVAssistApp.getAppContext().getString(R.string.network_error),
                            OPTVAssistApp.getAppContext().getString(R.string.check_your_netwotk));
                } else {
                    getView().showSuggestionError(
                            OPTVAssistApp.getAppContext().getString(R.string.search_failed), null);
                }
            }

            @Override
            protected void onSuccess(List<String> suggestions) throws Exception {
                if (isViewAttached()) {
                    getView().showSuggestions(suggestions.toArray(new String[0]));
                }
            }
        };
        // On the first call there is nothing to cancel. After that, CompositeDisposable.remove
        // takes the old request out of the container and also disposes it.
        if (suggestionRequest != null) {
            disposables.remove(suggestionRequest);
        }
        suggestionRequest = repository.getSuggest(query, observer);
        disposables.add(suggestionRequest);
    }

    /**
     * Calls do not cancel one another, so several pages can be in flight until detachView.
     */
    public void loadSectionPage(final String category, int page, int size) {
        BaseDisposableObserver<List<DataSectionBean>> observer = new BaseDisposableObserver<List<DataSectionBean>>() {
            @Override
            protected void onBusinessError(int code, String desc) throws Exception {
                if (!isViewAttached()) return;
                getView().showSectionError(desc, null);
            }

            @Override
            protected void onFailure(Throwable e, boolean isNetworkError) throws Exception {
                if (!isViewAttached()) return;

                // show different message based on whether network exception happens.
                if (isNetworkError) {
                    getView().showSectionError(
                            OPTVAssistApp.getAppContext().getString(R.string.network_error),
                            OPTVAssistApp.getAppContext().getString(R.string.check_your_netwotk));
                } else {
                    getView().showSectionError(
                            OPTVAssistApp.getAppContext().getString(R.string.search_failed), null);
                }
            }

            @Override
            protected void onSuccess(List<DataSectionBean> result) throws Exception {
                if (isViewAttached()) {
                    // The category captured from the call becomes the title passed to showSection.
                    getView().showSection(category, result);
                }
            }
        };
        // page and size go to searchExecute unchanged, and the returned disposable is tracked for
        // detachView.
        disposables.add(
                repository.searchExecute(category, page,
                        size, observer));
    }
}
