/*
 * Shows a PDF report in the PDF viewer so the user can draw on it, then saves the document and
 * uploads it for a visit. getStartIntent builds the launch intent: it resolves a relative path
 * under the app's external files directory, configures the viewer, and stores the relative path
 * and visit id as extras that onCreate reads back. The start button enters annotation creation
 * mode, which is also opened once automatically after the screen starts. The upload button leaves
 * that mode, switches to the progress view, saves the document if modified and then uploads it. An
 * upload success, an upload failure or a save failure each shows a toast and finishes the
 * activity.
 */
package com.ralmetor.archisnapper5.views.activities.signPdfReport

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.configuration.activity.UserInterfaceViewMode
import com.pspdfkit.preferences.PSPDFKitPreferences
import com.pspdfkit.ui.PdfActivity
import com.pspdfkit.ui.PdfActivityIntentBuilder
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.network.ApiHelperImpl
import com.ralmetor.archisnapper5.utils.extensions.invisible
import com.ralmetor.archisnapper5.utils.extensions.isPortraitOrientation
import com.ralmetor.archisnapper5.utils.extensions.visible
import io.reactivex.observers.DisposableSingleObserver
import java.io.File
import java.util.Arrays
import kotlinx.android.synthetic.main.activity_sign_pdf_report.*
import timber.log.Timber

class SignPdfReportActivity : PdfActivity(), AnnotationManager.OnAnnotationCreationModeChangeListener {

    /**
     * Stays 0 when the launching intent carries no visit id.
     */
    private var visitId: Long = 0
    /**
     * This is set once the automatic entry into creation mode has been scheduled, so later onStart
     * calls, such as returning from another app, do not open it again.
     */
    private var isEditModeOpenedByDefault = false
    /**
     * Holds the PDF's path relative to the external files directory, exactly as passed to
     * getStartIntent, or empty when the extra is absent. It is sent unchanged to the upload.
     */
    private lateinit var uri: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        uri = intent.getStringExtra("pdf_file_path") ?: ""
        visitId = intent.getLongExtra("visit_id", 0)

        setUserInterfaceViewMode(UserInterfaceViewMode.USER_INTERFACE_VIEW_MODE_HIDDEN)
        // Creation-mode changes toggle the start button's visibility. The listener is removed
        // again in onDestroy.
        pdfFragment.addOnAnnotationCreationModeChangeListener(this)

        findViewById<FloatingActionButton>(R.id.fabStartEdit).setOnClickListener {
            enterToCreationMode()
        }

