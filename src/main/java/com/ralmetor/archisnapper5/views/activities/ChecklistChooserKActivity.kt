/*
 * Lets the user pick a checklist for a new report on a site, skipping the choice when exactly one
 * checklist is stored. onCreate opens a Realm instance kept in globalRealm for the activity's
 * lifetime, and onDestroy closes it. initRecycler loads every Checklist and either jumps straight
 * to createReport or lists them, with each row click also calling createReport. createReport opens
 * ReportEditActivity with the site and checklist ids and finishes, but only when the "site_uuid"
 * extra is present.
 */
package com.ralmetor.archisnapper5.views.activities

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BaseLegacyActivity
import com.ralmetor.archisnapper5.data.models.Checklist
import com.ralmetor.archisnapper5.views.adapters.AdapterChecklistsList
import io.realm.Realm
import io.realm.RealmList
import kotlinx.android.synthetic.main.activity_checklists.*
import org.jetbrains.anko.startActivity

/**
 * Активити для выбора чек-листа
 */
class ChecklistChooserKActivity : BaseLegacyActivity() {

    lateinit var globalRealm: Realm

    override fun onDestroy() {
        // Closes the instance opened in onCreate only if it is still open, so a second close is
        // not attempted.
        if (!globalRealm.isClosed) {
            globalRealm.close()
        }
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checklists)
        App.buildActivityComponent().inject(this)
        // Opened here and closed in onDestroy, so each created activity holds one instance.
        globalRealm = Realm.getDefaultInstance()
        initToolbar()
        initRecycler()
    }

    private fun initToolbar() {
        toolbar.setTitle(R.string.text_title_checklists)
        toolbar.setBackButton { onBackPressed() }
    }

    private fun initRecycler() {
        // Returns all stored Checklist objects.
        val query = globalRealm.where(Checklist::class.java).findAll()

        /** Берем единственный чек-лист и сразу начинаем создавать отчет с ним */
        if (query != null && query.size == 1 && intent.getStringExtra("site_uuid") != null) {
            // With one checklist and a site, the chooser is bypassed; return skips building the
            // list because createReport has already finished the activity.
            createReport(query[0])
            return
        }

        // Copies the query results into a RealmList, the type the adapter is given.
        val realmList = RealmList<Checklist>()

        if (query != null) {
            realmList.addAll(query)
        }

        val mAdapter = AdapterChecklistsList(realmList, object : AdapterChecklistsList.OnItemClickListener {
            override fun onItemClick(checklist: Checklist) {
                createReport(checklist)
            }
        })
        val layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(this, layoutManager.orientation)
        recycler_checklists.adapter = mAdapter
        recycler_checklists.layoutManager = layoutManager
        recycler_checklists.addItemDecoration(dividerItemDecoration)
        // With no checklists, the empty-state card replaces the list.
        if (realmList.isEmpty()) {
            empty_checklists_card_view.visibility = View.VISIBLE
            recycler_checklists.visibility = View.INVISIBLE
        } else {
            empty_checklists_card_view.visibility = View.INVISIBLE
            recycler_checklists.visibility = View.VISIBLE
        }
    }

    /**
     * Without a "site_uuid" extra nothing happens and the activity stays open; a null checklist
     * gives a null "checklist_id" extra.
     */
    private fun createReport(checklist: Checklist?) {
        val siteUuid = intent.getStringExtra("site_uuid")
        if (siteUuid != null) {
            val checklistId = checklist?.id
            startActivity<ReportEditActivity>("site_uuid" to siteUuid, "checklist_id" to checklistId)
            finish()
        }
    }

}
