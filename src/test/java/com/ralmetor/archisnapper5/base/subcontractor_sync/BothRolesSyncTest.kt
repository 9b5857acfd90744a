/*
 * Walks both sides of the feedback loop through real activities under Robolectric against the
 * LocalServer rule. In the first test a subcontractor's chat message appears for the owner after
 * the owner syncs. In the second an owner's statuses and messages written offline are uploaded
 * once after the server returns. In the third, syncing one owner site leaves another site's stored
 * observations in place. Each test starts with logIn, which points FeedbackLoopTestSupport at this
 * test's server, empties Realm and stores a session. Screens are chained by building each next
 * activity from the intent its predecessor started. waitUntil lets sync and list updates finish
 * before rows are laid out and clicked.
 */
package com.ralmetor.archisnapper5.base.subcontractor_sync

import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.stubserver.LocalServer
import com.ralmetor.stubserver.StubServer
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.logIn
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.rows
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.waitUntil
import com.ralmetor.archisnapper5.views.activities.ownerObservationChat.OwnerObservationChatActivity
import com.ralmetor.archisnapper5.views.activities.ownerObservationList.OwnerObservationListActivity
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationChat.SubcontractorObservationChatActivity
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationList.SubcontractorObservationListActivity
import com.ralmetor.archisnapper5.views.activities.subcontractorProjectList.SubcontractorProjectListActivity
import com.ralmetor.archisnapper5.data.network.models.resp.OwnerChecklistItem
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage
import com.ralmetor.archisnapper5.views.custom.CustomToolbar
import com.ralmetor.archisnapper5.views.custom.ToolbarObservation
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Sync of both roles: a subcontractor's chat message shows in the owner's chat after the owner's sync. */
@RunWith(RobolectricTestRunner::class)
class BothRolesSyncTest {

    @get:Rule
    val local = LocalServer()

    /** The owner's observation list of a project. */
    private fun ownerList(siteId: Long, siteName: String) = Robolectric.buildActivity(OwnerObservationListActivity::class.java,
            OwnerObservationListActivity.getStartIntent(RuntimeEnvironment.getApplication(), siteId, siteName)).setup().get()

    @Test
    fun subcontractorMessageReachesOwnerAfterOwnerSync() {
        // logIn must come first. It assigns FeedbackLoopTestSupport.server, which serverItem reads
        // later, and empties Realm so the item counts awaited below start from nothing.
        logIn(local)
        val app = RuntimeEnvironment.getApplication()
        val projects = Robolectric.buildActivity(SubcontractorProjectListActivity::class.java,
                Intent(app, SubcontractorProjectListActivity::class.java)).setup().get()
        // The project list fills only after a sync from its toolbar, and the wait below expects
        // two projects back from the server.
        projects.findViewById<CustomToolbar>(R.id.toolbar).syncButton.performClick()
        val projectRows = projects.findViewById<RecyclerView>(R.id.rvData)
        waitUntil { projectRows.adapter?.itemCount == 2 }
        // rows() lays the list out at 1080 by 4000 pixels so row views exist. Clicking the first
        // project starts its observation list, whose intent is read back from the shadow.
        rows(projectRows)[0].performClick()
        val subList = Robolectric.buildActivity(SubcontractorObservationListActivity::class.java,
                shadowOf(projects).nextStartedActivity).setup().get()
        val subRows = subList.findViewById<RecyclerView>(R.id.rvData)
        waitUntil { subRows.adapter?.itemCount == 1 }
        // The discuss button on the single observation row opens that observation's chat.
        rows(subRows)[0].findViewById<ButtonBlueImage>(R.id.btnDiscuss).performClick()
        val subChat = Robolectric.buildActivity(SubcontractorObservationChatActivity::class.java,
                shadowOf(subList).nextStartedActivity).setup().get()
        subChat.findViewById<EditText>(R.id.etMessage).setText("Ready for inspection")
        subChat.findViewById<TextView>(R.id.btnSend).performClick()
        // Success is judged on the server's stored JSON. Item 131 must hold a feedback whose
        // message is the text just sent, so the message reached the server and not only the local
        // store.
        waitUntil { FeedbackLoopTestSupport.serverItem(131).path("checklist_item_feedbacks").any { it.path("message").asText() == "Ready for inspection" } }

        // The owner's list of the same project, synced from its toolbar
        val ownerList = ownerList(101L, "Riverside School")
        // The owner's list is opened directly by site id and name, and its own toolbar sync is
        // what must bring the subcontractor's message down.
        ownerList.findViewById<ToolbarObservation>(R.id.toolbar).syncButton.performClick()
        val ownerRows = ownerList.findViewById<RecyclerView>(R.id.rvData)
        // The discuss button is clicked only once the sync has filled the owner's list with its
        // one observation.
        waitUntil { ownerRows.adapter?.itemCount == 1 }
        rows(ownerRows)[0].findViewById<ButtonBlueImage>(R.id.btnDiscuss).performClick()
        val ownerChat = Robolectric.buildActivity(OwnerObservationChatActivity::class.java,
                shadowOf(ownerList).nextStartedActivity).setup().get()
        val messages = ownerChat.findViewById<RecyclerView>(R.id.rvData)
        // Message rows are laid out again on each poll because the chat may load them after the
        // activity starts. The nullable lookup skips row views that have no tvMessage.
        waitUntil { rows(messages).any { it.findViewById<TextView?>(R.id.tvMessage)?.text?.toString() == "Ready for inspection" } }
    }

