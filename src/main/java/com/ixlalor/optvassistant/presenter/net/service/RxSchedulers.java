/*
 * Supplies the one threading rule shared by every request in RetrofitService.
 */
package com.ixlalor.optvassistant.presenter.net.service;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

    // Subscribes on a background scheduler and delivers results on the main thread.
    public static <T> ObservableTransformer<T,
            T> applySchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public Observable<T> apply(Observable<T> upstream) {
                // Because results arrive on the main thread, BaseDisposableObserver subclasses can
                // update views directly.
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
