/*
 * Shows checklist pictures as rows of a thumbnail and a creation date, and exposes urls with the
 * full-size address of each picture. Rows load pathOrUrl while urls reads pathOrUrlFull, so both
 * follow the same order and count but point to different sizes. The date is parsed with a pattern
 * ending in a numeric zone offset and printed as a short month name, day and year. Null entries
 * still count as rows but are not bound.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_details

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistPicture
import com.ralmetor.archisnapper5.utils.extensions.formatTime
import com.ralmetor.archisnapper5.utils.extensions.glide
import com.ralmetor.archisnapper5.utils.extensions.inflate
import kotlinx.android.synthetic.main.item_owner_photo_v2.view.*

class OwnerPhotosAdapter(val data: List<CollaboratorChecklistPicture?>) : RecyclerView.Adapter<OwnerPhotosAdapter.ViewHolder>() {
    // One view type only, so every row is inflated from the same photo layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(parent.inflate(R.layout.item_owner_photo_v2, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]

        // A null picture leaves the recycled row's views as they were.
        item?.let {
            with(holder) {
                ivOwnerObservationPhoto.glide(null, it.pathOrUrl, true)
                // Unlike the notes adapter, this prints the month as a short name rather than a
                // number.
                tvOwnerObservationDate.text = formatTime(it.createdAt, "yyyy-MM-dd'T'HH:mm:ssZ", "MMM dd, yyyy")
            }
        }
    }

    // Uses pathOrUrlFull while rows show pathOrUrl, so the list holds the full-size variants in
    // adapter order. A null entry or null pathOrUrlFull is kept as an empty string.
    val urls: ArrayList<String> get() {
        val urls = ArrayList<String>()
        data.forEach {
            urls.add(it?.pathOrUrlFull ?: "")
        }
        return urls
    }

    // Views are found once here, so binding only loads the image and sets the date text.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvOwnerObservationDate: AppCompatTextView = itemView.tvOwnerObservationDate
        val ivOwnerObservationPhoto: AppCompatImageView = itemView.ivOwnerObservationPhoto

    }
}
