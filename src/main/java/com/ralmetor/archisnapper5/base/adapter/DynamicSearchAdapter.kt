/*
 * Filters a RecyclerView data set in place using a case-insensitive substring match. The
 * constructor copies the list into originalList. search stores a callback and runs the Filter: its
 * background step matches against that copy, and its publish step rewrites the shared list and
 * notifies the adapter.
 */
package com.ralmetor.archisnapper5.base.adapter

import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.ralmetor.archisnapper5.utils.extensions.isNullOrEmpty

abstract class DynamicSearchAdapter<T : DynamicSearchAdapter.Searchable>(private val searchableList: MutableList<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * Unfiltered copy that each search reads from; searchableList is the live list the subclass
     * displays, and every publish overwrites it.
     */
    private val originalList = ArrayList<T>(searchableList)
    private var onNothingFound : (() -> Unit)? = null

    // Resets the unfiltered data from the adapter's current list; the argument itself is not read.
    protected fun setSearchData(searchableList: List<T>) {
        originalList.clear()
        originalList.addAll(ArrayList<T>(this.searchableList))
    }

    interface Searchable {
        val searchCriteria: String
    }

    fun search(s: String?, onNothingFound: (() -> Unit)?) {
        this.onNothingFound = onNothingFound
        filter.filter(s)
    }

    override fun getFilter() = object : Filter() {
            private val filterResults = FilterResults()

            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val found = ArrayList<T>()
                // A null or blank query restores every item, so "  " yields the full copy.
                if (constraint == null || constraint.isBlank()) {
                    found.addAll(originalList)
                } else {
                    val words = constraint.toString()
                    val list = ArrayList<T>()
                    originalList.forEach {
                        // Both sides are lowercased, so the query "Wall" matches an item whose
                        // criteria is "north wall".
                        if (it.searchCriteria.lowercase().contains(words.lowercase())) list.add(it)
                    }
                    found.addAll(list)
                }
                filterResults.values = found
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                searchableList.clear()
                @Suppress("UNCHECKED_CAST")
                (results?.values as? List<T>)?.let { searchableList.addAll(it) }
                // The callback fires whenever the published list ends up empty, including when the
                // results cannot be cast to a list.
                if (searchableList.isNullOrEmpty()) {
                    onNothingFound?.invoke()
                }
                notifyDataSetChanged()
            }
        }
}
