/*
 * Shows a searchable list of either the contacts or the areas of one site, read from Realm, and
 * lets the user tick entries into filter lists kept in the companion object, so the picks outlive
 * this screen. onCreate builds the adapter for the requested kind, marks entries already in the
 * matching list as selected, and inflates the layout last. initUi wires the toolbar search and
 * clear button to that adapter and attaches it to the recycler. Each tap adds or removes one entry
 * and redraws only its row.
 */
package com.ralmetor.archisnapper5.views.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BaseLegacyActivity
import com.ralmetor.archisnapper5.data.models.SectionModel
import com.ralmetor.archisnapper5.data.models.Site
import com.ralmetor.archisnapper5.utils.extensions.toAssignee
import com.ralmetor.archisnapper5.utils.extensions.toSection
import com.ralmetor.archisnapper5.views.adapters.AdapterAreaSectionFilter
import com.ralmetor.archisnapper5.views.adapters.AdapterAssignee
import com.ralmetor.archisnapper5.views.adapters.AssigneeModel
import com.ralmetor.archisnapper5.views.custom.CustomToolbar
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_common_list_screen.*

class CommonListActivity : BaseLegacyActivity() {

    companion object {

        const val ASSIGNEE_RESULT = 101
        const val SECTION_RESULT = 303
        const val FROM_DOCUMENT_ACTIVITY = 4518

        private const val ID = "id"
        private var TYPE = "type"

        /**
         * Shared by every instance and by any code reaching the companion, so a selection made
         * here is still there after this screen closes.
         */
        @JvmField
        var filterAssigneeList: MutableList<AssigneeModel> = mutableListOf()
        @JvmField
        var filterSectionList: MutableList<SectionModel> = mutableListOf()

        /**
         * type defaults to ASSIGNEE; any other value opens the section list.
         */
        fun newIntent(context: Context, siteId: String, type: ParamType = ParamType.ASSIGNEE): Intent {
            val intent = Intent(context, CommonListActivity::class.java)
            intent.putExtra(ID, siteId)
            intent.putExtra(TYPE, type)
            return intent
        }
    }

    val realm: Realm = Realm.getDefaultInstance()

    var siteId: String = ""
    var type: ParamType = ParamType.ASSIGNEE

    var adapter: RecyclerView.Adapter<*>? = null

    var query = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing id becomes an empty string, which then matches no site, so the list stays
        // empty.
        siteId = intent.getStringExtra(ID) ?: ""
        // Falls back to ASSIGNEE when the extra is absent or is not a ParamType.
        type = intent.getSerializableExtra(TYPE) as? ParamType ?: ParamType.ASSIGNEE

        adapter = when(type){
            ParamType.ASSIGNEE -> AdapterAssignee(){ item, position ->

                if (!item.isSelected){
                    val model = filterAssigneeList.find { it.uuid == item.uuid }
                    model?.run { filterAssigneeList.remove(this) }
                }
                else
                    filterAssigneeList.add(item)

                // Redraws only the toggled row instead of the whole list.
                refreshAdapter(position)

            }
            else -> AdapterAreaSectionFilter(){ item, position ->
                if (!item.isSelected){
                    val model = filterSectionList.find { it.id == item.id }
                    model?.run { filterSectionList.remove(this) }
                }
                else
                    filterSectionList.add(item)

                refreshAdapter(position)
            }
        }

        // Mark items that are already part of the current filter as selected
        val site = realm.where(Site::class.java).equalTo("uuid", siteId).findFirst()
        // If no site has this uuid, nothing is loaded and the adapter stays empty.
        site?.run {
            when(this@CommonListActivity.type){
                ParamType.ASSIGNEE ->{
                    (this@CommonListActivity.adapter as AdapterAssignee).apply {
                        val list = this@run.contactDetails.toAssignee()

                        // Pre-ticks contacts whose uuid is already in the filter, so reopening the
                        // screen shows earlier picks.
                        for (item in list){
                            if (filterAssigneeList.any { it.uuid == item.uuid })
                                item.isSelected = true
                        }

                        setItems(list)
                    }

                }
                else ->{
                    (this@CommonListActivity.adapter as AdapterAreaSectionFilter).apply {
                        val list = this@run.areasR.toSection()

                        for (item in list){
                            if (filterSectionList.any { it.id == item.id })
                                item.isSelected = true
                        }

                        setItems(list)
                    }
                }
            }

        }

        // Runs after the adapter is filled.
        setContentView(R.layout.activity_common_list_screen)
    }

    override fun initUi() {

        toolbar.setTitle(R.string.filter_select_toolbar)
        toolbar.setBackButton { onBackPressed() }

        toolbar.setSearchActive(true)
        // Each keystroke stores the text in query and narrows the current adapter; returning false
        // leaves the SearchView's default handling in place.
        toolbar.searchView.setOnQueryTextListener(object: SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(submittedQuery: String): Boolean = false
            override fun onQueryTextChange(newText: String): Boolean {
                query = newText
                when(adapter){
                    is AdapterAssignee ->
                        (adapter as AdapterAssignee).setFilter(newText)
                    is AdapterAreaSectionFilter ->
                        (adapter as AdapterAreaSectionFilter).setFilter(newText)
                }

                return false
            }
        })
        toolbar.searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (hasFocus) openSearch() else closeSearch()
        }
        toolbar.searchCancelButton.setOnClickListener { closeSearch() }
        // The button has two roles. With search text present, it submits that text and then closes
        // the search, which empties it. With no text, it empties the whole filter list for this
        // type and leaves the screen.
        toolbar.setToolbarButton(getString(R.string.activity_remark_edit_label_date_clear), {
            if (query.isNotEmpty()){
                toolbar.searchView.setQuery(query, true)
                closeSearch()
            }
            else {
                when(type){
                    ParamType.ASSIGNEE -> filterAssigneeList.clear()
                    else -> filterSectionList.clear()
                }

                onBackPressed()
            }

        })


        val layoutM = LinearLayoutManager(this)

        val dividerItemDecoration = DividerItemDecoration(this, layoutM.orientation)

        recycler.layoutManager = layoutM
        recycler.addItemDecoration(dividerItemDecoration)
        recycler.adapter = adapter
    }

    private fun openSearch(){
        toolbar.openContactSearch()
    }

    // Setting the query to "" also fires onQueryTextChange, which resets query and the adapter
    // filter to show every entry.
    private fun closeSearch(){
        hideKeyboard(toolbar)
        toolbar.searchView.setQuery("", false)
        toolbar.closeContactSearch()
        recycler.requestFocus()
    }

    private fun refreshAdapter(position: Int){
        adapter?.notifyItemChanged(position)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    // The Realm opened when the activity was created is closed here, and only if it is still open.
    override fun onDestroy() {
        if (!realm.isClosed)
            realm.close()
        super.onDestroy()
    }
}
