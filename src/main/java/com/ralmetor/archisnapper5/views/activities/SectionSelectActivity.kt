/*
 * Lets the user pick a site section for a checklist item. The site and the item are loaded from
 * Realm by the uuid extras, and the site's areas are listed with the item's current area marked.
 * Typing in the toolbar search filters the list. Picking a row, or tapping the toolbar button with
 * no query, saves the choice (or clears it) in SharedPrefs for the site and on the checklist item
 * in a Realm transaction, then leaves. Every back exit returns RESULT_OK with the position it was
 * given, and onDestroy closes the Realm opened with the activity.
 */
package com.ralmetor.archisnapper5.views.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BaseLegacyActivity
import com.ralmetor.archisnapper5.data.SharedPrefs
import com.ralmetor.archisnapper5.data.models.ChecklistItem
import com.ralmetor.archisnapper5.data.models.SectionModel
import com.ralmetor.archisnapper5.data.models.Site
import com.ralmetor.archisnapper5.utils.extensions.toSection
import com.ralmetor.archisnapper5.views.adapters.AdapterAreaSectionSearch
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_assignees_select.*
import timber.log.Timber
import java.util.Date

class SectionSelectActivity : BaseLegacyActivity() {

    companion object {

        const val SELECTION_CODE = 1487
        const val AREA_NAME = "AREA_NAME"
        private const val CHECK_LIST_ITEM_ID = "AREA_ID"
        const val POSITION = "position"
        private const val SITE_ID = "SITE_ID"

        /**
         * Position is not used to look anything up; it is only echoed back in the result intent.
         */
        fun newIntent(context: Context, siteId: String, checkListId: String, position: Int): Intent {
            return Intent(context, SectionSelectActivity::class.java).apply {
                putExtra(SITE_ID, siteId)
                putExtra(CHECK_LIST_ITEM_ID, checkListId)
                putExtra(POSITION, position)
            }
        }
    }

    private var siteId: String? = null
    private var site: Site? = null
    private var checklist: ChecklistItem? = null
    /**
     * Opened when the activity is constructed and used for both the queries and the write. site
     * and checklist are read from it, so they are valid only until onDestroy closes it.
     */
    private val realm = Realm.getDefaultInstance()
    /**
     * Stays -1 when the caller passed no position, and is still returned as is.
     */
    private var position = -1

    /**
     * The adapter hands back the tapped SectionModel; its second argument is ignored.
     */
    private val adapter = AdapterAreaSectionSearch { model, _ -> selectSection(model) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assignees_select)

        siteId = intent.getStringExtra(SITE_ID)
        val checklistId = intent.getStringExtra(CHECK_LIST_ITEM_ID)
        position = intent.getIntExtra(POSITION, -1)
        // A missing extra leaves site or checklist null. With no site the list stays empty; with
        // no checklist, a selection only updates SharedPrefs.
        if (siteId != null) {
            site = realm.where(Site::class.java).equalTo("uuid", siteId).findFirst()
        }

        if (checklistId != null) {
            this.checklist = realm.where(ChecklistItem::class.java).equalTo("uuid", checklistId).findFirst()
        }

        site?.let { it ->
            val areas = it.areasR.toSection()

            // if a checklist exists, mark its current section as selected
            checklist?.let { checklist ->
                areas.forEach { area -> if(area.id == checklist?.areaId) area.isSelected = true }
            }
            adapter.setData(areas)
        }
        findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = LinearLayoutManager(this@SectionSelectActivity)
            adapter = this@SectionSelectActivity.adapter
        }

    }

    override fun initUi() {
        super.initUi()

        toolbar.setBackButton { onBackPressed() }
        toolbar.setTitle(R.string.section)
        // The same button either clears the selection or closes the search, depending on query,
        // which only onQueryTextChange updates.
        toolbar.setToolbarButton(getString(R.string.activity_remark_edit_label_date_clear)) {
            // when there is no search query, clears the selected section
            if (query.isNullOrEmpty())
                selectSection(null)
            else // when search activated, performs the close action
                closeSearch()
        }

        // toolbar search setup
        toolbar.setSearchActive(true)
        toolbar.searchCancelButton.setOnClickListener {
            closeSearch()
        }

        // search view setup
        toolbar.searchView.setOnQueryTextFocusChangeListener { view, b ->
            if (b)
                openSearch()
            else
                closeSearch()
        }

        // search query listener
        toolbar.searchView.setOnQueryTextListener(object : android.widget.SearchView.OnQueryTextListener,
            androidx.appcompat.widget.SearchView.OnQueryTextListener {
            // Submit does nothing because filtering already runs on every text change.
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                Timber.i("--- onQueryTextChange newText: $newText")
                query = newText

                adapter.search(newText) {}

                return true
            }
        })
    }

    private var query: String = ""

    private fun openSearch() = toolbar.openContactSearch()

    private fun closeSearch() {
        // Setting the query to an empty string also fires onQueryTextChange with "", which resets
        // query and clears the adapter's filter.
        hideKeyboard(toolbar)

        // remove the contents stored in the query, and close it
        toolbar.searchView.setQuery("", false)
        toolbar.closeContactSearch()

        // move focus back to the list
        findViewById<RecyclerView>(R.id.recycler).requestFocus()
    }

    private fun selectSection(model: SectionModel?) {
        // A null model (the clear action) gives areaId 0 and a null name. For example, a model
        // with id 5 and name "Lobby" saves 5/"Lobby", while id 0 or a blank name clears the stored
        // section instead.
        val areaId: Int = model?.id ?: 0
        val areaName: String? = model?.name
        siteId?.let { siteId ->
            // store the last selected area
            if (areaName != null && !areaName.isBlank() && areaId != 0)
                SharedPrefs.setLastSelectedSection(this, siteId, areaId, areaName)
            else  // otherwise clear the stored selection
                SharedPrefs.clearLastSelectedSection(this, siteId)
        }

        // updates in realm
        checklist?.let {
            // Managed Realm objects can only be changed inside a write transaction, so every field
            // is set here. isUploaded is reset and updatedAt is stamped.
            realm.executeTransaction { r ->
                it.areaName = areaName
                it.areaId = areaId
                it.isUploaded = false
                it.updatedAt = Date()
                r.copyToRealmOrUpdate(it)
            }
        }

        // Leaves through onBackPressed so the result intent is set.
        onBackPressed()
    }

    override fun onBackPressed() {
        // The result is OK even when the user backs out without choosing.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(POSITION, position)
        })
        super.onBackPressed()
    }

    override fun onDestroy() {
        if (!realm.isClosed)
            realm.close()
        super.onDestroy()
    }
}
