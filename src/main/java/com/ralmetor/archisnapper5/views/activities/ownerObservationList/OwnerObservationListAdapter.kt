package com.ralmetor.archisnapper5.views.activities.ownerObservationList

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.feedback_loop_observation_list.BaseFeedbackLoopObservationListAdapter
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.OwnerChecklistItem
import com.ralmetor.archisnapper5.utils.extensions.gone
import com.ralmetor.archisnapper5.utils.extensions.inflate
import com.ralmetor.archisnapper5.utils.extensions.setColorToDrawable
import com.ralmetor.archisnapper5.utils.extensions.setSegmentBackgroundColor
import com.ralmetor.archisnapper5.utils.extensions.setSegmentBackgroundDrawable
import com.ralmetor.archisnapper5.utils.extensions.setTintColorRes
import com.ralmetor.archisnapper5.utils.extensions.show
import com.ralmetor.archisnapper5.utils.extensions.visible
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage

import info.hoang8f.android.segmented.SegmentedGroup

import timber.log.Timber

/**
 * Takes a nullable item list and an OwnerActionListener, and passes both to the base adapter.
 * onBindViewHolder later casts the stored listener back to OwnerActionListener to reach the
 * owner-only callbacks.
 */
class OwnerObservationListAdapter(data: List<BaseFeedbackLoopChecklistItem>? = null,
                                  actionListener: OwnerActionListener)
    : BaseFeedbackLoopObservationListAdapter(data, actionListener) {

    /**
     * Every row uses the same layout whatever viewType is, so the adapter has one holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflate(R.layout.item_owner_checklist_v2, false)
        return ViewHolder(view)
    }

    /**
     * A recycled holder keeps the listeners and styling of its previous item, so this method sets
     * every control's state again on each bind.
     */
    override fun onBindViewHolder(rvHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = rvHolder as ViewHolder

        // The list entry is cast to OwnerChecklistItem, so this adapter expects only owner items
        // in the base list.
        val item = getList()?.get(position) as OwnerChecklistItem

        item?.let {
            // Missing fields fall back to placeholders, so an item with neither name nor label
            // shows "Unnamed (?)".
            holder.tvName.text = "${item.name ?: "Unnamed"} (${item.firstSeenLabel ?: "?"})"

            Timber.i("--- OwnerObservationListAdapter id: ${item.id}")

            // Change button text
            holder.btnDiscuss.text = "Discuss (${item.checklistItemFeedbacks?.size ?: 0})"
            // The count is the size of the item's feedback list, or 0 when that list is null.
            holder.btnDiscuss.setOnClickListener { actionListener.onDiscussClick(item) }

            // Set toggle (accepted switcher)
            val listener = actionListener as OwnerActionListener
            // Removing any checked-change listener first stops the isChecked assignment below from
            // firing a handler left over from an earlier bind.
            holder.swAccepted.setOnCheckedChangeListener(null)
            val accepted = item.isAccepted

            // The handler captures the accepted value from bind time and reports its negation,
            // then sets the switch to match.
            holder.swAccepted.setOnClickListener {
                listener.onAcceptClick(item, !accepted)
                holder.swAccepted.isChecked = !accepted
            }

            // This sets the switch state for the current item with no checked-change listener
            // attached.
            holder.swAccepted.isChecked = accepted

            // Show accept or segment todo/done
            if (!(item.okFromFeedback ?: false) || item.status != "not_ok") {
                // The switch and done segment are shown only when okFromFeedback is true and
                // status is "not_ok". A null okFromFeedback counts as false, so such an item hides
                // both.
                holder.swAccepted.gone()
                holder.swAccepted.isEnabled = false
                holder.segment_done.isEnabled = false
                holder.segment_done.gone()
            } else {
                holder.swAccepted.visible()
                holder.swAccepted.isEnabled = true
                holder.segment_done.isEnabled = true
                holder.segment_done.show()
            }

            if (accepted) {
                selectDoneItem(holder)
            } else {
                selectTodoItem(holder)
            }

            // Sets the switch to match the chosen option, then reports the switch's new state to the
            // listener.
            holder.radio_done.setOnClickListener {
                holder.swAccepted.isChecked = true
                selectDoneItem(holder)
                listener.onAcceptClick(item, holder.swAccepted.isChecked)
            }

            holder.radio_todo.setOnClickListener {
                holder.swAccepted.isChecked = false
                selectTodoItem(holder)
                listener.onAcceptClick(item, holder.swAccepted.isChecked)
            }


            // Set correct status
            (item.status ?: "undefined").let { status ->
                when (status) {
                    "ok" -> {
                        // Each branch checks one status button and tints the group to match, so
                        // the row opens in its stored state.
                        holder.cell_checklist_item_status_ok.isChecked = true
                        holder.checklist_status.setTintColorRes(R.color.color_ok)
                        holder.cell_checklist_item_status_ok.setSegmentBackgroundDrawable(R.drawable.segmented_ok)
                    }
                    "not_ok" -> {
                        holder.cell_checklist_item_status_not_ok.isChecked = true
                        holder.checklist_status.setTintColorRes(R.color.color_nOK)
                        holder.cell_checklist_item_status_not_ok.setSegmentBackgroundColor(R.color.color_nOK)
                    }
                    else -> {
                        // A null status becomes "undefined" above and lands in this branch
                        // together with any unrecognised string.
                        holder.cell_checklist_item_status_not_checked.isChecked = true
                        holder.checklist_status.setTintColorRes(R.color.color_button_blue)
                        holder.cell_checklist_item_status_not_checked.setSegmentBackgroundDrawable(R.drawable.segmented_blank)
                    }
                }
            }

            // These handlers restyle the group before notifying the listener, so the row changes
            // at once. The item itself is not updated here.
            holder.cell_checklist_item_status_ok.setOnClickListener {
                holder.checklist_status.setTintColorRes(R.color.color_ok)
                holder.cell_checklist_item_status_ok.setSegmentBackgroundDrawable(R.drawable.segmented_ok)
                onSegmentedItemClick(item, "ok", listener)
            }

            holder.cell_checklist_item_status_not_ok.setOnClickListener {
                holder.checklist_status.setTintColorRes(R.color.color_nOK)
                holder.cell_checklist_item_status_not_ok.setSegmentBackgroundColor(R.color.color_nOK)
                onSegmentedItemClick(item, "not_ok", listener)
            }

            holder.cell_checklist_item_status_not_checked.setOnClickListener {
                holder.checklist_status.setTintColorRes(R.color.color_button_blue)
                holder.cell_checklist_item_status_not_checked.setSegmentBackgroundDrawable(R.drawable.segmented_blank)
                onSegmentedItemClick(item, "undefined", listener)
            }

            // Set photos recycler
            setUpPhotos(holder.recycler, item)

        }
    }

    private fun selectTodoItem(holder: OwnerObservationListAdapter.ViewHolder) {
        holder.radio_todo.isChecked = true

        holder.segment_done.setTintColorRes(R.color.color_segment_todo)
        holder.radio_todo.setSegmentBackgroundDrawable(R.drawable.segmented_todo)
        // compoundDrawables[0] is the button's start-side drawable and may be null. mutate() gives
        // this view its own drawable state, so the colour change does not reach other views
        // sharing the same drawable.
        holder.radio_todo.compoundDrawables[0]?.mutate()?.setColorToDrawable(R.color.color_white, holder.radio_todo.context)

        holder.radio_done.compoundDrawables[0]?.mutate()?.setColorToDrawable(R.color.color_segment_todo, holder.radio_todo.context)
    }

    /**
     * This mirrors selectTodoItem with the done colours, using the right-hand done background for
     * the selected segment.
     */
    private fun selectDoneItem(holder: OwnerObservationListAdapter.ViewHolder) {
        holder.radio_done.isChecked = true

        holder.segment_done.setTintColorRes(R.color.color_segment_done)
        holder.radio_done.setSegmentBackgroundDrawable(R.drawable.segmented_right_done)

        holder.radio_done.compoundDrawables[0]?.mutate()?.setColorToDrawable(R.color.color_white, holder.radio_todo.context)
        holder.radio_todo.compoundDrawables[0]?.mutate()?.setColorToDrawable(R.color.color_segment_done, holder.radio_todo.context)
    }

    /**
     * The chosen status string reaches the listener as "ok", "not_ok" or "undefined", the same
     * values the bind step reads from item.status.
     */
    private fun onSegmentedItemClick(item: BaseFeedbackLoopChecklistItem, status: String,
                                     actionListener: OwnerActionListener) {
        actionListener.onChangeStatusClick(item, status)
    }

// region ADAPTER IMPLEMENTATION

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The view lookups run once when the holder is created, and the same references are reused
         * on every later bind.
         */
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
        val btnDiscuss = itemView.findViewById<ButtonBlueImage>(R.id.btnDiscuss)
        val swAccepted = itemView.findViewById<SwitchCompat>(R.id.swAccepted)

        val checklist_status: SegmentedGroup = itemView.findViewById<SegmentedGroup>(R.id.checklist_status)
        val cell_checklist_item_status_ok: RadioButton = itemView.findViewById<RadioButton>(R.id.cell_checklist_item_status_ok)
        val cell_checklist_item_status_not_ok: RadioButton = itemView.findViewById<RadioButton>(R.id.cell_checklist_item_status_not_ok)
        val cell_checklist_item_status_not_checked: RadioButton = itemView.findViewById<RadioButton>(R.id.cell_checklist_item_status_not_checked)

        val recycler = itemView.findViewById<RecyclerView>(R.id.recycler_photos)

        val segment_done = itemView.findViewById<SegmentedGroup>(R.id.done_status)
        val radio_todo = itemView.findViewById<RadioButton>(R.id.radio_todo)
        val radio_done = itemView.findViewById<RadioButton>(R.id.radio_done)

        val llPhotosLayout = itemView.findViewById<View>(R.id.item_photos)
    }

// endregion
}
