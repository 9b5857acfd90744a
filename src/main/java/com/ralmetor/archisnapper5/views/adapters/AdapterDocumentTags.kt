/*
 * Displays document tags as a name next to a circle tinted with the tag's own color. setItems
 * copies the given RealmList into an internal one, skipping null entries, and then redraws. Each
 * bind parses the tag's color string and applies it to a freshly loaded circle drawable.
 */
package com.ralmetor.archisnapper5.views.adapters

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.models.DocumentTags

import io.realm.RealmList

import kotlinx.android.synthetic.main.item_doc_tag.view.*

import org.jetbrains.anko.setBackgroundDrawable

class AdapterDocumentTags : RecyclerView.Adapter<AdapterDocumentTags.TagViewHolder>() {

    /**
     * Holds only the non-null entries copied by setItems, which the !! in onBindViewHolder relies
     * on.
     */
    private val items = RealmList<DocumentTags>()

    fun setItems(list: RealmList<DocumentTags>) {
        items.clear()
        list.forEach {
            if(it != null){
                items.add(it)
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_doc_tag, parent, false)
        return TagViewHolder(view)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        holder.bind(items[position]!!)
    }

    override fun getItemCount(): Int = items.size

    class TagViewHolder(private val item: View) : RecyclerView.ViewHolder(item) {

        fun bind(tag: DocumentTags){
            item.text_item.text = tag.name
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
            // malformed tag color makes the bind fail.
            val color = Color.parseColor(tag.color)
            val drawable = ContextCompat.getDrawable(item.circle_background.context, R.drawable.bg_circle)
            if(drawable != null){
                // SRC_IN keeps the circle's shape and replaces its pixels with the tag color. API
                // 29 and later use BlendModeColorFilter; older releases use the PorterDuff form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_IN)
                } else {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                }
                // If the drawable could not be loaded, this is skipped and the view keeps whatever
                // background it already had.
                item.circle_background.setBackgroundDrawable(drawable)
            }
        }
    }
}
