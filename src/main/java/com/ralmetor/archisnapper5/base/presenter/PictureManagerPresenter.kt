/*
 * Builds the intents for a gallery pick or a camera capture, hands them to the view state to
 * launch, then turns the result into a file path for the interaction. onSelectFromCamera must run
 * before a CREATE_IMAGE result arrives, because it stores the target file in photoFile, which
 * onActivityResult reads back. Any result other than RESULT_OK is dropped with no message. A
 * missing path or an empty photo file shows the cant_upload_image toast instead of calling the
 * interaction.
 */
package com.ralmetor.archisnapper5.base.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.arellomobile.mvp.InjectViewState
import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BasePresenter
import com.ralmetor.archisnapper5.base.presenter_interraction.PictureManagerPresenterInteraction
import com.ralmetor.archisnapper5.utils.ToastUtils
import com.ralmetor.archisnapper5.utils.UriUtils
import java.io.File
import javax.inject.Inject

/**
 * Gets an image for the chat: picked from the gallery (request code 1) or taken with the camera
 * into a file of its own (request code 2); the file's path goes to the interaction.
 */
@InjectViewState
class PictureManagerPresenter(private val interaction: PictureManagerPresenterInteraction) : BasePresenter<PictureManagerView>() {

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var uriUtils: UriUtils

    @Inject
    lateinit var toastUtils: ToastUtils

    /**
     * Set only by onSelectFromCamera and held only in memory. A presenter instance that never
     * started a capture sees null here, so a CREATE_IMAGE result then ends in the toast.
     */
    private var photoFile: File? = null

    init {
        // Injection runs in the constructor, so context, uriUtils and toastUtils are set before
        // any handler below can use them.
        App.getAppComponent().inject(this)
    }

    fun onSelectFromGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        viewState.startPickImageProcess(intent)
    }

    fun onSelectFromCamera() {
        // The millisecond timestamp gives each capture its own file name in the app's external
        // pictures directory, so an earlier photo is not overwritten.
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "chat_${System.currentTimeMillis()}.jpg")
        photoFile = file
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera app cannot write to the app's private path directly. It writes through a
        // content Uri from FileProvider under the app's authority string, and the write-permission
        // flag lets it do so.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), file))
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        viewState.startCreateImageProcess(intent)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        // Request codes other than PICK_IMAGE (1) and CREATE_IMAGE (2) fall through with no
        // effect.
        when (requestCode) {
            PICK_IMAGE -> {
                // A null intent, a null Uri or a Uri that uriUtils cannot turn into a path all
                // give a null path and so the toast.
                val path = data?.data?.let { uriUtils.getPath(it) }
                if (path != null) interaction.onImagePicked(path) else toastUtils.show(R.string.cant_upload_image)
            }
            CREATE_IMAGE -> {
                // File.length() is 0 for both a missing and an empty file, so the camera not
                // writing anything also ends in the toast.
                val path = photoFile?.takeIf { it.length() > 0 }?.absolutePath
                if (path != null) interaction.onPhotoCreated(path) else toastUtils.show(R.string.cant_upload_image)
            }
        }
    }

    companion object {
        const val PICK_IMAGE = 1
        const val CREATE_IMAGE = 2
    }
}
