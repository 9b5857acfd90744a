/*
 * Contract for adding Rx subscriptions, setting them up, and releasing them together.
 */
package com.ralmetor.archisnapper5.base

import io.reactivex.disposables.Disposable

interface RxSupport {
    fun rxUnsubscribe()
    fun rxAddSubscription(disposable: Disposable?)
    fun initRxSubscriptions()
}
