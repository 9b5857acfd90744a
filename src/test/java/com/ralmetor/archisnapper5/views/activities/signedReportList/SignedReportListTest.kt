/*
 * Both tests go through openTheVersion, which logs in and adds one signed-report record for visit
 * 111 to the local server's data. It then opens SignedReportListActivity with that visit id, waits
 * for its single row and taps it. When the record's file exists on the server, the tap downloads
 * it to signed_temp.pdf and starts the PDF viewer. When it does not, an error dialog is shown and
 * nothing is started.
 */
package com.ralmetor.archisnapper5.views.activities.signedReportList

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.ui.PdfActivity
import com.ralmetor.archisnapper5.R
import com.ralmetor.stubserver.LocalServer
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.logIn
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.rows
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.server
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.waitUntil
import com.ralmetor.archisnapper5.views.activities.signedReportList.SignedReportListActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The signed reports of a report: the list, then one downloaded and opened. */
@RunWith(RobolectricTestRunner::class)
class SignedReportListTest {

    @get:Rule
    val local = LocalServer()

    /** Opens the signed versions of visit 111, whose one version has the given file, and taps it. */
    private fun openTheVersion(url: String): SignedReportListActivity {
        logIn(local)
        // The url is the only field that differs between the tests, and it decides whether the
        // download succeeds.
        server.db().withArray("signed_reports").addObject().put("visit_id", 111).put("url", url)
                .put("created_at", "2024-03-05T10:00:00+0000")
        // As the reports list opens it
        val intent = Intent(RuntimeEnvironment.getApplication(), SignedReportListActivity::class.java).putExtra("visit_id", 111L)
        val activity = Robolectric.buildActivity(SignedReportListActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvData)
        waitUntil { list.adapter?.itemCount == 1 }
        rows(list)[0].performClick()
        return activity
    }

    @Test
    fun listsSignedReportsAndOpensOne() {
        val activity = openTheVersion("/files/plan-101.pdf")
        // The download runs after the tap returns, so the test waits for the started intent; peek
        // leaves it queued for the next line to take.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(PdfActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // The bytes must match exactly the server file named by the url's last segment.
        assertArrayEquals(server.file("plan-101.pdf"), File(activity.getExternalFilesDir(null), "signed_temp.pdf").readBytes())
    }

    @Test
    fun aVersionWhoseFileIsGoneShowsTheMessage() {
        val activity = openTheVersion("/files/gone.pdf")
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_title) != null }
        assertEquals(activity.getString(R.string.oops_something_went_wrong),
                ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString())
        // Null here proves the failed download started no activity.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())
    }
}
