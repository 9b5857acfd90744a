/*
 * Callbacks a sync helper uses to report to its presenter: start, already running, chain
 * completion or error, icon and status text.
 */
package com.ralmetor.archisnapper5.base.presenter_interraction

interface FeedbackLoopSyncPresenterInteraction {

    abstract fun onAlreadyInSyncProcess()

    abstract fun onMainChainComplete(isAfterSuccessSync: Boolean)

    fun onStartTimerSyncProcess()

    fun onMainChainError(throwable: Throwable)

    fun updateSynkIcon(isShow: Boolean)

    fun updateSyncStatusDescription(text: String)
}
