package com.ralmetor.archisnapper5.views.activities.subcontractorObservationList

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.feedback_loop_observation_list.BaseFeedbackLoopObservationListAdapter
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.utils.extensions.gone
import com.ralmetor.archisnapper5.utils.extensions.inflate
import com.ralmetor.archisnapper5.utils.extensions.setBackgroundTint
import com.ralmetor.archisnapper5.utils.extensions.setColorToDrawable
import com.ralmetor.archisnapper5.utils.extensions.setSegmentBackgroundDrawable
import com.ralmetor.archisnapper5.utils.extensions.setTintColorRes
import com.ralmetor.archisnapper5.utils.extensions.visible
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage

import info.hoang8f.android.segmented.SegmentedGroup

open class SubcontractorObservationListAdapter(
        data: List<BaseFeedbackLoopChecklistItem>? = null,
        actionListener: SubcontractorActionListener)
    : BaseFeedbackLoopObservationListAdapter(data, actionListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_subcontractor_checklist_v2, false))
    }

    override fun onBindViewHolder(rvHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = rvHolder as ViewHolder

        // A null list ends the bind early and leaves the holder's views as they were.
        val item = getList()?.get(position) ?: return
        // Example: a null name with firstSeenLabel "Week 2" shows "Unnamed (Week 2)".
        holder.tvName.text = "${item.name ?: "Unnamed"} (${item.firstSeenLabel ?: "?"})"
        // A null status becomes "undefined" and lands in the else branch, which shows blank text,
        // the accent tint and a hidden toggle.
        when (item.status ?: "undefined") {
            "ok" -> {
                holder.textStatus.setText(R.string.ok)
                holder.btnStatus.setBackgroundTint(R.color.color_ok)
                holder.segment_done.gone()
            }
            "not_ok" -> {
                holder.textStatus.setText(R.string.nok)
                holder.btnStatus.setBackgroundTint(R.color.color_nOK)
                holder.segment_done.visible()
            }
            else -> {
                holder.textStatus.setText(R.string.blank)
                holder.btnStatus.setBackgroundTint(R.color.colorAccent)
                holder.segment_done.gone()
            }
        }

        val listener = actionListener as SubcontractorActionListener
        // Clears any checked-change listener left on the recycled group, so the programmatic
        // checks below cannot trigger it.
        holder.segment_done.setOnCheckedChangeListener(null)
        // A null feedback list shows "Discuss (0)".
        holder.btnDiscuss.text = "Discuss (${item.checklistItemFeedbacks?.size ?: 0})"
        holder.btnDiscuss.setOnClickListener { listener.onDiscussClick(item) }

        //done status -> radio button
        if (item.okFromFeedback ?: false)
            selectDoneItem(holder)
        else
            selectTodoItem(holder)

        // The toggle is restyled before the listener is called, so the tap shows at once whatever
        // the listener then does.
        holder.radio_done.setOnClickListener {
            selectDoneItem(holder)
            listener.onDoneClick(item, true)
        }
        holder.radio_todo.setOnClickListener {
            selectTodoItem(holder)
            listener.onDoneClick(item, false)
        }

        setUpPhotos(holder.recycler, item)
    }

    fun selectTodoItem(holder: ViewHolder) {
        holder.radio_todo.isChecked = true
        holder.segment_done.setTintColorRes(R.color.color_segment_todo)
        holder.radio_todo.setSegmentBackgroundDrawable(R.drawable.segmented_todo)
        holder.radio_todo.compoundDrawables[0]
                ?.mutate()
                ?.setColorToDrawable(R.color.color_white, holder.radio_todo.context)
        holder.radio_done.compoundDrawables[0]
                ?.mutate()
                ?.setColorToDrawable(R.color.color_segment_todo, holder.radio_todo.context)
    }

    /**
     * Mirrors selectTodoItem with the done colors and the segmented_right_done background, so the
     * two buttons always swap white and the group color.
     */
    fun selectDoneItem(holder: ViewHolder) {
        holder.radio_done.isChecked = true
        holder.segment_done.setTintColorRes(R.color.color_segment_done)
        holder.radio_done.setSegmentBackgroundDrawable(R.drawable.segmented_right_done)
        holder.radio_done.compoundDrawables[0]
                ?.mutate()
                ?.setColorToDrawable(R.color.color_white, holder.radio_todo.context)
        holder.radio_todo.compoundDrawables[0]
                ?.mutate()
                ?.setColorToDrawable(R.color.color_segment_done, holder.radio_todo.context)
    }

    /**
     * Looks up the row's views once when the holder is created, so binds do no view searching.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
        val btnStatus = itemView.findViewById<FrameLayout>(R.id.btnStatus)
        val textStatus = itemView.findViewById<AppCompatTextView>(R.id.text_status)
        val btnDiscuss = itemView.findViewById<ButtonBlueImage>(R.id.btnDiscuss)
        val recycler = itemView.findViewById<RecyclerView>(R.id.recycler_photos)
        val segment_done = itemView.findViewById<SegmentedGroup>(R.id.done_status)
        val radio_todo = itemView.findViewById<RadioButton>(R.id.radio_todo)
        val radio_done = itemView.findViewById<RadioButton>(R.id.radio_done)
    }
}
