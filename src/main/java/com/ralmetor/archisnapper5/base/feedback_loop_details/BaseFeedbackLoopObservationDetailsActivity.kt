/*
 * Abstract detail screen for one feedback loop checklist item: subclasses supply the presenter,
 * and fillContent fills the header fields and four sections (assignees, photos, notes, locations).
 * Taps on section headers, the Discuss button and list items are only forwarded to the presenter;
 * section visibility and arrow icons change only through the expand* and set*Status overrides. A
 * Realm opened with the activity is lent to AssigneesAdapter for contact lookups and closed in
 * onDestroy. Loading state is shown as a transparent progress dialog kept in progressDialog.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_details

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BaseMvpViewActivity
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistPicture
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorPointerImage
import com.ralmetor.archisnapper5.utils.RvItemClickSupport
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom
import com.ralmetor.archisnapper5.utils.extensions.formatTime
import com.ralmetor.archisnapper5.utils.extensions.gone
import com.ralmetor.archisnapper5.utils.extensions.visible
import com.ralmetor.archisnapper5.views.activities.PictureViewerActivity.PictureViewerActivity
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage
import com.ralmetor.archisnapper5.views.custom.CustomToolbar
import com.ralmetor.archisnapper5.views.custom.dialog.TransparentProgressDialog
import io.realm.Realm


/**
 * Top-level constant, so other classes can use this key without referring to the activity.
 */
const val CHECKLIST_ID_EXTRA = "checklist_id"

abstract class BaseFeedbackLoopObservationDetailsActivity:
    BaseMvpViewActivity(),
