/*
 * Supplies the owner-role pieces of the feedback-loop sync run by BaseFeedbackLoopSyncPresenter:
 * loading owner checklist items from local storage, deleting local items absent from the web list,
 * saving downloaded pages, counting unsynced items and building the upload chain. The last loaded
 * item list is cached in innerChecklistItems together with the site it belongs to in idSite. The
 * per-site getter reuses that cache, while the all-sites getter reloads and then empties it.
 * Uploading runs in sequence on the io scheduler: accepted items first, then items with a changed
 * status, then the base presenter's feedback upload.
 */
package com.ralmetor.archisnapper5.base.subcontractor_sync

import android.content.Context

import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.DataManager
import com.ralmetor.archisnapper5.data.network.models.req.AcceptDoneRequest
import com.ralmetor.archisnapper5.data.network.models.req.ChecklistItemFeedback
import com.ralmetor.archisnapper5.data.network.models.req.ChecklistitemFeedbackRequest
import com.ralmetor.archisnapper5.data.network.models.req.EditStatusForOwnerCiRequest
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback
import com.ralmetor.archisnapper5.data.network.models.resp.OwnerChecklistItem
import com.ralmetor.archisnapper5.utils.extensions.isNullOrEmpty

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import timber.log.Timber

class OwnerSyncPresenter : BaseFeedbackLoopSyncPresenter() {

    /**
     * Cached result of the last load, either for one site or for all sites; null means nothing is
     * cached.
     */
    private var innerChecklistItems: List<OwnerChecklistItem>? = null
    /**
     * Site the cached list was loaded for; 0 until the first per-site load.
     */
    private var idSite: Long = 0

    @Inject
    lateinit var innerDataManager: DataManager

    @Inject
    lateinit var innerContext: Context

    init {
        // Fills the lateinit fields, which the context and dataManager getters read, so any use of
        // them before this line would throw.
        App.getAppComponent().inject(this)
        Timber.e("--- createPresenter : OwnerSyncPresenter")
    }

    override val context: Context
        get() = innerContext

    /**
     * Reloads when the site changes. For example, with site 5 cached, a call with 7 loads site 7's
     * items, and a further call with 7 returns the same cached list.
     */
    override fun getAllChecklistItemsForCurrentRole(id: Long): List<OwnerChecklistItem> {
        Timber.i("called get")

        if (innerChecklistItems.isNullOrEmpty() || idSite != id) {
            idSite = id
            updateAllChecklistItemsForCurrentRole(id)
        }

        return innerChecklistItems ?: emptyList()
    }

    override fun getAllChecklistItemsForCurrentRole(): List<OwnerChecklistItem> {

        // Always reloads items of every site and leaves the per-site cache empty afterwards.
        updateAllChecklistItemsForCurrentRole()

        val items = innerChecklistItems ?: emptyList()
        innerChecklistItems = null
        return items
    }

    override fun updateAllChecklistItemsForCurrentRole() {
        // During a sync the overload without a realm argument is used; otherwise the base
        // presenter's baseRealm is passed in.
        innerChecklistItems = if (isSyncInProgress) {
            dataManager.loadAllOwnerChecklistItems()
        } else {
            dataManager.loadAllOwnerChecklistItems(baseRealm)
        }
    }

    fun updateAllChecklistItemsForCurrentRole(id: Long) {
        // Same realm choice as the all-sites load, but restricted to one site; it overwrites
        // whatever list was cached.
        innerChecklistItems = if (isSyncInProgress) {
            dataManager.loadOwnerChecklistItemsBySiteId(id)
        } else {
            dataManager.loadOwnerChecklistItemsBySiteId(id, baseRealm)
        }
    }

    /**
     * With the cache cleared, the next per-site get reloads from storage.
     */
    override fun clearAllCheklistItemsForCurrentRole() {
        Timber.i("called clear")
        innerChecklistItems = null
    }

    override val dataManager: DataManager
        get() = innerDataManager

    /**
     * Site ids are read synchronously when this is called, not when the Observable is subscribed,
     * and are then emitted as one list.
     */
    override fun getSiteIds(): Observable<List<Long>> {
        val sites = dataManager.loadAllSites()
        val idSites: MutableList<Long> = ArrayList(sites.size)

        for (site in sites) {
            idSites.add(site.id.toLong())
        }

        return Observable.just(idSites)
    }

    /**
     * minus drops every local item equal to one in allItems. Each remaining local item for the
     * site is deleted by its uuid.
     */
    override fun removeDeletedChecklistItemsFromWebForCurrentRole(id: Long, allItems: List<BaseFeedbackLoopChecklistItem>) {
        getAllChecklistItemsForCurrentRole(id).minus(allItems).forEach {
            dataManager.deleteOwnerChecklistitemByUuid(it.uuid)
        }
    }

