/*
 * Shows an owner checklist item on top of the shared feedback-loop details screen. It hides the
 * done controls, shows the second status view, and wires a three-segment status control and an
 * acceptance switch to the presenter. The presenter is built from the "checklist_id" extra, and
 * "site_id" is passed on when the chat screen is opened. The status strings "undefined", "ok" and
 * "not_ok" pick the segment colours. Together with okFromFeedback they also decide whether the
 * acceptance controls are shown.
 */
package com.ralmetor.archisnapper5.views.activities.ownerObservationDetails

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ViewSwitcher

import androidx.appcompat.widget.SwitchCompat

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.feedback_loop_details.BaseFeedbackLoopObservationDetailsActivity
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.OwnerChecklistItem
import com.ralmetor.archisnapper5.utils.extensions.getResourcesColor
import com.ralmetor.archisnapper5.utils.extensions.gone
import com.ralmetor.archisnapper5.utils.extensions.setSegmentBackgroundColor
import com.ralmetor.archisnapper5.utils.extensions.setSegmentBackgroundDrawable
import com.ralmetor.archisnapper5.utils.extensions.visible
import com.ralmetor.archisnapper5.views.activities.ownerObservationChat.OwnerObservationChatActivity

import info.hoang8f.android.segmented.SegmentedGroup

class OwnerObservationDetailsActivity : BaseFeedbackLoopObservationDetailsActivity(), OwnerObservationDetailsView {
    @ProvidePresenter
    override fun providePresenter(): OwnerObservationDetailsPresenter {
        // A missing extra gives an empty UUID rather than null.
        return OwnerObservationDetailsPresenter(intent.getStringExtra("checklist_id") ?: "")
    }

    @InjectPresenter
    lateinit var innerPresenter: OwnerObservationDetailsPresenter

    override fun getPresenter() = innerPresenter

    /**
     * site_id falls back to 0 when the extra is absent.
     */
    override fun startDiscussActivity(uuid: String, name: String) {
        startActivity(OwnerObservationChatActivity.getStartIntent(this,
                uuid,
                name,
                intent.getLongExtra("site_id", 0)))
    }

    override fun fillContent(feedbackloopChecklistItem: BaseFeedbackLoopChecklistItem) {
        // The base class fills the shared fields first; the owner-specific adjustments below
        // override its layout.
        super.fillContent(feedbackloopChecklistItem)
        gone(findViewById<View>(R.id.swDone))
        gone(findViewById<RelativeLayout>(R.id.done_layout))
        // Index 1 selects the ViewSwitcher's second child.
        findViewById<ViewSwitcher>(R.id.vsStatuses).displayedChild = 1
        // Throws ClassCastException for any item type other than OwnerChecklistItem.
        val checklistItem = (feedbackloopChecklistItem) as OwnerChecklistItem

        // The loaded value is set before the listener is attached, so on the first fill it is not
        // reported back as a user change.
        findViewById<SwitchCompat>(R.id.swAccepted).isChecked = checklistItem.isAccepted
        findViewById<SwitchCompat>(R.id.swAccepted).setOnCheckedChangeListener { _, isChecked ->
            innerPresenter.updateItemAcceptedStatus(isChecked)
        }

        // A null status is treated as "undefined".
        val itemStatus: String = checklistItem.status ?: "undefined"
        val okFromFeedback = feedbackloopChecklistItem.okFromFeedback ?: false

        initSegmentGroup(itemStatus, okFromFeedback)

        // For example, okFromFeedback true with status "not_ok" shows switch_layout; the same flag
        // with status "ok", or false with any status, hides it.
        if (okFromFeedback && itemStatus == "not_ok") visible(findViewById<RelativeLayout>(R.id.switch_layout))
        else gone(findViewById<RelativeLayout>(R.id.switch_layout))
    }

    /**
     * A status string matching none of the three branches leaves every segment unchecked and the
     * tint unchanged.
     */
    private fun initSegmentGroup(itemStatus: String, okFromFeedback: Boolean) {
        when (itemStatus) {
            "undefined" -> {
                findViewById<SegmentedGroup>(R.id.checklist_status).setTintColor(getResourcesColor(this, R.color.color_button_blue))
                findViewById<SegmentedGroup>(R.id.checklist_status).setSegmentBackgroundDrawable(R.drawable.segmented_blank)
                // Checking the segment here, before the listeners below are attached, keeps the
                // loaded status from being sent to the presenter.
                findViewById<RadioButton>(R.id.cell_checklist_item_status_not_checked).isChecked = true
            }
            "not_ok" -> {
                findViewById<SegmentedGroup>(R.id.checklist_status).setTintColor(getResourcesColor(this, R.color.color_nOK))
                findViewById<RadioButton>(R.id.cell_checklist_item_status_not_ok).setSegmentBackgroundColor(R.color.color_nOK)
                findViewById<RadioButton>(R.id.cell_checklist_item_status_not_ok).isChecked = true
            }
            "ok" -> {
                findViewById<SegmentedGroup>(R.id.checklist_status).setTintColor(getResourcesColor(this, R.color.color_ok))
                findViewById<SegmentedGroup>(R.id.checklist_status).setSegmentBackgroundDrawable(R.drawable.segmented_ok)
                findViewById<RadioButton>(R.id.cell_checklist_item_status_ok).isChecked = true
            }
        }

        // Each listener acts only on isChecked true, so the segment being unchecked is ignored and
        // each selection sends one status update.
        findViewById<RadioButton>(R.id.cell_checklist_item_status_not_checked).setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                findViewById<SegmentedGroup>(R.id.checklist_status).setTintColor(getResourcesColor(this, R.color.color_button_blue))
                button.setSegmentBackgroundDrawable(R.drawable.segmented_blank)
                innerPresenter.updateItemStatus("undefined")
                // Only the switch itself is hidden here; switch_layout keeps the visibility chosen
                // in fillContent.
                gone(findViewById<SwitchCompat>(R.id.swAccepted))
            }
        }

        findViewById<RadioButton>(R.id.cell_checklist_item_status_ok).setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                findViewById<SegmentedGroup>(R.id.checklist_status).setTintColor(getResourcesColor(this, R.color.color_ok))
                button.setSegmentBackgroundDrawable(R.drawable.segmented_ok)
                innerPresenter.updateItemStatus("ok")
                gone(findViewById<SwitchCompat>(R.id.swAccepted))
            }
        }

        findViewById<RadioButton>(R.id.cell_checklist_item_status_not_ok).setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                findViewById<SegmentedGroup>(R.id.checklist_status).setTintColor(getResourcesColor(this, R.color.color_nOK))
                button.setSegmentBackgroundColor(R.color.color_nOK)
                innerPresenter.updateItemStatus("not_ok")
                // okFromFeedback is the value captured when fillContent ran, not a fresh reading
                // from the item.
                if (okFromFeedback) visible(findViewById<SwitchCompat>(R.id.swAccepted))
                else gone(findViewById<SwitchCompat>(R.id.swAccepted))
            }
        }
    }

    companion object {
        /**
         * The extra keys must match those read in providePresenter and startDiscussActivity.
         */
        fun getStartIntent(context: Context, checklistUUID: String, siteId: Long): Intent {
            val intent = Intent(context, OwnerObservationDetailsActivity::class.java)
            intent.putExtra("checklist_id", checklistUUID)
            intent.putExtra("site_id", siteId)
            return intent
        }
    }
}