        findViewById<FloatingActionButton>(R.id.fabUpload).setOnClickListener {
            exitFromCreationMode()
        }
    }

    override fun onStart() {
        super.onStart()

        // Opens the annotation mode automatically the first time the screen is shown
        if (!isEditModeOpenedByDefault) {
            // Going through performClick means the automatic entry follows the same path as a user
            // tapping the start button. The click is posted with a 300 ms delay instead of being
            // made directly in onStart.
            findViewById<FloatingActionButton>(R.id.fabStartEdit)
                .postDelayed(
                    {
                        findViewById<FloatingActionButton>(R.id.fabStartEdit).performClick()
                    }, 300)
            isEditModeOpenedByDefault = true
        }
    }

    override fun onDestroy() {
        pdfFragment.removeOnAnnotationCreationModeChangeListener(this)

        super.onDestroy()
    }

    private fun enterToCreationMode() {
        pdfFragment.enterAnnotationCreationMode()
    }

    private fun exitFromCreationMode() {
        pdfFragment.exitCurrentlyActiveMode()

        // Switches to the progress child before the asynchronous save, so the PDF is hidden while
        // saving and uploading.
        showProgress()

        // saveIfModifiedAsync yields a Boolean saying whether anything was written. onSuccess
        // ignores it, so the upload runs even when the document had no changes.
        pdfFragment.document?.saveIfModifiedAsync()?.subscribe(
            object : DisposableSingleObserver<Boolean>() {
                override fun onSuccess(t: Boolean) {
                    onDocumentSaved()
                }

                override fun onError(exception: Throwable) {
                    Timber.e(exception)
                    Toast.makeText(this@SignPdfReportActivity, getString(R.string.cant_upload_report), Toast.LENGTH_SHORT)
                        .show()
                    finish()
                }
            }
        )
    }

    private fun onDocumentSaved() {
        Timber.i("--- onDocumentSaved")

        // Pins the requested orientation to whichever one the screen is in now. It is never
        // unlocked here, because every upload callback finishes the activity.
        if (isPortraitOrientation(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            Timber.i("--- onDocumentSaved ActivityInfo.SCREEN_ORIENTATION_PORTRAIT")

        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            Timber.i("--- onDocumentSaved ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE")
        }

        // The relative uri, not the full file path, is passed together with the visit id read in
        // onCreate.
        ApiHelperImpl.uploadSignedPdf(
            this,
            uri,
            visitId,
            object : ApiHelperImpl.ResponseInteraction<Boolean> {
                override fun onSuccess(response: Boolean?) {
                    Timber.i("--- onDocumentSaved uploadSignedPdf")

                    Toast.makeText(this@SignPdfReportActivity, getString(R.string.report_uploaded), Toast.LENGTH_SHORT)
                        .show()
                    finish()
                }

                override fun onFailure(e: Throwable?) {
                    Timber.e(e)
                    Toast.makeText(this@SignPdfReportActivity, getString(R.string.cant_upload_report), Toast.LENGTH_SHORT)
                        .show()
                    finish()
                }
            })
    }

    private fun showPdf() {
        vsMain.displayedChild = 0
    }

    private fun showProgress() {
        // Child 1 of the switcher is the progress view and child 0 is the PDF.
        vsMain.displayedChild = 1
    }

    override fun onChangeAnnotationCreationMode(controller: AnnotationCreationController) {
        controller.activeAnnotationTool == AnnotationTool.SIGNATURE
    }

    override fun onEnterAnnotationCreationMode(controller: AnnotationCreationController) {
        // The start button is hidden while creation mode is active and shown again on exit, so it
        // cannot be used to re-enter the mode.
        fabStartEdit.invisible()
    }

    override fun onExitAnnotationCreationMode(controller: AnnotationCreationController) {
        fabStartEdit.visible()
    }

    companion object {
        @JvmStatic
        fun getStartIntent(context: Context, uri: String, visitId: Long): Intent {

            // Only ink and line annotations can be edited. Autosave is off, so the document is
            // written only by the explicit save on upload. The custom layout supplies
            // fabStartEdit, fabUpload and vsMain, which the activity looks up.
            val configuration = PdfActivityConfiguration.Builder(App.getAppContext())
                .editableAnnotationTypes(Arrays.asList(AnnotationType.INK, AnnotationType.LINE))
                .hideSettingsMenu()
                .undoEnabled(true)
                .redoEnabled(true)
                .disableCopyPaste()
                .autosaveEnabled(false)
                .layout(R.layout.activity_sign_pdf_report)
                .build()

            // The file resolves to the external files directory, a separator, then uri. For
            // example, a uri of reports/a.pdf opens reports/a.pdf inside that directory.
            val intent: Intent = PdfActivityIntentBuilder
                .fromUri(
                    context,
                    Uri.fromFile(
                        File(
                            context.getExternalFilesDir(null).toString() + File.separator + uri
                        )
                    )
                )
                .configuration(configuration)
                .activityClass(SignPdfReportActivity::class.java)
                .build()

            // These keys must match the ones read in onCreate, which needs the relative uri and
            // visit id for the upload.
            intent.putExtra("pdf_file_path", uri)
            intent.putExtra("visit_id", visitId)

            // Sets the creator name stored on new annotations to the flavoured app name. This is a
            // global preference and is rewritten each time an intent is built.
            PSPDFKitPreferences.get(context).setAnnotationCreator(context.getString(R.string.flavoured_app_name))

            return intent
        }
    }
}
