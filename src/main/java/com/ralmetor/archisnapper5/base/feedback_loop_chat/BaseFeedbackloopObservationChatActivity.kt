/*
 * Runs a chat screen for feedback-loop observation messages: a RecyclerView of
 * CollaboratorChecklistItemFeedback items, a message field, a send button and a photo import
 * button, with user actions forwarded to presenters that subclasses supply. In onStart the chat
 * presenter becomes the sync presenter's interaction, and the sync presenter gets the chat
 * presenter's baseRealm; onDestroy clears that realm. A photo import passes through
 * DialogChoosePhoto, a runtime permission check and then the picture manager presenter, which also
 * receives every activity result. The presenter must call initAdapter before any method that
 * touches adapter, because adapter is lateinit.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_chat

import android.Manifest
import android.os.Bundle
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BaseMvpViewActivity
import com.ralmetor.archisnapper5.base.presenter.PictureManagerPresenter
import com.ralmetor.archisnapper5.base.presenter_interraction.FeedbackLoopSyncPresenterInteraction
import com.ralmetor.archisnapper5.base.subcontractor_sync.BaseFeedbackLoopSyncPresenter
import com.ralmetor.archisnapper5.base.subcontractor_sync.SyncPresenterSupport
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback
import com.ralmetor.archisnapper5.helpers.DialogChoosePhoto
import com.ralmetor.archisnapper5.utils.RvItemClickSupport
import com.ralmetor.archisnapper5.views.activities.PictureViewerActivity.PictureViewerActivity

import kotlinx.android.synthetic.main.activity_subcontractor_observation_chat_v2.*

import timber.log.Timber

abstract class BaseFeedbackloopObservationChatActivity : BaseMvpViewActivity(), FeedbackloopObservationChatView, SyncPresenterSupport {

    abstract val pictureManagerPresenter: PictureManagerPresenter
    abstract val chatPresenter: BaseFeedbackLoopObservationChatPresenter
    abstract val syncPresenter: BaseFeedbackLoopSyncPresenter
    /**
     * Set only by initAdapter; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: FeedbackloopObservationChatAdapter
    /**
     * Replaced by a new dialog on every tap of the import button.
     */
    internal var dialogPhoto: DialogChoosePhoto? = null

    override fun getContentView(): View = contentView

    /**
     * Does nothing on this screen.
     */
    override fun forceSyncTry(siteId: Long) {}

    /**
     * Permission request codes; they are kept apart from the activity result codes PICK_IMAGE and CREATE_IMAGE.
     */
    val MY_PERMISSIONS_REQUEST_STORAGE = 1342
    val MY_PERMISSIONS_REQUEST_CAMERA = 1344

    abstract fun provideFeedbackloopObservationChatPresenter() : BaseFeedbackLoopObservationChatPresenter
    abstract fun providePictureManagerPresenter(): PictureManagerPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subcontractor_observation_chat_v2)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity becomes visible, so the interaction and the shared
        // realm are assigned again after every return to the foreground.
        attachInteraction(chatPresenter)
        // The sync presenter then works on the same realm instance as the chat presenter.
        syncPresenter.baseRealm = chatPresenter.baseRealm
    }

    override fun onDestroy() {
        // The realm is cleared before the base class finishes its own teardown.
        chatPresenter.clearRealm()
        super.onDestroy()
    }

    override fun attachInteraction(presenterInteraction: FeedbackLoopSyncPresenterInteraction) {
        syncPresenter.interaction = presenterInteraction
    }

    override fun initUi() {
        super.initUi()

        toolbar.setBackButton {
            onBackPressed()
        }
        // The title is empty when the intent has no "site_name_id" extra.
        toolbar.setTitle(intent.getStringExtra("site_name_id") ?: "")
        btnSend.setOnClickListener {
            onSendMessageClick()
        }

        btnImportPhoto.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                dialogPhoto = DialogChoosePhoto()
                dialogPhoto?.create(this@BaseFeedbackloopObservationChatActivity, { onSelectImageFromGallery() }, { onTakePhotoFromCamera() })
            }
        })


        val llmm = LinearLayoutManager(this)
        // Stacking from the end with no reverse layout keeps index 0 at the top and lets a short
        // list sit against the bottom of the view.
        llmm.setStackFromEnd(true)
        llmm.setReverseLayout(false)
        llmm.setStackFromEnd(true)
        rvData.layoutManager = llmm

        RvItemClickSupport.addTo(rvData)
                .setOnItemClickListener(object : RvItemClickSupport.OnItemClickListener {
                    override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {
                        // A position outside the data, or an adapter not yet set, throws here; the
                        // catch prints the trace so a tap never crashes the screen.
                        try {
                            val selectedFeedback = adapter.data?.get(position)
                            chatPresenter.onMessageClick(selectedFeedback)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                })
    }

    override fun initAdapter(userId: Long) {
        adapter = FeedbackloopObservationChatAdapter(currentUserId = userId)
        rvData.adapter = adapter
    }

    override fun onSendMessageClick() {
        // The raw text is sent as typed, with no trimming or empty check in this class.
        chatPresenter.onSendMessageClick(etMessage.text.toString())
    }

    override fun startPickImageProcess(intent: Intent) {
        // The result comes back through onActivityResult to the picture manager presenter.
        startActivityForResult(intent, PictureManagerPresenter.PICK_IMAGE)
    }

    override fun startCreateImageProcess(intent: Intent) {
        // The result comes back through onActivityResult to the picture manager presenter.
        startActivityForResult(intent, PictureManagerPresenter.CREATE_IMAGE)
    }

    override fun onCameraPermissionDenied() {
        showMessage(getString(R.string.camera_permission_is_required))
    }

    override fun onStoragePermissionDenied() {
        showMessage(R.string.storage_permission_is_required)
    }

    override fun onTakePhotoFromCamera() {
        // With permission missing, only the request is made; onRequestPermissionsResult starts the
        // camera once it is granted.
        val permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.CAMERA),
                    MY_PERMISSIONS_REQUEST_CAMERA)
        } else {
            pictureManagerPresenter.onSelectFromCamera()
        }
    }

    override fun onSelectImageFromGallery() {
        // Gallery access is gated on WRITE_EXTERNAL_STORAGE rather than a read permission.
        val permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_STORAGE)
        } else {
            pictureManagerPresenter.onSelectFromGallery()
        }
    }

    override fun onMessageClick(item: CollaboratorChecklistItemFeedback) {
        chatPresenter.onMessageClick(item)
    }

    override fun updateAdapterData(list: List<CollaboratorChecklistItemFeedback>) {
        // The list is copied into a mutable list, and that copy replaces all adapter data.
        adapter.data = list.toMutableList()
    }

    override fun addNewMessage(item: CollaboratorChecklistItemFeedback) {
        adapter.addNewMessage(item)
    }

    /**
     * An id of 0 means there is no local copy to swap out, so the list is only redrawn. With id
     * 42, the item with id 42 is removed and the downloaded message is added in its place.
     */
    override fun updateMessages(downloadedFeedback: CollaboratorChecklistItemFeedback, id: Long) {
        if (id != 0L) {
            adapter.removeitemById(id)
            adapter.addNewMessage(downloadedFeedback)
        } else {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * oldFeedback is not read; the result depends only on downloadedFeedback and id.
     */
    override fun updateMessages(oldFeedback: CollaboratorChecklistItemFeedback, downloadedFeedback: CollaboratorChecklistItemFeedback, id: Long) {
        // As in the two-argument overload, the local copy with that id is removed before the
        // downloaded message is added.
        if (id != 0L) {
            adapter.removeitemById(id)
            adapter.addNewMessage(downloadedFeedback)
        } else {
            adapter.notifyDataSetChanged()
        }
    }

    override fun hideKeyboardAndClearMessage() {
        hideKeyboard()
        clearMessage()
    }

    override fun hideKeyboard() {
        hideKeyboard(etMessage)
    }

    override fun clearMessage() {
        etMessage.setText("")
        // Scrolls toward the end of the list, using the data size as the target; with null data
        // the target is position 0.
        rvData.smoothScrollToPosition(adapter.data?.size ?: 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the picture manager presenter whatever its request code, so that
        // presenter filters on PICK_IMAGE and CREATE_IMAGE.
        pictureManagerPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_STORAGE -> {
                // grantResults is empty when the permission dialog is dismissed without an answer,
                // so both the emptiness check and the grant check must pass. A denial does nothing
                // in this method.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pictureManagerPresenter.onSelectFromGallery()
                }
            }
            MY_PERMISSIONS_REQUEST_CAMERA -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pictureManagerPresenter.onSelectFromCamera()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun showSwipeRefresh(show: Boolean) {
        runOnUiThread {
        }
    }

    override fun showProgress(show: Boolean) {
        // Wrapped in runOnUiThread so presenters can call it from a background thread.
        runOnUiThread {
            if (show) {
                showDialog()
            } else {
                hideDialog()
            }
        }
    }

    override fun scrollToLastMessageReversed() {
        Timber.i("--- onMessageClick scrollToLastMessageReversed")
        // With the layout not reversed, position 0 is the top of the list.
        rvData.smoothScrollToPosition(0)
    }

    override fun scrollToFirstMessageReversed(position: Int) {
        Timber.i("--- onMessageClick scrollToFirstMessageReversed position: $position")
    }

    override fun startPictureViewerActivity(url: String) {
        // The url goes unchanged into the viewer's start intent.
        startActivity(PictureViewerActivity.getStartIntent(this, url))
    }

}
