/*
 * Runs a chat screen of feedback messages attached to one checklist item, and leaves role-specific
 * storage and network calls to subclasses through abstract members. Sending a text or picture
 * first builds a local placeholder, saves it and shows it, then posts it through the subclass's
 * request. On success, the server copy is saved with the placeholder's id and the list is reloaded
 * from storage. First attach and every sync callback end in onMainChainComplete, which reloads the
 * item and its feedback and redraws the screen. A default Realm instance is opened at construction
 * and stays open until clearRealm closes it.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_chat

import android.content.Context

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BasePresenter
import com.ralmetor.archisnapper5.base.presenter_interraction.FeedbackLoopSyncPresenterInteraction
import com.ralmetor.archisnapper5.base.presenter_interraction.PictureManagerPresenterInteraction
import com.ralmetor.archisnapper5.base.subcontractor_sync.BaseFeedbackLoopSyncPresenter
import com.ralmetor.archisnapper5.data.DataManager
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences
import com.ralmetor.archisnapper5.data.network.models.req.ChecklistItemFeedback
import com.ralmetor.archisnapper5.data.network.models.req.ChecklistitemFeedbackRequest
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback
import com.ralmetor.archisnapper5.utils.applySchedulers
import com.ralmetor.archisnapper5.utils.extensions.isNullOrEmpty

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmObject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID

import okhttp3.ResponseBody

import timber.log.Timber

abstract class BaseFeedbackLoopObservationChatPresenter(val checklistUUID: String) : BasePresenter<FeedbackloopObservationChatView>(), PictureManagerPresenterInteraction, FeedbackLoopSyncPresenterInteraction {
    var currentChecklistitem: BaseFeedbackLoopChecklistItem? = null
        private set
    /**
     * Token and user id are read once at construction, so later changes in preferences are not
     * seen by this presenter.
     */
    private val token = ManagerSharedPreferences.getToken()
    private val currentUserId = ManagerSharedPreferences.getUserId()
    /**
     * Nothing in this class closes this instance except clearRealm, so the owner has to call
     * clearRealm when it discards the presenter.
     */
    val baseRealm: Realm = Realm.getDefaultInstance()

    /**
     * The first render uses stored data only: the adapter gets the user id so it can tell the
     * user's own messages apart, then onMainChainComplete(false) loads the item and its feedback.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initAdapter(currentUserId)
        currentChecklistitem = getCurrentChecklistItemForCurrentRole()
        onMainChainComplete(false)
    }

    final override fun onMainChainComplete(isAfterSuccessSync: Boolean) {
        currentChecklistitem = getCurrentChecklistItemForCurrentRole()
        val list : List<CollaboratorChecklistItemFeedback> = getFeedbackloopChecklistitemFeedbackForCurrentRole()
        viewState.updateAdapterData(list)
        viewState.showContent()
        viewState.showSwipeRefresh(false)
        // Index of the last entry: five messages give 4, and an empty list gives 0.
        val scrollPos = if (!list.isNullOrEmpty()) list.size - 1 else 0
        viewState.scrollToFirstMessageReversed(scrollPos)
    }

    /**
     * A failed sync is logged and the screen is still redrawn from locally stored data.
     */
    final override fun onMainChainError(throwable: Throwable) {
        logException(throwable)
        onMainChainComplete(false)
    }

    fun onSendMessageClick(message: String) {
        // Whitespace-only input such as "   " is answered with a prompt and never sent.
        if (message.trim().isEmpty()) {
            viewState.showMessage(R.string.please_enter_a_message)
        } else {
            viewState.hideKeyboard()
            uploadNewMessage(message)
        }
    }

    /**
     * The placeholder is saved with id 0 and shown before the request is made, so the message
     * appears at once; if the upload fails it is left in storage and on screen.
     */
    private fun uploadNewMessage(messageText: String) {
        viewState.showLoading()
        val preSaveFeedback = preSendTextMessage(messageText)
        saveChecklistItemFeedbackForCurrentRole(preSaveFeedback, 0)
        viewState.addNewMessage(preSaveFeedback)
        viewState.showContent()
        viewState.scrollToLastMessageReversed()
        viewState.clearMessage()
        // checklistItemId falls back to 0 when the placeholder has none; the request carries the
        // token and the message text.
        rxAddSubscription(sendNewFeedbackForSubcontractorChecklistItemForCurrentRole(preSaveFeedback.checklistItemId ?: 0,
                ChecklistitemFeedbackRequest(token, ChecklistItemFeedback(null, messageText))).applySchedulers()
                .subscribe({ onUploadMessageSuccess(preSaveFeedback, it) }, { onUploadMessageFail(it) }))
    }

    private fun uploadNewImageMessage(path: String) {
        viewState.showLoading()
        // An image that converts to an empty Base64 string is reported, and nothing is saved,
        // shown or sent.
        if (BaseFeedbackLoopSyncPresenter.convertImageToBase64(path).isEmpty()) {
            viewState.showMessage(R.string.cant_upload_image)
            viewState.showContent()
        } else {
            val preSaveFeedback = preSendImagMessage(path)
            saveChecklistItemFeedbackForCurrentRole(preSaveFeedback, 0)
            viewState.addNewMessage(preSaveFeedback)
            viewState.showContent()
            viewState.scrollToLastMessageReversed()
            viewState.clearMessage()
            rxAddSubscription(sendNewFeedbackForSubcontractorChecklistItemForCurrentRole(preSaveFeedback.checklistItemId ?: 0,
                    ChecklistitemFeedbackRequest(token, ChecklistItemFeedback(BaseFeedbackLoopSyncPresenter.convertImageToBase64(path)))).applySchedulers()
                    .subscribe({ onUploadImageMessageSuccess(preSaveFeedback, it) }, { onUploadMessageFail(it) }))
        }
    }

    /**
     * The local path is copied onto the server copy when the response has none, so the picture
     * stays viewable without a download. Unlike the first save, this save receives the
     * placeholder's id rather than 0.
     */
    private fun onUploadImageMessageSuccess(preSaveFeedBack: CollaboratorChecklistItemFeedback, newFeedback: CollaboratorChecklistItemFeedback) {
        val preSaveId = preSaveFeedBack.id
        if (newFeedback.filePath == null) newFeedback.filePath = preSaveFeedBack.filePath
        saveChecklistItemFeedbackForCurrentRole(newFeedback, preSaveId!!)
        viewState.updateAdapterData(getFeedbackloopChecklistitemFeedbackForCurrentRole())
        viewState.clearMessage()
        viewState.showContent()
    }

    private fun onUploadMessageSuccess(preSaveFeedBack: CollaboratorChecklistItemFeedback, newFeedback: CollaboratorChecklistItemFeedback) {
        val preSaveId = preSaveFeedBack.id
        if (newFeedback.filePath == null) newFeedback.filePath = preSaveFeedBack.filePath
        saveChecklistItemFeedbackForCurrentRole(newFeedback, preSaveId!!)
        viewState.updateAdapterData(getFeedbackloopChecklistitemFeedbackForCurrentRole())
        viewState.clearMessage()
        viewState.showContent()
    }

    /**
     * Only the error is shown and loading is hidden; the placeholder stays in storage and in the
     * list.
     */
    private fun onUploadMessageFail(throwable: Throwable) {
        logException(throwable)
        viewState.showMessage(throwable.message ?: "")
        viewState.showContent()
    }

    /**
     * Local time with a numeric zone offset written without a colon, such as +0100. It is called
     * separately for createdAt and updatedAt, so the two can differ by a second.
     */
    private fun getTimeStamp(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        sdf.timeZone = TimeZone.getDefault()
        return sdf.format(Date())
    }

    private fun preSendImagMessage(path: String): CollaboratorChecklistItemFeedback {
        val item = CollaboratorChecklistItemFeedback()
        item.uploaded = false
        item.filePath = path
        // A random Long taken from the UUID's high half serves as the id until the server copy
        // arrives.
        item.id = UUID.randomUUID().mostSignificantBits
        // Requires currentChecklistitem to be loaded; it is set on first attach and on every sync
        // completion.
        item.checklistItemId = currentChecklistitem!!.id
        item.userId = currentUserId
        item.createdAt = getTimeStamp()
        item.updatedAt = getTimeStamp()
        item.name = ManagerSharedPreferences.getUserEmail()
        item.isOwnerItem = true
        return item
    }

    private fun preSendTextMessage(message: String): CollaboratorChecklistItemFeedback {
        val item = CollaboratorChecklistItemFeedback()
        item.uploaded = false
        item.id = UUID.randomUUID().mostSignificantBits
        item.message = message
        item.checklistItemId = currentChecklistitem!!.id
        item.userId = currentUserId
        item.createdAt = getTimeStamp()
        item.updatedAt = getTimeStamp()
        item.name = ManagerSharedPreferences.getUserEmail()
        item.isOwnerItem = true
        return item
    }

    final override fun onImagePicked(path: String) {
        uploadNewImageMessage(path)
    }

    final override fun onPhotoCreated(path: String) {
        uploadNewImageMessage(path)
    }

    /**
     * A null result here leaves currentChecklistitem null, which onStartTimerSyncProcess treats as
     * an error and the placeholder builders cannot handle.
     */
    abstract fun getCurrentChecklistItemForCurrentRole(): BaseFeedbackLoopChecklistItem?

    abstract fun getFeedbackloopChecklistitemFeedbackForCurrentRole(): List<CollaboratorChecklistItemFeedback>

    abstract fun saveChecklistItemFeedbackForCurrentRole(downloadedFeedback: CollaboratorChecklistItemFeedback, id: Long)

    abstract fun sendNewFeedbackForSubcontractorChecklistItemForCurrentRole(checklistId: Long, req: ChecklistitemFeedbackRequest): Single<CollaboratorChecklistItemFeedback>

    abstract val dataManager: DataManager

    abstract val context: Context

    abstract fun updateCheckListItemFeedback(item: CollaboratorChecklistItemFeedback)

    fun onLoadChecklistFeedbackPictures(checklistFeedback: CollaboratorChecklistItemFeedback, response: ResponseBody) {
    }

    fun onMessageClick(itemCollaborate: CollaboratorChecklistItemFeedback?) {
        Timber.i("--- onMessageClick itemCollaborate: " + itemCollaborate)
        // copyFromRealm gives a detached copy of a managed item that can still be changed after
        // use closes the instance. An unmanaged item is already detached and is used as is.
        val item = if (itemCollaborate != null && RealmObject.isManaged(itemCollaborate)) Realm.getDefaultInstance().use { realm -> realm.copyFromRealm(itemCollaborate) } else itemCollaborate
        // Only entries with a remote url or a local path open the viewer, and the local path is
        // preferred.
        if (item != null && (item.url != null || item.filePath != null)) {
            val filePath = item.filePath ?: item.url ?: ""
            if (item.filePath == null) {
                // No local copy yet: download the picture, store it, then open the viewer
                viewState.showSwipeRefresh(true)
                viewState.showProgress(true)
                Observable.just(item)
                        .flatMap {
                            // A download that fails with an Exception becomes an empty stream, so
                            // onNext is skipped and onComplete still hides the progress
                            // indicators.
                            dataManager.loadFileByUrl(item.url!!).toObservable()
                                    .onExceptionResumeNext(Observable.empty())
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableObserver<ResponseBody>() {
                            override fun onNext(response: ResponseBody) {
                                // The file is named after the feedback id, so id 42 is saved as
                                // 42.jpg in the pictures directory.
                                val newFilePath = BaseFeedbackLoopSyncPresenter.directoryToSavePictures(context) + "/${item.id}" + ".jpg"
                                if (BaseFeedbackLoopSyncPresenter.saveFileToFS(response, newFilePath)) {
                                    item.filePath = newFilePath
                                    // The new path is stored through the subclass, so the next tap
                                    // finds filePath set and opens the file without downloading it
                                    // again.
                                    updateCheckListItemFeedback(item)
                                    viewState.startPictureViewerActivity(newFilePath)
                                    Timber.i("feedback image [${item.id}} uploaded: [${item.uploaded}} saved")
                                } else {
                                    Timber.i("feedback image [${item.id}} not saved")
                                }
                            }

                            override fun onError(e: Throwable) {
                                Timber.e(e)
                            }

                            override fun onComplete() {
                                viewState.showSwipeRefresh(false)
                                viewState.showProgress(false)
                            }

                        })
            } else {
                viewState.startPictureViewerActivity(filePath)
            }
        }
    }

    final override fun updateSyncStatusDescription(text: String) {
        Timber.i("sync from chat presenter $text")
    }

    /**
     * With no checklist item loaded, an error is shown instead of the loading state.
     */
    final override fun onStartTimerSyncProcess() {
        if (currentChecklistitem == null) viewState.showError()
        else viewState.showLoading()
    }

    final override fun onAlreadyInSyncProcess() {

    }

    fun clearRealm() {
        baseRealm.close()
    }
}
