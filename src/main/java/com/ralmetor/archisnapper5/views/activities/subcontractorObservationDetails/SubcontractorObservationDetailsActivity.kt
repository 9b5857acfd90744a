/*
 * Shows the details of one subcontractor observation checklist item, building on the shared
 * feedback-loop details activity and adding a done/to-do segmented toggle. Moxy builds the
 * presenter from the checklist id in the launch intent and stores it in innerPresenter, and
 * getPresenter hands it to the base class. When fillContent receives an item, it colours the
 * status badge by the item's status and wires the toggle to the presenter. The toggle's first
 * state comes from okFromFeedback and is applied later through postDelay, not during the fill
 * itself.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorObservationDetails

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ViewSwitcher

import androidx.appcompat.widget.AppCompatTextView

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.feedback_loop_details.BaseFeedbackLoopObservationDetailsActivity
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.utils.extensions.gone
import com.ralmetor.archisnapper5.utils.extensions.postDelay
import com.ralmetor.archisnapper5.utils.extensions.setBackgroundTint
import com.ralmetor.archisnapper5.utils.extensions.setColorToDrawable
import com.ralmetor.archisnapper5.utils.extensions.setSegmentBackgroundDrawable
import com.ralmetor.archisnapper5.utils.extensions.setTintColorRes
import com.ralmetor.archisnapper5.utils.extensions.visible
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationChat.SubcontractorObservationChatActivity

import info.hoang8f.android.segmented.SegmentedGroup

class SubcontractorObservationDetailsActivity : BaseFeedbackLoopObservationDetailsActivity() {

    companion object {

        /**
         * Both extras are read back later: "checklist_id" in providePresenter and "site_id" in
         * startDiscussActivity, so the keys here must stay in step with those reads.
         */
        fun getStartIntent(context: Context, checklistUUID: String, siteId: Long): Intent {
            val intent = Intent(context, SubcontractorObservationDetailsActivity::class.java)
            intent.putExtra("checklist_id", checklistUUID)
            intent.putExtra("site_id", siteId)
            return intent
        }
    }

    @InjectPresenter
    lateinit var innerPresenter: SubcontractorObservationDetailsPresenter

    @ProvidePresenter
    override fun providePresenter(): SubcontractorObservationDetailsPresenter {
        // A missing extra becomes an empty id rather than null, so the presenter is always built
        // with a non-null string.
        return SubcontractorObservationDetailsPresenter(intent.getStringExtra("checklist_id") ?: "")
    }

    /**
     * Returns the field Moxy injects, so it is only usable after Moxy has bound the presenter to
     * this activity.
     */
    override fun getPresenter(): SubcontractorObservationDetailsPresenter {
        return innerPresenter
    }

    override fun startDiscussActivity(uuid: String, name: String) {
        // The chat screen gets the site id from this activity's own intent, or 0 if the extra is
        // absent.
        startActivity(SubcontractorObservationChatActivity.getStartIntent(this,
                uuid, name, intent.getLongExtra("site_id", 0L)))
    }

    override fun fillContent(feedbackloopChecklistItem: BaseFeedbackLoopChecklistItem) {
        super.fillContent(feedbackloopChecklistItem)

        // Hides a row from the base layout that this screen replaces with the done/to-do toggle.
        findViewById<RelativeLayout>(R.id.switch_layout).gone()

        // Resets the switcher to its first child on every fill, so an earlier fill cannot leave
        // another child showing.
        findViewById<ViewSwitcher>(R.id.vsStatuses).displayedChild = 0
        // A null okFromFeedback counts as not done, so the toggle then starts on "to do".
        val isDone = feedbackloopChecklistItem.okFromFeedback ?: false
        // A null status maps to "undefined" and lands in the else branch. For example, status
        // "pending" gives blank text, the accent tint and a hidden done row.
        when (feedbackloopChecklistItem.status ?: "undefined") {
            "ok" -> {
                findViewById<AppCompatTextView>(R.id.text_status).setText(R.string.ok)
                findViewById<FrameLayout>(R.id.btnStatus).setBackgroundTint(R.color.color_ok)
                findViewById<RelativeLayout>(R.id.done_layout).gone()
                // swDone is enabled or disabled only in the two known statuses. The else branch
                // leaves it as an earlier fill set it.
                findViewById<View>(R.id.swDone).isEnabled = false
            }
            "not_ok" -> {
                findViewById<AppCompatTextView>(R.id.text_status).setText(R.string.nok)
                findViewById<FrameLayout>(R.id.btnStatus).setBackgroundTint(R.color.color_nOK)
                findViewById<RelativeLayout>(R.id.done_layout).visible()
                findViewById<View>(R.id.swDone).isEnabled = true
            }
            else -> {
                findViewById<AppCompatTextView>(R.id.text_status).setText(R.string.blank)
                findViewById<FrameLayout>(R.id.btnStatus).setBackgroundTint(R.color.colorAccent)
                findViewById<RelativeLayout>(R.id.done_layout).gone()
            }
        }
        // setOnClickListener replaces any earlier listener, so repeated fills do not stack
        // handlers. Only user clicks write the done flag through the presenter.
        findViewById<RadioButton>(R.id.radio_done).setOnClickListener {
            selectDoneItem()
            innerPresenter.updateItemDoneStatus(true)
        }
        findViewById<RadioButton>(R.id.radio_todo).setOnClickListener {
            selectTodoItem()
            innerPresenter.updateItemDoneStatus(false)
        }
        // The first selection calls only the visual helpers and never the presenter, so showing
        // the stored state does not write it back.
        if (isDone) {
            postDelay {
                selectDoneItem()
            }
        } else {
            postDelay {
                selectTodoItem()
            }
        }

    }

    /**
     * Marks "to do" as selected and restyles both segments. Index 0 of compoundDrawables is each
     * button's left drawable, which is null if none is set. The selected icon turns white and the
     * other takes the to-do segment colour. mutate() gives each drawable its own state, so the
     * recolouring does not spread to other drawables loaded from the same resource.
     */
    private fun selectTodoItem() {
        findViewById<RadioButton>(R.id.radio_todo).isChecked = true

        findViewById<RadioButton>(R.id.radio_todo).setSegmentBackgroundDrawable(R.drawable.segmented_todo)
        findViewById<SegmentedGroup>(R.id.done_status).setTintColorRes(R.color.color_segment_todo)

        val leftIcon: Drawable? = findViewById<RadioButton>(R.id.radio_todo).compoundDrawables[0]
        val rightIcon: Drawable? = findViewById<RadioButton>(R.id.radio_done).compoundDrawables[0]

        leftIcon?.mutate()?.setColorToDrawable(R.color.color_white,
                findViewById<RadioButton>(R.id.radio_todo).context)
        rightIcon?.mutate()?.setColorToDrawable(R.color.color_segment_todo,
                findViewById<RadioButton>(R.id.radio_todo).context)
    }

    /**
     * Mirror of selectTodoItem for "done": the done icon turns white and the to-do icon takes the
     * done segment colour.
     */
    private fun selectDoneItem() {

        findViewById<RadioButton>(R.id.radio_done).isChecked = true

        findViewById<RadioButton>(R.id.radio_done).setSegmentBackgroundDrawable(R.drawable.segmented_right_done)
        findViewById<SegmentedGroup>(R.id.done_status).setTintColorRes(R.color.color_segment_done)

        val leftIcon: Drawable? = findViewById<RadioButton>(R.id.radio_done).compoundDrawables[0]
        val rightIcon: Drawable? = findViewById<RadioButton>(R.id.radio_todo).compoundDrawables[0]

        leftIcon?.mutate()?.setColorToDrawable(R.color.color_white,
                findViewById<RadioButton>(R.id.radio_todo).context)
        rightIcon?.mutate()?.setColorToDrawable(R.color.color_segment_done,
                findViewById<RadioButton>(R.id.radio_todo).context)
    }
}
