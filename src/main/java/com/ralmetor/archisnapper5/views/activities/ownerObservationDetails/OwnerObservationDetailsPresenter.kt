/*
 * Presenter for one owner checklist item, picked by its UUID. It injects a DataManager when built
 * and hands it to the base presenter through dataManager. It sends accepted-status and main-status
 * changes for that UUID straight to the DataManager.
 */
package com.ralmetor.archisnapper5.views.activities.ownerObservationDetails

import com.arellomobile.mvp.InjectViewState
import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.base.feedback_loop_details.BaseFeedbackloopObservationDetailsPresenter
import com.ralmetor.archisnapper5.data.DataManager
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import javax.inject.Inject

@InjectViewState
class OwnerObservationDetailsPresenter(checklistUUID:String) : BaseFeedbackloopObservationDetailsPresenter<OwnerObservationDetailsView>(checklistUUID) {

    @Inject
    lateinit var innerDataManager: DataManager

    init {
        // Fills innerDataManager; it is lateinit, so reading it before this runs throws.
        App.getAppComponent().inject(this)
    }

    override val dataManager: DataManager get() = innerDataManager

    /**
     * Reloads the item on every read, with no caching; the cast throws if the load returns null or
     * a value of another type.
     */
    override val feedbackloopChecklistItem: BaseFeedbackLoopChecklistItem get() = innerDataManager.loadOwnerChecklistItemByUUID(checklistUUID) as BaseFeedbackLoopChecklistItem

    fun updateItemAcceptedStatus(accepted:Boolean) {
        innerDataManager.changeOwnerChecklistItemAcceptedStatus(checklistUUID, accepted)
    }

    fun updateItemStatus(status:String) {
        innerDataManager.changeOwnerChecklistItemMainStatus(checklistUUID, status)
    }
}
