/*
 * Shows AssigneeModel rows with a name and details that can be narrowed by a query and toggled by
 * tapping. setItems keeps the full list and copies it into filteredItems, which alone supplies the
 * count and the bound rows. setFilter rebuilds filteredItems from the full list each time it is
 * called. Clicking a row flips isSelected on the shared model object and reports it with its index
 * in the filtered list, so the selection survives later filter changes.
 */
package com.ralmetor.archisnapper5.views.adapters

import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.utils.CommonUtils
import com.ralmetor.archisnapper5.utils.extensions.inflate

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_assignee_filter.view.*

class AdapterAssignee(val listener: (item: AssigneeModel, position: Int) -> Unit) :
    RecyclerView.Adapter<AdapterAssignee.ViewHolderAssignee>() {

    private var items: List<AssigneeModel> = ArrayList()
    private var filteredItems: MutableList<AssigneeModel> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderAssignee {
        return ViewHolderAssignee(parent.inflate(R.layout.item_assignee_filter, false))
    }

    override fun onBindViewHolder(holder: ViewHolderAssignee, position: Int) =
        holder.bind(filteredItems[position], position, listener)

    override fun getItemCount(): Int = filteredItems.size

    fun setItems(list: List<AssigneeModel>) {
        items = list
        filteredItems.clear()
        filteredItems.addAll(items)
        notifyDataSetChanged()
    }

    // An empty query shows all items. Otherwise an item is kept when either its name or its
    // details pass the match, so a query found only in details still keeps the row.
    fun setFilter(query: String){
        if(query.isEmpty()){
            filteredItems.clear()
            filteredItems.addAll(items)
        } else {
            filteredItems.clear()
            items.filterTo(filteredItems) { CommonUtils.containsIgnoreCase(it.name, query) || CommonUtils.containsIgnoreCase(it.details, query) }
        }
        notifyDataSetChanged()
    }

    class ViewHolderAssignee(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(
            item: AssigneeModel,
            position: Int,
            listener: (AssigneeModel, Int) -> Unit
        ) = with(itemView) {
            val isCheck = item.isSelected
            this.image_check.visibility = if (isCheck) View.VISIBLE else View.INVISIBLE
            this.tv_name.text = item.name
            this.tv_description.text = item.details
            val color = if (isCheck) R.color.color_background_check_contact else R.color.color_background_ncheck_contact
            this.item_contact.setBackgroundColor(ContextCompat.getColor(this.item_contact.context, color))
            // The position is captured at bind time and is an index into filteredItems, not into
            // the full list.
            setOnClickListener {
                item.isSelected = !item.isSelected
                listener(item, position)
            }
        }
    }
}
