/*
 * Shows the owner's observation list for one construction site and turns row clicks into presenter
 * updates and sync bookkeeping. The site id travels in the start intent, is read once when Moxy
 * asks for the list presenter, and is then taken from that presenter. Row callbacks first write
 * through OwnerObservationListPresenter and then update the sync presenter's label, so the pending
 * count reflects the change. The details and discussion screens are started for a result, so
 * returning from either refreshes the need-sync info. Leaving the screen is blocked by a dialog
 * while items are still waiting to sync.
 */
package com.ralmetor.archisnapper5.views.activities.ownerObservationList

import android.content.Context
import android.content.Intent
import android.os.Handler

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.ralmetor.archisnapper5.base.feedback_loop_observation_list.BaseFeedbackLoopObservationListActivity
import com.ralmetor.archisnapper5.base.subcontractor_sync.OwnerSyncPresenter
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem
import com.ralmetor.archisnapper5.views.activities.ownerObservationChat.OwnerObservationChatActivity
import com.ralmetor.archisnapper5.views.activities.ownerObservationDetails.OwnerObservationDetailsActivity

import java.util.Calendar

import timber.log.Timber

class OwnerObservationListActivity : BaseFeedbackLoopObservationListActivity(),
        OwnerActionListener {

    companion object {
        @JvmStatic
        fun getStartIntent(context: Context, siteId: Long, siteName: String): Intent {
            val intent = Intent(context, OwnerObservationListActivity::class.java)
            intent.putExtra("site_id", siteId)
            intent.putExtra("site_name_id", siteName)
            return intent
        }
    }

    @InjectPresenter
    lateinit var innerPresenter: OwnerObservationListPresenter

    // moxy-x has no GLOBAL presenters: the tag keys this screen's own sync presenter.
    @InjectPresenter(tag = "sync_owner")
    lateinit var innerSyncPresenter: OwnerSyncPresenter

    /**
     * The two request codes tell the results from the details screen and the discussion screen
     * apart in onActivityResult.
     */
    private val TAG_OPEN_ACTIVITY = 12331

    private val TAG_OPEN_DISCUSS = 1313

    private var handler: Handler = Handler()

    override fun onDestroy() {
        handler = Handler()
        super.onDestroy()
    }

    @ProvidePresenter
    override fun providePresenter(): OwnerObservationListPresenter =
        OwnerObservationListPresenter(intent.getLongExtra("site_id", 0))


    override fun startObservationDetailActivity(ciUUID: String) {
        startActivityForResult(
            OwnerObservationDetailsActivity.getStartIntent(this, ciUUID, getPresenter().siteId),
            TAG_OPEN_ACTIVITY
        )
    }

    override fun startDiscussActivity(uuid: String, name: String) {
        startActivityForResult(
            OwnerObservationChatActivity.getStartIntent(this, uuid, name, getPresenter().siteId),
            TAG_OPEN_DISCUSS
        )
    }

    override fun forceSyncTry(siteId: Long) {
    }

    /**
     * After the details screen, the sync message and loading state are restored before the
     * need-sync info is refreshed. After the discussion screen, only the need-sync info is
     * refreshed. Any other request code goes to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == TAG_OPEN_ACTIVITY -> {
                Timber.i("--- syncRx onActivityResult after call getSyncPresenter().restoreMessageAndLoadingState(getPresenter().siteId, this)")
                getSyncPresenter().restoreMessageAndLoadingState(getPresenter().siteId, this)
                updateNeedSyncInfo()
            }
            requestCode == TAG_OPEN_DISCUSS -> {
                updateNeedSyncInfo()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }


    override fun getPresenter(): OwnerObservationListPresenter {
        return innerPresenter
    }

    override fun getSyncPresenter(): OwnerSyncPresenter {
        return innerSyncPresenter
    }

    override fun initAdapter() {
        // The adapter starts empty and gets this activity as its listener, so row clicks reach
        // onAcceptClick and onChangeStatusClick.
        adapter = OwnerObservationListAdapter(mutableListOf(), this)
    }

    /**
     * The label is updated after the write, so the count it reads already includes this change.
     */
    override fun onAcceptClick(item: BaseFeedbackLoopChecklistItem, checked: Boolean) {
        getPresenter().updateItemAcceptStatus(item, checked)
        getSyncPresenter().updateLabel(getPresenter().siteId)
        synkAfterTime()
    }

    override fun onChangeStatusClick(item: BaseFeedbackLoopChecklistItem, newStatus: String) {
        // The uuid is registered before updateItemMainStatus refreshes the adapter, so the entry
        // exists when the new list arrives. The !! throws if the item has no uuid.
        addObservationToSkipWhenFiltering(item.uuid!!)
        getPresenter().updateItemMainStatus(item, newStatus)
        getSyncPresenter().updateLabel(getPresenter().siteId)
        val longSynkTime = getSyncPresenter().sinhronizeTime
        // A deadline is set only when none is pending. For example, at now = 1_000_000 ms it
        // becomes 1_060_000 (one minute later). Later clicks keep that deadline while it is
        // non-zero.
        if (longSynkTime == 0L) {
            getSyncPresenter().sinhronizeTime = Calendar.getInstance().timeInMillis + 60000
            synkAfterTime()
        }
    }


    fun synkAfterTime() {
        Timber.i("--- syncRx synkAfterTime")
    }

    override fun onBackPressed() {
        // Any pending item for the owner role shows the dialog instead of closing the screen.
        if (getSyncPresenter().getItemsToSyncAmountForCurrentRole(getPresenter().siteId) > 0) showBackClickDialog()
        else
            super.onBackPressed()
    }

}
