/*
 * Presents pages of items from the whatever endpoint and mirrors TV media progress as a progress
 * indicator. attachView must run before checkTvConnection, since it fetches the ControlModel
 * singleton that method reads. Each load's Disposable goes into one CompositeDisposable that
 * detachView disposes. Every callback checks that the view is still attached, because results can
 * arrive after detaching.
 */
package com.ixlalor.optvassistant.presenter;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.presenter.net.service.RetrofitService;
import com.ixlalor.optvassistant.presenter.net.service.callback.BaseDisposableObserver;
import com.ixlalor.optvassistant.vod.model.bean.response.Search;
import com.ixlalor.tv.call.api.ProgressListener;
import com.ixlalor.tv.util.TvLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class VodWhateverPresenter extends VodPlayPresenter<SearchResultsView> {

    /**
     * Once disposed in detachView it stays disposed, and RxJava disposes anything added afterwards
     * at once.
     */
    private CompositeDisposable disposables;
    private ControlModel tvDeviceManager;

    public VodWhateverPresenter() {
        super();
        disposables = new CompositeDisposable();
    }

    @Override
    public void attachView(SearchResultsView view) {
        super.attachView(view);
        tvDeviceManager = ControlModel.getInstance();
    }

    /**
     * There are three cases. A current device that is not connected hides the progress and stops
     * here. A connected one gets a media listener. With no current device, nothing happens.
     */
    public void checkTvConnection() {
        if (tvDeviceManager.getCurrentDevice() != null
                && !tvDeviceManager.getCurrentDevice().isConnected()) {
            if (isViewAttached()) {
                getView().hideProgress();
            }
            return;
        }
        if (tvDeviceManager.getCurrentDevice() != null
                && tvDeviceManager.getCurrentDevice().isConnected()) {
            tvDeviceManager.setMediaListener(new ProgressListener() {
                @Override
                public void onStep(int i) {
                    // Step 1001 hides the progress, and every other step shows it.
                    if (i == 1001) {
                        if (isViewAttached()) {
                            getView().hideProgress();
                        }
                    } else {
                        if (VodWhateverPresenter.this.isViewAttached()) {
                            getView().showProgress();
                        }
                    }
                }

                @Override
                public void onEvent(int i) {
                    // Any event is logged as a failure and hides the progress.
                    TvLog.logDebug("VODWhateverPresenter", "getTvNetWorkState onFail: " + i);
                    if (VodWhateverPresenter.this.isViewAttached()) {
                        getView().hideProgress();
                    }
                }
            });
        }
    }

    /**
     * pageNo is final so each callback can hand it back, which lets the view tell which page a
     * result or error belongs to. Business errors pass the server message with no subtitle.
     * Network failures use the network title and subtitle, and other failures use a generic title.
     */
    public void loadWhatever(final int pageNo, int pageSize){
        Disposable disposable= RetrofitService.getInstance()
                                .getWhatever(pageNo, pageSize,
                                new BaseDisposableObserver<List<Search.DataSectionBean.DataSectionItemBean>>() {
            @Override
            protected void onSuccess(List<Search.DataSectionBean.DataSectionItemBean> baseListBean) throws Exception {
                // The request may finish after detachView, when there is no view to update.
                if (!isViewAttached()){
                    return;
                }
                getView().showResults(pageNo, baseListBean);
            }

            @Override
            protected void onBusinessError(int errorCode, String errorMsg) throws Exception {
                if (!isViewAttached()){
                    return;
                }
                getView().showPlaybackError(pageNo, errorMsg,null);
            }

            @Override
            protected void onFailure(Throwable t, boolean networkErr) throws Exception {
                if (!isViewAttached()){
                    return;
                }
                if (networkErr){
                    getView().showPlaybackError(pageNo, OPTVAssistApp.getAppContext().getString(R.string.vod_error_title_network),OPTVAssistApp.getAppContext().getString(R.string.vod_error_subtitle_network));
                }
                else{
                    getView().showPlaybackError(pageNo, OPTVAssistApp.getAppContext().getString(R.string.vod_error_whatever_failed),null);
                }
            }
        });
        disposables.add(disposable);
    }

    @Override
    public void detachView() {
        super.detachView();
        disposables.dispose();
    }

}