    /**
     * Same pruning across all sites; as a side effect, the getter leaves the item cache empty.
     */
    override fun removeDeletedChecklistItemsFromWebForCurrentRole(allItems: List<BaseFeedbackLoopChecklistItem>) {
        getAllChecklistItemsForCurrentRole().minus(allItems).forEach {
            dataManager.deleteOwnerChecklistitemByUuid(it.uuid)
        }
    }

    /**
     * A positive id counts unsynced items for that site only; 0 or a negative id counts them
     * across all sites.
     */
    override fun getItemsToSyncAmountForCurrentRole(id: Long): Int {
        return when {
            id > 0 -> dataManager.getOwnerNotSyncedItemsAmountForSite(id)
            else -> dataManager.getOwnerNotSyncedItemsAmount()
        }
    }

    /**
     * Drops the stored feedback under id, saves the new one and then attaches it to its parent
     * item. The !! throws when checklistItemId is null, and a missing parent item ends the method
     * after the feedback is saved.
     */
    override fun updateFeedBack(feedback: CollaboratorChecklistItemFeedback, id: Long) {
        dataManager.deleteOwnerCheckListItemsFeedBack(id)
        dataManager.updateOwnerChecklisitemFeedback(feedback)
        val item = dataManager.getOwnerCheckListItem(feedback.checklistItemId!!) ?: return

        // A null feedback list compares as null, not false, so such an item is left unchanged.
        if (item.checklistItemFeedbacks?.contains(feedback) == false) {
            item.checklistItemFeedbacks?.add(feedback)
            dataManager.updateOwnerChecklistitem(item)
        }
    }

    override fun sendNewFeedbackForSubcontractorChecklistItemForCurrentRole(checklistId: Long, req: ChecklistitemFeedbackRequest): Single<CollaboratorChecklistItemFeedback> {
        return dataManager.sendNewFeedbackForOwnerChecklistItem(checklistId, req)
    }

    /**
     * Collects text feedbacks of every item that match this role's owner flag, are not uploaded
     * and have a message, each paired with a request carrying the token.
     */
    @Deprecated("Every chat item uploads on Chat screen after send")
    override fun getNewFeedbacksTextObservableForCurrentRole(): List<Pair<CollaboratorChecklistItemFeedback, ChecklistitemFeedbackRequest>> {
        return getAllChecklistItemsForCurrentRole().asSequence()
                .map { it.checklistItemFeedbacks ?: emptyList() }
                .flatten()
                .filter { it.isOwnerItem == isOwnerRole() && !it.uploaded && !it.message.isNullOrEmpty() }
                .map { Pair(it, ChecklistitemFeedbackRequest(getToken(), ChecklistItemFeedback(message = it.message))) }
                .toList()
    }

    /**
     * Same selection as the text variant, but for feedbacks with a file path; the file is sent
     * base64-encoded in the request.
     */
    @Deprecated("Every chat item uploads on Chat screen after send")
    override fun getNewFeedbacksPictureObservableForCurrentRole(): List<Pair<CollaboratorChecklistItemFeedback, ChecklistitemFeedbackRequest>> {
        return getAllChecklistItemsForCurrentRole().asSequence()
                .map { it.checklistItemFeedbacks ?: emptyList() }
                .flatten()
                .filter { it.isOwnerItem == isOwnerRole() && !it.uploaded && !it.filePath.isNullOrEmpty() }
                .map { Pair(it, ChecklistitemFeedbackRequest(getToken(), ChecklistItemFeedback(image = convertImageToBase64(it.filePath)))) }
                .toList()
    }

    /**
     * Linear scan over all stored owner feedbacks; returns null when no id matches.
     */
    override fun getCurrentSavedFeedbackFromLocalStorageForCurrentRole(savedFeedbackId: Long): CollaboratorChecklistItemFeedback? {
        return dataManager
                .loadAllOwnerChecklistitemFeedback()
                .firstOrNull { it.id == savedFeedbackId }
    }

    override fun updateFeedbackLoopChecklistItemFeedbackForCurrentRole(checklistFeedback: CollaboratorChecklistItemFeedback) {
        dataManager.updateOwnerChecklisitemFeedback(checklistFeedback)
    }

    override fun loadUpdatedSinceForCurrentRole(): String {
        return innerDataManager.loadUpdatedSinceForOwner()
    }

    /**
     * blockingGet holds the calling thread until the page arrives; the returned list is cast to
     * the base item type.
     */
    override fun loadFeedbackLoopChecklistItemListRxBySideAndPageWithBlockingForCurrentRole(siteId: Long, page: Long, token: String, updatedSince: String): List<BaseFeedbackLoopChecklistItem> {
        return innerDataManager
                .loadOwnerChecklistListRxBySiteIdAndPage(siteId, page, token, loadUpdatedSinceForCurrentRole()).blockingGet() as List<BaseFeedbackLoopChecklistItem>
    }

    /**
     * The cast expects the list to hold owner items only.
     */
    override fun saveFeedbackLoopChecklistItemForCurrentRole(list: List<BaseFeedbackLoopChecklistItem>) {
        innerDataManager.saveOwnerChecklistItems(list as List<OwnerChecklistItem>)
    }

