/*
 * Declares what the subcontractor site list screen must do: the presenter calls these methods to
 * push adapter data, filtering, dialogs, navigation and sync status. The view state class records
 * and replays those calls. The screen also inherits the content-state and sync feedback methods
 * from its two base views.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorProjectList

import com.arellomobile.mvp.MvpView
import com.ralmetor.archisnapper5.base.subcontractor_sync.BaseFeedbackLoopSyncView
import com.ralmetor.archisnapper5.base.view.HideShowContentView
import com.ralmetor.archisnapper5.data.model.CollaboratorSiteItemProxy
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorSiteItem

interface SubcontractorProjectListView : MvpView, HideShowContentView, BaseFeedbackLoopSyncView {

    fun showStagingMode()
    fun onSeeOwnProjectsClick()
    fun updateDataInAdapter(data: List<CollaboratorSiteItemProxy>)
    fun onLogOutClick()
    fun filterAdapterData(query: String)
    fun showNetworkUnavailableDialog()
    fun onSiteItemClick(site: CollaboratorSiteItem)
    fun startSubcontractorProjectListObservablesActivity(siteId: Long, siteName: String)
    fun sendEmail()
    fun showBottomUpdateStatus()
    fun startForceSync(id: Long)
}
