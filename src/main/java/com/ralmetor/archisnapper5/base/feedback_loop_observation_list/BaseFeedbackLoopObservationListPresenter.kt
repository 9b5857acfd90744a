/*
 * Drives a list screen of checklist observations for one site: it pushes the current role's items
 * to the view, reacts to callbacks from a sync process, forwards filter and click events, and
 * downloads remote pictures before opening the picture viewer. Subclasses supply the data manager,
 * the context, the item query and the updated-since step. One default Realm instance is opened
 * when the presenter is built and closed only by clearRealm. Between those two points it is used
 * to make detached copies for background downloads. Each sync callback ends with fillData, so the
 * list is always rebuilt from stored items.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_observation_list

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BasePresenter
import com.ralmetor.archisnapper5.base.presenter_interraction.FeedbackLoopSyncPresenterInteraction
import com.ralmetor.archisnapper5.base.subcontractor_sync.BaseFeedbackLoopSyncPresenter
import com.ralmetor.archisnapper5.data.DataManager
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistPicture
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorPointerImage
import com.ralmetor.archisnapper5.data.network.models.resp.OwnerChecklistItem
import com.ralmetor.archisnapper5.utils.extensions.isNetworkAvailable

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import okhttp3.ResponseBody

import org.jetbrains.anko.runOnUiThread

import timber.log.Timber

import java.io.File

abstract class BaseFeedbackLoopObservationListPresenter(val siteId: Long) : BasePresenter<FeedbackLoopObservationListView>(), FeedbackLoopSyncPresenterInteraction {

    /**
     * Opened on the constructing thread and released only through clearRealm.
     */
    val baseRealm = Realm.getDefaultInstance()

    abstract fun getDataManager(): DataManager

    abstract fun getContext(): Context

    abstract fun setUpdatedSinceForCurrentRole()

    /**
     * Chooses between the content and empty states. An empty list is still pushed so the adapter
     * drops stale rows. Exceptions thrown by the view calls are printed and swallowed, which
     * leaves the previous view state on screen.
     */
    private fun fillData() {
        Timber.e("--- fillData")
        val items = getItemsForCurrentSiteForCurrentRole()
        try {
            if (items.isNotEmpty()) {
                viewState.updateDataInAdapter(items)
                viewState.showContent()
            } else {
                viewState.updateDataInAdapter(listOf())
                viewState.showEmpty()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    abstract fun getItemsForCurrentSiteForCurrentRole(): List<BaseFeedbackLoopChecklistItem>

    /**
     * True shows progress in the bottom status bar, as for timer-driven syncs. False shows
     * full-screen loading and hides the bar.
     */
    private fun startSyncProcess(showSyncStatus: Boolean = false) {
        if (showSyncStatus) {
            viewState.showSyncStatusProgress(true)
            viewState.showBottomUpdateStatus()
        } else {
            viewState.showLoading()
            viewState.hideBottomUpdateStatus()
        }
    }

    final override fun onAlreadyInSyncProcess() {

    }

    final override fun attachView(view: FeedbackLoopObservationListView) {
        super.attachView(view)
    }

    /**
     * The skip list is cleared only after a successful sync. The subclass's updated-since step
     * always runs before the list is refilled and the progress icon is hidden.
     */
    final override fun onMainChainComplete(isAfterSuccessSync: Boolean) {
        if (isAfterSuccessSync) {
            viewState.clearObservationsToSkipWhenFilteringList()

        }
        setUpdatedSinceForCurrentRole()
        fillData()
        viewState.showSyncStatusProgress(false)
    }

    /**
     * Uses a generic string when the throwable has no message. The list is still refilled, so
     * stored items stay visible after a failed sync.
     */
    final override fun onMainChainError(throwable: Throwable) {
        logException(throwable)
        viewState.showMessage(throwable?.message ?: getContext().getString(R.string.oops_something_went_wrong))
        viewState.showSyncStatusProgress(false)
        fillData()
    }

    override fun updateSynkIcon(isShow: Boolean) {
        viewState.showSyncStatusProgress(isShow)
    }

    /**
     * The bar is shown first so the new text is visible even if the bar was hidden.
     */
    final override fun updateSyncStatusDescription(text: String) {
        viewState.showBottomUpdateStatus()
        viewState.updateSyncStatusDescription(text)
    }

    final override fun onStartTimerSyncProcess() {
        startSyncProcess(true)
    }

    /**
     * "not_ok" only shows the extra NOK filters and leaves the adapter filter unchanged. Any other
     * status, such as "ok", hides those filters and filters the adapter.
     */
    fun filterListByStatus(status: String) {
        if (status == "not_ok") {
            viewState.showNokFilters()
        } else {
            viewState.hideNokFilters()
            viewState.filterAdapterByStatus(status)
        }
    }

    fun filterListByNOKDoneStatus(doneStatus: String) {
        viewState.filterAdapterByNOKDoneStatus(doneStatus)
    }

    fun onDiscussClick(item: BaseFeedbackLoopChecklistItem) {
        // uuid must be non-null, otherwise this throws. A null name is shown as "Unnamed".
        viewState.startDiscussActivity(item.uuid!!, item.name ?: "Unnamed")
    }

    fun onQueryTextChange(newText: String) {
        viewState.filterAdapterByQuery(newText)
    }


    @SuppressLint("CheckResult")
    fun onChecklistItemClick(feedbackLoopChecklistItem: BaseFeedbackLoopChecklistItem?) {
        // A null item or a null uuid opens the detail activity with an empty string.
        val uuidChecklistItem = feedbackLoopChecklistItem?.uuid ?: ""
        viewState.startObservationDetailActivity(uuidChecklistItem)
    }

    @SuppressLint("CheckResult")
    fun onPhotoClick(urls: ArrayList<String>, selectedId: Int, item: BaseFeedbackLoopChecklistItem) {
        // An empty url list does nothing. If at least one url starts with "http", the download
        // path is taken. Otherwise the viewer opens at once.
        if (urls.isNotEmpty()) {
            var isNeedToDownload = false
            urls.forEach {
                if (it.startsWith("http")) isNeedToDownload = true
            }

            if (isNeedToDownload) {

                if (!isNetworkAvailable(getContext())) {
                    viewState.showNetworkUnavailableImageDialog()
                    return
                }
                // detached copy used by the background download chain
                val newItem = if (item is OwnerChecklistItem) {
                    baseRealm.copyFromRealm(item)
                } else {
                    // Items that are not OwnerChecklistItem are cast to CollaboratorChecklistItem,
                    // so any other subtype throws here.
                    baseRealm.copyFromRealm(item as CollaboratorChecklistItem)
                }
                // Phase one downloads each picture that is not saved locally and has a url. A
                // failed download resumes as empty, so only that picture is dropped. The map to ""
                // with defaultIfEmpty lets the plan-screenshot phase run even when no picture was
                // downloaded.
                Observable.just(newItem)
                        .map { itm ->
                            itm.checklistItemPictures?.filter { item ->
                                !item.isSavedInFS && !item.url.isNullOrEmpty()
                            }.orEmpty()
                        }
                        .flatMap { Observable.fromIterable(it) }
                        .flatMap { chkListPicture ->
                            Observable.zip(Observable.just(chkListPicture), getDataManager().loadFileByUrl(chkListPicture.url!!)
                                    .toObservable().onExceptionResumeNext(Observable.empty())
                            , BiFunction<CollaboratorChecklistPicture, ResponseBody, Pair<CollaboratorChecklistPicture, ResponseBody>> { ciPicture, response ->
                                return@BiFunction Pair(ciPicture, response)
                            })
                        }.doOnNext {
                            Log.e("", "test1331")
                            // Runs on the io scheduler, so the file write and the Realm save
                            // happen off the UI thread.
                            onLoadChecklistPictureSuccess(it.first, it.second)
                        }.map { "" }.defaultIfEmpty("")
                        .doOnNext {
                        }
                        .flatMap {
                            // Switches back to the detached item to collect its pointer images.
                            Observable.just(newItem)
                        }

                        .map { it.allPointerImage.filter { item -> item?.isSavedInFS == false && !item.planScreenshotUrl.isNullOrEmpty() } }
                        .flatMap { Observable.fromIterable(it) }
                        .flatMap { locationImage ->
                            Observable.zip(Observable.just(locationImage), getDataManager().loadFileByUrl(locationImage.planScreenshotUrl!!)
                                    .toObservable().onExceptionResumeNext(Observable.empty())
                            , BiFunction<CollaboratorPointerImage, ResponseBody, Pair<CollaboratorPointerImage, ResponseBody>> { ciPicture, response ->
                                return@BiFunction Pair(ciPicture, response)
                            })
                        }.doOnNext {
                            // The same resume-as-empty rule applies, so a screenshot whose
                            // download failed never reaches this save.
                            onLoadLocationImageSuccess(it.first, it.second)
                        }.doFinally {
                            // doFinally fires on both completion and error, so the viewer opens
                            // even when downloads fail. The call hops to the UI thread because the
                            // chain runs on io.
                            getContext().runOnUiThread {
                                viewState.startPictureViewerActivity(item.urls, selectedId)
                            }
                        }.subscribeOn(Schedulers.io())
                        .subscribe({}, { Timber.e(it) })
            } else {
                getContext().runOnUiThread {
                    viewState.startPictureViewerActivity(item.urls, selectedId)
                }
            }
        }

    }

    fun onLoadChecklistPictureSuccess(checklistPicture: CollaboratorChecklistPicture, response: ResponseBody) {
        // The file is named after the picture uuid in the shared pictures directory. For example,
        // uuid "abc" becomes "<dir>/abc.jpg".
        val filePath = ("" + BaseFeedbackLoopSyncPresenter.directoryToSavePictures(getContext()) + "/" + checklistPicture.uuid + ".jpg")

        // The containment check runs first, so nothing is written outside the directory. filePath
        // and Realm are updated only when the save returns true.
        if (isInsidePicturesDirectory(filePath) && BaseFeedbackLoopSyncPresenter.saveFileToFS(response, filePath)) {
            //set new path to resource to checklistPicture object
            checklistPicture.filePath = filePath

            //save checklistPicture to realm
            getDataManager().saveCollaboratorChecklistPicture(checklistPicture)

            Timber.i("Step 3 download ci image [${checklistPicture.uuid}} upload: [${checklistPicture.uuid}}" +
                    " saved")
        } else {
            Timber.i("Step 3 download ci image [${checklistPicture.uuid}} not saved")
        }
    }

    fun onLoadLocationImageSuccess(image: CollaboratorPointerImage, response: ResponseBody) {
        val planScreenshotUrl = image.planScreenshotUrl!!
        // fsUri is the number of '/'-separated segments, and the last segment becomes the file
        // name. For example, ".../plans/shot1.png" becomes "<dir>/shot1.png.jpg".
        val fsUri = planScreenshotUrl!!.split('/').size
        val filePath = ("" + BaseFeedbackLoopSyncPresenter.directoryToSavePictures(getContext()) + "/" + planScreenshotUrl.split('/')[fsUri - 1] + ".jpg")

        // Same rule as for checklist pictures: the image is saved to Realm only after a successful
        // write inside the pictures directory.
        if (isInsidePicturesDirectory(filePath) && BaseFeedbackLoopSyncPresenter.saveFileToFS(response, filePath)) {
            //set new path to resource to image object
            image.filePath = filePath

            //save image to realm
            getDataManager().saveCollaboratorPointerImage(image)
            Timber.i("Step 4 download LocationPicture [${image.pathOrBigUrl}}  saved")
        } else {
            Timber.i("Step 4 download LocationPicture [${image.pathOrBigUrl}} not saved")
        }
    }

    /**
     * onPhotoClick copies objects through this instance, so it must not run after this call.
     */
    fun clearRealm() {
        baseRealm.close()
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Requiring the base path plus a separator as
     * a prefix rejects the directory itself and siblings such as "<dir>2/x.jpg". Any exception
     * counts as outside the directory.
     */
    private fun isInsidePicturesDirectory(filePath: String): Boolean {
        return try {
            val basePath = File("" + BaseFeedbackLoopSyncPresenter.directoryToSavePictures(getContext())).canonicalPath
            val targetPath = File(filePath).canonicalPath
            targetPath.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
        } catch (e: Exception) {
            false
        }
    }


}
