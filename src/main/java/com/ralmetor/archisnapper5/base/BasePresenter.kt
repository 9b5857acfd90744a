/*
 * Base presenter that collects Rx subscriptions in one container and clears them in onDestroy
 * before the superclass runs; exceptions are logged at info level through Timber.
 */
package com.ralmetor.archisnapper5.base

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.MvpView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import timber.log.Timber

open class BasePresenter<T : MvpView> : MvpPresenter<T>() {

    private val compositeDisposable = CompositeDisposable()

    fun rxAddSubscription(disposable: Disposable?) {
        disposable?.let { compositeDisposable.add(it) }
    }

    fun logException(throwable: Throwable?) {
        throwable?.let { Timber.i(it) }
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Exposes the same container, so callers may add to it directly.
     */
    fun getCompositeDisposable() = compositeDisposable
}
