/*
 * Fetches one staff detail by key and forwards it, or an error message pair, to a StaffDetailView.
 * The request's disposable is held in a CompositeDisposable that detachView disposes, and every
 * callback checks that a view is still attached.
 */
package com.ixlalor.optvassistant.presenter;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.presenter.net.service.RetrofitService;
import com.ixlalor.optvassistant.presenter.net.service.callback.BaseDisposableObserver;
import com.ixlalor.optvassistant.vod.model.bean.response.StaffDetail;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A presenter to query the staff detail.
 */
public class StaffDetailPresenter extends VodPlayPresenter<StaffDetailView> {
    /**
     * Once it is disposed in detachView, the container also disposes anything added afterwards, at
     * once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void attachView(StaffDetailView view) {
        super.attachView(view);
    }

    @Override
    public void detachView() {
        super.detachView();
        disposables.dispose();
    }

    /**
     * Each call starts an independent request and does not cancel earlier ones, so replies reach
     * the view in whatever order they complete.
     */
    public void loadStaffDetail(String key) {
        BaseDisposableObserver<StaffDetail> observer = new BaseDisposableObserver<StaffDetail>() {
            @Override
            protected void onBusinessError(int code, String desc) throws Exception {
                if (isViewAttached()) {
                    // A business error passes the server's description with no second line.
                    getView().onFailure(desc, null);
                }
            }

            @Override
            protected void onFailure(Throwable e, boolean isNetworkError) throws Exception {
                if (!isViewAttached()) return;

                // show different message based on whether network exception happens.
                if (isNetworkError) {
                    // The network case sends a title and a check-your-network hint; the other
                    // branch sends only the generic search-failed text.
                    getView().onFailure(
                            OPTVAssistApp.getAppContext().getString(R.string.network_error),
                            OPTVAssistApp.getAppContext().getString(R.string.check_your_netwotk));
                } else {
                    getView().onFailure(
                            OPTVAssistApp.getAppContext().getString(R.string.search_failed), null);
                }
            }

            @Override
            protected void onSuccess(StaffDetail detail) throws Exception {
                if (isViewAttached()) {
                    getView().showStaffDetail(detail);
                }
            }
        };
        disposables.add(RetrofitService.getInstance().getStaffDetail(key, observer));
    }
}
