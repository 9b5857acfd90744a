/*
 * An activity that lets the user write or edit a text note attached either to a checklist item or
 * to a site, depending on whether a checklist item uuid arrives in the intent. onCreate reads the
 * intent extras into fields and then loads or creates the note through globalRealm. It also sets
 * the toolbar title from the item or site and fills a list of remark texts that the user can tap
 * to append to the editor. The menu save button and the toolbar button both write the editor text
 * into the note inside a Realm transaction and then finish. globalRealm is opened in onCreate and
 * closed in onDestroy, so every query here runs between those two calls.
 */
package com.ralmetor.archisnapper5.views.activities

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BaseLegacyActivity
import com.ralmetor.archisnapper5.data.AppConstants
import com.ralmetor.archisnapper5.data.models.Check
import com.ralmetor.archisnapper5.data.models.ChecklistItem
import com.ralmetor.archisnapper5.data.models.ChecklistNote
import com.ralmetor.archisnapper5.data.models.RemarkTemplate
import com.ralmetor.archisnapper5.data.models.Site
import com.ralmetor.archisnapper5.data.models.SiteNote
import com.ralmetor.archisnapper5.utils.extensions.isNullOrEmpty
import com.ralmetor.archisnapper5.utils.extensions.showKeyboard
import com.ralmetor.archisnapper5.views.adapters.AdapterRemarksList
import com.ralmetor.archisnapper5.views.adapters.RecyclerTouchListener
import com.ralmetor.archisnapper5.views.custom.CustomToolbar
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_new_note.*
import timber.log.Timber
import java.util.Date
import java.util.UUID

class NoteKActivity : BaseLegacyActivity() {

    /**
     * Used to find the site for a new site note, and for the toolbar title when no checklist item
     * uuid is given.
     */
    private var siteUuid: String? = null

    /**
     * When non-empty, loading, saving, the title and the remark list all take their checklist-note
     * branch.
     */
    private var checkListItemUuid: String? = null

    /**
     * Either a Realm object found by noteUuid or a new unmanaged object built in
     * initDataCheckListItemNote; when null, saving only shows the nothing-to-save dialog.
     */
    private var mChecklistNote: ChecklistNote? = null

    private var internalNotes: SiteNote? = null

    /**
     * Compared with AppConstants.getNewNoteUuid() to choose between creating a note and loading a
     * stored one.
     */
    private var noteUuid: String? = null

    /**
     * Set the same way as mChecklistNote, but for site mode, by initDataSiteNote.
     */
    private var siteNote: SiteNote? = null

    lateinit var globalRealm: Realm

    /**
     * The click handler indexes this list by adapter position, so it must hold the same items, in
     * the same order, as the list given to the adapter.
     */
    private lateinit var remarks: MutableList<String>

    private var adapter: AdapterRemarksList? = null

    override fun onDestroy() {
        // Realm objects read through this instance, such as a loaded mChecklistNote or siteNote,
        // can't be used after it is closed.
        if (!globalRealm.isClosed) globalRealm.close()

        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_new_note)

        App.buildActivityComponent().inject(this)

        // Opened before initData, initToolbar and setupRemarksList, because all three query
        // globalRealm.
        globalRealm = Realm.getDefaultInstance()

        // Runs first because initToolbar and setupRemarksList read the uuids it sets.
        initData()

        initToolbar()

        // Creates the adapter before setupRemarksList passes it the list; in the reverse order
        // adapter would still be null and the safe call would skip setList.
        initRecyclerView()

        setupRemarksList()

        try {
            edit_text_description_new_note.requestFocus()

            // Runs 400 ms after onCreate has posted it; a failure in either step is only logged
            // and never stops the activity.
            Handler().postDelayed({
                try {
                    showKeyboard(this, edit_text_description_new_note)
                } catch (e: Throwable) {
                    Timber.d("fatal -> 2: " + e.message)
                }
            }, 400L)

        } catch (e: Throwable) {
            Timber.d("fatal -> 1: " + e.message)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save_notes, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Save, hide the keyboard, then close; any other item returns false and is left to default
        // handling.
        if (item.itemId == R.id.button_save_internal_notes) {
            saveNote()
            hideKeyboard(edit_text_description_new_note)
            finish()
            return true
        }

        return false
    }

    // Keep the keyboard hidden while there are remarks to pick from
    private fun initKeyboard(hide: Boolean) = if (hide)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    else
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

