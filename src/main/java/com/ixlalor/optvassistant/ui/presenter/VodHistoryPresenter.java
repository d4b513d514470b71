/*
 * Loads the VOD watch history through the shared ControlModel and shows it in a DisplayItemsView.
 * loadHistory wraps the callback-based HistoryListener in an RxJava Observable: subscribing sets
 * the listener on the model, each onHistoryLoaded becomes one emission to showItems, and an error
 * ends the stream. Threading comes from RxSchedulers.applySchedulers, and the subscription is held
 * in disposables until detachView disposes it.
 */
package com.ixlalor.optvassistant.ui.presenter;

import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.presenter.DisplayItemsView;
import com.ixlalor.optvassistant.presenter.VodPlayPresenter;
import com.ixlalor.optvassistant.presenter.net.service.RxSchedulers;
import com.ixlalor.tv.call.api.HistoryListener;
import com.ixlalor.tv.call.api.bean.DisplayItem;
import com.ixlalor.tv.util.TvLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 描述:OPTV VOD History Presenter.
 *
 * @see VodPlayPresenter
 * @see ControlModel
 * @see DisplayItemsView
 */
public class VodHistoryPresenter extends VodPlayPresenter<DisplayItemsView> {

    private ControlModel manager;
    private CompositeDisposable disposables;

    public VodHistoryPresenter() {
        super();
        this.disposables = new CompositeDisposable();
        this.manager = ControlModel.getInstance();
    }


    @Override
    public void attachView(DisplayItemsView view) {
        super.attachView(view);
    }

    /**
     * query the VOD History data list
     */
    public void loadHistory() {
        TvLog.logDebug("OPVODHistoryPresenter", "getHistoryList");

        Disposable subscribe = Observable.create(new ObservableOnSubscribe<List<DisplayItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DisplayItem>> emitter) throws Exception {
                // The listener is set only when the Observable is subscribed, and the stream never
                // completes, so it forwards every later history load until it is disposed or an
                // error arrives.
                manager.setNetworkListener(new HistoryListener() {
                    @Override
                    public void onHistoryLoaded(List<DisplayItem> displayItemList) {
                        emitter.onNext(displayItemList);
                    }

                    @Override
                    public void onError(int i) {
                        // The error code i is dropped for a bare Exception, so the error consumer
                        // cannot tell failures apart; the error also ends the stream, so later
                        // loads are no longer delivered to this subscription.
                        emitter.onError(new Exception());
                    }

                });
            }
        }).compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<List<DisplayItem>>() {
                    @Override
                    public void accept(List<DisplayItem> displayItemList) throws Exception {
                        TvLog.logDebug("OPVODHistoryPresenter", "getHistoryList onGetHistorySuccess");
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().showItems(displayItemList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        TvLog.logDebug("OPVODHistoryPresenter", "getHistoryList onGetHistoryFailure");
                        if (!isViewAttached()) {
                            return;
                        }
                        // On failure the view is put into its loading state rather than given an
                        // error callback.
                        getView().showLoading();
                    }
                });
        disposables.add(subscribe);

    }

    @Override
    public void detachView() {
        super.detachView();
        // A disposed CompositeDisposable stays disposed, so a later loadHistory on this instance
        // has its subscription disposed as soon as it is added.
        this.disposables.dispose();
    }


}
