/*
 * Base screen that lists feedback-loop checklist items for one site, with a toolbar filter dialog,
 * a sync button and a sync status line. Subclasses supply the list presenter, the sync presenter
 * and the adapter. initAdapter must set adapter before initUi uses it, and onStart links the sync
 * presenter to the list presenter's interaction and realm. Status choices in the dialog call the
 * presenter's filter methods, and the filterAdapterBy methods pass filtering on to the adapter.
 * The adapter reports size changes back, and the toolbar shows shown/total counts. Filter state is
 * also kept in statics on FiltersDialogReports and CommonListActivity.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_observation_list

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BaseMvpViewActivity
import com.ralmetor.archisnapper5.base.presenter_interraction.FeedbackLoopSyncPresenterInteraction
import com.ralmetor.archisnapper5.base.subcontractor_sync.BaseFeedbackLoopSyncPresenter
import com.ralmetor.archisnapper5.base.subcontractor_sync.SyncPresenterSupport
import com.ralmetor.archisnapper5.data.models.Site
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.helpers.FiltersDialogReports
import com.ralmetor.archisnapper5.helpers.InternalHelper
import com.ralmetor.archisnapper5.utils.RvItemClickSupport
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom
import com.ralmetor.archisnapper5.utils.extensions.gone
import com.ralmetor.archisnapper5.utils.extensions.invisible
import com.ralmetor.archisnapper5.utils.extensions.isNullOrEmpty
import com.ralmetor.archisnapper5.utils.extensions.setVisibility
import com.ralmetor.archisnapper5.utils.extensions.show
import com.ralmetor.archisnapper5.utils.extensions.visible
import com.ralmetor.archisnapper5.views.activities.CommonListActivity
import com.ralmetor.archisnapper5.views.activities.ParamType
import com.ralmetor.archisnapper5.views.activities.PictureViewerActivity.PictureViewerActivity
import com.ralmetor.archisnapper5.views.custom.dialog.TransparentProgressDialog
import info.hoang8f.android.segmented.SegmentedGroup
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_subcontractor_project_list_observations_v2.*
import timber.log.Timber


/**
 * Intent extra keys; this class reads only SITE_NAME_BUNDLE, for the toolbar title.
 */
const val SITE_ID_BUNDLE = "site_id"

const val SITE_NAME_BUNDLE = "site_name_id"

