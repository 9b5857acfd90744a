/*
 * Supplies the base observation-list presenter with its context, its data manager and the
 * collaborator checklist items for the site. Both dependencies are injected from the app component
 * in init. updateItemDoneStatus stores the done flag by uuid, then reloads the site's items and
 * pushes them to the view state, so the list shows the stored change.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorObservationList

import android.content.Context

import com.arellomobile.mvp.InjectViewState
import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.base.feedback_loop_observation_list.BaseFeedbackLoopObservationListPresenter
import com.ralmetor.archisnapper5.data.DataManager
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItem

import javax.inject.Inject

@InjectViewState
class SubcontractorObservationListPresenter(siteId: Long)
    : BaseFeedbackLoopObservationListPresenter(siteId) {

    @Inject lateinit var innerContext: Context

    @Inject lateinit var innerDataManager: DataManager

    init {
        // Injection must run here, before either getter is used, because reading an unset lateinit
        // field throws.
        App.getAppComponent().inject(this)
    }

    override fun getContext(): Context = innerContext

    override fun getDataManager(): DataManager = innerDataManager

    override fun getItemsForCurrentSiteForCurrentRole(): List<CollaboratorChecklistItem> {
        // baseRealm comes from the base presenter.
        return getDataManager().loadCollaboratorsChecklistItemsBySiteId(siteId, baseRealm)
    }

    override fun setUpdatedSinceForCurrentRole() {
        getDataManager().setUpdatedSince()
    }

    fun updateItemDoneStatus(item: BaseFeedbackLoopChecklistItem, checked: Boolean) {
        getDataManager().changeCollaboratorChecklistItemDoneStatus(item.uuid, checked)
        viewState.updateDataInAdapter(getItemsForCurrentSiteForCurrentRole())
    }
}
