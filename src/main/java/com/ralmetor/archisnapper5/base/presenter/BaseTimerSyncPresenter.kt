/*
 * Base presenter that runs a per-site sync and keeps two runs from overlapping by means of the
 * isSyncInProgress flag. Subclasses supply the item count, the sync body and the data manager, and
 * they clear the flag through setSyncFinished when a run ends. The auto cycle starts a sync only
 * when it is a first-time sync or there are items to sync, while doOnTimerCycle starts one
 * whenever none is running. Attached views are counted, and the last detach stops the timer.
 */
package com.ralmetor.archisnapper5.base.presenter

import com.arellomobile.mvp.MvpView
import com.ralmetor.archisnapper5.base.BasePresenter
import com.ralmetor.archisnapper5.data.DataManager

import java.util.Timer
import java.util.TimerTask

import timber.log.Timber

abstract class BaseTimerSyncPresenter<T : MvpView> : BasePresenter<T>() {

    abstract val dataManager: DataManager
    private var timer: Timer? = null
    /**
     * Counts views currently attached. Every attachView must be paired with a detachView, or the
     * timer never stops.
     */
    private var viewsAttached = 0
    protected var isTimerStarted = false
    /**
     * Read without a lock from the timer thread. It is set only inside tryMarkSyncStarted, and
     * until setSyncFinished clears it, every later start attempt returns false.
     */
    @Volatile
    var isSyncInProgress = false
    var siteIdLoad = 0L


    abstract fun onAlreadyInSyncProcess()

    abstract fun getItemsToSyncAmountForCurrentRole(id: Long): Int

    abstract fun startTimerSyncProcess(siteId: Long)

    fun initTimer(siteId: Long) {
    }

//for tag purposes
    val presenterTag: String
        get() = "BaseTimerSync" + hashCode()


    override fun attachView(view: T) {
        super.attachView(view)
        viewsAttached++
    }

    override fun detachView(view: T) {
        super.detachView(view)
        viewsAttached--
        // the last detached view stops the timer
        if (viewsAttached == 0) {
            stopTimer()
        }
    }

    private fun startTimer(siteId: Long) {
        timer?.schedule(object : TimerTask() {
            override fun run() {
                doOnTimerAutoCycle(siteId)
            }
        }, TIMER_DELAY, TIMER_INTERVAL)
        Timber.i("Timer started $presenterTag")
    }

    /**
     * A cancelled java.util.Timer accepts no new tasks. Purge then drops the tasks it had queued.
     */
    private fun stopTimer() {
        timer?.cancel()
        timer?.purge()
        isTimerStarted = false
        Timber.i("Timer stopped $presenterTag")
    }

    /**
     * The unlocked flag read is only a cheap early exit. tryMarkSyncStarted comes last so the flag
     * is set only when there is work: with first-time false and zero items, the flag stays false.
     */
    private fun doOnTimerAutoCycle(siteId: Long) {
        // A first-time sync, like any other, starts only while no other sync is marked in progress.
        if (!isSyncInProgress && (isFirstTimeSync() || isHaveItemsToSync(siteId)) && tryMarkSyncStarted()) {
            Timber.i("Start Sync $presenterTag - doOnTimerAutoCycle")
            startTimerSyncProcess(siteId)
        } else {
            Timber.i("Sync is already in progress or nothing to sync $presenterTag")
        }
    }

    /**
     * Skips the first-time and item-count checks, so it starts a sync even with nothing queued.
     */
    fun doOnTimerCycle(siteId: Long) {
        if (tryMarkSyncStarted()) {
            Timber.i("Start Sync $presenterTag - doOnTimerCycle")
            Timber.i("step saveCollaboratorChecklistItems doOnTimerCycle siteId: $siteId")

            startTimerSyncProcess(siteId)
        } else {
            Timber.i("Sync is already in progress$presenterTag")
        }
    }

    fun setSyncFinished() {
        isSyncInProgress = false
    }

    /**
     * The check and the set share this presenter's monitor, so with two concurrent callers only
     * one gets true.
     */
    private fun tryMarkSyncStarted(): Boolean = synchronized(this) {
        if (isSyncInProgress) {
            false
        } else {
            isSyncInProgress = true
            true
        }
    }

    private fun isHaveItemsToSync(id: Long) = getItemsToSyncAmountForCurrentRole(id) > 0

    private fun isFirstTimeSync() = dataManager.isFirstTimeSync()

    /**
     * Writes the success marker only while the data manager still reports a first-time sync.
     */
    protected fun setFirstTimeSyncSuccess() {
        if (isFirstTimeSync()) {
            dataManager.setFirstTimeSyncSuccess()
        }
    }

    companion object {
        const val TIMER_DELAY = 0L
        /**
         * 1000 × 60 = 60000 ms, so cycles run a minute apart, and the zero delay runs the first
         * one at once.
         */
        const val TIMER_INTERVAL = 1000L * 60L
    }
}
