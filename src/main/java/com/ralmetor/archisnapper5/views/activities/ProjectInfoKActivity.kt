/*
 * Shows one project (a Realm Site found by the "site_uuid" extra) with its name, description, map
 * link and a count badge per section, and opens the section screens from its buttons. On every
 * resume it counts, on an io thread with its own Realm, each local record for the site that is not
 * yet uploaded. From those counts it sets needSync and syncMessage, stores the site's uploaded
 * flag, and then refreshes the sync button and the UI on the main thread. The sync button either
 * asks for confirmation or syncs straight away. Sync.start runs with globalRealm closed, and its
 * done callback reopens the Realm and queries currentSite again.
 */
package com.ralmetor.archisnapper5.views.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BaseLegacyActivity
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences
import com.ralmetor.archisnapper5.data.db.KdbHelperImpl
import com.ralmetor.archisnapper5.data.db.models.ChecklistItemToDelete
import com.ralmetor.archisnapper5.data.models.Site
import com.ralmetor.archisnapper5.data.models.SitePicture
import com.ralmetor.archisnapper5.data.models.Visit
import com.ralmetor.archisnapper5.data.network.Sync
import com.ralmetor.archisnapper5.utils.RealmUtils
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom
import com.ralmetor.archisnapper5.utils.extensions.gone
import com.ralmetor.archisnapper5.utils.extensions.isNetworkAvailable
import com.ralmetor.archisnapper5.utils.extensions.setVisibility
import com.ralmetor.archisnapper5.utils.extensions.show
import com.ralmetor.archisnapper5.utils.extensions.visible
import com.ralmetor.archisnapper5.views.activities.ownerObservationList.OwnerObservationListActivity
import com.ralmetor.archisnapper5.views.custom.ProjectInfoItem
import com.ralmetor.archisnapper5.views.custom.dialog.TransparentProgressDialog

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import kotlinx.android.synthetic.main.activity_project_info_v2.*

import timber.log.Timber

class ProjectInfoKActivity : BaseLegacyActivity() {
    /**
     * Key for every Site lookup here, and the value passed as "site_uuid" to each child screen.
     */
    private var siteUuid: String? = null
    /**
     * Managed object read from globalRealm, so it must be queried again whenever globalRealm is
     * replaced, as the sync callback does.
     */
    private var currentSite: Site? = null
    /**
     * Holds the background recount; cleared in onDestroy so a late completion is disposed rather
     * than delivered.
     */
    private val disposable = CompositeDisposable()

