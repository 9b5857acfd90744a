/*
 * Shows the notes of either one checklist item or a whole site, chosen by whether the launching
 * intent carries a checklist item uuid. onCreate opens a Realm held until onDestroy, loads the
 * site and checklist item from it, then sets up the toolbar and an adapter in the matching mode.
 * onResume refills the adapter from those stored objects, so the list is rebuilt each time the
 * screen comes back, for example after the note editor closes. Tapping a row or the add button
 * opens NoteKActivity with the checklist item, site and note uuids. Deleting, wired up only in
 * checklist mode, removes the note in a transaction and then refreshes the list.
 */
package com.ralmetor.archisnapper5.views.activities

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BaseLegacyActivity
import com.ralmetor.archisnapper5.data.AppConstants
import com.ralmetor.archisnapper5.data.models.ChecklistItem
import com.ralmetor.archisnapper5.data.models.ChecklistNote
import com.ralmetor.archisnapper5.data.models.Site
import com.ralmetor.archisnapper5.data.models.SiteNote
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom
import com.ralmetor.archisnapper5.utils.extensions.isNullOrEmpty
import com.ralmetor.archisnapper5.views.adapters.AdapterNotesList
import io.realm.Realm
import io.realm.RealmObject
import kotlinx.android.synthetic.main.activity_internal_notes.*
import org.jetbrains.anko.internals.AnkoInternals

class InternalNotesListKActivity : BaseLegacyActivity() {
    private var siteUuid: String? = null
    private var checkListItemUuid: String? = null
    /**
     * The Site and ChecklistItem loaded below are live objects of this instance, so they can only
     * be read while it stays open; onDestroy closes it last.
     */
    lateinit var globalRealm: Realm
    private var site: Site? = null
    private var checkListItem: ChecklistItem? = null
    private lateinit var adapter: AdapterNotesList
    private var checkNotesList: List<ChecklistNote>? = null
    private var internalNotesList: List<SiteNote>? = null

