/*
 * Supplies a reusable transformer that runs network work on the IO scheduler and delivers results
 * on the Android main thread.
 */
package com.ixlalor.membership.sdk.http.scheduler

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * ##RxJava thread scheduling
 *
 */
object ThreadScheduler {

    @JvmStatic
    fun <T> compose(): ObservableTransformer<T, T> {
        val r = object : ObservableTransformer<T, T> {
            // Disposal also runs on IO, which keeps request cancellation off the main thread.
            override fun apply(upstream: Observable<T>): Observable<T> =
                upstream
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
        return r
    }
}
