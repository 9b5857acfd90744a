/*
 * Presents the subcontractor side of the feedback-loop sync. It caches checklist items from local
 * storage, either all sites at once or one site at a time. It pulls the site list from the server
 * and deletes local sites and items that are no longer there. It uploads locally changed
 * done-statuses and then hands over to the shared feedback upload. It fills the base sync
 * presenter's role hooks, so shared sync code reads and writes collaborator data through it, with
 * `isOwnerRole` returning false.
 */
package com.ralmetor.archisnapper5.base.subcontractor_sync

import android.content.Context
import com.arellomobile.mvp.InjectViewState
import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.DataManager
import com.ralmetor.archisnapper5.data.network.models.req.ChecklistItemFeedback
import com.ralmetor.archisnapper5.data.network.models.req.ChecklistitemFeedbackRequest
import com.ralmetor.archisnapper5.data.network.models.req.ToggleOkFromFeedbackChecklist
import com.ralmetor.archisnapper5.data.network.models.req.ToggleOkFromFeedbackRequest
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorSiteItem
import com.ralmetor.archisnapper5.utils.extensions.isNullOrEmpty
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import javax.inject.Inject

/**
 * Fills the base presenter's role hooks with the collaborator (subcontractor) loaders, savers and
 * upload requests of DataManager.
 */
@InjectViewState
class SubcontractorSyncPresenter : BaseFeedbackLoopSyncPresenter() {

    @Inject
    lateinit var innerContext: Context

    @Inject
    lateinit var innerDataManager: DataManager


    /**
     * Cache of the last loaded items; null means nothing is loaded, and which items it holds is
     * tracked by idSite.
     */
    private var innerChecklistItems: List<CollaboratorChecklistItem>? = null
    private var idSite: Long = 0

    /**
     * Fills the lateinit fields below; any access before this runs throws
     * UninitializedPropertyAccessException.
     */
    init {
        App.getAppComponent().inject(this)
    }

    /**
     * Always reloads from storage before returning, so each call costs a full read of all sites'
     * items and resets idSite to -1.
     */
    override fun getAllChecklistItemsForCurrentRole(): List<BaseFeedbackLoopChecklistItem> {
        Timber.i("called get")
        updateAllChecklistItemsForCurrentRole()

        return innerChecklistItems ?: emptyList()
    }

    override fun updateAllChecklistItemsForCurrentRole() {
        Timber.i("called update")

        // The cache now holds items of all sites, so it no longer matches any single site id.
        idSite = -1L

        // While a sync runs, the loader without a realm argument is used; otherwise the base
        // class's baseRealm is passed.
        innerChecklistItems =
            if (isSyncInProgress)
                innerDataManager.loadAllCollaboratorsChecklistItems()
            else
                innerDataManager.loadAllCollaboratorsChecklistItems(baseRealm)
    }

    /**
     * Does not update idSite; getAllChecklistItemsForCurrentRole(id) records the id before calling
     * this.
     */
    fun updateAllChecklistItemsForCurrentRole(id: Long) {
        Timber.i("called update")

        innerChecklistItems =
            if (isSyncInProgress)
                innerDataManager.loadCollaboratorsChecklistItemsBySiteId(id)
            else
                innerDataManager.loadCollaboratorsChecklistItemsBySiteId(id, baseRealm)
    }

    override fun clearAllCheklistItemsForCurrentRole() {
        Timber.i("called clear")

        innerChecklistItems = null
    }

    /**
     * Goes straight to the network call; the upload loop below calls this once per changed item.
     */
    fun changeDoneStatusChecklistItem(
        ciId: Long,
        req: ToggleOkFromFeedbackRequest
    ): Single<BaseFeedbackLoopChecklistItem> {

        return innerDataManager.changeDoneStatusForSubcontractorChecklistItem(ciId, req)
    }

    override fun sendNewFeedbackForSubcontractorChecklistItemForCurrentRole(
        checklistId: Long,
        req: ChecklistitemFeedbackRequest
    ): Single<CollaboratorChecklistItemFeedback> {
        return innerDataManager.sendNewFeedbackForSubcontractorChecklistItem(checklistId, req)
    }

    override fun getSiteIds(): Observable<List<Long>> {
        updateDescription(R.string.loading_all_collaborator_sites)

        // Fetches only sites changed since the stored timestamp, prunes local sites missing from
        // the response, then saves the response.
        return dataManager
            .loadCollaboratorSitelistListRx(getToken(), loadUpdatedSinceForCurrentRole())
            .doOnSuccess { allSites ->
                removeDeletedSitesFromWebForSubcontractor(allSites)
                dataManager.saveCollaboratorsSites(allSites)
            }
            .toObservable()
            .doOnNext { updateDescription(R.string.load_observations_for_every_site) }
            .flatMap {
                // Ids are read back from storage after saving rather than from the response, and a
                // null id becomes 0.
                val sites = dataManager.loadCollaboratorsSites()
                val siteIds = sites.map { it.id ?: 0L }
                Observable.just(siteIds)
            }

    }

