/*
 * Binds SectionModel rows for a search screen built on DynamicSearchAdapter. setData refills the
 * items list in place, hands the same data to setSearchData, then redraws. getItemCount and
 * onBindViewHolder both read items, so the rows shown are whatever that list holds. Taps report
 * the item and its bound position to the listener without changing isSelected, leaving selection
 * to the caller.
 */
package com.ralmetor.archisnapper5.views.adapters

import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.adapter.DynamicSearchAdapter
import com.ralmetor.archisnapper5.data.models.SectionModel
import com.ralmetor.archisnapper5.utils.extensions.inflate
import com.ralmetor.archisnapper5.utils.extensions.setViewVisibility

import kotlinx.android.synthetic.main.item_area_filter.view.*

class AdapterAreaSectionSearch(
    var items: MutableList<SectionModel> = ArrayList(),
    val listener: (SectionModel, Int) -> Unit
) : DynamicSearchAdapter<SectionModel>(items) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderSection {
        return ViewHolderSection(parent.inflate(R.layout.item_area_filter, false))
    }

    override fun getItemCount(): Int = items.size

    // Only a ViewHolderSection is bound; any other holder type is left as it was created.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is ViewHolderSection -> holder.bind(item, position, listener)
        }
    }

    class ViewHolderSection(view: View) : RecyclerView.ViewHolder(view){
        fun bind(
            item: SectionModel,
            position: Int,
            listener: (SectionModel, Int) -> Unit
        ) = with(itemView) {
            this.tv_name.text = item.name
            setOnClickListener {
                listener(item, position)
            }
            image_check.setViewVisibility(item.isSelected)
            val color = if (item.isSelected) R.color.color_background_check_contact else R.color.color_background_ncheck_contact
            this.item_section.setBackgroundColor(ContextCompat.getColor(this.item_section.context, color))
        }

    }

    // Clears and refills the existing list rather than assigning a new one, so the list object
    // passed to the superclass constructor stays the same object.
    fun setData(list: List<SectionModel>){
        items.clear()
        items.addAll(list)
        setSearchData(list)
        notifyDataSetChanged()
    }

}