    @Test
    fun ownerSyncUploadsPendingMessagesOnce() {
        logIn(local)
        // A second observation in the owner's project
        FeedbackLoopTestSupport.serverItem(132).put("site_id", 101)
        val ownerList = ownerList(101L, "Riverside School")
        // The same button is clicked before the stop and twice after the restart, so every sync
        // here is started from this one activity's toolbar.
        val sync = ownerList.findViewById<ToolbarObservation>(R.id.toolbar).syncButton
        sync.performClick()
        val ownerRows = ownerList.findViewById<RecyclerView>(R.id.rvData)
        // Two rows are expected because item 132 was moved into site 101 on the server before this
        // first sync.
        waitUntil { ownerRows.adapter?.itemCount == 2 }
        // The owner sets both to OK, then writes messages while the server is unreachable
        rows(ownerRows)[0].findViewById<RadioButton>(R.id.cell_checklist_item_status_ok).performClick()
        rows(ownerRows)[1].findViewById<RadioButton>(R.id.cell_checklist_item_status_ok).performClick()
        // The port is read before stop() so the new server can be started on the same address the
        // app already uses.
        val port = Uri.parse(local.server.url()).port
        // From here until the restart the app's requests cannot reach the server, so the messages
        // written below are saved without being uploaded.
        local.server.stop()
        rows(ownerRows)[0].findViewById<ButtonBlueImage>(R.id.btnDiscuss).performClick()
        val ownerChat = Robolectric.buildActivity(OwnerObservationChatActivity::class.java,
                shadowOf(ownerList).nextStartedActivity).setup().get()
        val sent = listOf("Seen today", "Please also check the sill", "See you on Monday")
        // Each send is awaited through the count of shown toasts: the i-th send counts as done
        // once i + 1 toasts have appeared. For example, the third message waits for a count of 3,
        // so the messages are saved one after another.
        sent.forEachIndexed { i, text ->
            ownerChat.findViewById<EditText>(R.id.etMessage).setText(text)
            ownerChat.findViewById<TextView>(R.id.btnSend).performClick()
            waitUntil { ShadowToast.shownToastCount() == i + 1 }
        }

        // Back online, the owner's sync uploads the two statuses and each message once, even when
        // Sync is tapped again while it runs
        local.server = StubServer.start(port)
        // The support object must point at the new server, or serverItem would read the stopped
        // instance's data.
        FeedbackLoopTestSupport.server = local.server
        // Item 132 is moved into site 101 again on the new server's data, as it was before the
        // first sync.
        FeedbackLoopTestSupport.serverItem(132).put("site_id", 101)
        sync.performClick()
        // The second click lands while the first sync is still running, which is the case in which
        // uploads must not be repeated.
        sync.performClick()
        // isSyncInProgress turning false marks the end of the sync, after which the server's data
        // is read.
        waitUntil { !ownerList.getSyncPresenter().isSyncInProgress }
        // Collects every feedback message across all server items. Filtering to the sent texts
        // drops other messages, and comparing sorted lists fails on a duplicate as well as on a
        // missing message.
        val messages = local.server.db().withArray("feedback_items").flatMap { it.path("checklist_item_feedbacks") }.map { it.path("message").asText() }
        assertEquals(sent.sorted(), messages.filter { it in sent }.sorted())
    }

    @Test
    fun ownerSyncOfOneSiteKeepsTheOtherSitesObservations() {
        logIn(local)
        // The owner's second project has an observation too
        FeedbackLoopTestSupport.serverItem(132).put("site_id", 102)
        // Syncing Harbour Office first stores its one observation locally under site 102.
        val harbour = ownerList(102L, "Harbour Office")
        harbour.findViewById<ToolbarObservation>(R.id.toolbar).syncButton.performClick()
        waitUntil { harbour.findViewById<RecyclerView>(R.id.rvData).adapter?.itemCount == 1 }

        // Riverside School synced twice from its list
        val riverside = ownerList(101L, "Riverside School")
        // Riverside is synced twice, each sync awaited to its end, so any clearing of owner rows
        // done by a sync happens twice before the check.
        repeat(2) {
            riverside.findViewById<ToolbarObservation>(R.id.toolbar).syncButton.performClick()
            waitUntil { !riverside.getSyncPresenter().isSyncInProgress }
        }
        // The count comes straight from Realm for site 102. A Riverside sync that removed other
        // sites' owner items would leave 0 here instead of 1.
        assertEquals(1L, Realm.getDefaultInstance().use { it.where(OwnerChecklistItem::class.java).equalTo("siteId", 102L).count() })
    }
}
