/*
 * Presenter for the subcontractor's site list. When a sync chain completes or fails, it reads
 * collaborator sites from Realm on an io thread and pairs each one with its local Site and an
 * all-synced flag. It then pushes the list, or the empty state, to the view state on the main
 * thread. Sync callbacks only toggle the progress and bottom status indicators. A Realm instance
 * stays open from construction until clearRealm is called.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorProjectList

import android.content.Context
import com.arellomobile.mvp.InjectViewState
import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BasePresenter
import com.ralmetor.archisnapper5.base.presenter_interraction.FeedbackLoopSyncPresenterInteraction
import com.ralmetor.archisnapper5.data.DataManager
import com.ralmetor.archisnapper5.data.model.CollaboratorSiteItemProxy
import com.ralmetor.archisnapper5.data.models.Site
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorSiteItem
import com.ralmetor.archisnapper5.utils.extensions.isNullOrEmpty
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import javax.inject.Inject
import timber.log.Timber

@InjectViewState
class SubcontractorProjectListPresenter : BasePresenter<SubcontractorProjectListView>(),
    FeedbackLoopSyncPresenterInteraction {

    companion object {
        val TAG = javaClass.simpleName
    }

    @Inject
    lateinit var context: Context
    @Inject
    lateinit var dataManager: DataManager

    var view: SubcontractorProjectListView? = null

    /**
     * Opened when the presenter is constructed and closed only by clearRealm, so the owner must
     * call clearRealm to release it.
     */
    val baseRealm: Realm = Realm.getDefaultInstance()

    init {
        // Runs at construction, so the lateinit context and dataManager are set before attachView
        // or any sync callback uses them.
        App.getAppComponent().inject(this)
    }

    override fun attachView(view: SubcontractorProjectListView) {
        super.attachView(view)
        // Kept alongside the framework's view handling and reset to null in detachView.
        this.view = view
        checkIsFirstTimeSync()
    }

    override fun detachView(view: SubcontractorProjectListView?) {
        super.detachView(view)
        this.view = null
    }

    fun checkIsFirstTimeSync() {
        Timber.e("--- sites id: !!! checkIsFirstTimeSync")
    }

    public fun onQueryTextChange(query: String) {
        viewState.filterAdapterData(query)
    }

    override fun updateSynkIcon(isShow: Boolean) {
        viewState.showSyncStatusProgress(isShow)
    }

    /**
     * With true, the sync bar spinner and bottom status are shown; with the default false, a full
     * loading state is shown and the bottom status is hidden.
     */
    private fun startSyncProcess(showSyncStatus: Boolean = false) {
        if (showSyncStatus) {
            viewState.showSyncStatusProgress(true)
            viewState.showBottomUpdateStatus()
        } else {
            viewState.showLoading()
            viewState.hideBottomUpdateStatus()
        }
    }

    override fun onMainChainComplete(isAfterSuccessSync: Boolean) {
        // The updated-since mark is set before the list is rebuilt from local data.
        dataManager.setUpdatedSince()
        Timber.e("--- sites id: !!! onMainChainComplete")
        fillData()
        viewState.showSyncStatusProgress(false)
    }

    // Builds the site proxies on the io thread, then shows them (or the empty state) on the main thread
    private fun fillData() {
        // Filled inside map on the io thread and read in subscribe after observeOn, so the main
        // thread reads it only after the loop has finished.
        val collaborateProxy = ArrayList<CollaboratorSiteItemProxy>()
        rxAddSubscription(
                Observable.just("")
                        .subscribeOn(Schedulers.io())
                        .map {
                            // A separate Realm is opened here because Realm instances are confined
                            // to their thread, and use closes it when the loop ends.
                            Realm.getDefaultInstance().use { realm ->
                                val collaboratorsSitesItems = dataManager.loadCollaboratorsSites(realm).toMutableList()
                                for (item in collaboratorsSitesItems) {
                                    // Despite its name, this holds the Site whose siteId field
                                    // equals the item's id, or null if none is stored.
                                    val siteId = realm.where(Site::class.java).equalTo("siteId", item.id).findFirst()
                                    // A missing Site falls back to id 0 for the count lookup.
                                    val collaboratorNotSyncedItemsAmountForSite = dataManager.getCollaboratorNotSyncedItemsAmountForSite((siteId?.id
                                            ?: 0).toLong())
                                    // The flag is true only when the count is zero, so 0 unsynced
                                    // items gives true and 3 gives false.
                                    val collaboratorSiteItemProxy = CollaboratorSiteItemProxy().setData(item, siteId, collaboratorNotSyncedItemsAmountForSite == 0)

                                    collaborateProxy.add(collaboratorSiteItemProxy)
                                }
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // An empty result shows the empty state rather than an empty list.
                            if (!collaborateProxy.isNullOrEmpty()) {
                                viewState.updateDataInAdapter(collaborateProxy)
                                viewState.showContent()
                            } else {
                                viewState.showEmpty()
                            }
                        }
        )
    }

    override fun onMainChainError(throwable: Throwable) {
        logException(throwable)
        // If the throwable has no message, the generic string resource is shown instead.
        viewState.showMessage(throwable?.message ?: context.getString(R.string.oops_something_went_wrong))
        viewState.showSyncStatusProgress(false)

        // Even after a failed sync, the list is rebuilt from whatever is stored locally.
        fillData()
    }

    override fun onAlreadyInSyncProcess() {
    }

    fun onSiteItemClick(site: CollaboratorSiteItem?) {
        // A null site or null id becomes 0, which is treated as invalid and produces an error
        // message.
        val siteId: Long = site?.id ?: 0
        if (siteId != 0L) {
            // A null name falls back to the unnamed project string.
            viewState.startSubcontractorProjectListObservablesActivity(siteId, site?.name
                    ?: context.getString(R.string.unnamed_project))
        } else {
            viewState.showMessage(R.string.oops_something_went_wrong)
        }
    }

    fun onNeedHelpClick() {
        viewState.sendEmail()
    }

    override fun onStartTimerSyncProcess() {
        startSyncProcess(true)
    }

    override fun updateSyncStatusDescription(text: String) {
        // Progress and bottom status are forced visible before the text changes, so the
        // description is shown even if no sync start was signalled.
        viewState.showSyncStatusProgress(true)
        viewState.showBottomUpdateStatus()
        viewState.updateSyncStatusDescription(text)
    }

    fun clearRealm() {
        baseRealm.close()
    }

}
