/*
 * Runs a sync for the current role and keeps its progress text up to date. A manual or timer
 * trigger starts an Rx chain with these steps: make sure the user settings are stored, run the
 * role's upload observable, fetch checklist items page by page for each site, prune and save them
 * locally, then send any feedback not yet uploaded. Subclasses supply every role-specific load,
 * save and network call through the abstract members, and this class orders them and reports
 * progress to the attached interaction. Downloaded pictures are written under the app's external
 * "pictures" directory, and their paths are stored back on the models.
 */
package com.ralmetor.archisnapper5.base.subcontractor_sync

import android.content.Context
import android.util.Base64

import com.arellomobile.mvp.MvpView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.presenter.BaseTimerSyncPresenter
import com.ralmetor.archisnapper5.base.presenter_interraction.FeedbackLoopSyncPresenterInteraction
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences
import com.ralmetor.archisnapper5.data.models.User
import com.ralmetor.archisnapper5.data.network.models.req.ChecklistItemFeedback
import com.ralmetor.archisnapper5.data.network.models.req.ChecklistitemFeedbackRequest
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistPicture
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorPointerImage
import com.ralmetor.archisnapper5.data.network.models.resp.SettingsResponse
import com.ralmetor.archisnapper5.helpers.InternalHelper
import com.ralmetor.archisnapper5.utils.RealmUtils
import com.ralmetor.archisnapper5.utils.applySchedulers
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import okhttp3.ResponseBody

import timber.log.Timber

/**
 * Timer state used here, such as isSyncInProgress, siteIdLoad, isTimerStarted and dataManager,
 * comes from BaseTimerSyncPresenter. This class only sequences the abstract role members below.
 */
abstract class BaseFeedbackLoopSyncPresenter(): BaseTimerSyncPresenter<MvpView>() {

    companion object {

        /**
         * The two tag constants are not read inside this class.
         */
        const val PRESENTER_TAG_OWNER = "sync_owner"
        const val PRESENTER_TAG_COLLABORATOR = "sync_collaborator"

        @JvmStatic
        fun directoryToSavePictures(context: Context): String {

            // The !! throws if getExternalFilesDir returns null, for example when external storage
            // is unavailable. Every picture path built in this class starts from this directory.
            return context.getExternalFilesDir("pictures")!!.absolutePath

        }

        /**
         * Converts image, defined by image path string to base64 string.
         */
        fun convertImageToBase64(filePath: String?): String {
            // We don't have image file - no need to convert
            if (filePath.isNullOrEmpty()) return ""

            // Stays empty when the file is missing, so callers get an empty string both for no
            // path and for a missing file. Other IO errors are not caught here and propagate to
            // the caller.
            var result = ""
            // Try to read file and to convert it to Base64 string
            try {
                // Reads the whole file into memory in one call; despite its name the value is a
                // byte array.
                val inputStream = File(filePath).readBytes()
                // Android's Base64.DEFAULT inserts line breaks into long output, and those breaks
                // end up inside the data URI.
                val encoded = Base64.encodeToString(inputStream, Base64.DEFAULT)
                // The prefix always says PNG, whatever the file holds. For example, bytes that
                // encode to "abc" give "data:image/png;base64,abc".
                result = "data:image/png;base64,$encoded"
            } catch (e: FileNotFoundException) {
                Timber.i(e)
            }
            return result
        }

        /**
         * Saves response body to the file at the given path.
         */
        fun saveFileToFS(responseBody: ResponseBody?, path: String?): Boolean {
            // Returns false without touching the file system when there is no body or no
            // destination path.
            if (responseBody == null || path.isNullOrEmpty()) return false
            try {
                val futureStudioIconFile = File(path)
                Timber.i("Saving file to path: ${futureStudioIconFile.absoluteFile}")
                // Any existing file at the path is removed first, so the download replaces it
                // completely rather than mixing with old content.
                if (futureStudioIconFile.exists()) futureStudioIconFile.delete()
                var inputStream: InputStream? = null
                var outputStream: OutputStream? = null
                try {
                    // Copies in 4096-byte chunks, so large images are never held in memory whole.
                    val fileReader = ByteArray(4096)
                    inputStream = responseBody.byteStream()
                    outputStream = FileOutputStream(futureStudioIconFile)
                    while (true) {
                        val read = inputStream.read(fileReader)
                        // read returns -1 at end of stream; any other count means only that many
                        // bytes of the buffer are written on this pass.
                        if (read == -1) break
                        outputStream.write(fileReader, 0, read)
                    }
                    outputStream.flush()
                    // True is returned only after the whole body has been copied and flushed.
                    return true
                } catch (e: IOException) {
                    Timber.i(e)
                    return false
                } finally {
                    inputStream?.close()
                    outputStream?.close()
                }
            } catch (e: IOException) {
                Timber.i(e)
                return false
            }
        }

    }

