package com.ixlalor.membership.sdk.http.scheduler

import e.a.l
import e.a.r
import e.a.z.b.a_2

/**
 * ##RxJava thread scheduling
 *
 */
object ThreadScheduler {

    @JvmStatic
    fun <T> compose(): r<T, T> {
        // Subscribing and unsubscribing share one scheduler, while results are observed on a
        // separate one.
        val r = object : r<T, T> {
            override fun apply(upstream: l<T>): l<T> =
                upstream
                    .subscribeOn(e.a.g0.a_2.c())
                    .unsubscribeOn(e.a.g0.a_2.c())
                    .observeOn(a_2.a())
        }
        return r
    }
}
