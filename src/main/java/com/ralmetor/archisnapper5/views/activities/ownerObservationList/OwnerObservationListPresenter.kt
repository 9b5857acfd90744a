/*
 * Owner version of the feedback-loop list presenter for one site. Dagger fills its context and
 * data manager as soon as it is constructed. The base class reaches them through the overridden
 * getters and loads items through getItemsForCurrentSiteForCurrentRole. The two update methods
 * follow one pattern: change a single item through DataManager by uuid, then reload the whole site
 * list and push it to the view state. The view therefore always gets the complete list again, not
 * just the changed row.
 */
package com.ralmetor.archisnapper5.views.activities.ownerObservationList

import android.annotation.SuppressLint
import android.content.Context

import com.arellomobile.mvp.InjectViewState
import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.base.feedback_loop_observation_list.BaseFeedbackLoopObservationListPresenter
import com.ralmetor.archisnapper5.data.DataManager
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.OwnerChecklistItem

import javax.inject.Inject

@InjectViewState
class OwnerObservationListPresenter(siteId: Long)
    : BaseFeedbackLoopObservationListPresenter(siteId) {

    @SuppressLint("StaticFieldLeak")
    @Inject
    lateinit var innerContext: Context

    @Inject
    lateinit var innerDataManager: DataManager

    init {
        // Injection runs in the constructor, so both lateinit fields are set before the base class
        // or the update methods can read them.
        App.getAppComponent().inject(this)
    }

    override fun getContext(): Context {
        return innerContext
    }

    override fun getDataManager(): DataManager {
        return innerDataManager
    }

    /**
     * Sets the owner's updated-since marker, which is separate from those of other roles.
     */
    override fun setUpdatedSinceForCurrentRole() {
        innerDataManager.setUpdatedSinceForOwner()
    }

    override fun getItemsForCurrentSiteForCurrentRole(): List<OwnerChecklistItem> {
        // Uses the Realm instance held by the base presenter and filters by this presenter's
        // siteId.
        return innerDataManager.loadOwnerChecklistItemsBySiteId(siteId, baseRealm)
    }

    /**
     * Writes checked as the accepted flag, then sends the reloaded list so the adapter shows the
     * stored state.
     */
    fun updateItemAcceptStatus(item: BaseFeedbackLoopChecklistItem, checked: Boolean)
    {
        getDataManager().changeOwnerChecklistItemAcceptedStatus(item.uuid, checked)
        viewState.updateDataInAdapter( getItemsForCurrentSiteForCurrentRole())
    }

    /**
     * Same write-then-reload order as updateItemAcceptStatus, but for the item's main status.
     */
    fun updateItemMainStatus(item: BaseFeedbackLoopChecklistItem, newStatus: String)
    {
        getDataManager().changeOwnerChecklistItemMainStatus(item.uuid, newStatus)
        viewState.updateDataInAdapter(getItemsForCurrentSiteForCurrentRole())
    }





}
