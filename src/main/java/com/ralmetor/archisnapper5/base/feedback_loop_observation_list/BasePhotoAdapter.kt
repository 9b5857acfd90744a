/*
 * Shows a list of image addresses as large pictures, with a placeholder while glide loads, and
 * reports taps as the address together with its position. The adapter keeps the MutableList it was
 * given, so setData changes that caller's list in place before redrawing every row.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_observation_list

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.utils.extensions.glide
import com.ralmetor.archisnapper5.utils.extensions.inflate
import kotlinx.android.synthetic.main.item_view_picture_big.view.*

class BasePhotoAdapter(private val items: MutableList<String>,
                       private val listener: (String, Int) -> Unit) : RecyclerView.Adapter<BasePhotoAdapter.PhotoViewHolder>() {
    // The new list must not be the list given to the constructor, because clearing it first would
    // leave nothing to copy.
    fun setData(list: List<String>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val view = parent.inflate(R.layout.item_view_picture_big, false)

        return PhotoViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        // The position is captured at bind time, and the listener receives that index with the
        // url.
        holder.bind(items[position], position, listener)
    }

    class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The same view as itemView; bind uses it for both the image and the click.
         */
        private var item: View = view

        fun bind(url: String, position: Int,
                 listener: (String, Int) -> Unit) = with(itemView) {

            item.item_image.glide(null, defaultImageDrawable = R.drawable.ic_image_placeholder, url = url)

            // Each bind replaces the previous click listener, so a recycled row reports its
            // current url and position.
            item.setOnClickListener { listener(url, position) }
        }
    }
}