FeedbackLoopObservationDetailsView{

    /**
     * Opened when the activity object is constructed and shared with every AssigneesAdapter built
     * here; it must stay open while assignee rows can bind, so it is closed only in onDestroy.
     */
    private val realm: Realm = Realm.getDefaultInstance()
    /**
     * Holds the most recent loading dialog; showDownloadDialog replaces it and hideDownloadDialog
     * dismisses it.
     */
    protected var progressDialog: TransparentProgressDialog? = null

    /**
     * Assigned by the init methods run from fillContent; reading one before then throws
     * UninitializedPropertyAccessException, and locationsAdapter stays unassigned when the item
     * has no main location.
     */
    lateinit var assigneesAdapter: AssigneesAdapter
    lateinit var photoAdapter: OwnerPhotosAdapter
    lateinit var descriptionsAdapter: OwnerObservationDescriptionAdapter
    lateinit var locationsAdapter: OwnerLocationsAdapter

    companion object {
        const val SHOW_DYNAMIC_STATUS = 1
        const val SHOW_STATIC_STATUS  = 0
    }

    /**
     * Every click handler wired in initUi calls this at tap time, so it must return a usable
     * presenter whenever a view can be clicked.
     */
    abstract fun getPresenter() : BaseFeedbackloopObservationDetailsPresenter<out FeedbackLoopObservationDetailsView>
    abstract fun providePresenter() : BaseFeedbackloopObservationDetailsPresenter<out FeedbackLoopObservationDetailsView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initUi, getContentView and fillContent look up views in this layout, so they need it set
        // first.
        setContentView(R.layout.activity_subcontractor_observation_details_v2)
    }

    override fun getContentView(): View {
        return findViewById<NestedScrollView>(R.id.contentView)
    }

    override fun initUi() {
        super.initUi()

        findViewById<RelativeLayout>(R.id.llAssigneesExpand).setOnClickListener {
            getPresenter().onExpandCollapseAssignees()
        }

        findViewById<CustomToolbar>(R.id.toolbar).setBackButton { onBackPressed() }
        findViewById<CustomToolbar>(R.id.toolbar).setTitle(R.string.observation_details_short)
        findViewById<ButtonBlueImage>(R.id.btnDiscuss).setOnClickListener {
            getPresenter().onDiscussClick()
        }

        // Only the assignee list gets its vertical layout manager here; the other lists get theirs
        // when fillContent builds them.
        val layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.rvAssignees).layoutManager = layoutManager
        findViewById<RelativeLayout>(R.id.llPhotosExpand).setOnClickListener{
            getPresenter().onExpandCollapsePhotosClick()
        }

        findViewById<RelativeLayout>(R.id.llObservationsExpand).setOnClickListener{
            getPresenter().onExpandCollapseDescriptionsClick()
        }

        findViewById<RelativeLayout>(R.id.llLocationsExpand).setOnClickListener{
            getPresenter().onExpandLocationsDescriptionsClick()
        }
    }

    override fun fillContent(feedbackloopChecklistItem: BaseFeedbackLoopChecklistItem) {

        // Example: name "Door" with no firstSeenLabel shows "Door (?)"; a null name becomes
        // "Unnamed".
        findViewById<AppCompatTextView>(R.id.tvName).text =
            "${feedbackloopChecklistItem.name ?: "Unnamed" } " +
                    "(${feedbackloopChecklistItem.firstSeenLabel ?: "?"})"

        // The count is the number of feedback entries, 0 when the list is null, for example
        // "Discuss (3)".
        findViewById<ButtonBlueImage>(R.id.btnDiscuss).setText(
            "Discuss ("+ (feedbackloopChecklistItem.checklistItemFeedbacks?.size?:0) +")")

        findViewById<AppCompatTextView>(R.id.tvCategory).text =
            feedbackloopChecklistItem.categoryName ?: getString(R.string.not_set)
        // Converts the server timestamp pattern with a numeric zone offset into day.month.year for
        // display.
        findViewById<AppCompatTextView>(R.id.tvDate).text =
            formatTime(feedbackloopChecklistItem.date, "yyyy-MM-dd'T'HH:mm:ssZ", "dd.MM.yyyy")
        findViewById<AppCompatTextView>(R.id.tvSection).text =
            feedbackloopChecklistItem.areaName ?: getString(R.string.not_set)

        // Each call builds new adapters, so calling fillContent again replaces the contents of the
        // lists.
        initAssigneesList(feedbackloopChecklistItem)
        initPhotosList(feedbackloopChecklistItem)
        initDescriptionsList(feedbackloopChecklistItem)
        initLocationsList(feedbackloopChecklistItem)
    }

    private fun initAssigneesList(feedbackloopChecklistItem: BaseFeedbackLoopChecklistItem){

        // A null list is treated as empty; the container is then hidden and the counter shows 0.
        val assignees = feedbackloopChecklistItem.responsibles ?: listOf()

        assigneesAdapter = AssigneesAdapter(assignees, realm)

        findViewById<RecyclerView>(R.id.rvAssignees).adapter = assigneesAdapter

        if(assignees.isEmpty()) findViewById<LinearLayout>(R.id.llAssigneesContainer).gone()

        findViewById<AppCompatTextView>(R.id.assignees_number_text).text = assignees.size.toString()
    }

    private fun initPhotosList(feedbackloopChecklistItem: BaseFeedbackLoopChecklistItem){
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.HORIZONTAL

        findViewById<RecyclerView>(R.id.rvPhotos).layoutManager = layoutManager

        val photos = feedbackloopChecklistItem.checklistItemPictures ?: listOf()
        photoAdapter =
            OwnerPhotosAdapter(photos)

        findViewById<RecyclerView>(R.id.rvPhotos).adapter = photoAdapter

        // The presenter receives the adapter's full url list plus the tapped position, so the
        // viewer gets every url and the index to start at.
        RvItemClickSupport.addTo(findViewById<RecyclerView>(R.id.rvPhotos))
            .setOnItemClickListener { _, position, v ->
                val photo = photoAdapter.data[position] as CollaboratorChecklistPicture
                getPresenter().onPhotoClick(photoAdapter.urls, position, feedbackloopChecklistItem, v.context)
            }

        if(photos.isEmpty()) findViewById<LinearLayout>(R.id.llPhotosContainer).gone()

        // Lets the outer NestedScrollView handle vertical scrolling instead of this list; the
        // notes and locations lists do the same.
        findViewById<RecyclerView>(R.id.rvPhotos).isNestedScrollingEnabled = false
        findViewById<AppCompatTextView>(R.id.photos_number_text).text = photos.size.toString()
    }

    private fun initLocationsList(feedbackloopChecklistItem: BaseFeedbackLoopChecklistItem){
        val pointerImageLocation = feedbackloopChecklistItem.pointerImage

        // A null pointerImage makes the comparison false, so the section is built only for a
        // non-null main location whose isEmpty() returns false.
        if(pointerImageLocation?.isEmpty() == false) {

            val locationsList: ArrayList<CollaboratorPointerImage?> = arrayListOf()

            // Labels the model object itself, and the main location is always the first entry.
            pointerImageLocation.nameForAdapter = "Main location"
            locationsList.add(pointerImageLocation)

            // Adds the pointer image of each extra location; missing ones are null here and are
            // dropped by filterNotNull below. Example: main plus three extras, one without an
            // image, gives three items.
            locationsList.addAll(feedbackloopChecklistItem
                .checklistItemAdditionLocations
                ?.map {
                    it.pointerImage
                } ?: listOf()
            )

            val locationsListFiltered = locationsList.filterNotNull()

            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = RecyclerView.HORIZONTAL

            findViewById<RecyclerView>(R.id.rvLocations).layoutManager = layoutManager

            locationsAdapter =
                OwnerLocationsAdapter(locationsListFiltered)

            findViewById<RecyclerView>(R.id.rvLocations).adapter = locationsAdapter

            // The container is made visible only from this branch; nothing in this class shows it
            // otherwise.
            if(locationsListFiltered.isNotEmpty()) findViewById<LinearLayout>(R.id.llLocationsContainer).visible()

            // Same contract as the photo list: the whole url list plus the tapped index go to the
            // presenter.
            RvItemClickSupport.addTo(findViewById<RecyclerView>(R.id.rvLocations))
                .setOnItemClickListener { _, position, v ->
                    getPresenter().onPhotoClick(locationsAdapter.urls, position, feedbackloopChecklistItem, v.context)
                }
        }
        // Runs whether or not a location list was built.
        findViewById<RecyclerView>(R.id.rvLocations).isNestedScrollingEnabled = false
    }

    private fun initDescriptionsList(feedbackloopChecklistItem: BaseFeedbackLoopChecklistItem){
        val layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.rvObservations).layoutManager = layoutManager

        // Null notes become an empty list, which hides the container and shows a count of 0.
        val observations = feedbackloopChecklistItem.checklistNotes ?: listOf()
        descriptionsAdapter =
            OwnerObservationDescriptionAdapter(observations)

        findViewById<RecyclerView>(R.id.rvObservations).adapter = descriptionsAdapter

        if(observations.isEmpty()) findViewById<LinearLayout>(R.id.llObservationsContainer).gone()
        findViewById<AppCompatTextView>(R.id.observations_number).text = observations.size.toString()
        findViewById<RecyclerView>(R.id.rvObservations).isNestedScrollingEnabled = false
    }

    /**
     * Closed shows the down arrow and open shows the up arrow, via getDrawable(Boolean) below; the
     * other three status methods use the same mapping.
     */
    override fun setExpandCollapseAssigneesStatus(isClosed: Boolean) {
        when(isClosed){
            true -> findViewById<AppCompatImageView>(R.id.tvAssigneesExpandStatus).setImageResource(getDrawable(isClosed))
            false -> findViewById<AppCompatImageView>(R.id.tvAssigneesExpandStatus).setImageResource(getDrawable(isClosed))
        }
    }

    /**
     * true hides the assignee list and false shows it; expandPhotos, expandDescriptions and
     * expandLocations map their flag the same way.
     */
    override fun expandAssignees(expand: Boolean) {
        when(expand){
            true -> findViewById<RecyclerView>(R.id.rvAssignees).gone()
            else -> findViewById<RecyclerView>(R.id.rvAssignees).visible()
        }
    }

    override fun startPictureViewerActivity(url: ArrayList<String>, idSelected: Int) {
        // Dismisses any loading dialog first so it does not stay on top of this screen; the viewer
        // receives all urls and the index to open.
        hideDownloadDialog()
        startActivity(PictureViewerActivity.getStartIntent(this, url, idSelected))
    }

    /**
     * Refreshing is shown as the blocking progress dialog, not as a swipe-refresh spinner.
     */
    override fun showSwipeRefresh(refreshing: Boolean) {
        when(refreshing){
            true -> showDownloadDialog()
            else -> hideDownloadDialog()
        }
    }

    override fun showNetworkUnavailableImageDialog() {
        // The loading dialog is dismissed before the error dialog so the two do not stack.
        hideDownloadDialog()
        showDialog(getString(R.string.error_show_photo))
    }

    override fun expandPhotos(expand: Boolean) {
        when(expand){
            true -> findViewById<RecyclerView>(R.id.rvPhotos).gone()
            else -> findViewById<RecyclerView>(R.id.rvPhotos).visible()
        }
    }

    override fun setExpandCollapseDescriptionsStatus(isClosed: Boolean) {
        when(isClosed){
            true -> findViewById<AppCompatImageView>(R.id.tvObservationsExpandStatus).setImageResource(
                getDrawable(isClosed))
            false -> findViewById<AppCompatImageView>(R.id.tvObservationsExpandStatus).setImageResource(
                getDrawable(isClosed))
        }
    }

    override fun expandDescriptions(expand: Boolean) {
        when(expand){
            true -> findViewById<RecyclerView>(R.id.rvObservations).gone()
            else -> findViewById<RecyclerView>(R.id.rvObservations).visible()
        }
    }

    override fun setExpandLocationsStatus(isClosed: Boolean) {
        when(isClosed){
            true -> findViewById<AppCompatImageView>(R.id.tvLocationsExpandStatus).setImageResource(
                getDrawable(isClosed))
            false -> findViewById<AppCompatImageView>(R.id.tvLocationsExpandStatus).setImageResource(
                getDrawable(isClosed))
        }
    }

    override fun expandLocations(expand: Boolean) {
        when(expand){
            true -> findViewById<RecyclerView>(R.id.rvLocations).gone()
            else -> findViewById<RecyclerView>(R.id.rvLocations).visible()
        }
    }

    override fun setExpandCollapsePhotosStatus(isClosed: Boolean) {
        when(isClosed){
            true -> findViewById<AppCompatImageView>(R.id.tvPhotosExpandStatus).setImageResource(
                getDrawable(isClosed))
            false -> findViewById<AppCompatImageView>(R.id.tvPhotosExpandStatus).setImageResource(
                getDrawable(isClosed))
        }
    }

    override fun onDestroy() {
        // Closes the Realm only if it is still open, and dismisses the progress dialog so it is
        // not left attached to the destroyed window.
        if(!realm.isClosed) realm.close()
        hideDownloadDialog()
        super.onDestroy()
    }

    /**
     * Each call dismisses any dialog still showing, then creates a new one in progressDialog, so
     * hideDownloadDialog dismisses the one on screen. Content view and text are set after show().
     */
    protected fun showDownloadDialog(message: String = getString(R.string.pspdf__loading), cancelable: Boolean = false) {
        progressDialog?.dismiss()
        progressDialog = TransparentProgressDialog(this)
        progressDialog?.setCancelable(cancelable)
        progressDialog?.show()
        progressDialog?.setContentView(R.layout.dialog_progress_sync)
        progressDialog?.setTextView(message)
    }

    /**
     * Does nothing when no dialog was ever created.
     */
    protected fun hideDownloadDialog() {
        progressDialog?.dismiss()
    }

    protected fun showDialog(title: String, message: String? = null) {
        // One-button message dialog; the button's callback is empty, so pressing it starts no
        // further action.
        DialogCustom()
            .title(title)
            .body(message)
            .firstButtonCallback {  }
            .onlyFirstButton()
            .build(this)
            .show()
    }

    /**
     * Takes a Boolean, so it overloads rather than clashes with Context.getDrawable(Int).
     */
    private fun getDrawable(isCollapsed: Boolean): Int{
        return if(isCollapsed) R.drawable.ic_arrow_down else R.drawable.ic_arrow_up
    }


}