    override fun removeDeletedChecklistItemsFromWebForCurrentRole(allItems: List<BaseFeedbackLoopChecklistItem>) {
        // Local items that have no equal element in the server list are deleted; this reloads the
        // cache for all sites first.
        val notFoundItems = getAllChecklistItemsForCurrentRole().minus(allItems)

        notFoundItems.forEach { dataManager.deleteCollaboratorChecklistitemByUuid(it.uuid) }
    }

    private fun removeDeletedSitesFromWebForSubcontractor(allItems: List<CollaboratorSiteItem>) {
        // Same pruning for sites: every stored site that does not equal an element of the server
        // response is deleted by id.
        val notFoundItems = dataManager.loadCollaboratorsSites().minus(allItems)

        notFoundItems.forEach { dataManager.deleteCollaboratorSiteById(it.id) }
    }

    /**
     * Selects items whose uploaded flag is false; a null id becomes 0 and a null okFromFeedback is
     * sent as false.
     */
    private fun getItemsToChangeDoneStatus(): List<Pair<Long, ToggleOkFromFeedbackRequest>> {
        return getAllChecklistItemsForCurrentRole()
            .filter { !it.uploaded }
            .map {
                Pair(
                    it.id ?: 0L,
                    ToggleOkFromFeedbackRequest(
                        getToken(),
                        ToggleOkFromFeedbackChecklist(it.okFromFeedback ?: false)
                    )
                )
            }
    }

    override fun removeDeletedChecklistItemsFromWebForCurrentRole(
        id: Long,
        allItems: List<BaseFeedbackLoopChecklistItem>
    ) {
        val notFoundItems = getAllChecklistItemsForCurrentRole(id).minus(allItems)

        notFoundItems.forEach {
            dataManager.deleteCollaboratorChecklistitemByUuidAndSiteId(it.uuid, id)
        }
    }

    override fun getAllChecklistItemsForCurrentRole(id: Long): List<CollaboratorChecklistItem> {
        Timber.i("called get")
        // Reloads when the cache is null or empty or belongs to another site, so a site with no
        // items is read again on every call.
        if (innerChecklistItems.isNullOrEmpty() || idSite != id) {
            idSite = id
            updateAllChecklistItemsForCurrentRole(id)
        }
        return (innerChecklistItems ?: emptyList())
    }

    @Deprecated("Every chat item uploads on Chat screen after send")
    override fun getNewFeedbacksTextObservableForCurrentRole(): List<Pair<CollaboratorChecklistItemFeedback, ChecklistitemFeedbackRequest>> {
        // Keeps this role's unsent feedbacks that have a non-empty message and pairs each with a
        // text-only request.
        return getAllChecklistItemsForCurrentRole()
            .flatMap { it.checklistItemFeedbacks ?: emptyList() }
            .filter {
                it.isOwnerItem == isOwnerRole()
                        && !it.uploaded
                        && !it.message.isNullOrEmpty()
            }
            .map {
                Pair(
                    it,
                    ChecklistitemFeedbackRequest(
                        getToken(),
                        ChecklistItemFeedback(message = it.message)
                    )
                )
            }
    }

    @Deprecated("Every chat item uploads on Chat screen after send")
    override fun getNewFeedbacksPictureObservableForCurrentRole(): List<Pair<CollaboratorChecklistItemFeedback, ChecklistitemFeedbackRequest>> {
        // Same selection as above but for feedbacks with a file path; each image is read and
        // Base64-encoded while the list is being built.
        return getAllChecklistItemsForCurrentRole()
            .flatMap { it.checklistItemFeedbacks ?: emptyList() }
            .filter {
                it.isOwnerItem == isOwnerRole()
                        && !it.uploaded
                        && !it.filePath.isNullOrEmpty()
            }
            .map {
                val base64FileContent = BaseFeedbackLoopSyncPresenter.convertImageToBase64(it.filePath)
                Pair(
                    it,
                    ChecklistitemFeedbackRequest(
                        getToken(),
                        ChecklistItemFeedback(base64FileContent)
                    )
                )
            }
    }

    override fun updateFeedBack(feedback: CollaboratorChecklistItemFeedback, id: Long) {
        // Removes the stored record with this id before saving the server's version of the
        // feedback.
        dataManager.deleteOwnerCheckListItemsFeedBack(id)
        dataManager.updateCollaboratorChecklisitemFeedback(feedback)

        // Throws if the feedback has no checklistItemId; returns quietly when that item is not
        // stored.
        val item = dataManager.getCollaboratorChecklistItem(feedback.checklistItemId!!) ?: return

        // Attaches the feedback only when the item's list exists and lacks an equal element, so
        // repeated calls do not duplicate it.
        if (item.checklistItemFeedbacks != null && !item.checklistItemFeedbacks!!.contains(feedback)) {
            item.checklistItemFeedbacks?.add(feedback)
            dataManager.updateCollaboratorChecklistitem(item)
        }
    }

