/*
 * Records and forwards every FeedbackloopObservationChatView call through Moxy's MvpViewState, so
 * a view that attaches later can be brought up to date. Each override wraps its arguments in a
 * matching inner ViewCommand and passes it to mViewCommands.beforeApply, where the command's
 * strategy can store it. If no view is attached it returns there; otherwise it calls the same
 * method on each view in mViews and then calls afterApply. What survives for replay depends only
 * on the strategy class each command names: AddToEndStrategy keeps every call,
 * AddToEndSingleStrategy keeps the latest per command class, OneExecutionStateStrategy keeps a
 * call until it has run once, and SkipStrategy keeps none.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_chat

import android.content.Intent

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.ralmetor.archisnapper5.data.network.models.resp.CollaboratorChecklistItemFeedback

/**
 * The class is both the state holder and a FeedbackloopObservationChatView, so the presenter calls
 * it just as it would call the view; mViews and mViewCommands come from MvpViewState and are
 * shared by every override below.
 */
class `FeedbackloopObservationChatView$$State`: MvpViewState<FeedbackloopObservationChatView>(), FeedbackloopObservationChatView {
    /**
     * CommandClass for FeedbackloopObservationChatView onSendMessageClick method
     */
    inner class OnSendMessageClickCommand : ViewCommand<FeedbackloopObservationChatView>("onSendMessageClick", AddToEndStrategy::class.java) {
        /**
         * apply is what a stored command runs when MvpViewState replays its queue on a newly
         * attached view; it repeats the same call that the override makes live.
         */
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.onSendMessageClick()
        }
    }

    override fun onSendMessageClick() {
        val command = OnSendMessageClickCommand()
        // beforeApply runs ahead of the hasNotView check so that, under AddToEndStrategy, the call
        // is appended to the queue even when no view is attached; calls made while detached would
        // be lost if it ran after the check.
        mViewCommands.beforeApply(command)

        // With no attached view the call is only queued; the early return also skips afterApply,
        // which matters only for strategies that remove commands at that step.
        if(hasNotView()) {
          return
        }

        // Each attached view receives the call live, in mViews iteration order; a view that
        // attaches afterwards gets it from the queue instead.
        for (view in mViews) {
            view.onSendMessageClick()
        }

        // afterApply lets the strategy act on a command that has just run; AddToEndStrategy leaves
        // it queued, so this click is replayed to every later view as well.
        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView updateAdapterData method
     */
    inner class UpdateAdapterDataCommand(val list: List<CollaboratorChecklistItemFeedback>) : ViewCommand<FeedbackloopObservationChatView>("updateAdapterData", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.updateAdapterData(list)
        }
    }

    /**
     * AddToEndStrategy keeps every call, so each list passed here stays queued and all of them are
     * replayed in call order when a view attaches; the list passed most recently is the last one
     * applied.
     */
    override fun updateAdapterData(list: List<CollaboratorChecklistItemFeedback>) {
        val command = UpdateAdapterDataCommand(list)
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.updateAdapterData(list)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView onMessageClick method
     */
    inner class OnMessageClickCommand(val item: CollaboratorChecklistItemFeedback) : ViewCommand<FeedbackloopObservationChatView>("onMessageClick", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.onMessageClick(item)
        }
    }

    /**
     * A click forwarded while no view is attached is still delivered once a view attaches, and
     * every earlier click is delivered to that view again too.
     */
    override fun onMessageClick(item: CollaboratorChecklistItemFeedback) {
        val command = OnMessageClickCommand(item)
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.onMessageClick(item)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView initAdapter method
     */
    inner class InitAdapterCommand(val userId: Long) : ViewCommand<FeedbackloopObservationChatView>("initAdapter", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.initAdapter(userId)
        }
    }

    /**
     * Queued in the same single list as the data calls, so on replay initAdapter runs before any
     * updateAdapterData or addNewMessage issued after it, keeping the presenter's original order.
     */
    override fun initAdapter( userId: Long){
        val command = InitAdapterCommand(userId)
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.initAdapter( userId)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView addNewMessage method
     */
    inner class AddNewMessageCommand(val item: CollaboratorChecklistItemFeedback) : ViewCommand<FeedbackloopObservationChatView>("addNewMessage", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.addNewMessage(item)
        }
    }

    /**
     * Example: addNewMessage is called for items A, B and C, and then a fresh view attaches; it
     * receives A, B and C in that order, after everything queued earlier, because AddToEndStrategy
     * never trims the queue.
     */
    override fun addNewMessage(item: CollaboratorChecklistItemFeedback) {
        val command = AddNewMessageCommand(item)
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.addNewMessage(item)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView updateMessages method
     */
    inner class UpdateMessagesCommand(val downloadedFeedback: CollaboratorChecklistItemFeedback, val id: Long) : ViewCommand<FeedbackloopObservationChatView>("updateMessages", AddToEndStrategy::class.java) {
        /**
         * Replay calls the two-argument overload, so the stored downloadedFeedback and id reach
         * the same method that the live call did.
         */
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.updateMessages(downloadedFeedback, id)
        }
    }

    override fun updateMessages(downloadedFeedback: CollaboratorChecklistItemFeedback, id: Long) {
        val command = UpdateMessagesCommand(downloadedFeedback, id)
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.updateMessages(downloadedFeedback, id)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView updateMessages method
     */
    inner class UpdateMessages1Command(val oldFeedback: CollaboratorChecklistItemFeedback, val downloadedFeedback: CollaboratorChecklistItemFeedback, val id: Long) : ViewCommand<FeedbackloopObservationChatView>("updateMessages", AddToEndStrategy::class.java) {
        /**
         * Replay calls the overload that takes oldFeedback, because this command class is kept
         * apart from UpdateMessagesCommand even though both use the tag updateMessages.
         */
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.updateMessages(oldFeedback, downloadedFeedback, id)
        }
    }

    override fun updateMessages(oldFeedback: CollaboratorChecklistItemFeedback, downloadedFeedback: CollaboratorChecklistItemFeedback, id: Long) {
        val command = UpdateMessages1Command(oldFeedback, downloadedFeedback, id)
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.updateMessages(oldFeedback, downloadedFeedback, id)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView hideKeyboardAndClearMessage method
     */
    inner class HideKeyboardAndClearMessageCommand : ViewCommand<FeedbackloopObservationChatView>("hideKeyboardAndClearMessage", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.hideKeyboardAndClearMessage()
        }
    }

    /**
     * Stays queued after it runs, so each later attach replays it at its place in the queue;
     * hideKeyboard and clearMessage below are handled the same way.
     */
    override fun hideKeyboardAndClearMessage() {
        val command = HideKeyboardAndClearMessageCommand()
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.hideKeyboardAndClearMessage()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView hideKeyboard method
     */
    inner class HideKeyboardCommand : ViewCommand<FeedbackloopObservationChatView>("hideKeyboard", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.hideKeyboard()
        }
    }

    override fun hideKeyboard() {
        val command = HideKeyboardCommand()
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.hideKeyboard()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView clearMessage method
     */
    inner class ClearMessageCommand : ViewCommand<FeedbackloopObservationChatView>("clearMessage", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.clearMessage()
        }
    }

    override fun clearMessage() {
        val command = ClearMessageCommand()
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.clearMessage()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView showSwipeRefresh method
     */
    inner class ShowSwipeRefreshCommand(val refreshing: Boolean) : ViewCommand<FeedbackloopObservationChatView>("showSwipeRefresh", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.showSwipeRefresh(refreshing)
        }
    }

    /**
     * Each boolean is kept: showSwipeRefresh(true) followed by showSwipeRefresh(false) queues
     * both, so a view attaching later runs true and then false and ends up not refreshing.
     */
    override fun showSwipeRefresh(refreshing: Boolean) {
        val command = ShowSwipeRefreshCommand(refreshing)
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.showSwipeRefresh(refreshing)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView showProgress method
     */
    inner class ShowProgressCommand(val show: Boolean) : ViewCommand<FeedbackloopObservationChatView>("showProgress", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.showProgress(show)
        }
    }

    /**
     * Same handling as showSwipeRefresh: every value is replayed in call order, so a new view ends
     * with the value from the latest call.
     */
    override fun showProgress(show: Boolean) {
        val command = ShowProgressCommand(show)
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.showProgress(show)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView scrollToLastMessageReversed method
     */
    inner class ScrollToLastMessageReversedCommand : ViewCommand<FeedbackloopObservationChatView>("scrollToLastMessageReversed", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.scrollToLastMessageReversed()
        }
    }

    /**
     * Replayed on each attach at its position relative to the data calls, so the scroll follows
     * the list changes queued before it.
     */
    override fun scrollToLastMessageReversed() {
        val command = ScrollToLastMessageReversedCommand()
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.scrollToLastMessageReversed()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView scrollToFirstMessageReversed method
     */
    inner class ScrollToFirstMessageReversedCommand(val position: Int) : ViewCommand<FeedbackloopObservationChatView>("scrollToFirstMessageReversed", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.scrollToFirstMessageReversed(position)
        }
    }

    /**
     * The position is fixed when the call is made; a replay passes that same stored number, for
     * example 5, whatever the earlier replayed calls have done to the list.
     */
    override fun scrollToFirstMessageReversed(position: Int) {
        val command = ScrollToFirstMessageReversedCommand(position)
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.scrollToFirstMessageReversed(position)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView startPictureViewerActivity method
     */
    inner class StartPictureViewerActivityCommand(val url: String) : ViewCommand<FeedbackloopObservationChatView>("startPictureViewerActivity", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.startPictureViewerActivity(url)
        }
    }

    /**
     * OneExecutionStateStrategy runs this call once, on the view attached now or else the next one.
     */
    override fun startPictureViewerActivity(url: String) {
        val command = StartPictureViewerActivityCommand(url)
        mViewCommands.beforeApply(command)

        // Returning here skips afterApply, so OneExecutionStateStrategy's removal does not happen
        // and the command waits in the queue for the next view.
        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.startPictureViewerActivity(url)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView showContent method
     */
    inner class ShowContentCommand : ViewCommand<FeedbackloopObservationChatView>("showContent", AddToEndSingleStrategy::class.java) {
        /**
         * AddToEndSingleStrategy removes any earlier ShowContentCommand before appending this one,
         * so at most one is queued at a time and it sits at the position of the latest call.
         */
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.showContent()
        }
    }

    /**
     * Example: showLoading, showContent, showLoading in that order leaves one ShowContentCommand
     * followed by one ShowLoadingCommand, because each class keeps only its latest entry; a new
     * view replays content and then loading, and ends in the loading state.
     */
    override fun showContent() {
        val command = ShowContentCommand()
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.showContent()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView showLoading method
     */
    inner class ShowLoadingCommand : ViewCommand<FeedbackloopObservationChatView>("showLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.showLoading()
        }
    }

    override fun showLoading() {
        val command = ShowLoadingCommand()
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.showLoading()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView showError method
     */
    inner class ShowErrorCommand(val msg: String) : ViewCommand<FeedbackloopObservationChatView>("showError", AddToEndSingleStrategy::class.java) {
        /**
         * The String and Int overloads of showError use different command classes, so each keeps
         * its own latest entry: a string error followed by an int error leaves both queued, in
         * that order.
         */
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.showError(msg)
        }
    }

    /**
     * Calling this again drops the earlier string error from the queue, so a view attaching later
     * sees only the newest message.
     */
    override fun showError(msg: String) {
        val command = ShowErrorCommand(msg)
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.showError(msg)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView showError method
     */
    inner class ShowError1Command(val msg: Int) : ViewCommand<FeedbackloopObservationChatView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.showError(msg)
        }
    }

    override fun showError(msg: Int) {
        val command = ShowError1Command(msg)
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.showError(msg)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView showEmpty method
     */
    inner class ShowEmptyCommand(val msg: String) : ViewCommand<FeedbackloopObservationChatView>("showEmpty", AddToEndSingleStrategy::class.java) {
        /**
         * Like showError, the String form and the Int form of showEmpty each keep just their
         * latest call, independent of each other.
         */
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.showEmpty(msg)
        }
    }

    override fun showEmpty(msg: String) {
        val command = ShowEmptyCommand(msg)
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.showEmpty(msg)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView showEmpty method
     */
    inner class ShowEmpty1Command(val msg: Int) : ViewCommand<FeedbackloopObservationChatView>("showEmpty", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.showEmpty(msg)
        }
    }

    override fun showEmpty(msg: Int) {
        val command = ShowEmpty1Command(msg)
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.showEmpty(msg)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView showMessage method
     */
    inner class ShowMessageCommand(val msg: String) : ViewCommand<FeedbackloopObservationChatView>("showMessage", SkipStrategy::class.java) {
        /**
         * SkipStrategy neither stores nor removes the command, so a message sent while no view is
         * attached is lost, and a view attaching later never sees it.
         */
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.showMessage(msg)
        }
    }

    override fun showMessage(msg: String) {
        val command = ShowMessageCommand(msg)
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.showMessage(msg)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView showMessage method
     */
    inner class ShowMessage1Command(val msg: Int) : ViewCommand<FeedbackloopObservationChatView>("showMessage", SkipStrategy::class.java) {
        /**
         * The Int overload gets the same SkipStrategy handling and is only ever delivered to views
         * attached at the moment of the call.
         */
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.showMessage(msg)
        }
    }

    override fun showMessage(msg: Int) {
        val command = ShowMessage1Command(msg)
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.showMessage(msg)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView showProgressDialog method
     */
    inner class ShowProgressDialogCommand : ViewCommand<FeedbackloopObservationChatView>("showProgressDialog", AddToEndSingleStrategy::class.java) {
        /**
         * showProgressDialog and hideProgressDialog are separate command classes, so one of each
         * can be queued at the same time, ordered by their latest calls.
         */
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.showProgressDialog()
        }
    }

    override fun showProgressDialog() {
        val command = ShowProgressDialogCommand()
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.showProgressDialog()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView hideProgressDialog method
     */
    inner class HideProgressDialogCommand : ViewCommand<FeedbackloopObservationChatView>("hideProgressDialog", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.hideProgressDialog()
        }
    }

    /**
     * Example: show, hide, show removes the first show when the second arrives, leaving hide and
     * then show in the queue, so a view attaching later ends with the dialog shown.
     */
    override fun hideProgressDialog() {
        val command = HideProgressDialogCommand()
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.hideProgressDialog()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView startPickImageProcess method
     */
    inner class StartPickImageProcessCommand(val intent: Intent) : ViewCommand<FeedbackloopObservationChatView>("startPickImageProcess", SkipStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.startPickImageProcess(intent)
        }
    }


    /**
     * The intent may be null and is passed on as given. SkipStrategy never stores the call, so
     * only views attached right now receive it.
     */
    override fun startPickImageProcess(intent: Intent) {
        val command = StartPickImageProcessCommand(intent)
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.startPickImageProcess(intent)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView startCreateImageProcess method
     */
    inner class StartCreateImageProcessCommand(val intent: Intent) : ViewCommand<FeedbackloopObservationChatView>("startCreateImageProcess", SkipStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.startCreateImageProcess(intent)
        }
    }

    /**
     * Same handling as startPickImageProcess: the nullable intent is passed on as given and is not
     * stored for replay.
     */
    override fun startCreateImageProcess(intent: Intent) {
        val command = StartCreateImageProcessCommand(intent)
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.startCreateImageProcess(intent)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView onCameraPermissionDenied method
     */
    inner class OnCameraPermissionDeniedCommand : ViewCommand<FeedbackloopObservationChatView>("onCameraPermissionDenied", AddToEndStrategy::class.java) {
        /**
         * Unlike the two SkipStrategy image calls above, this uses AddToEndStrategy, so every
         * denial is queued and replayed to each view that attaches later.
         */
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.onCameraPermissionDenied()
        }
    }

    override fun onCameraPermissionDenied() {
        val command = OnCameraPermissionDeniedCommand()
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.onCameraPermissionDenied()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView onStoragePermissionDenied method
     */
    inner class OnStoragePermissionDeniedCommand : ViewCommand<FeedbackloopObservationChatView>("onStoragePermissionDenied", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.onStoragePermissionDenied()
        }
    }

    /**
     * Handled like onCameraPermissionDenied: each call stays queued and is replayed on every later
     * attach.
     */
    override fun onStoragePermissionDenied() {
        val command = OnStoragePermissionDeniedCommand()
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.onStoragePermissionDenied()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView onTakePhotoFromCamera method
     */
    inner class OnTakePhotoFromCameraCommand : ViewCommand<FeedbackloopObservationChatView>("onTakePhotoFromCamera", AddToEndStrategy::class.java) {
        /**
         * Queued under AddToEndStrategy, so a view attaching later receives every earlier
         * onTakePhotoFromCamera again, in call order.
         */
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.onTakePhotoFromCamera()
        }
    }

    override fun onTakePhotoFromCamera() {
        val command = OnTakePhotoFromCameraCommand()
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.onTakePhotoFromCamera()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * CommandClass for FeedbackloopObservationChatView onSelectImageFromGallery method
     */
    inner class OnSelectImageFromGalleryCommand : ViewCommand<FeedbackloopObservationChatView>("onSelectImageFromGallery", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackloopObservationChatView) {
            mvpView.onSelectImageFromGallery()
        }
    }

    /**
     * Handled like onTakePhotoFromCamera: every call is kept and replayed to each newly attached
     * view.
     */
    override fun onSelectImageFromGallery() {
        val command = OnSelectImageFromGalleryCommand()
        mViewCommands.beforeApply(command)

        if(hasNotView()) {
          return
        }

        for (view in mViews) {
            view.onSelectImageFromGallery()
        }

        mViewCommands.afterApply(command)
    }

}
