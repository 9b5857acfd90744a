/*
 * Shows one site's observation checklist to a subcontractor, on top of the shared feedback-loop
 * list screen. The site id arrives as an intent extra and goes into the list presenter. A second
 * presenter, injected under its own tag, handles the sync label and the loading message. Ticking
 * an item done, or coming back from the details or chat screen, updates data through the list
 * presenter and then refreshes sync state through the sync presenter.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorObservationList

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.ralmetor.archisnapper5.base.feedback_loop_observation_list.BaseFeedbackLoopObservationListActivity
import com.ralmetor.archisnapper5.base.subcontractor_sync.SubcontractorSyncPresenter
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationChat.SubcontractorObservationChatActivity
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationDetails.SubcontractorObservationDetailsActivity
import timber.log.Timber

class SubcontractorObservationListActivity : BaseFeedbackLoopObservationListActivity(),
    SubcontractorActionListener {
    companion object {
        /**
         * The "site_id" key is read back by providePresenter and startDiscussActivity, so the keys
         * must stay in step.
         */
        fun getStartIntent(context: Context, siteId: Long, siteName: String): Intent {
            val intent = Intent(context, SubcontractorObservationListActivity::class.java)
            intent.putExtra("site_id", siteId)
            intent.putExtra("site_name_id", siteName)
            return intent
        }
    }

    @InjectPresenter
    lateinit var innerPresenter: SubcontractorObservationListPresenter

    // moxy-x has no GLOBAL presenters: the tag keys this screen's own sync presenter.
    @InjectPresenter(tag = "sync_collaborator")
    lateinit var innerSyncPresenter: SubcontractorSyncPresenter

    /**
     * The details and chat screens share one request code, so onActivityResult handles a return
     * from either in the same way.
     */
    private val TAG_OPEN_ACTIVITY = 12331

    private var handler = Handler()

    @ProvidePresenter
    override fun providePresenter(): SubcontractorObservationListPresenter {
        // If the "site_id" extra is missing, the site id becomes 0 and nothing fails.
        return SubcontractorObservationListPresenter(intent.getLongExtra("site_id", 0))
    }


    override fun startObservationDetailActivity(ciUUID: String) {
        startActivityForResult(
            SubcontractorObservationDetailsActivity.getStartIntent(
                this,
                ciUUID, getPresenter().siteId
            ), TAG_OPEN_ACTIVITY
        )
    }

    override fun startDiscussActivity(uuid: String, name: String) {
        startActivityForResult(
            SubcontractorObservationChatActivity.getStartIntent(
                this,
                uuid, name, intent.getLongExtra("site_id", 0)
            ), TAG_OPEN_ACTIVITY
        )
    }

    override fun getPresenter(): SubcontractorObservationListPresenter {
        return innerPresenter
    }

    override fun getSyncPresenter(): SubcontractorSyncPresenter {
        return innerSyncPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sync state is restored only when the current site and role already have items; an empty
        // list skips this step.
        if (getPresenter().getItemsForCurrentSiteForCurrentRole().isNotEmpty()) {
            getSyncPresenter().restoreMessageAndLoadingState(0, this)
        }
        Timber.e("--- siteId: ${getPresenter().siteId}")
    }

    override fun onDoneClick(item: BaseFeedbackLoopChecklistItem, checked: Boolean) {
        getPresenter().updateItemDoneStatus(item, checked)
        // The uuid must not be null. A null uuid throws here, after the done status has already
        // been updated.
        addObservationToSkipWhenFiltering(item.uuid!!)
        getSyncPresenter().updateLabel(getPresenter().siteId)
        synkAfterTime()
    }


    override fun onDestroy() {
        handler = Handler()
        super.onDestroy()
    }

    /**
     * resultCode and data are ignored, so even a cancelled return refreshes the label, restores
     * sync state and resets the status text.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == TAG_OPEN_ACTIVITY) {
            getSyncPresenter().updateLabel(getPresenter().siteId)

            synkAfterTime()

            updateSyncStatusDescription(getSyncPresenter().getOnEndSyncText(getPresenter().siteId))

        } else super.onActivityResult(requestCode, resultCode, data)
    }

    override fun initAdapter() {
        adapter = SubcontractorObservationListAdapter(null, this)
    }

    /**
     * Used by onDoneClick and onActivityResult. Makes the same restore call as onCreate, with 0 as
     * its first argument.
     */
    private fun synkAfterTime() {
        getSyncPresenter().restoreMessageAndLoadingState(0, this)
    }

}
