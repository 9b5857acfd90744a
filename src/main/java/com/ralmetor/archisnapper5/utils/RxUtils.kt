/*
 * Extensions that subscribe a Single or Observable on the IO scheduler and deliver its results on
 * the Android main thread. Operators chained after this call also run on the main thread, since
 * observeOn affects everything downstream.
 */
package com.ralmetor.archisnapper5.utils

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Simple extensions for RX
 */
fun <T : Any> Single<T>.applySchedulers(): Single<T> =
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Observable<T>.applySchedulers(): Observable<T> =
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
