/*
 * Records each call the presenter makes on the owner observation screen as a Moxy ViewCommand and
 * passes it to every attached view. Each method follows one order: build the command, let its
 * strategy update the mViewCommands queue in beforeApply, return if no view is attached, call the
 * method on each view in mViews, then run afterApply. A newly attached view is replayed from that
 * queue, so each command's strategy decides what survives. AddToEnd keeps every call,
 * AddToEndSingle keeps the latest of its class, OneExecution keeps a command until it runs once,
 * and Skip keeps nothing.
 */
package com.ralmetor.archisnapper5.views.activities.ownerObservationDetails

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem

class `OwnerObservationDetailsView$$State` : MvpViewState<OwnerObservationDetailsView>(), OwnerObservationDetailsView {

    // Content
    inner class FillContentCommand(val feedbackloopChecklistItem: BaseFeedbackLoopChecklistItem) : ViewCommand<OwnerObservationDetailsView>("fillContent", AddToEndStrategy::class.java) {
        /**
         * Used when the queued command is replayed to a view that attaches later; live calls go
         * through fillContent instead.
         */
        override fun apply(mvpView:OwnerObservationDetailsView) {
            mvpView.fillContent(feedbackloopChecklistItem)
        }
    }

    /**
     * AddToEndStrategy appends every call and replaces none, so three fills made while detached
     * are replayed as three fills, oldest first.
     */
    override fun fillContent(feedbackloopChecklistItem: BaseFeedbackLoopChecklistItem) {
        val command = FillContentCommand(feedbackloopChecklistItem)
        // Queued before the view check, so a call made while no view is attached is still replayed
        // once one attaches.
        mViewCommands.beforeApply(command)

        // hasNotView is true when no view is attached; returning here also skips afterApply for
        // this call.
        if (hasNotView()) return

        // Calls the view method directly rather than command.apply; both end in the same view
        // call.
        mViews.forEach {
            it.fillContent(feedbackloopChecklistItem)
        }

        // For AddToEndStrategy afterApply removes nothing, so the command stays queued for later
        // replays.
        mViewCommands.afterApply(command)
    }

    /**
     * Not kept in the queue, so only views attached right now receive it.
     */
    inner class StartDiscussActivityCommand(val uuid:String, val name:String) : ViewCommand<OwnerObservationDetailsView>("startDiscussActivity", SkipStrategy::class.java) {
        override fun apply(mvpView:OwnerObservationDetailsView) {
            mvpView.startDiscussActivity(uuid, name)
        }
    }

