/*
 * Lists checklist notes, with each row showing the note text and the date it was last updated. The
 * list is used as given: null entries count toward getItemCount but leave their row unbound. The
 * timestamp goes to formatTime with one pattern that matches the stored value and one for display.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_details

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistNote
import com.ralmetor.archisnapper5.utils.extensions.formatTime
import com.ralmetor.archisnapper5.utils.extensions.inflate
import kotlinx.android.synthetic.main.item_owner_ci_description_v2.view.*
import timber.log.Timber

class OwnerObservationDescriptionAdapter(val data: List<CollaboratorChecklistNote?>) : RecyclerView.Adapter<OwnerObservationDescriptionAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(parent.inflate(R.layout.item_owner_ci_description_v2, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]

        item?.let {
            Timber.i("--- CollaboratorChecklistNote item: ${it.updatedAt }")
            with(holder) {
                // The first pattern has a numeric zone offset (Z) after the seconds, and the
                // second keeps only day.month.year, so the time of day is not shown.
                tvOwnerObservationDate.text = formatTime(it.updatedAt, "yyyy-MM-dd'T'HH:mm:ssZ", "dd.MM.yyyy")
                tvOwnerObservationNote.text = it.text
            }
        }
    }

    /**
     * Both text views are found once per holder and reused on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvOwnerObservationNote: AppCompatTextView = itemView.tvOwnerObservationNote
        val tvOwnerObservationDate: AppCompatTextView = itemView.tvOwnerObservationDate
    }
}
