/*
 * Shows collaborator site items in a RecyclerView and lets the caller narrow them with a text
 * search. The full list lives in data. filterList builds filteredData from it and sets
 * filterActive, and the list property picks between the two. getItemCount and onBindViewHolder
 * both read through list, so the row count and the bound rows always come from the same source.
 * Assigning data and calling filterList both end in notifyDataSetChanged. Assigning data does not
 * re-run the filter, so while a search is active the shown rows stay the old filtered ones until
 * filterList is called again.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorProjectList

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.model.CollaboratorSiteItemProxy
import com.ralmetor.archisnapper5.utils.extensions.inflate
import com.ralmetor.archisnapper5.utils.extensions.gone
import com.ralmetor.archisnapper5.utils.extensions.hide
import com.ralmetor.archisnapper5.utils.extensions.show
import com.ralmetor.archisnapper5.utils.extensions.visible

import timber.log.Timber

class SubcontractorProjectListAdapter(data: MutableList<CollaboratorSiteItemProxy?> = arrayListOf())
    : RecyclerView.Adapter<SubcontractorProjectListAdapter.ViewHolder>(){

    /**
     * Replacing the list redraws every row; filteredData is left untouched.
     */
    var data: MutableList<CollaboratorSiteItemProxy?> = data
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * True only after filterList got a non-empty query; reset by an empty one.
     */
    private var filterActive = false
    private var filteredData: List<CollaboratorSiteItemProxy?> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            parent.inflate(
                R.layout.item_subcontractor_project_v2,
                attachToRoot = false
            ))
    }

    override fun getItemCount() = list?.size ?: 0

    /** Get list to show depending on <bool> filterActive */
    val list: List<CollaboratorSiteItemProxy?>?
        get() = if(filterActive) filteredData else data

    /**
     * A null entry sets nothing, so a recycled row keeps whatever text and visibility it was last
     * bound with.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list?.get(position)
        item?.let {
            holder.tvProjectName.text = item.name ?: "Unknown"
            holder.tvProjectDescription.text = item.uniqueId ?: "Unknown"

            // Checklist item counts and buttons
            val itemCountNok = item.checklistItemNotOk ?: 0
            // A null or zero count hides the badge with gone(); for example, 3 shows it with the
            // text "3 NOK".
            if(itemCountNok>0){
                holder.btnNokCount.visible()
                holder.textNokCount.text = "$itemCountNok NOK"
            }
            else holder.btnNokCount.gone()

            val itemCountOk = item.checklistItemOk ?: 0
            if(itemCountOk>0){
                holder.btnOkCount.visible()
                holder.textOkCount.text = "$itemCountOk OK"
            }
            else holder.btnOkCount.gone()

            // Uploaded items show their unique id, while others show the need-sync label in its
            // place.
            if(item.uploaded){
                holder.tvProjectDescription.show()
                holder.tvNeedSync.hide()
            }else{
                holder.tvProjectDescription.hide()
                holder.tvNeedSync.show()
            }
        }

    }

    /** fill [filteredData] with new data based on the search string value [query] and click radio button
     * value [tag]
     */
    fun filterList(query: String, tag: Int) {
        Timber.i("--- filterList query: $query     tag: $tag")
        // An empty query drops the filter whatever the tag is, and list falls back to data.
        if (query.isEmpty()){
            filterActive = false
            filteredData = emptyList()
        } else {
            filterActive = true
            // The tag is the checked radio button's id, and every branch matches
            // case-insensitively.
            filteredData = when(tag){
                R.id.rbId -> data.filter { item ->
                    item?.id.toString().contains(query,true)
                }
                R.id.rbName -> data.filter { item ->
                    item?.name?.contains(query,true) == true
                }
                R.id.rbCity -> data.filter { item ->
                    item?.city?.contains(query,true) == true
                }
                R.id.rbStreet -> data.filter { item ->
                    item?.address?.contains(query,true) == true
                }
                // Runs six independent searches and merges them. The set drops items found by more
                // than one search, and its insertion order keeps each item where it was first
                // found. For example, an item matching both name and city appears once, in the
                // name group.
                com.ralmetor.safetysnapper5.R.id.rbAll -> {
                    val idSearch = data.filter { item ->
                        item?.uuid?.contains(query,true) == true
                    }
                    val codeSearch = data.filter { item ->
                        item?.uniqueId?.contains(query,true) == true
                    }
                    val nameSearch = data.filter { item ->
                        item?.name?.contains(query,true) == true
                    }
                    val addressSearch = data.filter { item ->
                        item?.address?.contains(query,true) == true
                    }
                    val citySearch = data.filter { item ->
                        item?.city?.contains(query,true) == true
                    }
                    // The fields are joined with no separator, so a query can match across a
                    // boundary. For example, a desc ending in "ab" followed by additionalInfo
                    // starting with "cd" matches "bcd".
                    val otherSearch = data.filter { item ->
                        "${item?.desc}${item?.additionalInfo}${item?.additionalInfo2}${item?.additionalInfo3}${item?.additionalInfo4}${item?.additionalInfo5}".contains(query,true)
                    }
                    val result: MutableSet<CollaboratorSiteItemProxy?> = mutableSetOf()
                    result.addAll(idSearch)
                    result.addAll(codeSearch)
                    result.addAll(nameSearch)
                    result.addAll(addressSearch)
                    result.addAll(citySearch)
                    result.addAll(otherSearch)
                    Timber.i("--- filterList rbAll idSearch: $idSearch  nameSearch: $nameSearch   addressSearch: $addressSearch")
                    result.toList()
                }
                else -> {
                    data.filter {item ->
                        "${item?.desc}${item?.additionalInfo}${item?.additionalInfo2}${item?.additionalInfo3}${item?.additionalInfo4}${item?.additionalInfo5}".contains(query,true)
                    }
                }
            }
            Timber.e("--- filterList list: $filteredData")
        }
        // Called on both paths, so clearing the search also redraws the list.
        notifyDataSetChanged()
    }

    /**
     * Looks up each child view once when the holder is created, so binding only sets values.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvProjectName = itemView.findViewById<AppCompatTextView>(R.id.tvProjectName)
        val tvProjectDescription = itemView.findViewById<AppCompatTextView>(R.id.tvProjectDescription)
        val tvNeedSync = itemView.findViewById<AppCompatTextView>(R.id.text_need_sync)

        val btnNokCount = itemView.findViewById<FrameLayout>(R.id.btnNokCount)
        val textNokCount = itemView.findViewById<AppCompatTextView>(R.id.text_nok)

        val btnOkCount = itemView.findViewById<FrameLayout>(R.id.btnOkCount)
        val textOkCount = itemView.findViewById<AppCompatTextView>(R.id.text_ok)
    }
}