    override fun onDestroy() {
        if (!globalRealm.isClosed)
            globalRealm.close()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_internal_notes)
        App.buildActivityComponent().inject(this)
        globalRealm = Realm.getDefaultInstance()
        initData()
        initToolbar()
        initRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        updateNotesList()
    }

    private fun initData() {
        siteUuid = intent.getStringExtra("site_uuid")
        checkListItemUuid = intent.getStringExtra("checklist_item_uuid")
        // Either query gives null when no row has that uuid; in site mode checkListItem normally
        // ends up null and only site is used.
        site = globalRealm.where(Site::class.java)
            .equalTo("uuid", siteUuid)
            .findFirst()

        checkListItem = globalRealm.where(ChecklistItem::class.java)
            .equalTo("uuid", checkListItemUuid)
            .findFirst()
    }

    private fun initToolbar() {
        toolbar.setTitle(R.string.text_title_internal_notes)
        // In checklist mode the title becomes the item's name, falling back to the default title
        // when the item was not found.
        if (checkListItemUuid != null) {
            toolbar.setTitle(checkListItem?.name ?: getString(R.string.text_title_internal_notes))
        }
        toolbar.setBackButton {onBackPressed()}
        toolbar.setToolbarButton(getString(R.string.add_button)) {
            // The add button uses a uuid from AppConstants.getNewNoteUuid instead of an existing
            // note's uuid, as a row tap would.
            startNoteActivity(siteUuid, AppConstants.getNewNoteUuid())
        }
    }

    private fun initAdapter() {
        // In checklist mode rows open the tapped note and delete asks for confirmation, and the
        // trailing true flag is passed only here; in site mode only row taps do anything.
        if (checkListItemUuid.isNullOrEmpty().not()) {
            // Empty placeholder until onResume supplies the real list through updateNotesList.
            checkNotesList = ArrayList()
            adapter = AdapterNotesList(checkNotesList, object : AdapterNotesList.NoteInteractionListener {
                override fun onItemCheckNoteClickListener(checkListNoteUuid: String?) {
                    startNoteActivity(siteUuid, checkListNoteUuid)
                }

                override fun onDeleteTappedListener(uuid: String?) {
                    showDeleteConfirmationDialog(uuid)
                }

                override fun onItemInternalNoteClick(siteNoteUuid: String?) {}
            }, true)
            recycler_internal_notes.adapter = adapter
        } else {
            internalNotesList = ArrayList()
            adapter = AdapterNotesList(internalNotesList, object : AdapterNotesList.NoteInteractionListener {
                override fun onItemInternalNoteClick(siteNoteUuid: String?) {
                    startNoteActivity(siteUuid, siteNoteUuid)
                }

                override fun onDeleteTappedListener(uuid: String?) {}
                override fun onItemCheckNoteClickListener(checkListNoteUuid: String?) {}
            })
            recycler_internal_notes.adapter = adapter
        }
    }

    private fun initRecyclerView() {
        val lm = LinearLayoutManager(this)
        recycler_internal_notes.layoutManager = lm
        // The layout manager is set before the adapter is created and attached.
        initAdapter()
    }

    private fun updateNotesList() {
        if (checkListItemUuid != null) {
            initCheckListItemNotes()
        } else {
            initInternalNotes()
        }
    }

    private fun initInternalNotes() {
        // The non-null assertion throws if the site was not found or its notes are null. The list
        // is used directly, not copied.
        internalNotesList = site?.siteNotesR!!
        adapter.setInternalList(internalNotesList)

        if (internalNotesList.isNullOrEmpty())
            showEmpty()
        else
            showContent()
    }

    private fun initCheckListItemNotes() {
        // Sorted ascending by position. If the checklist item was not found this is null, and the
        // empty card is shown.
        checkNotesList = checkListItem?.checklistNotes?.sort("position")
        adapter.setChecklistNotesList(checkNotesList)

        if (checkNotesList.isNullOrEmpty())
            showEmpty()
        else
            showContent()
    }

    private fun showEmpty() {
        empty_internal_note_card_view.visibility = View.VISIBLE
        // Checklist mode swaps in checklist-specific empty texts; site mode keeps the layout's own
        // texts.
        if (checkListItemUuid != null) {
            text_view_header_empty_card_internal_note.text = getString(R.string.text_empty_card_checklist_note)
            text_view_description_empty_card_internal_note.text = getString(R.string.text_description_empty_card_checklist_note)
        }
        recycler_internal_notes.visibility = View.INVISIBLE
    }

    private fun showContent() {
        empty_internal_note_card_view.visibility = View.INVISIBLE
        recycler_internal_notes.visibility = View.VISIBLE
    }

    private fun showDeleteConfirmationDialog(uuid: String?) {
        DialogCustom()
                .title(getString(R.string.this_will_delete_your_note_are_you_sure))
                .firstButtonText(getString(R.string.yes_delete))
                .secondButtonText(getString(R.string.not_dont_delete))
                .twoButtons()
                .firstButtonCallback {
                    // On the same thread this returns the cached default Realm that globalRealm
                    // also uses, so the write covers the note read through checkListItem. Closing
                    // it only releases this extra reference.
                    val realm = Realm.getDefaultInstance()
                    // The note is looked up among this checklist item's notes only, so a uuid from
                    // elsewhere finds nothing.
                    val note = checkListItem?.checklistNotes?.where()?.equalTo("uuid", uuid)?.findFirst()
                    realm.beginTransaction()
                    // Removing an uploaded note marks the checklist item as not uploaded
                    if (note != null && note.isUploaded)
                        checkListItem?.isUploaded = false
                    RealmObject.deleteFromRealm(note)
                    realm.commitTransaction()
                    realm.close()
                    // Runs after the commit so the adapter and the empty card show the list
                    // without the deleted note.
                    updateNotesList()
                }
                .isCancelable(true).build(this).show()
    }

    private fun startNoteActivity(siteUuid: String?, noteUuid: String?) {
        // The checklist item uuid is always sent, including in site mode, where it is null.
        AnkoInternals.internalStartActivity(this, NoteKActivity::class.java, arrayOf(
            "checklist_item_uuid" to checkListItemUuid,
            "site_uuid" to siteUuid,
            "note_uuid" to noteUuid
        ))
    }
}