    /**
     * Called before the upload step of syncRx, and again after a successful chain completes.
     */
    abstract fun updateAllChecklistItemsForCurrentRole()

    abstract fun getAllChecklistItemsForCurrentRole(): List<BaseFeedbackLoopChecklistItem>?

    abstract fun getAllChecklistItemsForCurrentRole(id: Long): List<BaseFeedbackLoopChecklistItem>?

    abstract fun loadFeedbackLoopChecklistItemFeedbacksForCurrentRole(): List<CollaboratorChecklistItemFeedback>

    abstract fun loadFeedbackLoopChecklistItemForCurrentRole(): List<BaseFeedbackLoopChecklistItem>

    /**
     * The site-scoped overload below is used when exactly one site was downloaded; this one is
     * used when several were.
     */
    abstract fun removeDeletedChecklistItemsFromWebForCurrentRole(allItems: List<BaseFeedbackLoopChecklistItem>)

    abstract fun removeDeletedChecklistItemsFromWebForCurrentRole(id: Long, allItems: List<BaseFeedbackLoopChecklistItem>)

    /**
     * Called after pruning, with the merged item list of every downloaded site.
     */
    abstract fun saveFeedbackLoopChecklistItemForCurrentRole(list: List<BaseFeedbackLoopChecklistItem>)

    /**
     * Called only after a feedback picture was written to disk and its filePath set.
     */
    abstract fun updateFeedbackLoopChecklistItemFeedbackForCurrentRole(checklistFeedback: CollaboratorChecklistItemFeedback)

    /**
     * This and the next deprecated member are read only by getUploadFeedbacksObservable.
     */
    @Deprecated("Every chat item uploads on Chat screen after send")
    abstract fun getNewFeedbacksTextObservableForCurrentRole(): List<Pair<CollaboratorChecklistItemFeedback, ChecklistitemFeedbackRequest>>

    @Deprecated("Every chat item uploads on Chat screen after send")
    abstract fun getNewFeedbacksPictureObservableForCurrentRole(): List<Pair<CollaboratorChecklistItemFeedback,ChecklistitemFeedbackRequest>>

    abstract fun getCurrentSavedFeedbackFromLocalStorageForCurrentRole(savedFeedbackId: Long): CollaboratorChecklistItemFeedback?

    abstract fun sendNewFeedbackForSubcontractorChecklistItemForCurrentRole(checklistId: Long, req: ChecklistitemFeedbackRequest): Single<CollaboratorChecklistItemFeedback>

    /**
     * Called once per page inside the download loop and blocks its thread; an empty result ends
     * paging for that site.
     */
    abstract fun loadFeedbackLoopChecklistItemListRxBySideAndPageWithBlockingForCurrentRole(siteId: Long, page: Long, token: String, updatedSince: String): List<BaseFeedbackLoopChecklistItem>

    /**
     * Receives the feedback after the server reply has been copied into it, together with the id
     * it had locally.
     */
    abstract fun updateFeedBack(feedback: CollaboratorChecklistItemFeedback, id: Long)

