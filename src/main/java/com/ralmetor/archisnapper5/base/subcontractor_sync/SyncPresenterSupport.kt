/*
 * Contract for a sync helper that registers presenter callbacks and requests a sync attempt for a
 * site id.
 */
package com.ralmetor.archisnapper5.base.subcontractor_sync

import com.ralmetor.archisnapper5.base.presenter_interraction.FeedbackLoopSyncPresenterInteraction

interface SyncPresenterSupport {
    fun attachInteraction(presenterInteraction: FeedbackLoopSyncPresenterInteraction)
    fun forceSyncTry(siteId: Long)
}
