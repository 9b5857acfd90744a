/*
 * Base RecyclerView adapter that holds checklist observation items, narrows them by a text query,
 * the assignee and section selections kept on CommonListActivity, and a status filter, and binds
 * photo previews for each item. Assigning data or calling any filter method runs onFiltersChanged,
 * which picks one predicate from the companion object, stores the matching items in filteredData
 * and notifies changeSizeListener. getList then serves filteredData whenever a filter is active,
 * otherwise data. The recyclerView and changeSizeListener properties are lateinit, so the adapter
 * must be attached and given a listener before data is reassigned or filters change. Photo taps go
 * to actionListener with the item's urls and the tapped index.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_observation_list

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.utils.extensions.glide
import com.ralmetor.archisnapper5.utils.extensions.gone
import com.ralmetor.archisnapper5.utils.extensions.visible
import com.ralmetor.archisnapper5.views.activities.CommonListActivity

abstract class BaseFeedbackLoopObservationListAdapter(
    data: List<BaseFeedbackLoopChecklistItem>? = null,
    val actionListener: BaseFLActionListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The constructor value bypasses this setter. Later assignments post a full refresh onto the
     * attached RecyclerView and recompute filteredData at once, so both recyclerView and
     * changeSizeListener must already be set.
     */
    var data: List<BaseFeedbackLoopChecklistItem>? = data
        set(value) {
            field = value
            recyclerView.post { notifyDataSetChanged() }
            onFiltersChanged()
        }
    private var filteredData = emptyList<BaseFeedbackLoopChecklistItem>()
    // UUIDs of observations that stay in the list while only the status filter is active
    private val observationsUUIDsToSkipWhenFiltering = mutableListOf<String>()
    lateinit var changeSizeListener: ChangeSizeListener
    lateinit var recyclerView: RecyclerView
    var query = ""
    /**
     * Status values the predicates recognise are "ok", "not_ok" and "undefined". The value "all"
     * turns status filtering off.
     */
    var status = "all"
    /**
     * Only read when status is "not_ok": "not_ok_done" and "not_ok_not_done" split on
     * okFromFeedback, and any other value keeps every not_ok item.
     */
    var doneStatus = "not_ok_all"

    fun getList(): List<BaseFeedbackLoopChecklistItem>? {
        return if (filterActive) filteredData
        else data
    }

    fun addObservationToSkipWhenFiltering(uuid: String) {
        observationsUUIDsToSkipWhenFiltering.add(uuid)
    }

    /**
     * Returns true only when entries were actually removed. It does not rerun the filter.
     */
    fun clearObservationsToSkipWhenFilteringList(): Boolean {
        if (observationsUUIDsToSkipWhenFiltering.size == 0) return false
        observationsUUIDsToSkipWhenFiltering.clear()
        return true
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * A null data list counts as zero rows.
     */
    override fun getItemCount(): Int = getList()?.size ?: 0
    /**
     * Mirrors the check in onFiltersChanged. doneStatus is not part of it, so with status "all" a
     * doneStatus change still shows the full list.
     */
    private val filterActive
        get() = query.isNotEmpty() || CommonListActivity.filterAssigneeList.isNotEmpty() || CommonListActivity.filterSectionList.isNotEmpty() || status != "all"

    fun filterListByQuery(query: String) {
        this.query = query
        onFiltersChanged()
        notifyDataSetChanged()
    }

    /**
     * The assignee and section selections live on CommonListActivity. This method and
     * filterByContact only recompute and refresh after those lists have been updated elsewhere.
     */
    fun filterByAssignee() {
        onFiltersChanged()
        notifyDataSetChanged()
    }

    fun filterByContact() {
        onFiltersChanged()
        notifyDataSetChanged()
    }

    fun filterListByStatus(status: String) {
        this.status = status
        onFiltersChanged()
        notifyDataSetChanged()
    }

    /**
     * doneStatus is stored first because filterListByStatus recomputes immediately and reads it.
     */
    fun filterListByNokStatus(status: String, doneStatus : String) {
        this.doneStatus = doneStatus
        filterListByStatus(status)
    }

    private fun onFiltersChanged() {
        if (query.isEmpty() && CommonListActivity.filterAssigneeList.isEmpty() && CommonListActivity.filterSectionList.isEmpty() && status == "all") {
            clearFilteredData()
            return
        } else {
            // If only status is set, the status predicate honours the skip list. If status is
            // combined with other filters, everything is checked without the skip list. If status
            // is "all", only query, section and contact are checked. Example: with query "wall"
            // and status "ok", an item named "Wall crack" with status "ok" stays, while the same
            // item with status "not_ok" is dropped.
            val predicate = if (query.isEmpty() && CommonListActivity.filterAssigneeList.isEmpty() && CommonListActivity.filterSectionList.isEmpty()) {
                BaseFeedbackLoopObservationListAdapter.getPredicateFilterByStatus(status, doneStatus, observationsUUIDsToSkipWhenFiltering)
            } else if (status != "all") {
                BaseFeedbackLoopObservationListAdapter.getPredicateFilterByQueryAndStatus(query, status, doneStatus)
            } else {
                BaseFeedbackLoopObservationListAdapter.getPredicateFilterByQueryContactAndSection(query)
            }

            // Null data yields an empty filtered list rather than null.
            filteredData = data?.filter {
                predicate.invoke(it)
            } ?: listOf()
        }
        // The listener hears about every recompute, even when the result size is unchanged.
        changeSizeListener.onSizeChange()
        changeSizeListener.onSearchActive(true)
    }

    private fun clearFilteredData() {
        filteredData = emptyList()
        changeSizeListener.onSizeChange()
        changeSizeListener.onSearchActive(false)
    }

    /**
     * Shows every picture in a horizontal strip. A tap passes a copy of the full urls list
     * together with the tapped position.
     */
    fun setUpPhotos(recycler: RecyclerView, item: BaseFeedbackLoopChecklistItem) {
        val photoAdapter = BasePhotoAdapter(item.urlsPicturesForAdapter.toMutableList()) { _, index ->
            actionListener.onPhotoClick(ArrayList(item.urls), index, item)
        }
        val mLayoutManager = LinearLayoutManager(recycler.context)
        mLayoutManager.orientation = RecyclerView.HORIZONTAL
        recycler.layoutManager = mLayoutManager
        recycler.adapter = photoAdapter
    }
    /**
     * Fills up to four fixed slots from urlsPicturesForAdapter and hides the slots past the list's
     * size. For example, with two pictures the first two are shown and the third and fourth are
     * gone. When there are no pictures, the whole layout is hidden. Each slot's click reports its
     * own index into urls.
     */
    fun setUpPhotos(layout: View, item: BaseFeedbackLoopChecklistItem) {
        val firstPicture = layout.findViewById<ImageView>(R.id.ivPhotoFirst)
        val secondPicture = layout.findViewById<ImageView>(R.id.ivPhotoSecond)
        val thirdPicture = layout.findViewById<ImageView>(R.id.ivPhotoThird)
        val fourthPicture = layout.findViewById<ImageView>(R.id.ivPhotoFourth)
        val list = item.urlsPicturesForAdapter
        if (list.isNotEmpty()) {
            layout.visible()
            firstPicture.glide(null, list[0])
            firstPicture.visible()
            if (item.checklistItemPictures!!.size > 0) {
                firstPicture.setOnClickListener { actionListener.onPhotoClick(ArrayList(item.urls), 0, item) }
            } else {
                firstPicture.setOnClickListener { actionListener.onPhotoClick(ArrayList(item.urls), 0, item) }
            }

            if (list.size >= 2) {
                secondPicture.glide(null, list[1])
                secondPicture.visible()
                if (item.checklistItemPictures!!.size > 1) {
                    secondPicture.setOnClickListener { actionListener.onPhotoClick(ArrayList(item.urls), 1, item) }
                } else {
                    secondPicture.setOnClickListener { actionListener.onPhotoClick(ArrayList(item.urls), 1, item) }
                }
            } else {
                secondPicture.gone()
            }

            if (list.size >= 3) {
                thirdPicture.glide(null, list[2])
                thirdPicture.visible()
                if (item.checklistItemPictures!!.size > 2) {
                    thirdPicture.setOnClickListener { actionListener.onPhotoClick(ArrayList(item.urls), 2, item) }
                } else {
                    thirdPicture.setOnClickListener { actionListener.onPhotoClick(ArrayList(item.urls), 2, item) }
                }
            } else {
                thirdPicture.gone()
            }

            if (list.size >= 4) {
                fourthPicture.glide(null, list[3])
                fourthPicture.visible()
                if (item.checklistItemPictures!!.size > 3) {
                    fourthPicture.setOnClickListener { actionListener.onPhotoClick(ArrayList(item.urls), 3, item) }
                } else {
                    fourthPicture.setOnClickListener { actionListener.onPhotoClick(ArrayList(item.urls), 3, item) }
                }
            } else {
                fourthPicture.gone()
            }
        } else {
            layout.gone()
        }
    }

    companion object {

        /**
         * Case-insensitive substring match on name, firstSeenLabel or areaName. An empty query
         * accepts everything, including a null item.
         */
        fun getPredicateFilterByQuery(query: String): (BaseFeedbackLoopChecklistItem?) -> Boolean = {
            query.isEmpty() ||
                    it?.name?.contains(query, true) ?: false ||
                    it?.firstSeenLabel?.contains(query, true) ?: false ||
                    it?.areaName?.contains(query, true) ?: false
        }

        /**
         * Requires areaName to equal the name of some selected section exactly. An item with no
         * areaName fails whenever sections are selected.
         */
        fun getPredicateFilterByQuerySection(): (BaseFeedbackLoopChecklistItem?) -> Boolean = {
            CommonListActivity.filterSectionList.isEmpty() || it?.areaName?.let { name ->
                CommonListActivity.filterSectionList.any { name == it.name }
            } ?: false
        }

        /**
         * Passes when any responsible's contactDetailUuid matches the uuid of a selected assignee.
         * Items with null responsibles, or responsibles without a contactDetailUuid, fail whenever
         * assignees are selected.
         */
        fun getPredicateFilterByQueryContact(): (BaseFeedbackLoopChecklistItem?) -> Boolean =
            {
                CommonListActivity.filterAssigneeList.isEmpty() || it?.responsibles?.any {
                    it.contactDetailUuid?.let {
                        CommonListActivity.filterAssigneeList.any { it2 -> it == it2.uuid }
                    } ?: false
                } ?: false
            }

        /**
         * A uuid in the skip list passes regardless of status. An unrecognised status, including
         * "all", yields null and so false. Example: with status "not_ok" and doneStatus
         * "not_ok_done", an item with status "not_ok" and okFromFeedback true passes, while
         * okFromFeedback null fails under both done variants.
         */
        fun getPredicateFilterByStatus(
            status: String,
            doneStatus: String,
            observationsUUIDsToSkipWhenFiltering: List<String>?
        ): (BaseFeedbackLoopChecklistItem?) -> Boolean =
            {
                (observationsUUIDsToSkipWhenFiltering != null && it != null && observationsUUIDsToSkipWhenFiltering.contains(it.uuid)) ||
                        when (status) {
                            "ok" -> it?.let { it.status == "ok" }
                            "not_ok" ->
                                when (doneStatus) {
                                    "not_ok_done" -> it?.status == "not_ok" && it?.okFromFeedback == true
                                    "not_ok_not_done" -> it?.status == "not_ok" && it?.okFromFeedback == false
                                    else -> it?.let { it.status == "not_ok" }
                                }
                            "undefined" -> it?.let { it.status == "undefined" }
                            else -> null
                        } ?: false
            }

        /**
         * The skip list is passed as null here, so kept-back observations are dropped once a
         * query, assignee or section filter is also active.
         */
        fun getPredicateFilterByQueryAndStatus(
            query: String,
            status: String,
            doneStatus : String
        ): (BaseFeedbackLoopChecklistItem?) -> Boolean =
            {
                getPredicateFilterByQuery(query).invoke(it) && getPredicateFilterByQuerySection().invoke(it) && getPredicateFilterByQueryContact().invoke(it) && getPredicateFilterByStatus(status, doneStatus, null).invoke(it)
            }

        /**
         * All three checks must hold. The section check runs first and short-circuits the rest.
         */
        fun getPredicateFilterByQueryContactAndSection(query: String): (BaseFeedbackLoopChecklistItem?) -> Boolean =
            {
                getPredicateFilterByQuerySection().invoke(it) && getPredicateFilterByQuery(query).invoke(it) && getPredicateFilterByQueryContact().invoke(it)
            }
    }
}
