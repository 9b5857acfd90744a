/*
 * Shows collaborator locations as rows, each with a plan screenshot loaded through the glide
 * extension and a name from nameForAdapter. Rows map one to one onto the fixed data list, and
 * getItemCount is its size. A null entry still counts as a row but binds nothing. urls gives a
 * parallel list of the larger image addresses, so the index of a row can be used on it directly.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_details

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorPointerImage
import com.ralmetor.archisnapper5.utils.extensions.glide
import com.ralmetor.archisnapper5.utils.extensions.inflate
import kotlinx.android.synthetic.main.item_owner_location_v2.view.*

class OwnerLocationsAdapter(val data: List<CollaboratorPointerImage?>) : RecyclerView.Adapter<OwnerLocationsAdapter.ViewHolder>() {
    // There is one view type, so viewType is ignored and every row uses the same layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(parent.inflate(R.layout.item_owner_location_v2, false))

    override fun getItemCount() = data.size

    // Binds only non-null entries; for a null entry the holder's views are not touched.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        item?.let {
            with(holder) {
                // The first glide argument is passed as null and the screenshot address as the
                // image source.
                ivOwnerObservationPhoto.glide(null, it.planScreenshotUrl, true)
                tvOwnerLocationName.text = it.nameForAdapter
            }
        }
    }

    // Builds the full-size address list in adapter order, so index i matches row i. A null entry
    // or null pathOrBigUrl is kept as an empty string.
    val urls: ArrayList<String> get() {
        val urls = ArrayList<String>()
        data.forEach {
            urls.add(it?.pathOrBigUrl ?: "")
        }
        return urls
    }

    // Looks up both views once when the holder is created, so each bind only sets values.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Wired to the layout's ivOwnerLocationPhoto, but the field keeps the name used by
         * OwnerPhotosAdapter's holder.
         */
        val ivOwnerObservationPhoto: AppCompatImageView = itemView.ivOwnerLocationPhoto
        val tvOwnerLocationName: AppCompatTextView = itemView.tvOwnerLocationName
    }
}
