/*
 * Logs in, opens SubcontractorProjectListActivity directly, syncs, and checks the two projects in
 * order along with the first one's NOK count. It then filters the list by search text and uses the
 * drawer. The help item starts a mail intent, and log out starts the login screen.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorProjectList

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.stubserver.LocalServer
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.logIn
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.waitUntil
import com.ralmetor.archisnapper5.views.activities.LoginKActivity
import com.ralmetor.archisnapper5.views.activities.subcontractorProjectList.SubcontractorProjectListActivity
import com.ralmetor.archisnapper5.views.custom.CustomToolbar
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The subcontractor's project list, opened as the project list's drawer opens it. */
@RunWith(RobolectricTestRunner::class)
class SubcontractorProjectListTest {

    @get:Rule
    val local = LocalServer()

    @Test
    fun syncShowsProjectsWithCountsSearchAndDrawer() {
        logIn(local)
        val intent = Intent(RuntimeEnvironment.getApplication(), SubcontractorProjectListActivity::class.java)
        val activity = Robolectric.buildActivity(SubcontractorProjectListActivity::class.java, intent).setup().get()
        val toolbar = activity.findViewById<CustomToolbar>(R.id.toolbar)
        val list = activity.findViewById<RecyclerView>(R.id.rvData)

        toolbar.syncButton.performClick()
        // The ?: 0 lets the wait keep polling while the adapter is still unset.
        waitUntil { (list.adapter?.itemCount ?: 0) == 2 }
        // Measures and lays the list out at 1080 by 1920 so its rows exist as child views for the
        // reads below.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvProjectName).text.toString() }
        assertEquals(listOf("Riverside School", "Tower Block"), names)
        val riverside = list.getChildAt(0)
        assertEquals("1 NOK", riverside.findViewById<TextView>(R.id.text_nok).text.toString())

        // false sets the query without submitting it. The wait shows the list filters on the text
        // alone, leaving the one project matching Tower.
        toolbar.searchView.setQuery("Tower", false)
        waitUntil { list.adapter?.itemCount == 1 }

        // The drawer's own items
        toolbar.sideMenu.performClick()
        activity.findViewById<View>(R.id.llNeedHelpSection).performClick()
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        // Only the first recipient in the mail intent's EXTRA_EMAIL array is checked.
        assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        activity.findViewById<TextView>(R.id.button_log_out).performClick()
        val next = shadowOf(activity).nextStartedActivity
        // Log out ends by starting LoginKActivity.
        assertEquals(LoginKActivity::class.java.name, next.component?.className)
    }
}