    /**
     * Used for the download only when syncRx was given site id 0.
     */
    abstract fun getSiteIds(): Observable<List<Long>>

    /**
     * Each item this emits runs the site-id and download steps once. If it completes without
     * emitting, those steps are skipped and the chain completes directly.
     */
    abstract fun getUploadingObservableForCurrentRole(): Observable<*>

    /**
     * Read again for every page request, not once per sync.
     */
    abstract fun loadUpdatedSinceForCurrentRole(): String

    abstract fun isOwnerRole(): Boolean

    /**
     * Called from detachView before the base detach.
     */
    abstract fun clearAllCheklistItemsForCurrentRole()

    abstract val context: Context

    /** Interaction with UI to update loading label and list */
    var interaction: FeedbackLoopSyncPresenterInteraction? = null
    set(value) {
        field = value
        restoreMessageAndLoadingState()
    }

    /**
     * Reset to zero each time a timer-driven sync starts.
     */
    var sinhronizeTime = 0L
    /** Base realm instance */
    lateinit var baseRealm: Realm
    /** Last description shown in the sync status */
    protected var previousDescriptionState: String = ""

    fun onLoadChecklistFeedbackPictures(checklistFeedback: CollaboratorChecklistItemFeedback, response: ResponseBody) {
        // The file is named after the feedback id.
        val filePath = directoryToSavePictures(context) + "/" + checklistFeedback.id + ".jpg"
        // The model changes only when the write succeeds, so a failed download leaves the previous
        // path untouched.
        if (saveFileToFS(response, filePath)) {
            // Update file path value in feedback
            checklistFeedback.filePath = filePath
            // Save update value in model
            updateFeedbackLoopChecklistItemFeedbackForCurrentRole(checklistFeedback)
        }
    }

    /**
     * Saves picture for checklist item from response.
     */
    fun onLoadChecklistPictureSuccess(checklistPicture: CollaboratorChecklistPicture, response: ResponseBody) {
        val filePath = directoryToSavePictures(context) + "/" + checklistPicture.uuid + ".jpg"
        // The directory check runs first, so a uuid whose path segments resolve outside the
        // pictures directory is rejected before anything is written.
        if (isInPicturesDirectory(filePath) && saveFileToFS(response, filePath)) {
            // Update file path value in checklist image
            checklistPicture.filePath = filePath
            // Save update value in model
            dataManager.saveCollaboratorChecklistPicture(checklistPicture)
        } else {
            Timber.i("Step 3 download ci image [${checklistPicture.uuid}} not saved")
        }
    }

    /**
     * Saves location image from model an response accordingly.
     */
    fun onLoadLocationImageSuccess(image: CollaboratorPointerImage, response: ResponseBody) {
        val filePath = directoryToSavePictures(context) + "/" +
                image.planScreenshotUrl!!.split('?').get(image.planScreenshotUrl!!.split('?').size-1) + ".jpg"
        if (isInPicturesDirectory(filePath) && saveFileToFS(response, filePath)) {
            // Update file path value in location image
            image.filePath = filePath
            // Save update value in model
            dataManager.saveCollaboratorPointerImage(image)
            Timber.i("Step 4 download LocationPicture [${image.pathOrBigUrl}}  saved")
        } else {
            Timber.i("Step 4 download LocationPicture [${image.pathOrBigUrl}} not saved")
        }
    }



    /** Returns true if the given path resolves to a location inside the pictures directory */
    private fun isInPicturesDirectory(filePath: String): Boolean {
        // Both paths are made canonical so that ".." segments and symlinks are resolved before
        // comparing.
        val baseDir = File(directoryToSavePictures(context)).canonicalPath
        val target = File(filePath).canonicalPath
        // Appending the separator stops a sibling such as "pictures2" from matching, and it also
        // rejects the directory itself.
        return target.startsWith(baseDir + File.separator)
    }