    /**
     * Written on the io thread by checkIsUpdatesForCurrentSiteIsRequired and read on the main
     * thread only after that work completes.
     */
    private var needSync = false
    /**
     * Set only when needSync is true, so it can keep older text; it is shown only by the confirm
     * dialog, which opens only when needSync is true.
     */
    private var syncMessage: String? = null
    private var syncDialog: TransparentProgressDialog? = null
    /**
     * Opened in onCreate, closed by closeBeforeSync before a sync and in onDestroy, and reassigned
     * by restoreAfterSync and startOwnerChecklistActivity.
     */
    lateinit var globalRealm: Realm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_project_info_v2)
        App.buildActivityComponent().inject(this)
        globalRealm = Realm.getDefaultInstance()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        siteUuid = intent.getStringExtra("site_uuid")
        // When RealmUtils.shouldCreateNewRealm returns true, a fresh default instance replaces the
        // one just opened before the site is queried.
        if (RealmUtils.shouldCreateNewRealm(globalRealm)) {
            restoreAfterSync()
        }
        currentSite = globalRealm.where(Site::class.java)
                .equalTo("uuid", siteUuid)
                .findFirst()
        if (currentSite == null) {
            Toast.makeText(this, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show()
            finish()
        }

        // Returning true consumes every touch on the progress layout, so taps on it are not passed
        // on while the recount runs.
        progress_bar_layout.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                return true
            }
        })
    }


    override fun initUi() {
        super.initUi()
        initActionToolBar()
        initListeners()
    }


    override fun onResume() {
        super.onResume()
        // The recount runs asynchronously, so updateUI here draws the current state at once, and
        // the recount's completion calls updateUI again; any exception is only printed.
        try {
            checkIsUpdatesForCurrentSiteIsRequiredRx()
            updateUI()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Closes the Realm if it is still open, then disposes any pending recount before the base
        // class tears down.
        closeBeforeSync()
        disposable.clear()
        super.onDestroy()

    }

    private fun updateSyncButton() {
        // needSync drives both the sync_button state and whether the toolbar shows its sync
        // button.
        if (needSync) {
            sync_button.setNeedSync(true)
            toolbar.showSyncButton()
        } else {
            sync_button.setNeedSync(false)
            toolbar.hideSyncButton()
        }
    }


    private fun initListeners() {
        button_field_reports_sites.setOnClickListener {
            // Reports are opened with request code 245; onActivityResult reacts to that code.
            siteUuid?.let { uuid ->
                openActivityForResult(ReportsListActivity::class.java, uuid, 245)
            }
        }
        button_observations_to_do_project.setOnClickListener {
            // Opens the editor on the site's alwaysEditable visit; visit_uuid is null when the
            // site or that visit is missing.
            val intent = Intent(this, ReportEditActivity::class.java)
            intent.putExtra("site_uuid", siteUuid)
            intent.putExtra("visit_uuid", currentSite?.alwaysEditableVisit?.uuid)
            intent.putExtra("visible_sort", true)
            startActivity(intent)
        }
        button_contacts_project.setOnClickListener {
            siteUuid?.let { uuid ->
                openActivity(ContactsListActivity::class.java, uuid)
            }
        }
        button_internal_notes_project_info.setOnClickListener {
            siteUuid?.let { uuid ->
                openActivity(InternalNotesListKActivity::class.java, uuid)
            }
        }
        button_internal_pictures_project.setOnClickListener {
            siteUuid?.let { uuid ->
                openActivity(InternalPicturesListActivity::class.java, uuid)
            }
        }

        // The check-in button is shown only when the shared preference allows it, and it also
        // needs a network connection before it opens CheckInAtWorkActivity.
        val configCheckinAtWork = ManagerSharedPreferences.getCheckinAtWork()
        button_check_in_at_work_project.setVisibility(configCheckinAtWork)
        button_check_in_at_work_project.setOnClickListener {
            if (!isNetworkAvailable(this)) {
                val titleMessage = getString(R.string.title_internet_connection_false)
                val errorMessage = getString(R.string.internet_connection_false)
                showDialogError(titleMessage, errorMessage)
            } else {
                currentSite?.let {
                    val siteId = it.uuid
                    startActivity(CheckInAtWorkActivity.newIntent(this@ProjectInfoKActivity, siteId))
                }
            }
        }
        button_documents_project_info.setOnClickListener {
            siteUuid?.let { uuid ->
                openActivity(DocumentListKActivity::class.java, uuid)
            }
        }
        // owner
        button_colaborate.setOnClickListener {
            startOwnerChecklistActivity()
        }

        // classic sync
        sync_button.setOnClickListener {
            // With pending local changes the user confirms first; with none, the site syncs
            // directly.
            if (needSync) {
                showUploadDataConfirmDialog()
            } else {
                syncSingleSite(currentSite!!.id)
            }
        }
    }

    private fun checkIsUpdatesForCurrentSiteIsRequiredRx() {
        // Shown before the work starts and hidden in both the success and the error branch.
        progress_bar_layout.setVisibility(View.VISIBLE)
        disposable.add(
                Completable.fromAction { checkIsUpdatesForCurrentSiteIsRequired() }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            updateSyncButton()
                            progress_bar_layout.setVisibility(View.GONE)
                            updateUI()
                        }, { e ->
                            Timber.e(e)
                            progress_bar_layout.setVisibility(View.GONE)
                        })
        )
    }

    private fun checkIsUpdatesForCurrentSiteIsRequired() {
        val realm = Realm.getDefaultInstance()
        try {
        Timber.e("--- vsetVisitsJSONRx projectInfo enter in checkIsUpdatesForCurrentSiteIsRequired()")

        val curSite = realm.where(Site::class.java).equalTo("uuid", siteUuid).findFirst()
        if (curSite != null) {
            Timber.e("--- vsetVisitsJSONRx projectInfo curSite: $curSite")
            Timber.i("--- vsetVisitsJSONRx projectInfo visitsStringJson: ${curSite.visitsStringJson}")
            // Stored visit JSON is parsed into visits and then cleared in the same transaction, so
            // each stored string is parsed only once.
            if (curSite.visitsStringJson != null) {
                realm.executeTransaction {
                    curSite.parsingVisits(curSite, realm)
                    curSite.visitsStringJson = null
                }
            }

            // Counts visits for the site that are neither alwaysEditable nor uploaded.
            val numberEditFields = realm.where(Visit::class.java)
                    .equalTo("alwaysEditable", false)
                    .equalTo("siteId", curSite.id)
                    .equalTo("uploaded", false)
                    .count()
            val visitAlwaysEditable = realm.where(Visit::class.java)
                    .equalTo("alwaysEditable", true)
                    .equalTo("siteId", curSite.id)
                    .findAll()

            // For alwaysEditable visits, counts checklist items whose hasUnsavedChanges returns
            // true, rather than their uploaded flag.
            var altVisitCheckListsEditFields = 0L
            for (i in 0 until visitAlwaysEditable.size) {
                val visit = visitAlwaysEditable[i]!!
                for (j in 0 until visit.checklistItems.size) {
                    if (visit.checklistItems[j]!!.hasUnsavedChanges()) {
                        altVisitCheckListsEditFields++
                    }
                }
            }

            // Over the site's visitsR: checklist items not uploaded, checklist pictures not
            // uploaded or with a null or empty url, and visit pictures not uploaded, which are
            // counted as notes.
            var checkListsEditFields = 0L
            var reportsPictures = 0L
            var notes = 0L
            for (j in 0 until curSite.visitsR.size) {
                val visit = curSite.visitsR[j]!!
                for (i in 0 until visit.checklistItems.size) {
                    val checklistRealmModel = (visit.checklistItems)[i]!!
                    if (!checklistRealmModel.isUploaded) {
                        checkListsEditFields += 1;
                    }
                    for (checklistPicture in (visit.checklistItems)[i]!!.checklistPictures) {
                        if (!checklistPicture.isUploaded || (checklistPicture.url == null || checklistPicture.url.isEmpty())) {
                            reportsPictures += 1;
                        }
                    }
                }

                // check reports(visit) notes
                for (visitNote in visit.visitPictures) {
                    if (!visitNote.isUploaded) {
                        notes++;
                    }
                }
            }

            // Site-level lists count only entries whose uploaded field is false.
            val numberSiteNotes = curSite.sitePictures.where().equalTo("uploaded", false).count()
            val numberInfoNotes = curSite.siteNotesR.where().equalTo("uploaded", false).count()
            val numberSiteNotContactDetails = curSite.contactDetails.where().equalTo("uploaded", false).count()

            // Counts ChecklistItemToDelete rows for this site, except those whose idFromServer is
            // 0.
            val missiedChecklists = realm.where(ChecklistItemToDelete::class.java)
                    .equalTo("siteId", curSite.id)
                    .notEqualTo("idFromServer", 0)
                    .count()

            // True when any counter is above zero; for example, every count 0 except
            // reportsPictures = 2 gives needSync = true.
            needSync = !(numberEditFields <= 0
                    && altVisitCheckListsEditFields <= 0
                    && checkListsEditFields <= 0
                    && reportsPictures <= 0
                    && notes <= 0
                    && numberSiteNotes <= 0
                    && numberInfoNotes <= 0
                    && numberSiteNotContactDetails <= 0
                    && missiedChecklists <= 0)
            if (needSync) {
                syncMessage = Sync.generateSyncMessage(this, numberEditFields, altVisitCheckListsEditFields,
                        notes, reportsPictures, numberSiteNotes, numberInfoNotes, numberSiteNotContactDetails,
                        missiedChecklists, checkListsEditFields)
            }
            // Stores the result on the site, so isUploaded is false exactly when something is
            // pending.
            realm.executeTransaction {
                curSite.isUploaded = !needSync
                realm.copyToRealmOrUpdate(curSite)
            }
        }
        } finally {
            realm.close()
        }
    }


    /**
     * The isClosed check lets this run both before a sync and again in onDestroy without closing
     * twice.
     */
    private fun closeBeforeSync() {
        if (!globalRealm.isClosed) {
            globalRealm.close()
        }
    }


    /**
     * Assigns a new default instance to globalRealm.
     */
    private fun restoreAfterSync() {
        globalRealm = Realm.getDefaultInstance()
    }

    private fun startOwnerChecklistActivity() {
        // A sync closes globalRealm, so it is reopened here if needed before the next screen
        // starts.
        if (globalRealm.isClosed) {
            globalRealm = Realm.getDefaultInstance()
        }
        val site = currentSite
        if (site != null) {
            val siteId: Long = site.id!!.toLong()
            val siteName = site.name
            startActivity(OwnerObservationListActivity.getStartIntent(this@ProjectInfoKActivity, siteId, siteName))
        }
    }

    private fun createSyncDialog() {
        syncDialog = TransparentProgressDialog(this)
    }

    private fun showProgress() {
    }

    private fun hideProgress() {
    }

    private fun showErrorDialog(internetConnectionError: String, errorMessage: String) {
        // Appends the support-contact text resource to the message and offers a single OK button.
        DialogCustom()
                .title(internetConnectionError)
                .body(errorMessage + getString(R.string.mail_us_at_support_archisnapper_com))
                .firstButtonText(getString(R.string.ok))
                .onlyFirstButton()
                .build(this)
                .show()
    }

    /**
     * Checks the network first and shows an error dialog without syncing when it is absent.
     */
    private fun syncSingleSite(siteId: Int) {
        if (!isNetworkAvailable(this)) {
            val titleMessage = getString(R.string.title_internet_connection_false)
            val errorMessage = getString(R.string.internet_connection_false)
            showErrorDialog(titleMessage, errorMessage)
            return
        }
        // From here until the done callback, currentSite belongs to a closed Realm, and the dialog
        // is created only on the first sync.
        closeBeforeSync()
        if (syncDialog == null) {
            createSyncDialog()
        }
        syncDialog!!.show()
        syncDialog!!.setContentView(R.layout.dialog_progress_sync)
        syncDialog!!.setTextView()
        Sync.start(siteId, this, syncDialog, object : Sync.OnSyncDone {
            override fun onSyncDone(e: Exception?) {
                // Reopens the Realm, queries currentSite again, reruns the recount and refreshes
                // the UI, then dismisses the dialog and shows an error only for a non-empty
                // localized message.
                restoreAfterSync()
                // After the reopen, a second shouldCreateNewRealm check may replace the instance
                // again.
                if (RealmUtils.shouldCreateNewRealm(globalRealm)) {
                    restoreAfterSync()
                }
                currentSite = globalRealm.where(Site::class.java)
                        .equalTo("uuid", siteUuid)
                        .findFirst()
                checkIsUpdatesForCurrentSiteIsRequiredRx()
                updateUI()
                syncDialog?.dismiss()
                if (e != null && e.localizedMessage != null && e.localizedMessage.isNotEmpty()) {
                    showSyncErrorDialog(e.localizedMessage)
                }
            }
        })
    }


    private fun showUploadDataConfirmDialog() {
        // The body lists the pending counts from syncMessage; the positive button syncs the
        // current site, and no callback is set for the second button.
        DialogCustom()
                .title(getString(R.string.upload_data))
                .body(syncMessage)
                .firstButtonText(getString(R.string.dialog_sync_positive_button))
                .firstButtonCallback { currentSite?.let { syncSingleSite(it.id) } }
                .secondButtonText(getString(R.string.dialog_sync_negative_button))
                .twoButtons()
                .build(this)
                .show()
    }


    private fun showSyncErrorDialog(message: String) {
        DialogCustom()
                .title(getString(R.string.sync_failed))
                .body(message + getString(R.string.mail_us_at_support_archisnapper_com))
                .firstButtonText(getString(R.string.dialog_sync_positive_button))
                .onlyFirstButton()
                .build(this)
                .show()
    }

    private fun initActionToolBar() {
        back_button.show()
        back_button.setOnClickListener {
            onBackPressed()
        }
    }

    private fun updateUI() {
        updateSyncButton()
        // Falls back to the generic title resource when no site is loaded.
        toolbar_text.text = currentSite?.name ?: getString(R.string.text_title_project_info)
        currentSite?.let { site ->
            project_info_name.text = site.name
            project_info_description.text = site.fullDescriptionMultiline

            // The map row appears only for a non-empty address; the geo:0,0?q= URI asks the Google
            // Maps app to search for that address.
            val googleAddress = site.addressForGoogleMap
            if (!googleAddress.isNullOrEmpty()) {
                rel_open_map_owner.visible()
                button_open_maps.setOnClickListener {
                    val gmmIntentUri = Uri.parse("geo:0,0?q=$googleAddress")
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    mapIntent.setPackage("com.google.android.apps.maps")
                    startActivity(mapIntent)
                }
            } else {
                rel_open_map_owner.gone()
            }


            // Each section badge shows the size of the matching site list or count.
            setCountOrVisibility(button_field_reports_sites, site.reportsOnly.size)
            setCountOrVisibility(button_observations_to_do_project, site.observationsCount)
            setCountOrVisibility(button_contacts_project, site.contactDetails.size)
            // The owner checklist count comes from KdbHelperImpl, not from Realm.
            val totalChecklistItems = KdbHelperImpl().loadOwnerChecklistItemsCount(site.id.toLong())
            setCountOrVisibility(button_colaborate, totalChecklistItems.toInt())
            setCountOrVisibility(button_internal_notes_project_info, site.siteNotesR.size)
            setCountOrVisibility(button_internal_pictures_project, site.sitePictures.size)
            setCountOrVisibility(button_documents_project_info, site.docsR.size)

            // Sets the internal pictures badge again from a SitePicture query on site.uuid,
            // replacing the value set from site.sitePictures above.
            val sitePictures = globalRealm.where(SitePicture::class.java).equalTo("site.uuid", siteUuid).findAll()
            setCountOrVisibility(button_internal_pictures_project, sitePictures.size)

            // Marks the collaborate button when KdbHelperImpl reports owner items for the site
            // that are not synced.
            if (KdbHelperImpl().getOwnerNotSyncedItemsAmountForSite(site.id.toLong()) > 0) {
                button_colaborate.setNeedSync()
            } else {
                button_colaborate.setNormalText()
            }
        }
    }

    private fun setCountOrVisibility(item: ProjectInfoItem, count: Int) {
        // A count below 1 turns the badge text off; for example, 0 disables it, while 3 shows "3".
        if (count < 1) {
            item.textCountEnabled(false)
        } else {
            item.textCountEnabled(true)
            item.setCountText(count.toString())
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the reports list returns RESULT_OK for request 245, this screen passes RESULT_OK on
        // to its own caller and closes.
        if (requestCode == 245 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            onBackPressed()
        }
    }

    /**
     * Child screens receive only the "site_uuid" extra and look the site up themselves.
     */
    private fun openActivity(activityOpen: Class<*>, siteUuid: String) {
        val intent = Intent(this, activityOpen)
        intent.putExtra("site_uuid", siteUuid)
        startActivity(intent)
    }

    private fun openActivityForResult(activityOpen: Class<*>, siteUuid: String, code: Int) {
        val intent = Intent(this, activityOpen)
        intent.putExtra("site_uuid", siteUuid)
        startActivityForResult(intent, code)
    }

}
