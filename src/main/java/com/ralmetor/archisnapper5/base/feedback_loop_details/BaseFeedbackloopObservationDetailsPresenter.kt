/*
 * Drives a detail screen for one feedback-loop checklist item. On attach it reads the item from
 * the subclass and shows either its content or an error. It keeps four collapse flags, each
 * flipped by a click handler and pushed to the view. When a photo is tapped and a URL is remote,
 * it downloads unsaved checklist pictures and then unsaved plan screenshots on an IO thread, saves
 * each to disk, stores the path through the data manager, and then opens the picture viewer on the
 * UI thread.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_details

import android.content.Context
import com.ralmetor.archisnapper5.base.BasePresenter
import com.ralmetor.archisnapper5.base.subcontractor_sync.BaseFeedbackLoopSyncPresenter
import com.ralmetor.archisnapper5.data.DataManager
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistPicture
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorPointerImage
import com.ralmetor.archisnapper5.utils.extensions.isNetworkAvailable
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.jetbrains.anko.runOnUiThread
import timber.log.Timber
import javax.inject.Inject

abstract class BaseFeedbackloopObservationDetailsPresenter<T : FeedbackLoopObservationDetailsView> constructor(val checklistUUID: String) : BasePresenter<T>() {

    var isLocationsCollapsed: Boolean = false
    var isAssigneesCollapsed: Boolean = false
    var isPhotosCollapsed: Boolean = false
    var isDescriptionsCollapsed: Boolean = false
    abstract val feedbackloopChecklistItem: BaseFeedbackLoopChecklistItem?
    @Inject lateinit var innerContext: Context
    abstract val dataManager: DataManager
    /**
     * Snapshot of the item taken at each attach, later read by the discussion handler.
     */
    var currentCollaboratorChecklistItem: BaseFeedbackLoopChecklistItem? = null

    override fun attachView(view: T) {
        super.attachView(view)
        this.loadData()
    }

    private fun loadData() {
        // The abstract item is read once per attach. The local copy lets the null check
        // smart-cast, which the mutable property would not allow.
        this.currentCollaboratorChecklistItem = this.feedbackloopChecklistItem
        val feedbackloopChecklistItem = this.currentCollaboratorChecklistItem
        if (feedbackloopChecklistItem == null) {
            viewState.showError()
        } else {
            viewState.fillContent(feedbackloopChecklistItem)
            viewState.showContent()
        }
    }

    fun onExpandLocationsDescriptionsClick() {
        // Flags start false and each click inverts them, so the section state and its toggle
        // indicator always receive the same new value.
        this.isLocationsCollapsed = !this.isLocationsCollapsed
        viewState.expandLocations(this.isLocationsCollapsed)
        viewState.setExpandLocationsStatus(this.isLocationsCollapsed)
    }

    fun onExpandCollapseAssignees() {
        this.isAssigneesCollapsed = !this.isAssigneesCollapsed
        viewState.expandAssignees(this.isAssigneesCollapsed)
        viewState.setExpandCollapseAssigneesStatus(this.isAssigneesCollapsed)
    }

    fun onDiscussClick() {
        // Falls back to "Unnamed" when no item was loaded or the item has no name.
        viewState.startDiscussActivity(
                this.checklistUUID,
                this.currentCollaboratorChecklistItem?.name ?: "Unnamed")
    }

    fun onPhotoClick(urls: ArrayList<String>, idSelected: Int, item: BaseFeedbackLoopChecklistItem, context: Context) {
        // Replaces the injected context. The save directory and the UI-thread hops below use
        // whatever context the latest tap passed.
        this.innerContext = context
        // Only URLs starting with "http" count as remote. If none do, the viewer opens at once and
        // nothing is downloaded.
        val containsOnlineItems = urls.any { it.startsWith("http") }
        if (containsOnlineItems) {
            if (!context.isNetworkAvailable()) {
                //if phones theres no network we just notify user
                viewState.showNetworkUnavailableImageDialog()
                return
            }
            //Using RxJava we going to download checklist picture and location image
            viewState.showSwipeRefresh(true)
            Observable.just(item)
                    .map {
                        it.checklistItemPictures?.filter {
                            // Skips pictures already stored locally and those with no URL to
                            // fetch, which makes the non-null assertion below hold.
                            !it.isSavedInFS && !it.url.isNullOrEmpty()
                        }.orEmpty()
                    }
                    .flatMap {
                        Observable.fromIterable(it)
                    }
                    .flatMap {
                        Observable.zip(
                                Observable.just(it),
                                this.dataManager.loadFileByUrl(it.url!!).toObservable().onExceptionResumeNext(Observable.empty()),
                                BiFunction<CollaboratorChecklistPicture, ResponseBody, Pair<CollaboratorChecklistPicture, ResponseBody>> { ciPicture, response ->
                                    Pair(ciPicture, response)
                                }
                        )
                    }
                    .doOnNext {
                        this.onLoadChecklistPictureSuccess(it.first, it.second)
                    }
                    .map { it -> "" }
                    .defaultIfEmpty("")
                    .doOnNext {
                    }
                    .flatMap {
                        Observable.just(item)
                    }
                    .map {
                        it.allPointerImage.filter {
                            // Same filter for location images: non-null, not already stored, and
                            // with a screenshot URL.
                            it != null && !it.isSavedInFS && !it.planScreenshotUrl.isNullOrEmpty()
                        }
                    }
                    .flatMap {
                        Observable.fromIterable(it)
                    }
                    .flatMap {
                        Observable.zip(
                                Observable.just(it),
                                this.dataManager.loadFileByUrl(it.planScreenshotUrl!!).toObservable().onExceptionResumeNext(Observable.empty()),
                                BiFunction<CollaboratorPointerImage, ResponseBody, Pair<CollaboratorPointerImage, ResponseBody>> { ciPicture, response ->
                                    Pair(ciPicture, response)
                                }
                        )
                    }
                    .doOnNext {
                        this.onLoadLocationImageSuccess(it.first, it.second)
                    }
                    .doFinally {
                        // doFinally runs on completion or error, so the viewer opens and the
                        // spinner stops even when downloads fail. The UI-thread hop is needed
                        // because the chain runs on the IO scheduler.
                        this.innerContext.runOnUiThread {
                            viewState.startPictureViewerActivity(item.urls, idSelected)
                            viewState.showSwipeRefresh(false)

                        }
                    }
                    .subscribeOn(Schedulers.io())
                    .subscribe({}, { Timber.e(it) })

        } else {
            innerContext.runOnUiThread {
                viewState.startPictureViewerActivity(item.urls, idSelected)
            }
        }
    }

    fun onLoadChecklistPictureSuccess(checklistPicture: CollaboratorChecklistPicture, response: ResponseBody) {
        // Checklist pictures are named by their uuid, for example uuid "a1" gives "<dir>/a1.jpg".
        val fileUrl = BaseFeedbackLoopSyncPresenter.directoryToSavePictures(this.innerContext) + "/" + checklistPicture.uuid + ".jpg"
        // The path is recorded and persisted only when the write succeeds. A failed write is only
        // logged and leaves the picture unchanged.
        if (BaseFeedbackLoopSyncPresenter.saveFileToFS(response, fileUrl)) {
            checklistPicture.filePath = fileUrl
            this.dataManager.saveCollaboratorChecklistPicture(checklistPicture)
            Timber.i("Step 3 download ci image [${checklistPicture.uuid}} upload: [${checklistPicture.uuid}} saved")
        } else {
            Timber.i("Step 3 download ci image [${checklistPicture.uuid}} not saved")
        }
    }

    fun onLoadLocationImageSuccess(image: CollaboratorPointerImage, response: ResponseBody) {
        // The file name is the last '/'-separated segment of the screenshot URL, so ".../plans/p7"
        // becomes "<dir>/p7.jpg". Two screenshots with the same last segment would map to the same
        // file.
        val imageIndexSize = image.planScreenshotUrl!!.split('/').size
        val fileUrl = BaseFeedbackLoopSyncPresenter.directoryToSavePictures(this.innerContext) + "/" +
                image.planScreenshotUrl!!.split('/')[imageIndexSize - 1] + ".jpg"
        // As with checklist pictures, filePath is set and saved only after a successful write.
        if (BaseFeedbackLoopSyncPresenter.saveFileToFS(response, fileUrl)) {
            image.filePath = fileUrl
            this.dataManager.saveCollaboratorPointerImage(image)
            Timber.i("Step 4 download LocationPicture [${image.pathOrBigUrl}}  saved")
        } else {
            Timber.i("Step 4 download LocationPicture [${image.pathOrBigUrl}} not saved")
        }
    }

    fun onExpandCollapsePhotosClick() {
        // Toggles the same way as the other sections. The view receives the new flag for both
        // visibility and indicator.
        this.isPhotosCollapsed = !this.isPhotosCollapsed
        viewState.expandPhotos(this.isPhotosCollapsed)
        viewState.setExpandCollapsePhotosStatus(this.isPhotosCollapsed)
    }

    fun onExpandCollapseDescriptionsClick() {
        this.isDescriptionsCollapsed = !this.isDescriptionsCollapsed
        viewState.expandDescriptions(this.isDescriptionsCollapsed)
        viewState.setExpandCollapseDescriptionsStatus(this.isDescriptionsCollapsed)
    }

}
