/*
 * Shows a list of SectionModel rows that can be narrowed by a text query and toggled by tapping.
 * setItems stores the full list and copies it into filteredItems. Only filteredItems feeds
 * getItemCount and onBindViewHolder. setFilter rebuilds filteredItems from the full list on every
 * call, so successive queries never narrow one another. The view holder flips the model's
 * isSelected on click and passes the item and its index in the filtered list to the listener, so a
 * selection made while filtered stays on the shared model object.
 */
package com.ralmetor.archisnapper5.views.adapters

import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.models.SectionModel
import com.ralmetor.archisnapper5.utils.CommonUtils
import com.ralmetor.archisnapper5.utils.extensions.inflate

import kotlinx.android.synthetic.main.item_area_filter.view.*

class AdapterAreaSectionFilter(val listener: (item: SectionModel, position: Int) -> Unit) :
    RecyclerView.Adapter<AdapterAreaSectionFilter.ViewHolderSection>() {

    // Full list, held by reference exactly as passed to setItems; this adapter never modifies it.
    private var items: List<SectionModel> = ArrayList()
    // Rows currently shown: a separate list that is always cleared and refilled in place, so
    // filtering leaves items untouched.
    private var filteredItems: MutableList<SectionModel> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderSection {
        return ViewHolderSection(parent.inflate(R.layout.item_area_filter, false))
    }

    override fun onBindViewHolder(holder: ViewHolderSection, position: Int) =
        holder.bind(filteredItems[position], position, listener)

    override fun getItemCount(): Int = filteredItems.size

    fun setItems(list: List<SectionModel>) {
        items = list
        filteredItems.clear()
        filteredItems.addAll(items)
        notifyDataSetChanged()
    }

    // An empty query restores every item, so three items give a count of three. Otherwise only
    // items whose name passes CommonUtils.containsIgnoreCase are kept, in their original order.
    fun setFilter(query: String){
        if(query.isEmpty()){
            filteredItems.clear()
            filteredItems.addAll(items)
        } else {
            filteredItems.clear()
            items.filterTo(filteredItems) { CommonUtils.containsIgnoreCase(it.name, query) }
        }
        notifyDataSetChanged()
    }

    class ViewHolderSection(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(
            item: SectionModel,
            position: Int,
            listener: (SectionModel, Int) -> Unit
        ) = with(itemView) {
            val isCheck = item.isSelected
            this.image_check.visibility = if (isCheck) View.VISIBLE else View.INVISIBLE
            this.tv_name.text = item.name
            val color = if (isCheck) R.color.color_background_check_contact else R.color.color_background_ncheck_contact
            this.item_section.setBackgroundColor(ContextCompat.getColor(this.item_section.context, color))
            setOnClickListener {
                item.isSelected = !item.isSelected
                listener(item, position)
            }
        }
    }
}