    override fun startDiscussActivity(uuid:String, name:String) {
        val command = StartDiscussActivityCommand(uuid, name)
        mViewCommands.beforeApply(command)

        // With no view attached the call is simply dropped, since SkipStrategy queued nothing.
        if (hasNotView()) return

        mViews.forEach {
            it.startDiscussActivity(uuid, name)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Kept with AddToEndStrategy, so repeated calls pile up: true then false are both replayed and
     * the view ends at false.
     */
    inner class SetExpandCollapseAssigneesStatusCommand(val isClosed:Boolean) : ViewCommand<OwnerObservationDetailsView>("setExpandCollapseAssigneesStatus", AddToEndStrategy::class.java) {
        override fun apply(mvpView:OwnerObservationDetailsView) {
            mvpView.setExpandCollapseAssigneesStatus(isClosed)
        }
    }

    /**
     * Delivered live with the same queue-first order as fillContent.
     */
    override fun setExpandCollapseAssigneesStatus(isClosed:Boolean) {
        val command = SetExpandCollapseAssigneesStatusCommand(isClosed)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        mViews.forEach {
            it.setExpandCollapseAssigneesStatus(isClosed)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Same appending rule as the status command above; a reattached view replays each expand or
     * collapse in call order.
     */
    inner class ExpandAssigneesCommand(val expand:Boolean) : ViewCommand<OwnerObservationDetailsView>("expandAssignees", AddToEndStrategy::class.java) {
        override fun apply(mvpView:OwnerObservationDetailsView) {
            mvpView.expandAssignees(expand)
        }
    }

    /**
     * Called with each expand flag; see the command above for how calls accumulate.
     */
    override fun expandAssignees(expand:Boolean) {
        val command = ExpandAssigneesCommand(expand)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        mViews.forEach {
            it.expandAssignees(expand)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Photos counterpart of the assignees status command; every call stays queued.
     */
    inner class SetExpandCollapsePhotosStatusCommand(val isClosed:Boolean) : ViewCommand<OwnerObservationDetailsView>("setExpandCollapsePhotosStatus", AddToEndStrategy::class.java) {
        override fun apply(mvpView:OwnerObservationDetailsView) {
            mvpView.setExpandCollapsePhotosStatus(isClosed)
        }
    }

    override fun setExpandCollapsePhotosStatus(isClosed:Boolean) {
        val command = SetExpandCollapsePhotosStatusCommand(isClosed)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        mViews.forEach {
            it.setExpandCollapsePhotosStatus(isClosed)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Appended on every call, so showSwipeRefresh(true) then showSwipeRefresh(false) replays as a
     * spinner shown and then hidden.
     */
    inner class ShowSwipeRefreshCommand(val refreshing:Boolean) : ViewCommand<OwnerObservationDetailsView>("showSwipeRefresh", AddToEndStrategy::class.java) {
        override fun apply(mvpView:OwnerObservationDetailsView) {
            mvpView.showSwipeRefresh(refreshing)
        }
    }

    /**
     * Pairs with showNetworkUnavailableImageDialog below; SkipStrategy keeps it out of the queue,
     * so a reattached view never reopens the dialog.
     */
    inner class ShowNetworkUnavailableImageDialogCommand : ViewCommand<OwnerObservationDetailsView>("showNetworkUnavailableImageDialog", SkipStrategy::class.java) {
        override fun apply(mvpView:OwnerObservationDetailsView) {
            mvpView.showNetworkUnavailableImageDialog()
        }
    }

    /**
     * Unlike the dialog command, this one is queued, so a view attaching later gets every queued
     * refresh flag, ending on the latest.
     */
    override fun showSwipeRefresh(refreshing:Boolean) {
        val command = ShowSwipeRefreshCommand(refreshing)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        mViews.forEach {
            it.showSwipeRefresh(refreshing)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Takes no arguments and is not queued, so it reaches only views attached right now.
     */
    override fun showNetworkUnavailableImageDialog() {
        // Built even though SkipStrategy queues nothing, because beforeApply and afterApply both
        // take the command.
        val command = ShowNetworkUnavailableImageDialogCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        mViews.forEach {
            it.showNetworkUnavailableImageDialog()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Appended on every call like expandAssignees; replay applies each photos expand or collapse
     * in order.
     */
    inner class ExpandPhotosCommand(val expand:Boolean) : ViewCommand<OwnerObservationDetailsView>("expandPhotos", AddToEndStrategy::class.java) {
        override fun apply(mvpView:OwnerObservationDetailsView) {
            mvpView.expandPhotos(expand)
        }
    }

    override fun expandPhotos(expand:Boolean) {
        val command = ExpandPhotosCommand(expand)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        mViews.forEach {
            it.expandPhotos(expand)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Descriptions and locations below repeat the assignees and photos pattern: a status setter
     * and an expand call, each appended to the queue on every call.
     */
    inner class SetExpandCollapseDescriptionsStatusCommand(val isClosed:Boolean) : ViewCommand<OwnerObservationDetailsView>("setExpandCollapseDescriptionsStatus", AddToEndStrategy::class.java) {
        override fun apply(mvpView:OwnerObservationDetailsView) {
            mvpView.setExpandCollapseDescriptionsStatus(isClosed)
        }
    }

    override fun setExpandCollapseDescriptionsStatus(isClosed:Boolean) {
        val command = SetExpandCollapseDescriptionsStatusCommand(isClosed)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        mViews.forEach {
            it.setExpandCollapseDescriptionsStatus(isClosed)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Each expand flag is kept, not just the last, so replay passes every flag in call order.
     */
    inner class ExpandDescriptionsCommand(val expand:Boolean) : ViewCommand<OwnerObservationDetailsView>("expandDescriptions", AddToEndStrategy::class.java) {
        override fun apply(mvpView:OwnerObservationDetailsView) {
            mvpView.expandDescriptions(expand)
        }
    }

    override fun expandDescriptions(expand:Boolean) {
        val command = ExpandDescriptionsCommand(expand)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        mViews.forEach {
            it.expandDescriptions(expand)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Location status follows the same appending rule as the other status setters.
     */
    inner class SetExpandLocationsStatusCommand(val isClosed:Boolean) : ViewCommand<OwnerObservationDetailsView>("setExpandLocationsStatus", AddToEndStrategy::class.java) {
        override fun apply(mvpView:OwnerObservationDetailsView) {
            mvpView.setExpandLocationsStatus(isClosed)
        }
    }

    override fun setExpandLocationsStatus(isClosed:Boolean) {
        val command = SetExpandLocationsStatusCommand(isClosed)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        mViews.forEach {
            it.setExpandLocationsStatus(isClosed)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * The last of the appended section commands; nothing here merges duplicate calls.
     */
    inner class ExpandLocationsCommand(val expand:Boolean) : ViewCommand<OwnerObservationDetailsView>("expandLocations", AddToEndStrategy::class.java) {
        override fun apply(mvpView:OwnerObservationDetailsView) {
            mvpView.expandLocations(expand)
        }
    }

    override fun expandLocations(expand:Boolean) {
        val command = ExpandLocationsCommand(expand)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        mViews.forEach {
            it.expandLocations(expand)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * The command holds the same list object it was given. It runs once, on the view attached now
     * or else the next one.
     */
    inner class StartPictureViewerActivityCommand(val url:ArrayList<String>, val idSelected:Int) : ViewCommand<OwnerObservationDetailsView>("startPictureViewerActivity", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView:OwnerObservationDetailsView) {
            mvpView.startPictureViewerActivity(url, idSelected)
        }
    }

    override fun startPictureViewerActivity(url:ArrayList<String>, idSelected:Int) {
        val command = StartPictureViewerActivityCommand(url, idSelected)
        mViewCommands.beforeApply(command)

        // Returning here skips afterApply, which is what leaves the one-shot command queued for
        // the next view.
        if (hasNotView()) return

        mViews.forEach {
            it.startPictureViewerActivity(url, idSelected)
        }

        // OneExecutionStateStrategy removes the command here, so a later reattach does not open
        // the viewer again.
        mViewCommands.afterApply(command)
    }

    // State Handlers
    inner class ShowContentCommand : ViewCommand<OwnerObservationDetailsView>("showContent", AddToEndSingleStrategy::class.java) {
        /**
         * Replay path for showContent; AddToEndSingleStrategy keeps at most one of these queued.
         */
        override fun apply(mvpView: OwnerObservationDetailsView) {
            mvpView.showContent()
        }
    }

    /**
     * AddToEndSingleStrategy drops an earlier queued ShowContentCommand and appends this one; it
     * compares by class, so queued ShowLoadingCommand entries are left in place.
     */
    override fun showContent() {
        val showContentCommand = ShowContentCommand()
        mViewCommands.beforeApply(showContentCommand)

        if (hasNotView()) return

        mViews.forEach {
            it.showContent()
        }

        mViewCommands.afterApply(showContentCommand)
    }

    inner class ShowLoadingCommand : ViewCommand<OwnerObservationDetailsView>("showLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: OwnerObservationDetailsView) {
            mvpView.showLoading()
        }
    }

    /**
     * Example: showLoading, showContent, showLoading leaves the queue as content then loading, so
     * a reattached view ends up showing loading.
     */
    override fun showLoading() {
        val showLoadingCommand = ShowLoadingCommand()
        mViewCommands.beforeApply(showLoadingCommand)

        if (hasNotView()) return

        mViews.forEach {
            it.showLoading()
        }

        mViewCommands.afterApply(showLoadingCommand)
    }

    /**
     * String form of the error state; the text is held in the command for replay.
     */
    inner class ShowErrorCommand(val msg: String) : ViewCommand<OwnerObservationDetailsView>("showError",
            AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: OwnerObservationDetailsView) {
            mvpView.showError(msg)
        }
    }

    override fun showError(msg: String) {
        val showErrorCommand = ShowErrorCommand(msg)
        mViewCommands.beforeApply(showErrorCommand)

        if (hasNotView()) return

        mViews.forEach {
            it.showError(msg)
        }

        mViewCommands.afterApply(showErrorCommand)
    }

    /**
     * Int overload of showError. It shares the showError tag but is its own class, so under
     * AddToEndSingleStrategy a queued string error and a queued int error can both remain.
     */
    inner class ShowError1Command(val msg: Int) : ViewCommand<OwnerObservationDetailsView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: OwnerObservationDetailsView) {
            mvpView.showError(msg)
        }
    }

    /**
     * Same flow as the string showError; only the payload type differs.
     */
    override fun showError(msg: Int) {
        val showErrorCommand = ShowError1Command(msg)
        mViewCommands.beforeApply(showErrorCommand)

        if (hasNotView()) return

        mViews.forEach {
            it.showError(msg)
        }

        mViewCommands.afterApply(showErrorCommand)
    }

    /**
     * The string and int forms of showEmpty each keep at most one queued command of their own
     * class.
     */
    inner class ShowEmptyCommand(val msg: String) : ViewCommand<OwnerObservationDetailsView>("showEmpty",
            AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: OwnerObservationDetailsView) {
            mvpView.showEmpty(msg)
        }
    }

    override fun showEmpty(msg: String) {
        val showEmptyCommand = ShowEmptyCommand(msg)
        mViewCommands.beforeApply(showEmptyCommand)

        if (hasNotView()) return

        mViews.forEach {
            it.showEmpty(msg)
        }

        mViewCommands.afterApply(showEmptyCommand)
    }

    /**
     * Kept alongside a queued ShowEmptyCommand, since replacement is by class.
     */
    inner class ShowEmpty1Command(val msg: Int) : ViewCommand<OwnerObservationDetailsView>("showEmpty",
            AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: OwnerObservationDetailsView) {
            mvpView.showEmpty(msg)
        }
    }

    override fun showEmpty(msg: Int) {
        val showEmptyCommand = ShowEmpty1Command(msg)
        mViewCommands.beforeApply(showEmptyCommand)

        if (hasNotView()) return

        mViews.forEach {
            it.showEmpty(msg)
        }

        mViewCommands.afterApply(showEmptyCommand)
    }

    /**
     * Messages use SkipStrategy, so like the discuss navigation they reach only views attached at
     * call time and are never replayed.
     */
    inner class ShowMessageCommand(val msg: String) :
            ViewCommand<OwnerObservationDetailsView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: OwnerObservationDetailsView) {
            mvpView.showMessage(msg)
        }
    }

    override fun showMessage(msg: String) {
        val showMessageCommand = ShowMessageCommand(msg)
        mViewCommands.beforeApply(showMessageCommand)

        if (hasNotView()) return

        mViews.forEach {
            it.showMessage(msg)
        }

        mViewCommands.afterApply(showMessageCommand)
    }

    /**
     * Int counterpart of ShowMessageCommand, under the same not-queued rule.
     */
    inner class ShowMessage1Command(val msg: Int) :
            ViewCommand<OwnerObservationDetailsView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: OwnerObservationDetailsView) {
            mvpView.showMessage(msg)
        }
    }

    override fun showMessage(msg: Int) {
        val showMessageCommand = ShowMessage1Command(msg)
        mViewCommands.beforeApply(showMessageCommand)

        if (hasNotView()) return

        mViews.forEach {
            it.showMessage(msg)
        }

        mViewCommands.afterApply(showMessageCommand)
    }

    /**
     * Show and hide are separate classes, so both can be queued. Show then hide replays as hidden;
     * a later show turns the queue into hide then show, ending shown.
     */
    inner class ShowProgressDialogCommand : ViewCommand<OwnerObservationDetailsView>("showProgressDialog", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: OwnerObservationDetailsView) {
            mvpView.showProgressDialog()
        }
    }

    override fun showProgressDialog() {
        val showProgressDialogCommand = ShowProgressDialogCommand()
        mViewCommands.beforeApply(showProgressDialogCommand)

        if (hasNotView()) return

        mViews.forEach {
            it.showProgressDialog()
        }

        mViewCommands.afterApply(showProgressDialogCommand)
    }

    inner class HideProgressDialogCommand : ViewCommand<OwnerObservationDetailsView>("hideProgressDialog", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: OwnerObservationDetailsView) {
            mvpView.hideProgressDialog()
        }
    }

    /**
     * Queued before delivery like showProgressDialog, so a view that attaches after this call also
     * ends with the dialog hidden.
     */
    override fun hideProgressDialog() {
        val hideProgressDialogCommand = HideProgressDialogCommand()
        mViewCommands.beforeApply(hideProgressDialogCommand)

        if (hasNotView()) return

        mViews.forEach {
            it.hideProgressDialog()
        }

        mViewCommands.afterApply(hideProgressDialogCommand)
    }
}