abstract class BaseFeedbackLoopObservationListActivity :
        BaseMvpViewActivity(), FeedbackLoopObservationListView,
        SyncPresenterSupport, BaseFLActionListener,
        ChangeSizeListener, FiltersDialogReports.FilterDialogListener {

    /**
     * Set by the subclass in initAdapter. Any use before that, including by the text watcher,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: BaseFeedbackLoopObservationListAdapter

    /**
     * The filter dialog from the latest tap on the filter button. The listeners look up its views
     * through this field and skip them while it is null.
     */
    private var dialog: Dialog? = null

    /**
     * Created on the first sync tap and reused afterwards; setSyncLayout dismisses it when sync
     * ends.
     */
    private var syncDialog: TransparentProgressDialog? = null

    /**
     * Handles the main status segment. Only the newly checked button acts, because each switch
     * also fires an unchecked event for the old one. It applies the matching filter and checks the
     * same status in the screen's radio group, which the next dialog opening reads. It then tints
     * the segment and colours the chosen button.
     */
    private val onStatusChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        if (isChecked) {
            var backgroundResource: Int? = null
            val colorResId = when (buttonView.id) {
                R.id.button_dialog_observations_filters_edit_status_ok -> {
                    showOKChecklist()
                    findViewById<RadioButton>(R.id.rbOk).isChecked = true
                    R.color.color_ok
                }
                R.id.button_dialog_observations_filters_edit_status_not_ok -> {
                    showNOKChecklist()
                    findViewById<RadioButton>(R.id.rbNok).isChecked = true
                    R.color.color_nOK
                }
                R.id.button_dialog_observations_filters_edit_status_not_checked -> {
                    showBlankChecklist()
                    findViewById<RadioButton>(R.id.rbBlank).isChecked = true
                    // Blank and all use drawables for the background, while OK and not-OK fall
                    // through to a plain colour fill below.
                    backgroundResource = R.drawable.segmented_blank
                    R.color.color_button_blue
                }
                R.id.button_dialog_observations_filters_edit_status_not_selected -> {
                    showAllChecklist()
                    findViewById<RadioButton>(R.id.rbAll).isChecked = true
                    backgroundResource = R.drawable.segmented_all
                    R.color.color_black
                }
                else -> R.color.color_black
            }
            dialog?.let {
                it.findViewById<SegmentedGroup>(R.id.button_dialog_observations_filters_edit_status)?.setTintColor(
                    ContextCompat.getColor(
                        this,
                        colorResId
                    )
                )
            }
            // With no drawable chosen, the button is filled with the same colour used for the
            // segment tint.
            backgroundResource?.let { buttonView.background = ContextCompat.getDrawable(this, it) }
                ?: buttonView.setBackgroundColor(ContextCompat.getColor(this, colorResId))
        }
    }

    /**
     * Handles the not-OK sub-segment. Besides filtering, it stores the chosen button id in
     * FiltersDialogReports.segmentCheckedId, which getNokStatus later turns back into a status
     * string. With no dialog, -1 is stored.
     */
    private val onStatusNokChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        if (isChecked) {
            var backgroundResource: Int? = null
            when (buttonView.id) {
                R.id.rbNokDone -> {
                    showNokDoneItems()
                    dialog?.findViewById<RadioButton>(R.id.rbNokDone)?.isChecked = true
                    FiltersDialogReports.segmentCheckedId = dialog?.findViewById<RadioButton>(R.id.rbNokDone)?.id ?: -1
                    backgroundResource = R.drawable.segmented_right_done_black
                }
                R.id.rbNokTodo -> {
                    showNokTodoItems()
                    dialog?.findViewById<RadioButton>(R.id.rbNokTodo)?.isChecked = true
                    FiltersDialogReports.segmentCheckedId = dialog?.findViewById<RadioButton>(R.id.rbNokTodo)?.id ?: -1
                }
                R.id.rbNokAll -> {
                    showNokAllItems()
                    dialog?.findViewById<RadioButton>(R.id.rbNokAll)?.isChecked = true
                    FiltersDialogReports.segmentCheckedId = dialog?.findViewById<RadioButton>(R.id.rbNokAll)?.id ?: -1
                    backgroundResource = R.drawable.segmented_all
                }
            }
            dialog?.let {
                it.findViewById<SegmentedGroup>(R.id.sgNokFilter)?.setTintColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_black
                    )
                )
            }
            backgroundResource?.let { buttonView.background = ContextCompat.getDrawable(this, it) }
                ?: buttonView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_black))
        }
    }

    /**
     * The adapter receives the whole current text on every edit, not just the change.
     */
    private val onNameChangeListener = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable) {
            adapter.filterListByQuery(s.toString())
        }
    }

    abstract fun providePresenter(): BaseFeedbackLoopObservationListPresenter

    /**
     * Called on every access in this class, so it should return the same presenter each time.
     */
    abstract fun getPresenter(): BaseFeedbackLoopObservationListPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subcontractor_project_list_observations_v2)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so the sync presenter always has the current interaction and
        // realm.
        attachInteraction(getPresenter())
        // The sync presenter then works on the same realm as the list, and onDestroy clears that
        // realm through the list presenter.
        getSyncPresenter().baseRealm = getPresenter().baseRealm
    }

    override fun onResume() {
        super.onResume()
    }

    override fun attachInteraction(presenterInteraction: FeedbackLoopSyncPresenterInteraction) {
        getSyncPresenter().interaction = presenterInteraction
    }

    abstract fun getSyncPresenter(): BaseFeedbackLoopSyncPresenter

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ASSIGNEE_RESULT matches the one used in onClickAssignee. The counts are read from
        // CommonListActivity's shared lists, so the filter dialog shows what the picker left
        // selected.
        if (requestCode == CommonListActivity.ASSIGNEE_RESULT) {
            FiltersDialogReports.setSelectedValue(
                CommonListActivity.filterAssigneeList.size,
                CommonListActivity.filterSectionList.size
            )
            // An assignee pick re-filters by assignee.
            adapter.filterByAssignee()
        } else if (requestCode == CommonListActivity.SECTION_RESULT) {
            FiltersDialogReports.setSelectedValue(
                CommonListActivity.filterAssigneeList.size,
                CommonListActivity.filterSectionList.size
            )
            // A section pick re-filters through filterByContact.
            adapter.filterByContact()
        }
    }


    /**
     * Separate from syncDialog. It is used while a photo loads and is replaced on every
     * showDownloadDialog call.
     */
    protected var progressDialog: TransparentProgressDialog? = null

    override fun getContentView(): View {
        return findViewById(R.id.contentView)
    }

    /**
     * initAdapter runs before rvData gets the adapter and before any listener can touch it.
     */
    override fun initUi() {
        super.initUi()
        toolbar.setBackButton { onBackPressed() }
        toolbar.setTitle(intent.getStringExtra(SITE_NAME_BUNDLE) ?: "")
        val layoutManager = LinearLayoutManager(this)
        rvData.layoutManager = layoutManager
        initAdapter()
        rvData.adapter = adapter
        toolbar.filterButton.setOnClickListener {
            // Each tap builds a new dialog and keeps it in dialog. The dialog is then filled from
            // current state: the screen's radio group, the not-OK segment, the adapter's query,
            // and the counts of picked assignees and sections.
            dialog = FiltersDialogReports.showObservationsFiltersDialogWithoutSave(
                this, onStatusChangeListener, onStatusNokChangeListener,
                onNameChangeListener, this
            )
            dialog?.findViewById<LinearLayout>(R.id.nok_layout)?.show()
            val statusChecked: String
            // Maps the checked radio to the strings the dialog expects. With none of the three
            // checked, for example rbAll, the status is empty and the stored not-OK segment is
            // reset to -1, so getNokStatus returns not_ok_all.
            when (findViewById<RadioGroup>(R.id.radio_group_filter).checkedRadioButtonId) {
                R.id.rbBlank -> statusChecked = "undefined"
                R.id.rbNok -> statusChecked = "not_ok"
                R.id.rbOk -> statusChecked = "ok"
                else -> {
                    statusChecked = ""
                    FiltersDialogReports.segmentCheckedId = -1
                }
            }
            FiltersDialogReports.setSelectedValue(
                statusChecked,
                getNokStatus(),
                adapter.query,
                CommonListActivity.filterAssigneeList.size,
                CommonListActivity.filterSectionList.size
            )
        }
        // The button reads shown/total; for example, 4 rows shown out of 10 loaded gives 4/10.
        // Before any data arrives the total is 0.
        if (adapter.data == null)
            toolbar.filterButton.text = "${adapter.itemCount}/0"
        else
            toolbar.filterButton.text = "${adapter.itemCount}/${adapter.data!!.size}"
        adapter.changeSizeListener = this
        toolbar.syncButton.setOnClickListener {
            // With no network, only an error dialog appears and no sync starts.
            if (!InternalHelper.isNetworkAvailable(this)) {
                getSyncPresenter().showErrorDialog(
                    getString(R.string.title_internet_connection_false),
                    getString(R.string.internet_connection_false),
                    this
                )
                return@setOnClickListener
            }
            // Sync starts before the progress dialog opens, and the dialog's layout and text are
            // set after show.
            getSyncPresenter().sync(getPresenter().siteId, this)
            getSyncPresenter().updateLabel(getPresenter().siteId)
            if (syncDialog == null) createSyncDialog()
            syncDialog?.show()
            syncDialog?.setCancelable(false)
            syncDialog?.setContentView(R.layout.dialog_progress_sync)
            (syncDialog as TransparentProgressDialog).setTextView(getString(R.string.prepare_to_sync))
        }
        RvItemClickSupport.addTo(rvData).setOnItemClickListener { _, position, _ ->
            if (position >= 0) {
                // The item comes from adapter.getList(), which may be null, so the presenter can
                // receive a null item.
                val item = adapter.getList()?.get(position)
                getPresenter().onChecklistItemClick(item)
            }
        }
        // Shows the end-of-sync text once when the screen is built.
        updateSyncStatusDescription(getSyncPresenter().getOnEndSyncText(getPresenter().siteId))
    }

    private fun getNokStatus(): String {
        var nokStatus = "not_ok_all"
        val checkedId = FiltersDialogReports.segmentCheckedId
        if (checkedId == dialog?.findViewById<RadioButton>(R.id.rbNokTodo)?.id)
            nokStatus = "not_ok_not_done"
        else if (checkedId == dialog?.findViewById<RadioButton>(R.id.rbNokDone)?.id)
            nokStatus = "not_ok_done"
        return nokStatus
    }

    /**
     * Same shown/total text as in initUi, refreshed whenever the adapter's row count changes.
     */
    override fun onSizeChange() {
        if (adapter.data == null)
            toolbar.filterButton.text = "${adapter.itemCount}/0"
        else
            toolbar.filterButton.text = "${adapter.itemCount}/${adapter.data!!.size}"
    }

    /**
     * Yellow while a search is active, blue otherwise.
     */
    override fun onSearchActive(active: Boolean) {
        if (active) toolbar.filterButton.setYellowColor()
        else toolbar.filterButton.setBlueColor()
    }

    abstract fun initAdapter()

    override fun updateDataInAdapter(data: List<BaseFeedbackLoopChecklistItem>) {
        // The empty-state view is shown only when the new list is empty; after that the adapter
        // takes the list.
        findViewById<RelativeLayout>(R.id.empty_list_text).setVisibility(data.isNullOrEmpty())
        adapter.data = data
    }

    override fun filterAdapterByQuery(query: String) = adapter.filterListByQuery(query)

    override fun filterAdapterByStatus(status: String) = adapter.filterListByStatus(status)

    /**
     * The status is fixed to not_ok, and only the done state varies.
     */
    override fun filterAdapterByNOKDoneStatus(doneStatus: String) =
        adapter.filterListByNokStatus("not_ok", doneStatus)

    override fun forceSyncTry(siteId: Long) {
        //empty
    }

    override fun onChangeCompactView() {
    }

    /**
     * May be called from another thread, so the layout change is posted to the UI thread.
     */
    override fun showSyncStatusProgress(show: Boolean) = runOnUiThread { setSyncLayout(show) }

    /**
     * When sync ends, closes the sync dialog and puts the presenter's end-of-sync text on the
     * status line.
     */
    fun setSyncLayout(show: Boolean) {
        pbSyncStatusProgress.setVisibility(show)
        if (!show) {
            syncDialog?.dismiss()
            tvSyncStatus.text = getSyncPresenter().getOnEndSyncText(getPresenter().siteId)
        }
    }

    /**
     * During sync, the dialog shows the progress text and the status line shows a fixed label;
     * otherwise the text goes straight to the status line. The colour and badge are refreshed on
     * every call.
     */
    override fun updateSyncStatusDescription(text: String) = runOnUiThread {
        if (getSyncPresenter().isSyncInProgress) {
            syncDialog?.setTextView(text)
            tvSyncStatus.text = getString(R.string.synchronizing)
        } else {
            tvSyncStatus.text = text
        }
        updateNeedSyncInfo()
    }

    protected fun updateNeedSyncInfo() {
        // Red with the need-sync badge when the presenter counts at least one item to sync for the
        // current role, grey otherwise.
        val needSync = getSyncPresenter().getItemsToSyncAmountForCurrentRole(getPresenter().siteId) > 0
        tvSyncStatus.setTextColor(
            ContextCompat.getColor(
                this,
                when {
                    needSync -> R.color.color_red_sync
                    else -> {
                        getSyncPresenter().isSyncInProgress
                        R.color.color_grey_text_project
                    }
                }
            )
        )
        toolbar.syncButton.setNeedSync(needSync)
    }

    /**
     * The bottom loading bar is hidden for the error and loading states and shown for the empty
     * and content states.
     */
    override fun showError(msg: String) {
        super.showError(msg)
        flBottomLoading.invisible()
    }

    override fun showEmpty(msg: String) {
        showMessage(msg)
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

    override fun showNetworkUnavailableDialog() {
        // Any download dialog is closed first so it does not stay over the message.
        hideDownloadDialog()
        showDialog(getString(R.string.title_internet_connection_false), getString(R.string.internet_connection_false))
    }

    override fun showNetworkUnavailableImageDialog() {
        hideDownloadDialog()
        showDialog(getString(R.string.error_show_photo))
    }

    /**
     * One-button dialog whose button only closes it; message may be null for a title-only dialog.
     */
    protected fun showDialog(title: String, message: String? = null) {
        DialogCustom()
            .title(title)
            .body(message)
            .firstButtonCallback { }
            .onlyFirstButton()
            .build(this).show()
    }

    override fun showBottomUpdateStatus() = runOnUiThread { flBottomLoading.visible() }

    override fun hideBottomUpdateStatus() = runOnUiThread { flBottomLoading.invisible() }

    /**
     * Every filter switch first clears the adapter's skip list, so uuids added through
     * addObservationToSkipWhenFiltering do not carry into the new filter.
     */
    override fun showAllChecklist() {
        clearObservationsToSkipWhenFilteringList()
        getPresenter().filterListByStatus("all")
    }

    override fun showOKChecklist() {
        clearObservationsToSkipWhenFilteringList()
        getPresenter().filterListByStatus("ok")
        Timber.i("--- show ")
    }

    override fun showNOKChecklist() {
        clearObservationsToSkipWhenFilteringList()
        getPresenter().filterListByStatus("not_ok")
        // Not-OK also reapplies the done state last chosen in the dialog's sub-segment.
        getPresenter().filterListByNOKDoneStatus(getNokStatus())
    }

    override fun showBlankChecklist() {
        clearObservationsToSkipWhenFilteringList()
        getPresenter().filterListByStatus("undefined")
    }

    /**
     * Animates the not-OK row open inside the dialog; does nothing if no dialog has been opened.
     */
    override fun showNokFilters() {
        dialog?.let {
            val transition = AutoTransition()
            TransitionManager.beginDelayedTransition(
                it.findViewById<LinearLayout>(R.id.nok_layout),
                transition
            )
            it.findViewById<AppCompatTextView>(R.id.label_text_nok)?.show()
            it.findViewById<SegmentedGroup>(R.id.sgNokFilter)?.show()
        }
    }

    override fun hideNokFilters() {
        dialog?.let {
            val transition = AutoTransition()
            TransitionManager.beginDelayedTransition(
                it.findViewById<LinearLayout>(R.id.nok_layout),
                transition
            )
            it.findViewById<AppCompatTextView>(R.id.label_text_nok)?.gone()
            it.findViewById<SegmentedGroup>(R.id.sgNokFilter)?.gone()

        }
    }

    override fun showNokAllItems() {
        clearObservationsToSkipWhenFilteringList()
        getPresenter().filterListByNOKDoneStatus("not_ok_all")
        Timber.e("--- show showNokAllItems")
    }

    override fun showNokTodoItems() {
        clearObservationsToSkipWhenFilteringList()
        getPresenter().filterListByNOKDoneStatus("not_ok_not_done")
        Timber.e("--- show showNokTodoItems")
    }

    override fun showNokDoneItems() {
        clearObservationsToSkipWhenFilteringList()
        getPresenter().filterListByNOKDoneStatus("not_ok_done")
        Timber.e("--- show showNokDoneItems")
    }

    override fun clearObservationsToSkipWhenFilteringList() { adapter.clearObservationsToSkipWhenFilteringList() }

    /**
     * The uuid stays in the adapter's skip list until the next status or not-OK filter change
     * clears it.
     */
    fun addObservationToSkipWhenFiltering(uuid: String) = adapter.addObservationToSkipWhenFiltering(uuid)


    override fun onDiscussClick(item: BaseFeedbackLoopChecklistItem) = getPresenter().onDiscussClick(item)

    override fun onPhotoClick(
        url: ArrayList<String>,
        selectedId: Int,
        item: BaseFeedbackLoopChecklistItem
    ) {
        // The loading dialog opens before the presenter handles the tap;
        // startPictureViewerActivity or a network error dialog closes it.
        showDownloadDialog()
        getPresenter().onPhotoClick(url, selectedId, item)
    }


    override fun startPictureViewerActivity(url: ArrayList<String>, selectedId: Int) {
        hideDownloadDialog()
        startActivity(PictureViewerActivity.getStartIntent(this, url, selectedId))
    }

    override fun onDestroy() {
        // Clears the presenter's realm and the shared assignee and section picks, so a later
        // screen does not start with them.
        getPresenter().clearRealm()
        clearFilterParams()
        hideDownloadDialog()
        super.onDestroy()
    }

    /**
     * The result comes back in onActivityResult under ASSIGNEE_RESULT.
     */
    override fun onClickAssignee() {
        startActivityForResult(
            CommonListActivity.newIntent(this, getUuid(), ParamType.ASSIGNEE),
            CommonListActivity.ASSIGNEE_RESULT
        )
    }

    override fun onClickSection() {
        startActivityForResult(
            CommonListActivity.newIntent(this, getUuid(), ParamType.SECTION),
            CommonListActivity.SECTION_RESULT
        )
    }

    override fun onClear() {
        // Clearing re-runs the contact filter.
        adapter.filterByContact()
    }

    private fun getUuid(): String {
        // Reads the site's uuid from the default realm and closes it afterwards. siteId is
        // compared as an Int, and a missing site gives an empty string.
        Realm.getDefaultInstance().use { r ->
            return r.where(Site::class.java).equalTo("siteId", getPresenter().siteId.toInt()).findFirst()?.uuid
                ?: ""
        }
    }

    private fun clearFilterParams() {
        CommonListActivity.filterAssigneeList.clear()
        CommonListActivity.filterSectionList.clear()

    }

    private fun createSyncDialog() {
        syncDialog = TransparentProgressDialog(this)
    }

    protected fun showBackClickDialog() {
        // Stay only closes the dialog. Go back calls the superclass back handling, which skips any
        // onBackPressed override in this class.
        DialogCustom()
            .title(getString(R.string.back_dialog_title))
            .firstButtonText(getString(R.string.stay))
            .firstButtonCallback { }
            .secondButtonText(getString(R.string.go_back))
            .secondButtonCallback { super.onBackPressed() }
            .twoButtons()
            .build(this).show()
    }

    protected fun showDownloadDialog(
        message: String = getString(R.string.pspdf__loading),
        cancelable: Boolean = false
    ) {
        // Each call dismisses any dialog still showing, then creates a new one, so
        // hideDownloadDialog dismisses the one on screen.
        progressDialog?.dismiss()
        progressDialog = TransparentProgressDialog(this)
        progressDialog?.setCancelable(cancelable)
        progressDialog?.show()
        progressDialog?.setContentView(R.layout.dialog_progress_sync)
        progressDialog?.setTextView(message)
    }

    /**
     * Dismisses only the latest dialog and does nothing if none was created.
     */
    protected fun hideDownloadDialog() {
        progressDialog?.dismiss()
    }
}
