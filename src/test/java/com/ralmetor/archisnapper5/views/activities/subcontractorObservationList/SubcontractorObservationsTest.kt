/*
 * Follows a subcontractor from the project list into one project's observations. It syncs
 * projects, opens the first, checks the single observation row, opens a photo, marks the
 * observation done and syncs, and opens the details. It then sends a text, a gallery photo and a
 * camera photo from the chat. Robolectric does not launch activities that an activity starts, so
 * each next screen is built from the intent the previous one recorded. Progress on the server is
 * checked through serverItem(131), and each asynchronous step is awaited with waitUntil.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorObservationList

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.stubserver.LocalServer
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.logIn
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.rows
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.serverItem
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.waitUntil
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationChat.SubcontractorObservationChatActivity
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationDetails.SubcontractorObservationDetailsActivity
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationList.SubcontractorObservationListActivity
import com.ralmetor.archisnapper5.views.activities.subcontractorProjectList.SubcontractorProjectListActivity
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItem
import com.ralmetor.archisnapper5.views.activities.PictureViewerActivity.PictureViewerActivity
import io.realm.Realm
import com.ralmetor.archisnapper5.views.custom.ToolbarObservation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** A project's observations for the subcontractor: list, done, details and the chat. */
@RunWith(RobolectricTestRunner::class)
class SubcontractorObservationsTest {

    @get:Rule
    val local = LocalServer()

    @Test
    fun observationListDoneDetailsAndChat() {
        logIn(local)
        val app = RuntimeEnvironment.getApplication()
        // Granted up front so the camera and gallery steps at the end do not stop at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val projects = Robolectric.buildActivity(SubcontractorProjectListActivity::class.java,
                Intent(app, SubcontractorProjectListActivity::class.java)).setup().get()
        projects.findViewById<com.ralmetor.archisnapper5.views.custom.CustomToolbar>(R.id.toolbar).syncButton.performClick()
        val projectRows = projects.findViewById<RecyclerView>(R.id.rvData)
        // Two projects come back from the sync; the first row is the one whose observations are
        // checked below.
        waitUntil { projectRows.adapter?.itemCount == 2 }
        rows(projectRows)[0].performClick()

        // The observation list of Riverside School
        val list = Robolectric.buildActivity(SubcontractorObservationListActivity::class.java,
                shadowOf(projects).nextStartedActivity).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rvData)
        waitUntil { rv.adapter?.itemCount == 1 }
        assertEquals(android.view.View.VISIBLE, list.findViewById<ToolbarObservation>(R.id.toolbar).syncButton.visibility)
        assertEquals("Riverside School", list.findViewById<TextView>(R.id.toolbar_text).text.toString())
        val row = rows(rv)[0]
        assertEquals("Window seal missing (Observations)", row.findViewById<TextView>(R.id.tvName).text.toString())

        // A photo tap stores the online pictures, the location image under its file name, then opens the viewer
        rows(row.findViewById(R.id.recycler_photos))[1].performClick()
        waitUntil { shadowOf(list).peekNextStartedActivity() != null }
        assertEquals(PictureViewerActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
        // Both !! assert that the item and its location image exist in Realm after the tap; only
        // the file name part of the stored path is compared.
        val location = Realm.getDefaultInstance().use { it.where(CollaboratorChecklistItem::class.java).equalTo("id", 131L).findFirst()!!.pointerImage!!.filePath }
        assertEquals("pointer-131.jpg.jpg", File(location!!).name)

        // Mark done, then sync: the server holds the done flag
        row.findViewById<RadioButton>(R.id.radio_done).performClick()
        list.findViewById<ToolbarObservation>(R.id.toolbar).syncButton.performClick()
        // Waits until the synced done flag shows on server item 131.
        waitUntil { serverItem(131).path("ok_from_feedback").asBoolean() }

        // Details
        rows(rv)[0].performClick()
        val details = Robolectric.buildActivity(SubcontractorObservationDetailsActivity::class.java,
                shadowOf(list).nextStartedActivity).setup().get()
        assertTrue(details.findViewById<AppCompatTextView>(R.id.tvName).text.startsWith("Window seal missing"))
        // One assignee, one photo and one observation are expected for item 131.
        assertEquals(1, details.findViewById<RecyclerView>(R.id.rvAssignees).adapter?.itemCount)
        assertEquals(1, details.findViewById<RecyclerView>(R.id.rvPhotos).adapter?.itemCount)
        assertEquals(1, details.findViewById<RecyclerView>(R.id.rvObservations).adapter?.itemCount)

        // Chat: a text message goes to the server when sent
        rows(rv)[0].findViewById<ButtonBlueImage>(R.id.btnDiscuss).performClick()
        val chat = Robolectric.buildActivity(SubcontractorObservationChatActivity::class.java,
                shadowOf(list).nextStartedActivity).setup().get()
        chat.findViewById<EditText>(R.id.etMessage).setText("Sealed this morning")
        chat.findViewById<TextView>(R.id.btnSend).performClick()
        // A lambda, so each call reads item 131 afresh and the waits below see feedbacks added
        // after it was defined.
        val feedbacks = { serverItem(131).withArray("checklist_item_feedbacks") }
        waitUntil { feedbacks().any { it.path("message").asText() == "Sealed this morning" } }

        // A gallery photo
        chat.findViewById<TextView>(R.id.btnImportPhoto).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.button_choose_from_library_dialog_new_photo).performClick()
        // The pick intent is recorded rather than run. receiveResult below answers that same
        // intent with the picked file's Uri, playing the gallery's part.
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picked = File(app.cacheDir, "picked.jpg").apply { writeBytes(FeedbackLoopTestSupport.server.file("fl-131.jpg")) }
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The count of feedbacks with a url must reach 1 after the gallery photo and 2 after the
        // camera photo below.
        waitUntil { feedbacks().count { it.has("url") } == 1 }

        // A camera photo: the camera writes into the file the app hands it
        chat.findViewById<TextView>(R.id.btnImportPhoto).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.button_take_multiple_photo_dialog_new_photo).performClick()
        val capture = shadowOf(chat).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The camera is expected to write into the Uri the app passed in EXTRA_OUTPUT. The test
        // writes the image bytes itself into the Pictures directory under that Uri's last segment,
        // then returns no data intent.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!).writeBytes(FeedbackLoopTestSupport.server.file("fl-131.jpg"))
        shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, null)
        waitUntil { feedbacks().count { it.has("url") } == 2 }
        // Three messages are sent in this test, so the bound asks for at least one more row than
        // those.
        assertTrue(chat.findViewById<RecyclerView>(R.id.rvData).adapter!!.itemCount >= 4)
    }
}