    override fun loadFeedbackLoopChecklistItemForCurrentRole(): List<BaseFeedbackLoopChecklistItem> {
        return getAllChecklistItemsForCurrentRole()
    }

    override fun loadFeedbackLoopChecklistItemFeedbacksForCurrentRole(): List<CollaboratorChecklistItemFeedback> {
        return innerDataManager.loadAllOwnerChecklistitemFeedback()
    }

    override fun getUploadingObservableForCurrentRole(): Observable<*> {
        // These lists are filled in the first doOnNext, so they reflect local storage at
        // subscription time rather than when the Observable is built.
        var acceptedCiItemsToUpload = emptyList<Pair<Long, AcceptDoneRequest>>()
        var ciItemsWithChangedMainStatusToUpload = emptyList<Pair<Long, EditStatusForOwnerCiRequest>>()
        // Shared success counter for the progress text; it is reset to 0 when the status phase
        // starts.
        var uploadedItems = 0


        return Observable.just("")
                .doOnNext {
                    //init acceptedCiItemsToUpload list
                    acceptedCiItemsToUpload = getItemsToAcceptDone()
                    //init ciItemsWithChangedMainStatusToUpload list
                    ciItemsWithChangedMainStatusToUpload = getItemsWithChangedStatuses()
                }
                .doOnNext {
                    // Shows the starting progress, for example "... 0 / 3" for three accepted
                    // items.
                    updateDescription(context.getString(R.string.uploading_all_accepted_checklists) + " 0 / ${acceptedCiItemsToUpload.size}")
                }
                .flatMap {
                    // accept CI items
                    Observable.fromIterable(acceptedCiItemsToUpload)
                            .flatMap {
                                // Each accept request runs through flatMap, so responses may
                                // arrive in any order. A failing request is swallowed by
                                // onExceptionResumeNext, so the other items still upload, and only
                                // successes advance the counter.
                                dataManager.changeAcceptStatusForOwnerChecklistItem(it.first, it.second)
                                        .doOnSuccess {
                                            uploadedItems++
                                            val message = context.getString(R.string.uploading_all_accepted_checklists) + " " + uploadedItems + " / " + acceptedCiItemsToUpload.size
                                            updateDescription(message)
                                        }
                                        .toObservable()
                                        .onExceptionResumeNext(Observable.empty())
                            }
                            .doOnNext() {
                            }
                            .defaultIfEmpty(CollaboratorChecklistItem())
                            .takeLast(1)

                }
                .flatMap {
                    //change status for CI items
                    uploadedItems = 0

                    // The defaultIfEmpty and takeLast(1) above reduce the accept phase to exactly
                    // one emission, even with nothing to accept, so this phase starts once.
                    updateDescription(context.getString(R.string.uploading_all_changed_checklists) + " 0 / ${ciItemsWithChangedMainStatusToUpload.size}")

                    Observable.fromIterable(ciItemsWithChangedMainStatusToUpload)
                }
                .flatMap {
                    // Status uploads follow the same rules as the accept phase. The collapse to
                    // one emission that comes after makes the feedback upload start exactly once.
                    dataManager.changeMainStatusForOwnerChecklistItem(it.first, it.second)
                            .doOnSuccess {
                                uploadedItems++
                                val message = context.getString(R.string.uploading_all_changed_checklists) + " " + uploadedItems + " / " + ciItemsWithChangedMainStatusToUpload.size
                                updateDescription(message)
                            }
                            .toObservable()
                            .onExceptionResumeNext(Observable.empty())
                }
                .doOnNext() {
                }
                .defaultIfEmpty(CollaboratorChecklistItem())
                .takeLast(1)
                .flatMap {
                    //feedbacks sync
                    getUploadFeedbacksObservable()
                }
                .subscribeOn(Schedulers.io())

    }

    /**
     * Constant true, so the feedback filters above select items whose owner flag is set.
     */
    override fun isOwnerRole(): Boolean {
        return true
    }


    /**
     * Items whose accepted status changed locally; a missing id becomes 0L in the request pair.
     */
    private fun getItemsToAcceptDone(): List<Pair<Long, AcceptDoneRequest>> {
        return getAllChecklistItemsForCurrentRole()
                .asSequence()
                .filter { it.isAcceptedStatusChanged }
                .map { Pair(it.id ?: 0L, AcceptDoneRequest(getToken())) }
                .toList()
    }

    /**
     * Every item not yet uploaded is sent with its current status, or "undefined" when the status
     * is null.
     */
    private fun getItemsWithChangedStatuses(): List<Pair<Long, EditStatusForOwnerCiRequest>> {
        return getAllChecklistItemsForCurrentRole()
                .asSequence()
                .filter { !it.uploaded }
                .map {
                    // Each request carries the current token together with the item's status
                    // string.
                    Pair(it.id ?: 0L, EditStatusForOwnerCiRequest(getToken(), it.status ?: "undefined"))
                }
                .toList()
    }
}