    /** Returns current saved token from shared preferences */
    protected fun getToken(): String {
            // Read fresh on each call, so a token stored mid-sync is used by later page requests.
            return ManagerSharedPreferences.getToken()
    }

    /**
     * Restores the loading state when no sync is running
     */
    private fun restoreMessageAndLoadingState() {
        // While a sync runs nothing is reported, and the running chain reports its own end.
        // Otherwise this completion without success marks the sync finished, leaves the status
        // text as it is, and tells the interaction.
        if (!isSyncInProgress) {
            onMainChainComplete(false,0)
        }
    }

    /**
     * Always refreshes the status text with this site's pending count, and marks the sync finished
     * only when none is running.
     */
    fun restoreMessageAndLoadingState(id: Long, context: Context) {
        updateDescription(getOnEndSyncText(id))
        if (!isSyncInProgress) {
            setSyncFinished()
        }
    }

    fun showErrorDialog(title: String, errorMessage: String, context: Context) {
        // The dialog is built with the caller's context, while its strings come from the
        // presenter's context. The support text is appended directly after the message.
        DialogCustom().title(title)
            .body(errorMessage + this.context.getString(R.string.mail_us_at_support_archisnapper_com))
            .firstButtonText(this.context.getString(R.string.ok))
            .onlyFirstButton()
            .build(context).show()
    }