    private fun initToolbar() {
        // Checklist mode uses the item's name, then the "title" extra, then the description
        // string; site mode uses the site name, or an empty title if no site matches.
        if (!isNullOrEmpty(checkListItemUuid)) {
            val item: ChecklistItem = globalRealm.where(ChecklistItem::class.java)
                    .equalTo("uuid", checkListItemUuid)
                    .findFirst()!!

            if (!TextUtils.isEmpty(item.name)) toolbar.setTitle(item.name)
            else {
                if (!TextUtils.isEmpty(intent.getStringExtra("title"))) toolbar.setTitle(intent.getStringExtra("title") ?: "")
                else toolbar.setTitle(getString(R.string.description))
            }
        } else {
            val site: Site? = globalRealm.where(Site::class.java).equalTo("uuid", siteUuid).findFirst()
            toolbar.setTitle(site?.name ?: "")
        }

        // Leaves without saving the editor text.
        toolbar.setBackButton {
            hideKeyboard(edit_text_description_new_note)
            onBackPressed()
        }

        // Does the same as the menu save item.
        toolbar.setToolbarButton(getString(R.string.exit_sync)) {
            hideKeyboard(edit_text_description_new_note)
            saveNote()
            finish()
        }
    }

    private fun initData() {
        noteUuid = intent.getStringExtra("note_uuid")
        siteUuid = intent.getStringExtra("site_uuid")
        checkListItemUuid = intent.getStringExtra("checklist_item_uuid")

        // The same test later picks the save path, so a note is always saved in the mode it was
        // loaded in.
        if (!isNullOrEmpty(checkListItemUuid)) initDataCheckListItemNote()
        else initDataSiteNote()
    }

    private fun initDataCheckListItemNote() {
        // A new note starts unmanaged, with a random uuid and a link to its item; it reaches Realm
        // only when saveCheckListItemNote runs.
        if (noteUuid == AppConstants.getNewNoteUuid()) {
            mChecklistNote = ChecklistNote()

            val item: ChecklistItem? = globalRealm.where(ChecklistItem::class.java)
                    .equalTo("uuid", checkListItemUuid)
                    .findFirst()

            if (item == null) {
                Timber.e("checkListNote null")
                return
            }

            mChecklistNote?.uuid = UUID.randomUUID().toString()
            mChecklistNote?.checklistItem = item
            mChecklistNote?.createdAt = Date()
        } else {
            if (isNullOrEmpty(noteUuid)) {
                Timber.e("checkListNote null")
                return
            }

            // A stored note is managed, so its setters in saveCheckListItemNote must run inside a
            // transaction.
            mChecklistNote = globalRealm.where(ChecklistNote::class.java).equalTo("uuid", noteUuid).findFirst()

            if (mChecklistNote == null) {
                Timber.e("checkListNote null")
                return
            }
        }

        val text = mChecklistNote?.text

        // Moves the cursor to the end: for the text "abc", the selection is set to 3.
        if (!TextUtils.isEmpty(text)) {
            edit_text_description_new_note.setText(text)
            edit_text_description_new_note.setSelection(text!!.length)
        }
    }

    private fun initDataSiteNote() {
        // Built like a new checklist note, but it also copies the site's id into siteId; if no
        // site matches, the fields stay unset.
        if (noteUuid == AppConstants.getNewNoteUuid()) {
            siteNote = SiteNote()

            val site: Site? = globalRealm
                    .where(Site::class.java).equalTo("uuid", siteUuid)
                    .findFirst()

            if (site != null) {
                siteNote?.uuid = UUID.randomUUID().toString()
                siteNote?.site = site
                siteNote?.siteId = site.id
                siteNote?.createdAt = Date()
            }

        } else {
            if (isNullOrEmpty(noteUuid)) {
                Timber.e("noteUuid null")
                return
            }

            siteNote = globalRealm
                    .where(SiteNote::class.java).equalTo("uuid", noteUuid)
                    .findFirst()

            if (siteNote == null) {
                Timber.e("siteNote null")
                return
            }
        }

        val comment = siteNote?.text

        if (!TextUtils.isEmpty(comment)) {
            edit_text_description_new_note.setText(comment)
            edit_text_description_new_note.setSelection(comment!!.length)
        }
    }

    /**
     * Uses the same mode test as initData, so a checklist note is never saved as a site note.
     */
    private fun saveNote() = if (!TextUtils.isEmpty(checkListItemUuid)) saveCheckListItemNote() else saveSiteNote()

