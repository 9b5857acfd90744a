/*
 * Shows a subcontractor's project sites in a searchable, tag-filtered list, with a sync button, a
 * sync status line and a side drawer offering help, log out and a way back to the user's own
 * projects. Two Moxy presenters back it: the list presenter owns the data and clicks and calls
 * back through the SubcontractorProjectListView overrides, and the sync presenter runs forced
 * syncs and supplies progress and end-of-sync text. onCreate gives the sync presenter the list
 * presenter's baseRealm, and onStart sets the list presenter as the sync presenter's interaction,
 * so sync feedback reaches this screen's data. The search query and the selected tag are kept here
 * and always sent to the adapter together, and closeSearch resets both.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorProjectList

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.arellomobile.mvp.presenter.InjectPresenter
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BaseMvpViewActivity
import com.ralmetor.archisnapper5.base.presenter_interraction.FeedbackLoopSyncPresenterInteraction
import com.ralmetor.archisnapper5.base.subcontractor_sync.SubcontractorSyncPresenter
import com.ralmetor.archisnapper5.base.subcontractor_sync.SyncPresenterSupport
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences
import com.ralmetor.archisnapper5.data.model.CollaboratorSiteItemProxy
import com.ralmetor.archisnapper5.data.models.User
import com.ralmetor.archisnapper5.data.network.Sync
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorSiteItem
import com.ralmetor.archisnapper5.helpers.InternalHelper
import com.ralmetor.archisnapper5.utils.RvItemClickSupport
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom
import com.ralmetor.archisnapper5.utils.extensions.gone
import com.ralmetor.archisnapper5.utils.extensions.invisible
import com.ralmetor.archisnapper5.utils.extensions.postDelayed
import com.ralmetor.archisnapper5.utils.extensions.setVisibility
import com.ralmetor.archisnapper5.utils.extensions.visible
import com.ralmetor.archisnapper5.views.activities.LoginKActivity
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationList.SubcontractorObservationListActivity
import com.ralmetor.archisnapper5.views.custom.dialog.TransparentProgressDialog
import kotlinx.android.synthetic.main.activity_subcontractor_project_list_v2.*
import timber.log.Timber

class SubcontractorProjectListActivity : BaseMvpViewActivity(), SubcontractorProjectListView, SyncPresenterSupport {

    // moxy-x has no GLOBAL presenters: the tag keys this screen's own sync presenter.
    @InjectPresenter(tag = "sync_collaborator")
    lateinit var syncPresenter: SubcontractorSyncPresenter

    @InjectPresenter
    lateinit var presenter: SubcontractorProjectListPresenter

    /**
     * Assigned in initUi; filterAdapterData, updateDataInAdapter and the row click listener all go
     * through it.
     */
    lateinit var adapter: SubcontractorProjectListAdapter

    /**
     * Created on the first manual sync and reused afterwards; setSyncLayout dismisses it when
     * progress ends, and updateSyncStatusDescription writes sync text into it while a sync runs.
     */
    private var syncDialog: TransparentProgressDialog? = null

    /**
     * Current filter state: a radio change reuses the stored query with its new tag, and
     * closeSearch restores the all-tags default and an empty query.
     */
    private var tagId = com.ralmetor.safetysnapper5.R.id.rbAll
    private var query = ""

    override fun getContentView(): View = findViewById<LinearLayout>(R.id.contentView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subcontractor_project_list_v2)
        // Both presenters then hold the same baseRealm object, which onDestroy clears through the
        // list presenter.
        syncPresenter.baseRealm = presenter.baseRealm
    }

    override fun onStart() {
        super.onStart()
        // Done on every start, so the sync presenter's feedback always goes to this screen's list
        // presenter.
        attachInteraction(presenter)
    }

    override fun startForceSync(siteId: Long) {
        forceSyncTry(siteId)
    }

    override fun attachInteraction(presenterInteraction: FeedbackLoopSyncPresenterInteraction) {
        syncPresenter.interaction = presenterInteraction
    }

    override fun onBackPressed() {
        // Back closes the drawer first, then an expanded search, and only then leaves the screen.
        if (drawer_layout.isDrawerOpen(Gravity.START)) {
            drawer_layout.closeDrawer(Gravity.START)
        } else {
            if (!toolbar.searchView.isIconified) {
                closeSearch()
            } else {
                super.onBackPressed()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initUi() {
        super.initUi()
        rlContractorActions.gone()

        llNeedHelpSection.visible()
        navigation_menu_need_mail.text = "support@company.example"
        llNeedHelpSection.setOnClickListener {
            presenter.onNeedHelpClick()
        }

        button_see_own_projects.setText(getString(R.string.see_own_projects))
        button_see_own_projects.setOnClickListener {
            // Pending unsynced items trigger a confirmation first: "stay" does nothing and "go
            // back" leaves. With 0 pending, the screen is left at once.
            if (syncPresenter.getItemsToSyncAmountForCurrentRole(0L) > 0) {
                DialogCustom()
                        .title(getString(R.string.back_dialog_title))
                        .firstButtonText(getString(R.string.stay))
                        .firstButtonCallback { }
                        .secondButtonText(getString(R.string.go_back))
                        .secondButtonCallback {
                            onSeeOwnProjectsClick()
                        }
                        .twoButtons()
                        .build(this)
                        .show()
            } else {
                onSeeOwnProjectsClick()
            }
        }
        button_log_out.setOnClickListener {
            onLogOutClick()
        }

        toolbar.setTitle(R.string.label_project_list)
        toolbar.setSearchActive(true)

        toolbar.showSyncButton()
        toolbar.syncButton.setOnClickListener {
            // Without a network no sync starts and only the error dialog is shown.
            if (!InternalHelper.isNetworkAvailable(this)) {
                showNetworkUnavailableDialog()
            } else {
                syncPresenter.tryForceSync(0L, this)
                // The dialog is shown first and then given the sync progress layout, whose text
                // starts as the prepare-to-sync message.
                if (syncDialog == null) {
                    createSyncDialog()
                }

                syncDialog?.show()
                syncDialog?.setCancelable(false)
                syncDialog?.setContentView(R.layout.dialog_progress_sync)
                (syncDialog as TransparentProgressDialog).setTextView(getString(R.string.prepare_to_sync))
            }
        }
        toolbar.showSideMenu()
        toolbar.sideMenu.setOnClickListener {
            drawer_layout.openDrawer(Gravity.START)
            hideKeyboard(toolbar)
        }
        text_view_mail_header_nav_menu.text = ManagerSharedPreferences.getUserEmail()
        side_menu_version.text = "1.32 (#61)"
        separator_3.invisible()
        showStagingMode()

        rvData.layoutManager = LinearLayoutManager(this)
        adapter = SubcontractorProjectListAdapter()
        rvData.adapter = adapter
        // A row click turns the proxy at that position of adapter.list into a CollaboratorSiteItem
        // and passes it to the presenter.
        RvItemClickSupport.addTo(rvData).setOnItemClickListener { _, position, _ ->
            val site = CollaboratorSiteItem().setData(adapter.list?.get(position))
            onSiteItemClick(site)
        }


        toolbar.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            // Each text change goes to the presenter. Returning false leaves the default
            // SearchView handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                presenter.onQueryTextChange(newText)
                return false
            }

        })

        toolbar.searchCancelButton.setOnClickListener {
            closeSearch()
        }
        // Losing focus closes the search, which also clears the query and the tag filter.
        toolbar.searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (hasFocus){
                openSearch()
            } else {
                closeSearch()
            }
        }
        // Refilters with the new tag and the query already stored, so a tag change keeps the typed
        // text.
        toolbar.radioButtonLayout.setOnCheckedChangeListener { _, checkedId ->
            tagId = checkedId
            filterAdapterData(query)
        }
        // Shows the last sync result at once, then collapses the search after a delay so the
        // screen starts unfiltered.
        updateSyncStatusDescription(syncPresenter.getOnEndSyncText(0L))
        postDelayed{
            closeSearch()
        }
    }

    private fun createSyncDialog() {
        syncDialog = TransparentProgressDialog(this@SubcontractorProjectListActivity)
    }

    /**
     * Logs the given siteId, then starts the forced sync with 0L and this activity as support.
     */
    override fun forceSyncTry(siteId: Long) {
        Timber.i("step saveCollaboratorChecklistItems SubcontractorProjectListActivity siteId: $siteId")

        syncPresenter.tryForceSync(0L, this)
    }

    override fun onSiteItemClick(site: CollaboratorSiteItem) {
        presenter.onSiteItemClick(site)

    }

    /**
     * The query is stored so that a later tag change reapplies it.
     */
    override fun filterAdapterData(query: String) {
        this.query = query
        adapter.filterList(query, tagId)
    }

    private fun openSearch(){
        toolbar.openSearch()
    }
    /**
     * Clears the field without submitting, resets query and tag, then hides the keyboard and moves
     * focus to the content view before collapsing the toolbar search.
     */
    private fun closeSearch(){
        toolbar.searchView.setQuery("", false)
        query = ""
        tagId = com.ralmetor.safetysnapper5.R.id.rbAll
        hideKeyboard(findViewById<LinearLayout>(R.id.contentView))
        findViewById<LinearLayout>(R.id.contentView).requestFocus()
        toolbar.closeSearch()
    }
    override fun showStagingMode() {
        // Invisible rather than gone, so the drawer keeps the label's space when staging is off.
        if (Sync.isStagingActive()) {
            side_menu_staging_environment_active.visible()
            side_menu_staging_environment_active.text = getString(R.string.text_staging_environment)
        } else {
            side_menu_staging_environment_active.invisible()
        }
    }

    /**
     * Logs out, deletes the user's data and gallery images, then opens login in a new task with
     * the old one cleared, so back cannot return here.
     */
    override fun onLogOutClick() {
        User.logout()
        User.deleteData(this)
        User.deleteGalleryImages()
        val intent = Intent(this, LoginKActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(intent)
        finish()
    }


    /**
     * Just finishes, which returns to whatever screen started this one.
     */
    override fun onSeeOwnProjectsClick() {
        finish()
    }

    /**
     * Sync callbacks can arrive off the main thread, so view changes are posted to it.
     */
    override fun showSyncStatusProgress(show: Boolean) {
        runOnUiThread {
            setSyncLayout(show)
        }
    }

    /**
     * Ending progress hides the bar, dismisses the sync dialog and replaces the status line with
     * the end-of-sync text.
     */
    fun setSyncLayout(isShow: Boolean){
        setVisibility(pbSyncStatusProgress, isShow)
        if (!isShow) {
            syncDialog?.dismiss()
            tvSyncStatus.text = syncPresenter.getOnEndSyncText(0L)
        }
    }

    override fun onResume() {
        super.onResume()

        updateSyncStatusDescription(syncPresenter.getOnEndSyncText(0L))
    }

    /**
     * While a sync runs, the text goes into the dialog and the status line shows "synchronizing";
     * otherwise the text itself becomes the status line. The sync-needed colouring is refreshed in
     * both cases.
     */
    override fun updateSyncStatusDescription(text: String) {
        runOnUiThread {
            if (syncPresenter.isSyncInProgress) {
                syncDialog?.setTextView(text)
                tvSyncStatus.text = getString(R.string.synchronizing)
            } else {
                tvSyncStatus.text = text
            }
            updateNeedSyncInfo()
        }
    }

    private fun updateNeedSyncInfo() {
        // Any pending item turns the status red and marks the sync button. For example, 3 pending
        // gives red text and needSync true, while 0 keeps the grey text and an unmarked button.
        val itemsToSyncAmountForCurrentRole = syncPresenter.getItemsToSyncAmountForCurrentRole(0L)

        var textColorId = R.color.color_grey_text_project
        var needSync = false
        if (itemsToSyncAmountForCurrentRole > 0) {
            textColorId = R.color.color_red_sync
            needSync = true
        } else {
            syncPresenter.isSyncInProgress
        }
        tvSyncStatus.setTextColor(ContextCompat.getColor(this, textColorId))
        toolbar.syncButton.setNeedSync(needSync)
    }

    override fun updateDataInAdapter(data: List<CollaboratorSiteItemProxy>) {
        // Copies the list into a mutable list of nullable proxies for the adapter.
        adapter.data = data.toMutableList<CollaboratorSiteItemProxy?>()
    }

    override fun onErrorViewClick() {
        showDialog(getString(R.string.internet_connection_false))
    }

    override fun showNetworkUnavailableDialog() {
        showDialog(getString(R.string.title_internet_connection_false), getString(R.string.internet_connection_false))
    }


    /**
     * The two-argument form appends the support contact text to the message; the one-argument form
     * uses a generic error title and shows the message alone.
     */
    private fun showDialog(title: String,
                           errorMessage: String) {
        DialogCustom().title(title)
                .body(errorMessage + getString(R.string.mail_us_at_support_archisnapper_com))
                .firstButtonText(getString(R.string.ok))
                .onlyFirstButton()
                .build(this)
                .show()
    }

    private fun showDialog(errorMessage: String) {
        DialogCustom().title(getString(R.string.error))
                .body(errorMessage)
                .firstButtonText(getString(R.string.ok))
                .onlyFirstButton()
                .build(this)
                .show()
    }


    override fun startSubcontractorProjectListObservablesActivity(siteId: Long, siteName: String) {
        startActivity(SubcontractorObservationListActivity.getStartIntent(this, siteId, siteName))
    }

    /**
     * The bottom loading strip is hidden for the error and loading states and shown for the
     * content and empty states.
     */
    override fun showError(msg: String) {
        super.showError(msg)
        flBottomLoading.invisible()
    }

    override fun showEmpty(msg: String) {
        super.showEmpty(msg)
        flBottomLoading.visible()
    }

    override fun showContent() {
        super.showContent()
        flBottomLoading.visible()
    }

    override fun showLoading() {
        super.showLoading()
        flBottomLoading.invisible()
    }

    /**
     * Opens a plain-text ACTION_SEND with the support address, a help subject and a greeting
     * filled in.
     */
    override fun sendEmail() {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@company.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.need_help_with_android_app))
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hello))
        emailIntent.type = "text/plain"
        startActivity(emailIntent)
    }

    override fun showBottomUpdateStatus() {
        runOnUiThread {
            flBottomLoading.visible()
        }
    }

    override fun hideBottomUpdateStatus() {
        runOnUiThread {
            flBottomLoading.invisible()
        }
    }

    /**
     * The realm is cleared before super.onDestroy. The sync presenter shares it from onCreate.
     */
    override fun onDestroy() {
        presenter.clearRealm()
        super.onDestroy()
    }
}
