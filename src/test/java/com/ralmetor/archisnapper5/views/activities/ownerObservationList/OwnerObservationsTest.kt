package com.ralmetor.archisnapper5.views.activities.ownerObservationList

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.stubserver.LocalServer
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.logIn
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.rows
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.serverItem
import com.ralmetor.archisnapper5.base.FeedbackLoopTestSupport.waitUntil
import com.ralmetor.archisnapper5.views.activities.ownerObservationChat.OwnerObservationChatActivity
import com.ralmetor.archisnapper5.views.activities.ownerObservationDetails.OwnerObservationDetailsActivity
import com.ralmetor.archisnapper5.views.activities.ownerObservationList.OwnerObservationListActivity
import com.ralmetor.archisnapper5.data.network.models.resp.OwnerChecklistItem
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage
import com.ralmetor.archisnapper5.views.custom.ToolbarObservation
import info.hoang8f.android.segmented.SegmentedGroup
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The owner's observations of a project: accepting "done", the details with a status change, the chat. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OwnerObservationsTest {

    @get:Rule
    val local = LocalServer()

    @Test
    fun acceptDoneChangeStatusDetailsAndChat() {
        logIn(local)
        // The subcontractor has marked the observation done
        serverItem(131).put("ok_from_feedback", true)
        val app = RuntimeEnvironment.getApplication()
        // As the project screen opens it
        val list = Robolectric.buildActivity(OwnerObservationListActivity::class.java,
                OwnerObservationListActivity.getStartIntent(app, 101L, "Riverside School")).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rvData)
        val sync = list.findViewById<ToolbarObservation>(R.id.toolbar).syncButton
        assertEquals(View.VISIBLE, sync.visibility)
        assertEquals("Riverside School", list.findViewById<TextView>(R.id.toolbar_text).text.toString())
        sync.performClick()
        waitUntil { rv.adapter?.itemCount == 1 }

        // Tapping "todo" while it is already selected leaves the observation not accepted
        rows(rv)[0].findViewById<RadioButton>(R.id.radio_todo).performClick()
        assertFalse(Realm.getDefaultInstance().use { it.where(OwnerChecklistItem::class.java).equalTo("id", 131L).findFirst()!!.isAccepted })

        // Accept "done" in the row (shown for a not-OK item the subcontractor marked done); the sync sends it
        val accept = rows(rv)[0].findViewById<SwitchCompat>(R.id.swAccepted)
        assertEquals(View.VISIBLE, accept.visibility)
        accept.performClick()
        sync.performClick()
        waitUntil { serverItem(131).path("accepted").asBoolean() }

        // Details: change the status back to not OK there; the list's sync sends it
        waitUntil { rows(rv)[0].findViewById<RadioButton>(R.id.cell_checklist_item_status_ok).isChecked }
        rows(rv)[0].performClick()
        val detailsScreen = Robolectric.buildActivity(OwnerObservationDetailsActivity::class.java,
                shadowOf(list).nextStartedActivity).setup()
        val details = detailsScreen.get()
        assertTrue(details.findViewById<AppCompatTextView>(R.id.tvName).text.startsWith("Window seal missing"))
        // Blank chosen: no segment shows OK's green any more
        details.findViewById<RadioButton>(R.id.cell_checklist_item_status_not_checked).performClick()
        val group = details.findViewById<SegmentedGroup>(R.id.checklist_status)
        val shown = Bitmap.createBitmap(group.width, group.height, Bitmap.Config.ARGB_8888).also { group.draw(Canvas(it)) }
        val green = ContextCompat.getColor(details, R.color.color_ok)
        assertFalse((0 until shown.width).any { x -> (0 until shown.height).any { y -> shown.getPixel(x, y) == green } })
        details.findViewById<RadioButton>(R.id.cell_checklist_item_status_not_ok).performClick()
        sync.performClick()
        waitUntil { serverItem(131).path("status").asText() == "not_ok" }
        // Discuss from the details, then the details screen is recreated (e.g. rotated): the chat does not open again
        details.findViewById<ButtonBlueImage>(R.id.btnDiscuss).performClick()
        assertNotNull(shadowOf(details).nextStartedActivity)
        assertNull(shadowOf(detailsScreen.recreate().get()).nextStartedActivity)

        // Chat: the thread shows, and a message goes to the server when sent
        rows(rv)[0].findViewById<ButtonBlueImage>(R.id.btnDiscuss).performClick()
        val chat = Robolectric.buildActivity(OwnerObservationChatActivity::class.java,
                shadowOf(list).nextStartedActivity).setup().get()
        val messages = chat.findViewById<RecyclerView>(R.id.rvData)
        waitUntil { rows(messages).any { it.findViewById<TextView?>(R.id.tvMessage)?.text?.toString() == "Please fix by Friday." } }
        chat.findViewById<EditText>(R.id.etMessage).setText("Accepted, thanks")
        chat.findViewById<TextView>(R.id.btnSend).performClick()
        waitUntil { serverItem(131).withArray("checklist_item_feedbacks").any { it.path("message").asText() == "Accepted, thanks" } }
    }
}