    private fun syncRx(siteIdLoad: Long) {
        Timber.i("--- syncRx siteId: " + siteIdLoad)
        // Stored so that sync() can detect a repeat request for the same site; 0 means every site,
        // as the download step below shows.
        this.siteIdLoad = siteIdLoad
        // User data availability is checked once, when the chain is built, not at subscription
        // time.
        rxAddSubscription(Observable.just(User.isUserIdAndNameAvailable())
            .flatMap { isUserDataAvailable ->
                // If user credentials are not available
                // Try to load user credentials from web
                if (!isUserDataAvailable) {
                    val token = ManagerSharedPreferences.getToken()
                    // Settings are fetched on the io scheduler, and their response flows to the
                    // next step for saving.
                    return@flatMap dataManager.loadUserSettingsRx(token).toObservable().subscribeOn(Schedulers.io())
                } else
                    return@flatMap Observable.just("")
            }
            .flatMap {
                // Save settings in realm
                if (it is SettingsResponse) {
                    val id = it.userId
                    val name = it.userName
                    val lang = it.userLang
                    val accSettings = it.accountSettings?.softDelete
                    val checkinAtWorkSetting = it.accountSettings?.checkinAtWork
                    User.saveUserSettings(id, name, lang, accSettings, checkinAtWorkSetting)
                }
                return@flatMap Observable.just("")
        }
        .flatMap {
            // Local items are refreshed before the role's uploads run.
            updateAllChecklistItemsForCurrentRole()
            return@flatMap getUploadingObservableForCurrentRole()
        }
        .flatMap {
            return@flatMap getSiteIds()
        }
        .flatMap {sideIds ->
           if (siteIdLoad != 0.toLong())
                return@flatMap getDownloadingObservableForCurrentRole(listOf(siteIdLoad))
            else
                return@flatMap getDownloadingObservableForCurrentRole(sideIds)
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
            }, { error ->
                onMainChainError(error, siteIdLoad)
                // On error the interaction receives onMainChainError and then
                // onMainChainComplete(false), and the Realm file is compacted between the two.
                RealmUtils.compressRealm()
                onMainChainComplete(false, siteIdLoad)
            }, {
                // Actions on Complete
                setFirstTimeSyncSuccess()
                updateAllChecklistItemsForCurrentRole()
                onMainChainComplete(true, siteIdLoad)
                RealmUtils.compressRealm()
            }))
    }

    fun getDownloadingObservableForCurrentRole(siteIds: List<Long>): Observable<*> {
        // Any count above one selects the every-site text, and one or zero ids select the
        // current-site text.
        interaction?.updateSynkIcon(true)
        if (siteIds.size > 1) {
            updateDescription(R.string.load_observations_for_every_site)
        } else {
            updateDescription(R.string.load_observations_for_current_site)
        }
        var tempBaseFeedbackLoopChecklistItem = listOf<BaseFeedbackLoopChecklistItem>()
        // Each inner step emits a single ready list, so the sites are paged one after another on
        // the io thread.
        return Observable.fromIterable(siteIds)
            .flatMap { siteId ->
                var tempChecklistitems = listOf<BaseFeedbackLoopChecklistItem>()
                var resultChecklistitems = mutableListOf<BaseFeedbackLoopChecklistItem>()
                // Pages start at 1 and are requested until one comes back empty. For example,
                // pages of 50 and 20 items followed by an empty third page give 70 items after
                // three requests.
                var page = 1L
                do {
                    tempChecklistitems = loadFeedbackLoopChecklistItemListRxBySideAndPageWithBlockingForCurrentRole(siteId, page++, getToken(), loadUpdatedSinceForCurrentRole())
                    resultChecklistitems.addAll(tempChecklistitems)
                } while (!tempChecklistitems.isNullOrEmpty())
                tempBaseFeedbackLoopChecklistItem = resultChecklistitems;
                return@flatMap Observable.just(resultChecklistitems)
            }
            .reduce { allItems, pageItems ->
                allItems.addAll(pageItems)
                return@reduce allItems
            }
            .toObservable()
            .doOnNext { checkListItems ->
                if (siteIds.size == 1) {
                    removeDeletedChecklistItemsFromWebForCurrentRole(siteIds.get(0), checkListItems)
                } else {
                    removeDeletedChecklistItemsFromWebForCurrentRole(checkListItems)
                }

                // Saving runs after pruning on the same merged list.
                saveFeedbackLoopChecklistItemForCurrentRole(checkListItems)
            }
            .doOnNext {
                updateDescription(R.string.load_all_comment)
            }
            .flatMap {
                // Feedbacks are read from local storage after the save, one emission per feedback.
                return@flatMap Observable.fromIterable(loadFeedbackLoopChecklistItemFeedbacksForCurrentRole())
            }
            .map { feedback ->
                if (!feedback.uploaded!!) {
                    uploadComment(feedback)
                }
            }
            .subscribeOn(Schedulers.io())
    }

    protected fun updateDescription(intRes: Int) {
        // Resolves the resource through the presenter context and delegates to the text overload,
        // so the value is also remembered.
        val str = context?.getString(intRes)
        updateDescription(str!!)
    }

    private fun uploadComment(feedback: CollaboratorChecklistItemFeedback) {
        // Without network nothing is sent, and the feedback stays marked as not uploaded locally.
        if (InternalHelper.isNetworkAvailable(context)) {
            // A picture takes precedence: when a file path exists only the image is sent, and the
            // message is sent only for feedbacks without a file.
            if( feedback.filePath != null && feedback.filePath?.isNotEmpty()!!) {
                // A missing file yields an empty string, and that string is still sent as the
                // image.
                val imageBase64 = convertImageToBase64(feedback.filePath!!)
                // Captured before copyValue, so updateFeedBack receives the id the feedback had
                // locally.
                val localId = feedback.id
                val request = ChecklistitemFeedbackRequest(getToken(), ChecklistItemFeedback(imageBase64))
                // Each send is its own subscription outside the main chain, so the sync can report
                // completion before these requests finish. A failure is only printed, and a null
                // checklistItemId is sent as 0.
                rxAddSubscription(sendNewFeedbackForSubcontractorChecklistItemForCurrentRole(feedback.checklistItemId ?: 0, request).applySchedulers().subscribe( {
                    feedback.copyValue(it)
                    updateFeedBack(feedback, localId!!)
                }, { t -> t.printStackTrace() }))
            } else if (feedback.message != null && !feedback.message.isNullOrEmpty()){
                val localId = feedback.id
                val request = ChecklistitemFeedbackRequest(getToken(), ChecklistItemFeedback(null, feedback.message))
                rxAddSubscription(sendNewFeedbackForSubcontractorChecklistItemForCurrentRole(feedback.checklistItemId ?: 0, request).applySchedulers().subscribe( {
                    feedback.copyValue(it)
                    updateFeedBack(feedback, localId!!)
                }, { t -> t.printStackTrace() }))
            }
        }
    }

    protected fun updateDescription(text: String) {
        Timber.i("update text = $text")
        // The UI is updated only when an interaction is attached, but the text is remembered
        // either way.
        interaction?.updateSyncStatusDescription(text)
        previousDescriptionState = text
    }

    /**
     * Call only when all API calls are completed.
     *
     * @param isAfterSuccessSync -> boolean value which is [true] if sync finished successful.
     */
    private fun onMainChainComplete(isAfterSuccessSync: Boolean, id: Long) {
        // Update global sync indicators
        setSyncFinished()
        // After a failed or interrupted run the previous status text is left unchanged.
        if (isAfterSuccessSync) {
            updateDescription(getOnEndSyncText(id))
        }
        interaction?.onMainChainComplete(isAfterSuccessSync)
    }

    fun updateLabel(id: Long) {
        updateDescription(getOnEndSyncText(id))
    }

    /**
     * Unlike the completion path, this always refreshes the status text with the site's pending
     * count.
     */
    private fun onMainChainError(e: Throwable, id: Long) {
        setSyncFinished()
        updateDescription(getOnEndSyncText(id))
        interaction?.onMainChainError(e)
    }

    override final fun startTimerSyncProcess(id: Long) {
        // Without network this only clears the in-progress flag. Otherwise it notifies the UI,
        // resets the time counter and runs the chain for the given id.
        if (InternalHelper.isNetworkAvailable(context)) {
            // First, notify UI that sync is started
            interaction?.onStartTimerSyncProcess()
            sinhronizeTime = 0
            syncRx(id)
        } else {
            isSyncInProgress = false
        }
    }

    fun sync(siteId: Long, context: Context) {
        // While this site is already syncing no second sync starts; without network, show message

        if (isSyncInProgress && siteId == siteIdLoad) {
            if (!InternalHelper.isNetworkAvailable(this.context)) {
                val title =  this.context.getString(R.string.title_internet_connection_false)
                val message = this.context.getString(R.string.internet_connection_false)
                showErrorDialog(title, message, context)
            }
        } else {

            // Start sync as normal
            // First, notify UI that sync is started
            interaction?.onStartTimerSyncProcess()
            isTimerStarted = true
            isSyncInProgress = true
            syncRx(siteId)
        }
    }

    fun getOnEndSyncText(id: Long): String {
        val amount = getItemsToSyncAmountForCurrentRole(id)
        if (amount == 0)
            return context?.getString(R.string.nothing_to_sync)!!
        else
            return "Items to sync " + amount;
    }

    fun tryForceSync(siteId: Long, context: Context) {
        // Offline, this reports a successful completion and then shows the no-connection dialog;
        // online, it hands off to the base timer cycle.
        if (!InternalHelper.isNetworkAvailable(this.context)) {
            onMainChainComplete(true, siteId)
            val title =  this.context.getString(R.string.title_internet_connection_false)

            val message = this.context.getString(R.string.internet_connection_false)
            showErrorDialog(title, message, context)
        } else {
            doOnTimerCycle(siteId)
        }
    }

    override final fun onAlreadyInSyncProcess() {
        interaction?.onAlreadyInSyncProcess()
    }

    /** Method to be called to update ui after change was made to checklist entry item */
    fun onChecklistItemChanged() {
        // Same replay as assigning an interaction: it reports completion without success only when
        // no sync is running.
        restoreMessageAndLoadingState()
    }

    /**
     * Returns observable for uploading (sending) new feedbacks and requests on web.
     *
     * After sending, feedbacks will be removed from the local DB
     */
    @Deprecated("Every chat item uploads on Chat screen after send")
    protected fun getUploadFeedbacksObservable(): Observable<*> {
        val feedbackWithTextToUpload = getNewFeedbacksTextObservableForCurrentRole()
        val feedbackWithImageToUpload = getNewFeedbacksPictureObservableForCurrentRole()
        var uploadedItems = 0

        // Text feedbacks are sent first, then the image phase runs off the pairs that reach the
        // end of the text phase.
        return Observable.fromIterable(feedbackWithTextToUpload)
            .doOnNext {
                uploadedItems = 0
                updateDescription(context.getString(R.string.uploading_new_text_posts) + " " + uploadedItems + " / " + feedbackWithTextToUpload.size )
            }
            .flatMap { feedbackItem ->
                // Get feedback request and checklist feedback item saved in DB
                var ci = feedbackItem.first
                // zip pairs the local record with the server reply. onExceptionResumeNext turns an
                // Exception from the request into an empty observable, so zip emits nothing for
                // that feedback and its local record is kept.
                var zipped: Observable<Pair<CollaboratorChecklistItemFeedback, CollaboratorChecklistItemFeedback>> = Observable.zip(Observable.just(ci), sendNewFeedbackForSubcontractorChecklistItemForCurrentRole(ci.checklistItemId ?: 0, feedbackItem.second).doOnSuccess {
                        uploadedItems++ // Increase completed items number
                        updateDescription(context.getString(R.string.uploading_new_text_posts) + " "  + uploadedItems + " / " + feedbackWithTextToUpload.size )
                    } .toObservable().onExceptionResumeNext(Observable.empty()), BiFunction<CollaboratorChecklistItemFeedback, CollaboratorChecklistItemFeedback, Pair<CollaboratorChecklistItemFeedback, CollaboratorChecklistItemFeedback>> { original, response -> Pair(original, response) })
                return@flatMap zipped
            }
            .doOnNext { pairFeedbackLocalAndWeb ->
                deleteLocalChecklistitemFeedback(pairFeedbackLocalAndWeb.first.id ?: 0)
            }
            .defaultIfEmpty(Pair(CollaboratorChecklistItemFeedback(), CollaboratorChecklistItemFeedback()))
            .doOnNext {
                uploadedItems = 0
                updateDescription(context.getString(R.string.uploading_new_image_posts) + " " + uploadedItems + " / " + feedbackWithImageToUpload.size)
            }
            .flatMap {
                return@flatMap Observable.fromIterable(feedbackWithImageToUpload)
            }
            .flatMap {
                val ci = it.first
                return@flatMap Observable.zip(Observable.just(ci), sendNewFeedbackForSubcontractorChecklistItemForCurrentRole(ci.checklistItemId ?: 0, it.second).doOnSuccess {
                    uploadedItems++ // Increase completed items number
                    updateDescription(context.getString(R.string.uploading_new_image_posts) + " " + uploadedItems + " / "  + feedbackWithImageToUpload.size)
                }.toObservable().onExceptionResumeNext(Observable.empty()), BiFunction<CollaboratorChecklistItemFeedback, CollaboratorChecklistItemFeedback, Pair<CollaboratorChecklistItemFeedback, CollaboratorChecklistItemFeedback>> { original, response -> Pair(original, response) })
            }
            .doOnNext { pairFeedbackLocalAndWeb  ->
                // delete from db
                deleteLocalChecklistitemFeedback(pairFeedbackLocalAndWeb.first.id ?: 0)
                }
            .defaultIfEmpty(Pair(CollaboratorChecklistItemFeedback(), CollaboratorChecklistItemFeedback()))
            .subscribeOn(Schedulers.io())
    }

    private fun deleteLocalChecklistitemFeedback(id : Long) {
        dataManager.deleteLocalChecklistitemFeedback(id)
    }

    override fun detachView(view: MvpView) {
        // The role's checklist items are cleared before the base class detaches the view.
        clearAllCheklistItemsForCurrentRole()
        super.detachView(view)
    }


}
