/*
 * Connects the shared feedback-loop chat flow to owner checklist data. Each role hook that the
 * base presenter calls is answered by an owner-specific DataManager load, save or send call, keyed
 * by the checklist UUID passed in and run against the base class's baseRealm. The injected
 * DataManager and Context back the abstract properties. These fields are filled only in init, so
 * any read of dataManager or context before init finishes throws.
 */
package com.ralmetor.archisnapper5.views.activities.ownerObservationChat

import android.content.Context

import com.arellomobile.mvp.InjectViewState
import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.base.feedback_loop_chat.BaseFeedbackLoopObservationChatPresenter
import com.ralmetor.archisnapper5.data.DataManager
import com.ralmetor.archisnapper5.data.network.models.req.ChecklistitemFeedbackRequest
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback
import com.ralmetor.archisnapper5.data.network.models.resp.OwnerChecklistItem

import io.reactivex.Single

import javax.inject.Inject

@InjectViewState
class OwnerObservationChatPresenter(checklistUUID: String) : BaseFeedbackLoopObservationChatPresenter(checklistUUID) {
    /**
     * Set by App.getAppComponent().inject in init; as a lateinit, reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var innerDataManager: DataManager
    @Inject
    lateinit var innerContext: Context

    override val dataManager: DataManager
        get() = innerDataManager
    override val context: Context
        get() = innerContext

    init {
        App.getAppComponent().inject(this)
    }

    /**
     * Looks the owner item up by this presenter's UUID in baseRealm; the result is nullable, so
     * callers must handle a missing item.
     */
    override fun getCurrentChecklistItemForCurrentRole(): BaseFeedbackLoopChecklistItem? = innerDataManager.loadOwnerChecklistItemByUUID(this@OwnerObservationChatPresenter.checklistUUID, baseRealm)

    /**
     * With no current item, id 0 is passed, so feedback is loaded for item id 0.
     */
    override fun getFeedbackloopChecklistitemFeedbackForCurrentRole(): List<CollaboratorChecklistItemFeedback> = innerDataManager.loadAllOwnerChecklistitemFeedback(baseRealm, currentChecklistitem?.id ?: 0)

    override fun updateSynkIcon(isShow: Boolean) {
        viewState.showSwipeRefresh(isShow)
    }

    /**
     * A nonzero id names an existing local feedback record, which is deleted before the downloaded
     * copy is saved; 0 skips the delete.
     */
    override fun saveChecklistItemFeedbackForCurrentRole(downloadedFeedback: CollaboratorChecklistItemFeedback, id: Long) {
        if (id != 0L) innerDataManager.deleteOwnerCheckListItemsFeedBack(id)
        innerDataManager.updateOwnerChecklisitemFeedback(downloadedFeedback)
        // If checklistItemFeedbacks is null, the contains check yields null rather than false, so
        // nothing is added or saved.
        currentChecklistitem?.let { item ->
            if (item.checklistItemFeedbacks?.contains(downloadedFeedback) == false) {
                // The item is a managed Realm object, so the list may only change inside a transaction
                baseRealm.executeTransaction { item.checklistItemFeedbacks?.add(downloadedFeedback) }
                // Persists the item after the list change; the cast throws if the current item is
                // not an OwnerChecklistItem.
                innerDataManager.updateOwnerChecklistitem(item as OwnerChecklistItem)
            }
        }
    }

    override fun updateCheckListItemFeedback(item: CollaboratorChecklistItemFeedback) {
        innerDataManager.updateOwnerChecklisitemFeedback(item)
    }

    /**
     * The request goes to the current item's id, or 0 when there is none, not to the checklistId
     * argument.
     */
    override fun sendNewFeedbackForSubcontractorChecklistItemForCurrentRole(checklistId: Long, req: ChecklistitemFeedbackRequest): Single<CollaboratorChecklistItemFeedback> =
            innerDataManager.sendNewFeedbackForOwnerChecklistItem(
                    currentChecklistitem?.id ?: 0,
                    req
            )
}
