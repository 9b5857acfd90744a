/*
 * View operations for showing sync progress, hiding the bottom status and setting its description
 * text.
 */
package com.ralmetor.archisnapper5.base.subcontractor_sync

import com.arellomobile.mvp.MvpView

interface BaseFeedbackLoopSyncView : MvpView {
    fun showSyncStatusProgress(show: Boolean)

    fun hideBottomUpdateStatus()

    fun updateSyncStatusDescription(text: String)
}
