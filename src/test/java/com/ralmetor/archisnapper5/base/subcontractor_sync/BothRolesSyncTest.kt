package com.ralmetor.archisnapper5.base.subcontractor_sync

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.stubserver.LocalServer
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.logIn
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.rows
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.waitUntil
import com.ralmetor.archisnapper5.views.activities.ownerObservationChat.OwnerObservationChatActivity
import com.ralmetor.archisnapper5.views.activities.ownerObservationList.OwnerObservationListActivity
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationChat.SubcontractorObservationChatActivity
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationList.SubcontractorObservationListActivity
import com.ralmetor.archisnapper5.views.activities.subcontractorProjectList.SubcontractorProjectListActivity
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage
import com.ralmetor.archisnapper5.views.custom.CustomToolbar
import com.ralmetor.archisnapper5.views.custom.ToolbarObservation
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job: sync of both roles: a subcontractor's chat message shows in the owner's chat after the owner's sync. */
@RunWith(RobolectricTestRunner::class)
class BothRolesSyncTest {

    @get:Rule
    val local = LocalServer()

    @Test
    fun subcontractorMessageReachesOwnerAfterOwnerSync() {
        logIn(local)
        val app = RuntimeEnvironment.getApplication()
        val projects = Robolectric.buildActivity(SubcontractorProjectListActivity::class.java,
                Intent(app, SubcontractorProjectListActivity::class.java)).setup().get()
        projects.findViewById<CustomToolbar>(R.id.toolbar).syncButton.performClick()
        val projectRows = projects.findViewById<RecyclerView>(R.id.rvData)
        waitUntil { projectRows.adapter?.itemCount == 2 }
        rows(projectRows)[0].performClick()
        val subList = Robolectric.buildActivity(SubcontractorObservationListActivity::class.java,
                shadowOf(projects).nextStartedActivity).setup().get()
        val subRows = subList.findViewById<RecyclerView>(R.id.rvData)
        waitUntil { subRows.adapter?.itemCount == 1 }
        rows(subRows)[0].findViewById<ButtonBlueImage>(R.id.btnDiscuss).performClick()
        val subChat = Robolectric.buildActivity(SubcontractorObservationChatActivity::class.java,
                shadowOf(subList).nextStartedActivity).setup().get()
        subChat.findViewById<EditText>(R.id.etMessage).setText("Ready for inspection")
        subChat.findViewById<TextView>(R.id.btnSend).performClick()
        waitUntil { FeedbackLoopTestSupport.serverItem(131).path("checklist_item_feedbacks").any { it.path("message").asText() == "Ready for inspection" } }

        // The owner's list of the same project, synced from its toolbar
        val ownerList = Robolectric.buildActivity(OwnerObservationListActivity::class.java,
                OwnerObservationListActivity.getStartIntent(app, 101L, "Riverside School")).setup().get()
        ownerList.findViewById<ToolbarObservation>(R.id.toolbar).syncButton.performClick()
        val ownerRows = ownerList.findViewById<RecyclerView>(R.id.rvData)
        waitUntil { ownerRows.adapter?.itemCount == 1 }
        rows(ownerRows)[0].findViewById<ButtonBlueImage>(R.id.btnDiscuss).performClick()
        val ownerChat = Robolectric.buildActivity(OwnerObservationChatActivity::class.java,
                shadowOf(ownerList).nextStartedActivity).setup().get()
        val messages = ownerChat.findViewById<RecyclerView>(R.id.rvData)
        waitUntil { rows(messages).any { it.findViewById<TextView?>(R.id.tvMessage)?.text?.toString() == "Ready for inspection" } }
    }
}
