/*
 * Implements the view interface as a Moxy view state that sits between the presenter and any
 * attached views. Each override wraps its arguments in a command object and lets mViewCommands
 * record it according to that command's strategy. It then forwards the call to every view in
 * mViews and signals afterApply. When a view attaches, the base class replays the recorded
 * commands to it, so each inner command's strategy decides what survives a recreated screen. The
 * inner classes hold the arguments needed for that replay, and apply re-invokes the matching view
 * method.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorProjectList

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.ralmetor.archisnapper5.data.model.CollaboratorSiteItemProxy
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorSiteItem

// Moxy locates the view state class by the "$$State" suffix
class `SubcontractorProjectListView$$State` : MvpViewState<SubcontractorProjectListView>(), SubcontractorProjectListView {
    /**
     * Every override below follows these same four steps. Under AddToEndStrategy each call appends
     * another ShowStagingModeCommand, so three calls made while no view is attached make the
     * replay invoke showStagingMode three times.
     */
    override fun showStagingMode() {
        val command = ShowStagingModeCommand()
        // Recording comes before the view check so the command is stored even when no view is
        // attached. Moving it below the early return would lose calls made while the screen is
        // being recreated.
        mViewCommands.beforeApply(command)

        // With no view attached the method stops after recording, so afterApply runs only when at
        // least one view received the call.
        if (hasNotView()) return

        // mViews can hold several views, and each receives the same call.
        for (view in mViews) {
            view.showStagingMode()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * AddToEndStrategy keeps this click in the queue, so a newly created view receives it again on
     * replay.
     */
    override fun onSeeOwnProjectsClick() {
        val command = OnSeeOwnProjectsClickCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.onSeeOwnProjectsClick()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * The command keeps the list reference it was given, and every call is queued. Two updates
     * made while detached replay in order, so the second list is the last one delivered.
     */
    override fun updateDataInAdapter(data: List<CollaboratorSiteItemProxy>) {
        val command = UpdateDataInAdapterCommand(data)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.updateDataInAdapter(data)
        }

        mViewCommands.afterApply(command)
    }

    override fun onLogOutClick() {
        val command = OnLogOutClickCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.onLogOutClick()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Each query is queued, so the replay re-runs the filters in the order they were requested,
     * ending with the latest.
     */
    override fun filterAdapterData(query: String) {
        val command = FilterAdapterDataCommand(query)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.filterAdapterData(query)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * SkipStrategy stores nothing, so this dialog reaches only the views attached at call time,
     * and a call made while detached is dropped.
     */
    override fun showNetworkUnavailableDialog() {
        val command = ShowNetworkUnavailableDialogCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showNetworkUnavailableDialog()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * The clicked site is held inside the queued command and handed again to any view created
     * later.
     */
    override fun onSiteItemClick(site: CollaboratorSiteItem) {
        val command = OnSiteItemClickCommand(site)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.onSiteItemClick(site)
        }

        mViewCommands.afterApply(command)
    }

    override fun startSubcontractorProjectListObservablesActivity(siteId: Long, siteName: String) {
        val command = StartSubcontractorProjectListObservablesActivityCommand(siteId, siteName)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.startSubcontractorProjectListObservablesActivity(siteId, siteName)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * sendEmail is queued rather than skipped, so a view created after the call also receives it.
     */
    override fun sendEmail() {
        val command = SendEmailCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.sendEmail()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Show and hide both use AddToEndStrategy, so a show, hide, show sequence stays queued in full
     * and the replay ends with the status shown.
     */
    override fun showBottomUpdateStatus() {
        val command = ShowBottomUpdateStatusCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showBottomUpdateStatus()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * The id is captured in the command, so the replay starts the sync with the id from the
     * original call.
     */
    override fun startForceSync(id: Long) {
        val command = StartForceSyncCommand(id)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.startForceSync(id)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * AddToEndSingleStrategy keeps one command of each type and moves it to the end. For example,
     * showLoading, showContent, showLoading leaves the queue as content then loading, so the
     * replay ends on loading.
     */
    override fun showContent() {
        val command = ShowContentCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showContent()
        }

        mViewCommands.afterApply(command)
    }

    override fun showLoading() {
        val command = ShowLoadingCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showLoading()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * The String and Int overloads use separate command classes, so each is recorded on its own
     * even though both carry the tag showError.
     */
    override fun showError(msg: String) {
        val command = ShowErrorCommand(msg)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showError(msg)
        }

        mViewCommands.afterApply(command)
    }

    override fun showError(msg: Int) {
        val command = ShowError1Command(msg)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showError(msg)
        }

        mViewCommands.afterApply(command)
    }

    override fun showEmpty(msg: String) {
        val command = ShowEmptyCommand(msg)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showEmpty(msg)
        }

        mViewCommands.afterApply(command)
    }

    override fun showEmpty(msg: Int) {
        val command = ShowEmpty1Command(msg)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showEmpty(msg)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * showMessage uses SkipStrategy, so a message sent while no view is attached is never shown.
     */
    override fun showMessage(msg: String) {
        val command = ShowMessageCommand(msg)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showMessage(msg)
        }

        mViewCommands.afterApply(command)
    }

    override fun showMessage(msg: Int) {
        val command = ShowMessage1Command(msg)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showMessage(msg)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Each progress dialog command replaces only its own earlier copy, so show then hide leaves
     * both queued with hide last.
     */
    override fun showProgressDialog() {
        val command = ShowProgressDialogCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showProgressDialog()
        }

        mViewCommands.afterApply(command)
    }

    override fun hideProgressDialog() {
        val command = HideProgressDialogCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.hideProgressDialog()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Each toggle is queued, so calls with true, false, true all replay in that order, ending with
     * the progress shown.
     */
    override fun showSyncStatusProgress(show: Boolean) {
        val command = ShowSyncStatusProgressCommand(show)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showSyncStatusProgress(show)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Every description is queued, and the replay passes each text in turn, delivering the most
     * recent one last.
     */
    override fun updateSyncStatusDescription(text: String) {
        val command = UpdateSyncStatusDescriptionCommand(text)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.updateSyncStatusDescription(text)
        }

        mViewCommands.afterApply(command)
    }

    override fun hideBottomUpdateStatus() {
        val command = HideBottomUpdateStatusCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.hideBottomUpdateStatus()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * The first constructor argument is the tag naming the view method, and the strategy class
     * decides how the command is kept in the queue.
     */
    inner class HideBottomUpdateStatusCommand : ViewCommand<SubcontractorProjectListView>("hideBottomUpdateStatus", AddToEndStrategy::class.java) {
        /**
         * The base class calls apply when it replays the queue to an attaching view, so apply must
         * invoke the same method as the live path.
         */
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.hideBottomUpdateStatus()
        }
    }

    inner class UpdateSyncStatusDescriptionCommand(val text: String) : ViewCommand<SubcontractorProjectListView>("updateSyncStatusDescription", AddToEndStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.updateSyncStatusDescription(text)
        }
    }

    /**
     * show is stored as a field so the replay passes the value from the original call.
     */
    inner class ShowSyncStatusProgressCommand(val show: Boolean) : ViewCommand<SubcontractorProjectListView>("showSyncStatusProgress", AddToEndStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.showSyncStatusProgress(show)
        }
    }

    inner class HideProgressDialogCommand : ViewCommand<SubcontractorProjectListView>("hideProgressDialog", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.hideProgressDialog()
        }
    }

    inner class ShowProgressDialogCommand : ViewCommand<SubcontractorProjectListView>("showProgressDialog", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.showProgressDialog()
        }
    }

    /**
     * Holds the Int argument and shares the showMessage tag with ShowMessageCommand; under
     * SkipStrategy no instance is ever kept for replay.
     */
    inner class ShowMessage1Command(val msg: Int) : ViewCommand<SubcontractorProjectListView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.showMessage(msg)
        }
    }

    inner class ShowMessageCommand(val msg: String) : ViewCommand<SubcontractorProjectListView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.showMessage(msg)
        }
    }

    /**
     * Holds the Int argument of showEmpty; replacement under AddToEndSingleStrategy affects only
     * earlier ShowEmpty1Command instances, not ShowEmptyCommand.
     */
    inner class ShowEmpty1Command(val msg: Int) : ViewCommand<SubcontractorProjectListView>("showEmpty", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.showEmpty(msg)
        }
    }

    inner class ShowEmptyCommand(val msg: String) : ViewCommand<SubcontractorProjectListView>("showEmpty", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.showEmpty(msg)
        }
    }

    inner class ShowError1Command(val msg: Int) : ViewCommand<SubcontractorProjectListView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.showError(msg)
        }
    }

    inner class ShowErrorCommand(val msg: String) : ViewCommand<SubcontractorProjectListView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.showError(msg)
        }
    }

    /**
     * Loading and content use separate classes, so one does not remove the other from the queue,
     * and the order of their latest calls decides what the replay leaves on screen.
     */
    inner class ShowLoadingCommand : ViewCommand<SubcontractorProjectListView>("showLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.showLoading()
        }
    }

    inner class ShowContentCommand : ViewCommand<SubcontractorProjectListView>("showContent", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.showContent()
        }
    }

    /**
     * id is kept as a field for the replay, and AddToEndStrategy keeps one command per call.
     */
    inner class StartForceSyncCommand(val id: Long) : ViewCommand<SubcontractorProjectListView>("startForceSync", AddToEndStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.startForceSync(id)
        }
    }

    inner class ShowBottomUpdateStatusCommand : ViewCommand<SubcontractorProjectListView>("showBottomUpdateStatus", AddToEndStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.showBottomUpdateStatus()
        }
    }

    inner class SendEmailCommand : ViewCommand<SubcontractorProjectListView>("sendEmail", AddToEndStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.sendEmail()
        }
    }

    /**
     * siteId and siteName are held in the command, which is not queued, so only views attached
     * right now receive it.
     */
    inner class StartSubcontractorProjectListObservablesActivityCommand(val siteId: Long, val siteName: String) : ViewCommand<SubcontractorProjectListView>("startSubcontractorProjectListObservablesActivity", SkipStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.startSubcontractorProjectListObservablesActivity(siteId, siteName)
        }
    }

    /**
     * site is kept by reference, so any change made to that object after the call is what a replay
     * delivers.
     */
    inner class OnSiteItemClickCommand(val site: CollaboratorSiteItem) : ViewCommand<SubcontractorProjectListView>("onSiteItemClick", AddToEndStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.onSiteItemClick(site)
        }
    }

    inner class ShowNetworkUnavailableDialogCommand : ViewCommand<SubcontractorProjectListView>("showNetworkUnavailableDialog", SkipStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.showNetworkUnavailableDialog()
        }
    }

    inner class FilterAdapterDataCommand(val query: String) : ViewCommand<SubcontractorProjectListView>("filterAdapterData", AddToEndStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.filterAdapterData(query)
        }
    }

    inner class OnLogOutClickCommand : ViewCommand<SubcontractorProjectListView>("onLogOutClick", AddToEndStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.onLogOutClick()
        }
    }

    inner class UpdateDataInAdapterCommand(val data: List<CollaboratorSiteItemProxy>) : ViewCommand<SubcontractorProjectListView>("updateDataInAdapter", AddToEndStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.updateDataInAdapter(data)
        }
    }

    inner class OnSeeOwnProjectsClickCommand : ViewCommand<SubcontractorProjectListView>("onSeeOwnProjectsClick", AddToEndStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.onSeeOwnProjectsClick()
        }
    }

    /**
     * apply restores staging mode on a view created after the call, since this command stays
     * queued under AddToEndStrategy.
     */
    inner class ShowStagingModeCommand : ViewCommand<SubcontractorProjectListView>("showStagingMode", AddToEndStrategy::class.java) {
        override fun apply(mvpView: SubcontractorProjectListView) {
            mvpView.showStagingMode()
        }
    }
}
