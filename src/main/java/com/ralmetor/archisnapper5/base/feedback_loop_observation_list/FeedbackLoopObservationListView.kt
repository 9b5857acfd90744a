/*
 * Declares the calls a presenter can make on the observation list screen, such as replacing or
 * filtering the list, switching checklist and NOK filter displays, and opening other screens. The
 * matching state class records or drops each call before forwarding it to attached views.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_observation_list

import com.arellomobile.mvp.MvpView
import com.ralmetor.archisnapper5.base.subcontractor_sync.BaseFeedbackLoopSyncView
import com.ralmetor.archisnapper5.base.view.HideShowContentView
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem

import java.util.ArrayList

/**
 * Extending the two base views adds their methods to this contract, so the state class must also
 * forward showContent, showError and the sync status calls.
 */
interface FeedbackLoopObservationListView : MvpView, HideShowContentView, BaseFeedbackLoopSyncView {

    fun updateDataInAdapter(data: List<BaseFeedbackLoopChecklistItem>)

    fun filterAdapterByQuery(query: String)

    fun filterAdapterByStatus(status: String)

    fun filterAdapterByNOKDoneStatus(doneStatus: String)

    fun showNetworkUnavailableDialog()

    fun showNetworkUnavailableImageDialog()

    fun showAllChecklist()

    fun showOKChecklist()

    fun showNOKChecklist()

    fun showBlankChecklist()

    fun showNokFilters()

    fun hideNokFilters()

    fun showNokAllItems()

    fun showNokTodoItems()

    fun showNokDoneItems()

    fun startObservationDetailActivity(ciUUID: String)

    fun startDiscussActivity(uuid: String, name: String)

    fun showBottomUpdateStatus()

    fun startPictureViewerActivity(url: ArrayList<String>, selectedId: Int)

    fun clearObservationsToSkipWhenFilteringList()
}
