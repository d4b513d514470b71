/*
 * Runs TV searches for a SearchView2 in two ways. search fetches a single first page and pushes
 * it, or an error, to the view. loadPagedSearch hands the view an Rx stream of PagedLists backed
 * by SearchPagingSource, which fetches page 1 in loadInitial and each following page in loadAfter,
 * with the page number as the key. Only requests from search are tracked in the
 * CompositeDisposable that detachView disposes.
 */
package com.ixlalor.optvassistant.presenter;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.presenter.net.service.RetrofitService;
import com.ixlalor.optvassistant.presenter.net.service.callback.BaseDisposableObserver;
import com.ixlalor.optvassistant.vod.model.bean.response.Search.DataSectionBean;
import com.ixlalor.optvassistant.vod.model.bean.response.Search.DataSectionBean.DataSectionItemBean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

import java.util.List;

/**
 * A presenter to query TV search services.
 */
public class SearchResultPresenter extends VodPlayPresenter<SearchView2> {
    /**
     * After dispose() in detachView, RxJava disposes anything added to this container at once, so
     * a search started afterwards is cancelled immediately.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void attachView(SearchView2 view) {
        super.attachView(view);
    }

    /**
     * Asks searchCategory for page 1 with a size of 1. These are the argument slots that
     * loadInitial fills with page 1 and the requested load size.
     */
    public void search(String query, String category) {
        BaseDisposableObserver<DataSectionBean> observer = new BaseDisposableObserver<DataSectionBean>() {
            @Override
            protected void onSuccess(DataSectionBean ds) throws Exception {
                if (isViewAttached()) {
                    getView().showFirstPage(ds);
                }
            }

            @Override
            protected void onBusinessError(int code, String desc) throws Exception {
                // A business error shows the server's description with no second line. The failure
                // handler below chooses between a network message pair and the generic text.
                if (isViewAttached()) {
                    getView().showError(desc, null);
                }
            }

            @Override
            protected void onFailure(Throwable e, boolean isNetworkError) throws Exception {
                if (!isViewAttached()) return;

                // show different message based on whether network exception happens.
                if (isNetworkError) {
                    getView().showError(
                            OPTVAssistApp.getAppContext().getString(R.string.network_error),
                            OPTVAssistApp.getAppContext().getString(R.string.check_your_netwotk));
                } else {
                    getView().showError(
                            OPTVAssistApp.getAppContext().getString(R.string.search_failed), null);
                }
            }
        };
        disposables.add(RetrofitService.getInstance().searchCategory(null, query,
                category, 1, 1, observer));
    }

    public void loadPagedSearch(String query, String category) {
        // Each create() must return a fresh source, because the paging library asks the factory
        // again after a source is invalidated.
        androidx.paging.DataSource.Factory<Integer, DataSectionItemBean> dsFactory = new androidx.paging.DataSource.Factory<Integer, DataSectionItemBean>() {
            @Override
            public androidx.paging.DataSource create() {
                // Every create() call on the factory creates a new SearchPagingSource for the same
                // query and category.
                return new SearchPagingSource(query, category);
            }
        };
        // Pages of 30 items, an initial load hint of 30 and no placeholders, so the list grows
        // only with items actually received.
        androidx.paging.PagedList.Config config = new androidx.paging.PagedList.Config.Builder().setPageSize(30).setInitialLoadSizeHint(30).setEnablePlaceholders(false).build();
        // The observable is cold: nothing is fetched until the view subscribes, and the
        // subscription belongs to the view rather than to disposables.
        Observable paging = new androidx.paging.RxPagedListBuilder<>(dsFactory, config).buildObservable();
        // If no view is attached, the stream is built and then dropped.
        if (isViewAttached()) {
            getView().showPagedResults(paging);
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        disposables.dispose();
    }

    /**
     * Keyed by page number. query and category stay fixed for the source's lifetime, which is why
     * each loadPagedSearch call builds its own factory.
     */
    static class SearchPagingSource extends androidx.paging.PageKeyedDataSource<Integer, DataSectionItemBean> {
        private String query;
        private String category;

        public SearchPagingSource(String query, String category) {
            this.query = query;
            this.category = category;
        }

        @Override
        public void loadBefore(LoadParams<Integer> params, LoadCallback<Integer, DataSectionItemBean> callback) {
        }

        @Override
        public void loadInitial(LoadInitialParams<Integer> params, LoadInitialCallback<Integer, DataSectionItemBean> callback) {
            BaseDisposableObserver<DataSectionBean> observer = new BaseDisposableObserver<DataSectionBean>() {
                @Override
                protected void onBusinessError(int code, String desc) throws Exception {
                }

                @Override
                protected void onFailure(Throwable e, boolean isNetworkError) throws Exception {
                }

                @Override
                protected void onSuccess(DataSectionBean ds) throws Exception {
                    List<DataSectionItemBean> items = ds.getItemList();
                    // Page 1 is delivered with 2 as the next key, so the first loadAfter asks for
                    // page 2.
                    callback.onResult(items, 1, 1 + 1);
                }
            };
            // requestedLoadSize comes from the config's initial load hint, which is 30 here.
            RetrofitService.getInstance().searchCategory(null, query,
                    category, 1, params.requestedLoadSize, observer);
        }

        @Override
        public void loadAfter(LoadParams<Integer> params, LoadCallback<Integer, DataSectionItemBean> callback) {
            BaseDisposableObserver<DataSectionBean> observer = new BaseDisposableObserver<DataSectionBean>() {
                @Override
                protected void onBusinessError(int code, String desc) throws Exception {
                }

                @Override
                protected void onFailure(Throwable e, boolean isNetworkError) throws Exception {
                }

                @Override
                protected void onSuccess(DataSectionBean ds) throws Exception {
                    List<DataSectionItemBean> items = ds.getItemList();
                    // The next key is one past the page just loaded. For example, after page 2
                    // arrives, page 3 is requested with the page size of 30.
                    callback.onResult(items, (Integer) params.key + 1);
                }
            };
            RetrofitService.getInstance().searchCategory(null, query,
                    category, params.key, params.requestedLoadSize, observer);
        }
    }
}