    private fun saveCheckListItemNote() {
        val text: String = edit_text_description_new_note.text.toString()

        // An empty editor, or no note loaded, leads only to the dialog and writes nothing.
        if (mChecklistNote != null && !TextUtils.isEmpty(text)) {
            // This instance is opened and closed within this save alone, apart from globalRealm.
            val realm = Realm.getDefaultInstance()

            realm.beginTransaction()

            mChecklistNote?.setText(text)
            // The note and its checklist item are both flagged as not uploaded.
            mChecklistNote?.setUploaded(false)
            mChecklistNote?.setUpdatedAt(Date())

            val checklistItem = mChecklistNote?.checklistItem

            checklistItem?.setUploaded(false)

            val checklistNotes= checklistItem?.checklistNotes

            if (checklistNotes != null) {
                // The position is the list size before adding, so a new note linked to an item
                // that already has three notes gets position 3, the next free index.
                // An existing note is already in the item's list, so the check keeps a second save
                // from linking it twice.
                if (!checklistNotes.contains(mChecklistNote)) {
                    mChecklistNote?.setPosition(checklistNotes.size)
                    checklistNotes.add(mChecklistNote)
                    realm.insertOrUpdate(checklistItem)
                }
            }

            // Writes a new unmanaged note into Realm, or updates the stored one.
            realm.insertOrUpdate(mChecklistNote)
            realm.commitTransaction()
            realm.close()
        } else
            showDialogTitle(R.string.nothing_to_save)
    }

    private fun saveSiteNote() {
        val comment: String? = edit_text_description_new_note.text.toString()

        if (siteNote != null && !TextUtils.isEmpty(comment)) {
            // Site notes are written through globalRealm instead of a separate instance.
            globalRealm.beginTransaction()

            siteNote?.text = comment
            siteNote?.isUploaded = false
            siteNote?.updatedAt = Date()

            val site = siteNote?.site
            val siteNotes= site?.siteNotesR

            // A new note is stored only by being added to the site's siteNotesR list and then
            // inserting the site; a note already in the list is changed in place.
            if (siteNotes != null && !siteNotes.contains(siteNote)) {
                // Unlike a checklist note, it is given no position.
                site!!.siteNotesR.add(siteNote)

                globalRealm.insertOrUpdate(site)
            }

            globalRealm.commitTransaction()
        } else
            showDialogTitle(R.string.nothing_to_save)
    }

    private fun initRecyclerView() {
        adapter = AdapterRemarksList()

        val context: Context = this
        val mLayoutManager: LinearLayoutManager = LinearLayoutManager(context)

        recycler_add_standard_text.adapter = adapter
        recycler_add_standard_text.layoutManager = mLayoutManager

        // Tapping a remark appends it. With "Wall" in the editor and the remark "Crack", the text
        // becomes "Wall \nCrack"; with an empty editor it becomes "Crack \n". The cursor then
        // moves to the end.
        recycler_add_standard_text.addOnItemTouchListener(RecyclerTouchListener(context, recycler_add_standard_text, object : RecyclerTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {
                val oldText = edit_text_description_new_note.text.toString()
                val newText = remarks[position]

                if (oldText.isNotEmpty())
                    edit_text_description_new_note?.setText("$oldText \n$newText")
                else
                    edit_text_description_new_note?.setText("$newText \n")

                edit_text_description_new_note?.setSelection(edit_text_description_new_note.text!!.length)
            }

            // Long presses are ignored.
            override fun onLongClick(view: View?, position: Int) { }
        }))
    }

    private fun setupRemarksList() {
        // Rebuilt from scratch on each call. The remarks of the item's Check come first, and only
        // when checkId is above 0; the content of every RemarkTemplate follows.
        remarks = mutableListOf()

        if (!isNullOrEmpty(checkListItemUuid)) {
            val item: ChecklistItem = globalRealm.where(ChecklistItem::class.java)
                    .equalTo("uuid", checkListItemUuid)
                    .findFirst()!!

            if (item.checkId > 0) {
                val check = globalRealm.where(Check::class.java).equalTo("id", item.checkId).findFirst()

                if (check is Check) {
                    if (!check.remarks.isEmpty())
                        for (remark in check.remarks)
                            remarks.add(remark.name)
                }
            }
        }

        // mapTo appends to remarks and keeps the Check remarks already added.
        globalRealm.where(RemarkTemplate::class.java)
                .findAll()
                .mapTo(remarks) { remark -> remark.content }

        initKeyboard(remarks.isNotEmpty())

        // With no remarks, the adapter is never handed a list.
        if (!isNullOrEmpty(remarks)) adapter?.setList(remarks)
    }
}