    /**
     * The site id is ignored; the count covers every unsynced collaborator item.
     */
    override fun getItemsToSyncAmountForCurrentRole(id: Long): Int {
        return dataManager.getCollaboratorNotSyncedItemsAmount()
    }

    override fun getCurrentSavedFeedbackFromLocalStorageForCurrentRole(savedFeedbackId: Long): CollaboratorChecklistItemFeedback? {

        return dataManager.loadAllCollaboratorChecklistitemFeedback()
            .firstOrNull { it.id == savedFeedbackId }
    }

    override fun loadUpdatedSinceForCurrentRole(): String {
        return dataManager.loadUpdatedSince()
    }

    override fun loadFeedbackLoopChecklistItemListRxBySideAndPageWithBlockingForCurrentRole(
        siteId: Long,
        page: Long,
        token: String,
        updatedSince: String
    ): List<BaseFeedbackLoopChecklistItem> {
        // Blocks the calling thread until the page arrives; the updatedSince argument is not used,
        // and the stored timestamp is read again.
        return dataManager.loadCollaboratorChecklistListRxBySiteIdAndPage(
            siteId,
            page,
            token,
            loadUpdatedSinceForCurrentRole()
        ).blockingGet() as List<BaseFeedbackLoopChecklistItem>
    }

    override fun saveFeedbackLoopChecklistItemForCurrentRole(list: List<BaseFeedbackLoopChecklistItem>) {
        // Assumes every element is a CollaboratorChecklistItem, because the DataManager saver
        // takes that type.
        dataManager.saveCollaboratorChecklistItems(list as MutableList<CollaboratorChecklistItem>)
    }

    override fun loadFeedbackLoopChecklistItemForCurrentRole(): List<BaseFeedbackLoopChecklistItem> {
        return getAllChecklistItemsForCurrentRole()
    }

    override fun loadFeedbackLoopChecklistItemFeedbacksForCurrentRole(): List<CollaboratorChecklistItemFeedback> {
        return dataManager.loadAllCollaboratorChecklistitemFeedback()
    }

    override fun updateFeedbackLoopChecklistItemFeedbackForCurrentRole(checklistFeedback: CollaboratorChecklistItemFeedback) {
        dataManager.updateCollaboratorChecklisitemFeedback(checklistFeedback)
    }

    /**
     * The base class reads context and dataManager through these overrides, so both resolve to the
     * injected instances.
     */
    override val context: Context
        get() = innerContext

    override val dataManager: DataManager
        get() = innerDataManager

    override fun getUploadingObservableForCurrentRole(): Observable<*> {
        // Both locals are captured by the stream, so the list and counter are shared by every step
        // of one subscription.
        var ciItemsWithChangedStatusToUpload: List<Pair<Long, ToggleOkFromFeedbackRequest>> =
            emptyList()

        var uploadedItems = 0

        // A single trigger item makes the changed items get collected at subscription time, not
        // when the observable is built.
        return Observable.just("")
            .doOnNext {
                ciItemsWithChangedStatusToUpload = getItemsToChangeDoneStatus()
            }
            .doOnNext {
                // Starts the progress text at zero, e.g. three changed items give "… 0 / 3", then
                // 1 / 3, 2 / 3, 3 / 3 as uploads succeed.
                updateDescription(
                    context.getString(R.string.uploading_all_changed_checklists) +
                            " 0 / ${ciItemsWithChangedStatusToUpload.size}"
                )
            }
            .flatMap {
                // Each toggle request runs as its own inner stream; a request that fails with an
                // Exception is replaced by an empty stream, so it is neither counted nor stops the
                // rest.
                Observable.fromIterable(ciItemsWithChangedStatusToUpload)
                    .flatMap { it ->
                        changeDoneStatusChecklistItem(it.first, it.second)
                            .doOnSuccess {
                                // Counts only successful uploads, so the final text may stay below
                                // the total when some requests failed.
                                uploadedItems += 1

                                updateDescription(
                                    context.getString(R.string.uploading_all_changed_checklists) +
                                            " $uploadedItems / ${ciItemsWithChangedStatusToUpload.size}"
                                )
                            }
                            .toObservable()
                            .onExceptionResumeNext(Observable.empty())
                    }
                    .doOnNext {}
                    // placeholder item so the feedback upload still runs when no status changed
                    .defaultIfEmpty(CollaboratorChecklistItem())
                    .takeLast(1)
                    .flatMap { getUploadFeedbacksObservable() }
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Makes the feedback filters above pick items whose isOwnerItem is false.
     */
    override fun isOwnerRole() = false
}
