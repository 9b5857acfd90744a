/*
 * Records each call on the feedback-loop observation details view as a command in Moxy's
 * view-command queue and forwards it to the attached views, so a view that attaches later is
 * brought up to date by replaying the queue. Each override builds its command, lets
 * mViewCommands.beforeApply update the queue, returns if no view is attached, else calls every
 * attached view and runs afterApply. Each command's strategy sets how long it is kept:
 * AddToEndStrategy keeps every call, AddToEndSingleStrategy only the latest, SkipStrategy none,
 * OneExecutionStateStrategy until run once. Command apply methods repeat the call during replay.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_details

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem

import java.util.ArrayList

/**
 * Implements the view interface itself, so a presenter calls it exactly as it would call a view;
 * mViews and mViewCommands are inherited from MvpViewState.
 */
class `FeedbackLoopObservationDetailsView$$State` : MvpViewState<FeedbackLoopObservationDetailsView>(), FeedbackLoopObservationDetailsView {
    /**
     * Every override below follows this same four-step shape; only the command class, and so its
     * strategy, differs between them.
     */
    override fun fillContent(feedbackloopChecklistItem: BaseFeedbackLoopChecklistItem) {
        val command = FillContentCommand(feedbackloopChecklistItem)
        // Recording happens before the attached-view check so the call is kept even when no view
        // is present, and a view attached later is filled from mViewCommands; moving this below
        // the return would lose every call made while detached.
        mViewCommands.beforeApply(command)
        // With no view attached the method stops here and afterApply is not run, which for a
        // OneExecutionStateStrategy command leaves it in the queue for the next view.
        if (hasNotView()) return
        // Attached views are called directly here rather than through command.apply; apply is only
        // used when the queue is replayed into a view.
        mViews.forEach {
            it.fillContent(feedbackloopChecklistItem)
        }
        // afterApply lets the strategy react once the views have run the call, which is where a
        // one-shot command is taken back out of the queue.
        mViewCommands.afterApply(command)
    }

    override fun startDiscussActivity(uuid: String, name: String) {
        val command = StartDiscussActivityCommand(uuid, name)
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.startDiscussActivity(uuid, name)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Each call appends a command, so replay runs every status change in call order and the last
     * one decides what a reattached view shows.
     */
    override fun setExpandCollapseAssigneesStatus(isClosed: Boolean) {
        val command = SetExpandCollapseAssigneesStatusCommand(isClosed)
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.setExpandCollapseAssigneesStatus(isClosed)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Toggling expandAssignees(true), then false, then true leaves three commands in the queue; a
     * reattached view runs all three and ends expanded.
     */
    override fun expandAssignees(expand: Boolean) {
        val command = ExpandAssigneesCommand(expand)
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.expandAssignees(expand)
        }
        mViewCommands.afterApply(command)
    }

    override fun setExpandCollapsePhotosStatus(isClosed: Boolean) {
        val command = SetExpandCollapsePhotosStatusCommand(isClosed)
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.setExpandCollapsePhotosStatus(isClosed)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Both showSwipeRefresh(true) and showSwipeRefresh(false) are appended, so a view attached
     * mid-refresh replays the sequence and ends in whatever state the last call set.
     */
    override fun showSwipeRefresh(refreshing: Boolean) {
        val command = ShowSwipeRefreshCommand(refreshing)
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.showSwipeRefresh(refreshing)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Calling this while detached has no effect at all, because the early return skips the views
     * and nothing is left for a later one.
     */
    override fun showNetworkUnavailableImageDialog() {
        val command = ShowNetworkUnavailableImageDialogCommand()
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.showNetworkUnavailableImageDialog()
        }
        mViewCommands.afterApply(command)
    }

    override fun expandPhotos(expand: Boolean) {
        val command = ExpandPhotosCommand(expand)
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.expandPhotos(expand)
        }
        mViewCommands.afterApply(command)
    }

    override fun setExpandCollapseDescriptionsStatus(isClosed: Boolean) {
        val command = SetExpandCollapseDescriptionsStatusCommand(isClosed)
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.setExpandCollapseDescriptionsStatus(isClosed)
        }
        mViewCommands.afterApply(command)
    }

