/*
 * Shows checklist pictures as small thumbnails in a RecyclerView, and reports taps to a listener
 * with the checklist item's uuid and the row position. Each bound row gets its image path from
 * getUrl. getUrl prefers the picture's thumbnail URL and otherwise builds a path under the
 * app-private "pictures" directory. It uses the context captured in onAttachedToRecyclerView to
 * find that directory once and caches it in directory. setUrlList replaces the whole list and asks
 * the RecyclerView to redraw every row.
 */
package com.ralmetor.archisnapper5.views.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.models.ChecklistPicture
import com.ralmetor.archisnapper5.utils.CommonUtils

import java.io.File

class AdapterScrollPictures(var imageUrls: List<ChecklistPicture> = emptyList(), var pictureListener: OnPictureClickListener) :
    RecyclerView.Adapter<AdapterScrollPictures.PictureViewHolder>() {

    /**
     * Set only when the adapter is attached; getUrl reads it while directory is still null, so
     * binding before attachment would throw on the uninitialized lateinit.
     */
    lateinit var context: Context

    /**
     * Cached after the first getUrl call so the directory is looked up only once per adapter.
     */
    var directory: File? = null

    class PictureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PictureViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_small_picture_small, parent, false)
        return PictureViewHolder(view)
    }

    override fun onBindViewHolder(holder: PictureViewHolder, position: Int) {
        CommonUtils.setImageToImageView(holder.itemView.findViewById<ImageView>(R.id.item_image), getUrl(imageUrls[position]), 14)
        // The lambda uses the position given at bind time, indexing whatever list imageUrls holds
        // when the tap happens.
        holder.itemView.findViewById<ImageView>(R.id.item_image)?.setOnClickListener { pictureListener.onPictureClick(imageUrls[position].checklistItem.uuid, position) }
    }

    override fun getItemCount(): Int {
        return imageUrls.size
    }

    fun setUrlList(list: List<ChecklistPicture>){
        imageUrls = list
        notifyDataSetChanged()
    }

    interface OnPictureClickListener {
        fun onPictureClick(uuid: String, position: Int)
    }

    private fun getUrl(pic: ChecklistPicture): String {
        if(directory == null)
            directory = context.getDir("pictures", Context.MODE_PRIVATE)
        // The remote thumbnail wins; for example, an empty urlThumb with thumbPath "a.jpg" gives
        // the pictures directory's absolute path plus "/a.jpg", and both empty gives "".
        return if (pic.urlThumb.isNullOrEmpty()) {
            if (pic.thumbPath.isNullOrEmpty())
                ""
            else
                directory!!.absolutePath + "/" + pic.thumbPath
        } else {
            pic.urlThumb
        }
    }
}
