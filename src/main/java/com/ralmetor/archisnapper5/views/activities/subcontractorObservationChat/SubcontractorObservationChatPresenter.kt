/*
 * Supplies the collaborator versions of the hooks in the feedback loop chat presenter, using
 * DataManager calls on collaborator checklist items and their feedback. The init block injects the
 * context and DataManager from the app component, and the overridden properties hand them to the
 * base class. The hooks use the base class's checklistUUID, baseRealm and currentChecklistitem to
 * load the item, load its feedback, save downloaded feedback and send new feedback.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorObservationChat

import android.content.Context

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.MvpViewState
import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.base.feedback_loop_chat.BaseFeedbackLoopObservationChatPresenter
import com.ralmetor.archisnapper5.base.feedback_loop_chat.`FeedbackloopObservationChatView$$State`
import com.ralmetor.archisnapper5.data.DataManager
import com.ralmetor.archisnapper5.data.network.models.req.ChecklistitemFeedbackRequest
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback

import io.reactivex.Single

import javax.inject.Inject

@InjectViewState
class SubcontractorObservationChatPresenter(checklistUUID: String) : BaseFeedbackLoopObservationChatPresenter(checklistUUID) {

    @Inject
    lateinit var innerContext: Context
    @Inject
    lateinit var innerDataManager: DataManager

    init {
        App.getAppComponent().inject(this)
    }


    override val dataManager: DataManager
        get() = innerDataManager

    override val context: Context
        get() = innerContext

    override fun getCurrentChecklistItemForCurrentRole(): BaseFeedbackLoopChecklistItem? {
        return innerDataManager.loadCollaboratorsChecklistItemByUUID(checklistUUID, baseRealm)
    }

    /**
     * When no current item is loaded, the id falls back to 0L.
     */
    override fun getFeedbackloopChecklistitemFeedbackForCurrentRole(): List<CollaboratorChecklistItemFeedback> {
        return innerDataManager.loadAllCollaboratorChecklistitemFeedback(baseRealm, currentChecklistitem?.id
                ?: 0L)
    }

    /**
     * A non-zero id deletes the earlier feedback record before the downloaded one is stored. The
     * feedback is added to the item's list only when the list exists and does not already contain
     * it, and only then is the item saved again.
     */
    override fun saveChecklistItemFeedbackForCurrentRole(downloadedFeedback: CollaboratorChecklistItemFeedback, id: Long) {
        if (id != 0L) {
            innerDataManager.deleteOwnerCheckListItemsFeedBack(id)
        }
        innerDataManager.updateCollaboratorChecklisitemFeedback(downloadedFeedback)
        val checklistItem = currentChecklistitem
        if (checklistItem != null) {
            checklistItem.checklistItemFeedbacks?.let {
                if (it.contains(downloadedFeedback)) return
                // Realm allows changes to managed objects only inside a write transaction.
                baseRealm.executeTransaction {
                    checklistItem.checklistItemFeedbacks?.add(downloadedFeedback)
                }
                // The cast relies on the current item having come from
                // loadCollaboratorsChecklistItemByUUID.
                innerDataManager.updateCollaboratorChecklistitem(checklistItem as CollaboratorChecklistItem)
            }
        }

    }

    override fun updateCheckListItemFeedback(item: CollaboratorChecklistItemFeedback) {
        innerDataManager.updateCollaboratorChecklisitemFeedback(item)
    }

    /**
     * The sync indicator appears as the view's swipe-refresh spinner.
     */
    override fun updateSynkIcon(isShow: Boolean) {
        viewState.showSwipeRefresh(isShow)
    }


    override fun sendNewFeedbackForSubcontractorChecklistItemForCurrentRole(checklistId: Long, req: ChecklistitemFeedbackRequest): Single<CollaboratorChecklistItemFeedback> {
        // The request goes to the current item's id, or to 0L when no item is loaded.
        return innerDataManager.sendNewFeedbackForSubcontractorChecklistItem(currentChecklistitem?.id
                ?: 0L, req)
    }

    /**
     * Supplies the view state object that viewState calls go through.
     */
    class ViewStateProvider : com.arellomobile.mvp.ViewStateProvider() {
        override fun getViewState(): MvpViewState<out MvpView> {
            return `FeedbackloopObservationChatView$$State`()
        }
    }
}