    override fun expandDescriptions(expand: Boolean) {
        val command = ExpandDescriptionsCommand(expand)
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.expandDescriptions(expand)
        }
        mViewCommands.afterApply(command)
    }

    override fun setExpandLocationsStatus(isClosed: Boolean) {
        val command = SetExpandLocationsStatusCommand(isClosed)
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.setExpandLocationsStatus(isClosed)
        }
        mViewCommands.afterApply(command)
    }

    override fun expandLocations(expand: Boolean) {
        val command = ExpandLocationsCommand(expand)
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.expandLocations(expand)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * The same ArrayList instance is kept in the command and handed to views, so later changes to
     * that list are what a replay sees.
     */
    override fun startPictureViewerActivity(url: ArrayList<String>, idSelected: Int) {
        val command = StartPictureViewerActivityCommand(url, idSelected)
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.startPictureViewerActivity(url, idSelected)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * showContent, showLoading, showError and showEmpty come from HideShowContentView; each uses
     * AddToEndSingleStrategy, so the queue holds only the latest command of that class instead of
     * every call.
     */
    override fun showContent() {
        val command = ShowContentCommand()
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.showContent()
        }
        mViewCommands.afterApply(command)
    }

    override fun showLoading() {
        val command = ShowLoadingCommand()
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.showLoading()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * The String and Int overloads of showError each get their own command class, ShowErrorCommand
     * and ShowError1Command, both tagged showError.
     */
    override fun showError(msg: String) {
        val command = ShowErrorCommand(msg)
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.showError(msg)
        }
        mViewCommands.afterApply(command)
    }

    override fun showError(msg: Int) {
        val command = ShowError1Command(msg)
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.showError(msg)
        }
        mViewCommands.afterApply(command)
    }

    override fun showEmpty(msg: String) {
        val command = ShowEmptyCommand(msg)
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.showEmpty(msg)
        }
        mViewCommands.afterApply(command)
    }

    override fun showEmpty(msg: Int) {
        val command = ShowEmpty1Command(msg)
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.showEmpty(msg)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Messages use SkipStrategy, so a message sent while detached is lost and a reattached view
     * never re-shows an old one.
     */
    override fun showMessage(msg: String) {
        val command = ShowMessageCommand(msg)
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.showMessage(msg)
        }
        mViewCommands.afterApply(command)
    }

    override fun showMessage(msg: Int) {
        val command = ShowMessage1Command(msg)
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.showMessage(msg)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Show and hide are separate classes, each kept once and re-added at the end, so after show
     * then hide the queue ends [show, hide] and replay leaves the dialog hidden.
     */
    override fun showProgressDialog() {
        val command = ShowProgressDialogCommand()
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.showProgressDialog()
        }
        mViewCommands.afterApply(command)
    }

    override fun hideProgressDialog() {
        val command = HideProgressDialogCommand()
        mViewCommands.beforeApply(command)
        if (hasNotView()) return
        mViews.forEach {
            it.hideProgressDialog()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * apply is what replay calls on a newly attached view; the constructor takes no arguments
     * because hiding needs no data.
     */
    inner class HideProgressDialogCommand()
        : ViewCommand<FeedbackLoopObservationDetailsView>("hideProgressDialog", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.hideProgressDialog()
        }
    }

    inner class ShowProgressDialogCommand()
        : ViewCommand<FeedbackLoopObservationDetailsView>("showProgressDialog", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.showProgressDialog()
        }
    }

    /**
     * Holds the Int overload's argument; with SkipStrategy this command is never stored in the
     * queue.
     */
    inner class ShowMessage1Command(val msg: Int)
        : ViewCommand<FeedbackLoopObservationDetailsView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.showMessage(msg)
        }
    }

    inner class ShowMessageCommand(val msg: String)
        : ViewCommand<FeedbackLoopObservationDetailsView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.showMessage(msg)
        }
    }

    /**
     * Int form of showEmpty, one of two classes for the showEmpty tag, one per overload.
     */
    inner class ShowEmpty1Command(val msg: Int)
        : ViewCommand<FeedbackLoopObservationDetailsView>("showEmpty", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.showEmpty(msg)
        }
    }

    inner class ShowEmptyCommand(val msg: String)
        : ViewCommand<FeedbackLoopObservationDetailsView>("showEmpty", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.showEmpty(msg)
        }
    }

    inner class ShowError1Command(val msg: Int)
        : ViewCommand<FeedbackLoopObservationDetailsView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.showError(msg)
        }
    }

    inner class ShowErrorCommand(val msg: String)
        : ViewCommand<FeedbackLoopObservationDetailsView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.showError(msg)
        }
    }

    /**
     * If this is the latest loading command queued, replay puts a fresh view back into its loading
     * state.
     */
    inner class ShowLoadingCommand()
        : ViewCommand<FeedbackLoopObservationDetailsView>("showLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.showLoading()
        }
    }

    inner class ShowContentCommand()
        : ViewCommand<FeedbackLoopObservationDetailsView>("showContent", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.showContent()
        }
    }

    /**
     * OneExecutionStateStrategy runs each call once, on the view attached now or else the next one.
     */
    inner class StartPictureViewerActivityCommand(val url: java.util.ArrayList<kotlin.String>, val idSelected: Int)
        : ViewCommand<FeedbackLoopObservationDetailsView>("startPictureViewerActivity", OneExecutionStateStrategy::class.java) {
        /**
         * Keeps references to the list and index given to startPictureViewerActivity until a view
         * has run it.
         */
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.startPictureViewerActivity(url, idSelected)
        }
    }

    /**
     * Locations use the setExpandLocationsStatus name instead of the setExpandCollapse…Status
     * pattern of the other sections, but the same AddToEndStrategy.
     */
    inner class ExpandLocationsCommand(val expand: Boolean)
        : ViewCommand<FeedbackLoopObservationDetailsView>("expandLocations", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.expandLocations(expand)
        }
    }

    inner class SetExpandLocationsStatusCommand(val isClosed: Boolean)
        : ViewCommand<FeedbackLoopObservationDetailsView>("setExpandLocationsStatus", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.setExpandLocationsStatus(isClosed)
        }
    }

    inner class ExpandDescriptionsCommand(val expand: Boolean)
        : ViewCommand<FeedbackLoopObservationDetailsView>("expandDescriptions", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.expandDescriptions(expand)
        }
    }

    inner class SetExpandCollapseDescriptionsStatusCommand(val isClosed: Boolean)
        : ViewCommand<FeedbackLoopObservationDetailsView>("setExpandCollapseDescriptionsStatus", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.setExpandCollapseDescriptionsStatus(isClosed)
        }
    }

    /**
     * Each expandPhotos call adds one of these and the queue is never trimmed for them, so it
     * grows by one per call for the life of the view state.
     */
    inner class ExpandPhotosCommand(val expand: Boolean)
        : ViewCommand<FeedbackLoopObservationDetailsView>("expandPhotos", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.expandPhotos(expand)
        }
    }

    /**
     * The dialog command is not queued, so only views attached right now show it.
     */
    inner class ShowNetworkUnavailableImageDialogCommand()
        : ViewCommand<FeedbackLoopObservationDetailsView>("showNetworkUnavailableImageDialog", SkipStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.showNetworkUnavailableImageDialog()
        }
    }

    inner class ShowSwipeRefreshCommand(val refreshing: Boolean)
        : ViewCommand<FeedbackLoopObservationDetailsView>("showSwipeRefresh", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.showSwipeRefresh(refreshing)
        }
    }

    inner class SetExpandCollapsePhotosStatusCommand(val isClosed: Boolean)
        : ViewCommand<FeedbackLoopObservationDetailsView>("setExpandCollapsePhotosStatus", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.setExpandCollapsePhotosStatus(isClosed)
        }
    }

    inner class ExpandAssigneesCommand(val expand: Boolean)
        : ViewCommand<FeedbackLoopObservationDetailsView>("expandAssignees", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.expandAssignees(expand)
        }
    }

    /**
     * The status commands for assignees, photos, descriptions and locations each store one
     * isClosed flag and replay it unchanged.
     */
    inner class SetExpandCollapseAssigneesStatusCommand(val isClosed: Boolean)
        : ViewCommand<FeedbackLoopObservationDetailsView>("setExpandCollapseAssigneesStatus", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.setExpandCollapseAssigneesStatus(isClosed)
        }
    }

    /**
     * startDiscussActivity is not queued, so only views attached right now receive it.
     */
    inner class StartDiscussActivityCommand(val uuid: String, val name: String)
        : ViewCommand<FeedbackLoopObservationDetailsView>("startDiscussActivity", SkipStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.startDiscussActivity(uuid, name)
        }
    }

    /**
     * Stores the checklist item reference, and every fillContent call is appended, so a view
     * attached after two loads is filled twice, oldest item first, ending on the newer one.
     */
    inner class FillContentCommand(val feedbackloopChecklistItem: BaseFeedbackLoopChecklistItem)
        : ViewCommand<FeedbackLoopObservationDetailsView>("fillContent", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationDetailsView) {
            mvpView.fillContent(feedbackloopChecklistItem)
        }
    }
}
