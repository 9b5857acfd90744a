/*
 * Presenter for the subcontractor observation details screen, built on the shared feedback-loop
 * details presenter. The init block runs injection through the app component, so innerDataManager
 * is set before either overridden property is read. feedbackloopChecklistItem has no backing
 * field, so each read loads the item again by checklistUUID. updateItemDoneStatus saves the done
 * flag against currentCollaboratorChecklistItem's uuid, which may be null.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorObservationDetails

import com.arellomobile.mvp.InjectViewState
import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.base.feedback_loop_details.BaseFeedbackloopObservationDetailsPresenter
import com.ralmetor.archisnapper5.base.feedback_loop_details.FeedbackLoopObservationDetailsView
import com.ralmetor.archisnapper5.data.DataManager
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem

import javax.inject.Inject

@InjectViewState
class SubcontractorObservationDetailsPresenter(checklistUUID: String) :
        BaseFeedbackloopObservationDetailsPresenter<FeedbackLoopObservationDetailsView>(checklistUUID) {

    init {
        App.getAppComponent().inject(this)
    }

    @Inject
    lateinit var innerDataManager: DataManager

    override val dataManager: DataManager
        get() = innerDataManager

    override val feedbackloopChecklistItem: BaseFeedbackLoopChecklistItem?
        get() = innerDataManager.loadCollaboratorsChecklistItemByUUID(checklistUUID)

    fun updateItemDoneStatus(checked: Boolean) {
        dataManager.changeCollaboratorChecklistItemDoneStatus(currentCollaboratorChecklistItem?.uuid, checked)
    }

}
