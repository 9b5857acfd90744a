/*
 * Stands between the presenter and the screen's views, turning every call into a command object
 * that the Moxy view state can keep and replay. Each method first hands its command to
 * mViewCommands, which applies the command's strategy. It then returns early if no view is
 * attached, and otherwise calls the same method on every attached view before running the
 * strategy's after-step. When a view attaches later, the library replays the queued commands by
 * calling their apply methods, so the strategy of each command class decides which calls a new or
 * recreated view will see.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_observation_list

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.ralmetor.archisnapper5.data.network.models.resp.BaseFeedbackLoopChecklistItem

import java.util.ArrayList

/**
 * The class name is a Kotlin backtick identifier ending in $$State, so the Moxy library can find
 * this class by name.
 */
class `FeedbackLoopObservationListView$$State` : MvpViewState<FeedbackLoopObservationListView>(), FeedbackLoopObservationListView {

    /**
     * Uses AddToEndStrategy, so every call is appended and none is removed. Three list updates
     * while detached are replayed to the next view in call order, ending with the newest list.
     */
    override fun updateDataInAdapter(data: List<BaseFeedbackLoopChecklistItem>) {
        val command = UpdateDataInAdapterCommand(data)
        // Recording comes before the view check so that calls made while no view is attached are
        // still kept for replay. Reversing the two steps would lose them.
        mViewCommands.beforeApply(command)

        // hasNotView is true when mViews is empty. Returning here also skips afterApply, so a
        // command whose strategy removes it in afterApply stays queued until a view actually
        // receives it.
        if (hasNotView()) return

        // The call goes to every attached view in turn. With two attached views, both get the same
        // data.
        for (view in mViews) {
            view.updateDataInAdapter(data)
        }
        // For AddToEndStrategy the after-step leaves the queue unchanged, so the command remains
        // for later replay.
        mViewCommands.afterApply(command)
    }

    /**
     * Query filters pile up in the queue. For example, the calls "a", "ab" and "abc" are replayed
     * in that order, so the last one is applied last.
     */
    override fun filterAdapterByQuery(query: String) {
        val command = FilterAdapterByQueryCommand(query)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.filterAdapterByQuery(query)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Status filter calls are appended alongside the query and NOK done filter calls. Replay keeps
     * their relative order, so a view rebuilt after three different filter calls receives all
     * three again in sequence.
     */
    override fun filterAdapterByStatus(status: String) {
        val command = FilterAdapterByStatusCommand(status)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.filterAdapterByStatus(status)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * The doneStatus string is passed through unchanged to every view and to the queued command.
     */
    override fun filterAdapterByNOKDoneStatus(doneStatus: String) {
        val command = FilterAdapterByNOKDoneStatusCommand(doneStatus)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.filterAdapterByNOKDoneStatus(doneStatus)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * SkipStrategy never stores the command, so a dialog requested while no view is attached is
     * dropped rather than shown later.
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
     * The image variant behaves the same way: it reaches only views attached at the moment of the
     * call.
     */
    override fun showNetworkUnavailableImageDialog() {
        val command = ShowNetworkUnavailableImageDialogCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showNetworkUnavailableImageDialog()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * The four checklist modes each have their own appended command. After the calls All, NOK and
     * then OK, a new view replays all three in order and ends in the OK mode.
     */
    override fun showAllChecklist() {
        val command = ShowAllChecklistCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showAllChecklist()
        }
        mViewCommands.afterApply(command)
    }

    override fun showOKChecklist() {
        val command = ShowOKChecklistCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showOKChecklist()
        }
        mViewCommands.afterApply(command)
    }

    override fun showNOKChecklist() {
        val command = ShowNOKChecklistCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showNOKChecklist()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * The blank mode is queued like the other modes, so its place in the call order decides
     * whether it is the mode a replayed view ends in.
     */
    override fun showBlankChecklist() {
        val command = ShowBlankChecklistCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showBlankChecklist()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Show and hide are separate appended commands, so the final visibility after replay follows
     * the last call. For example, show followed by hide leaves the filters hidden.
     */
    override fun showNokFilters() {
        val command = ShowNokFiltersCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showNokFilters()
        }
        mViewCommands.afterApply(command)
    }

    override fun hideNokFilters() {
        val command = HideNokFiltersCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.hideNokFilters()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * The three NOK item selections are appended in call order, just like the checklist modes.
     */
    override fun showNokAllItems() {
        val command = ShowNokAllItemsCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showNokAllItems()
        }
        mViewCommands.afterApply(command)
    }

    override fun showNokTodoItems() {
        val command = ShowNokTodoItemsCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showNokTodoItems()
        }
        mViewCommands.afterApply(command)
    }

    override fun showNokDoneItems() {
        val command = ShowNokDoneItemsCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.showNokDoneItems()
        }
        mViewCommands.afterApply(command)
    }

    override fun startObservationDetailActivity(ciUUID: String) {
        // The same path is used for navigation, but the call uses SkipStrategy so it is not
        // replayed to a recreated view.
        val command = StartObservationDetailActivityCommand(ciUUID)
        // The strategy's before-step stores nothing here. If no view is attached at call time, the
        // navigation is not delivered at all.
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.startObservationDetailActivity(ciUUID)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Also uses SkipStrategy, so the uuid and name reach only the views attached now.
     */
    override fun startDiscussActivity(uuid: String, name: String) {
        val command = StartDiscussActivityCommand(uuid, name)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.startDiscussActivity(uuid, name)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Showing and hiding the bottom update status are both appended, so a replay ends in whichever
     * state was requested last.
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
     * The before-step queues the command. The afterApply at the end is the step that takes it off
     * the queue again, and the early return keeps it there while no view is attached.
     */
    override fun startPictureViewerActivity(url: ArrayList<String>, selectedId: Int) {
        val command = StartPictureViewerActivityCommand(url, selectedId)
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.startPictureViewerActivity(url, selectedId)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Appended like the filters, so a clear issued between filter calls is replayed at the same
     * point in the sequence.
     */
    override fun clearObservationsToSkipWhenFilteringList() {
        val command = ClearObservationsToSkipWhenFilteringListCommand()
        mViewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in mViews) {
            view.clearObservationsToSkipWhenFilteringList()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * AddToEndSingleStrategy removes any queued command of the same class before appending. Only
     * the command class is compared, so showLoading does not remove a queued showContent. For
     * example, loading, content, loading leaves the queue holding content and then loading.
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

    /**
     * The loading command replaces only earlier loading commands, so at most one of it sits in the
     * queue.
     */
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
     * The String and Int overloads need distinct command classes, so this overload uses
     * ShowErrorCommand and the Int overload uses ShowError1Command.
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

    /**
     * Each showEmpty overload keeps at most one queued command of its own class, holding the most
     * recent message.
     */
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
     * Messages use SkipStrategy, so one sent while no view is attached is never shown.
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
     * The show and hide dialog commands each keep only their latest copy. For example, show, hide,
     * show leaves the queue holding hide and then show, so a replay ends with the dialog shown.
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
     * Every true or false call is appended. The calls true, false, true are replayed in that
     * order, which ends with the progress shown.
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
     * Every description text is kept and replayed in order, so the last text set is the last one a
     * new view receives.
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
     * The string argument is the command's tag, and the strategy is passed as a Class that the
     * library applies. The query is kept in the command so that apply can repeat the call on a
     * view attached later.
     */
    inner class FilterAdapterByQueryCommand(val query: String) : ViewCommand<FeedbackLoopObservationListView>("filterAdapterByQuery", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.filterAdapterByQuery(query)
        }
    }

    inner class FilterAdapterByStatusCommand(val status: String) : ViewCommand<FeedbackLoopObservationListView>("filterAdapterByStatus", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.filterAdapterByStatus(status)
        }
    }

    /**
     * The command keeps the doneStatus string as given, so replay passes a view exactly the value
     * the presenter sent.
     */
    inner class FilterAdapterByNOKDoneStatusCommand(val doneStatus: String) : ViewCommand<FeedbackLoopObservationListView>("filterAdapterByNOKDoneStatus", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.filterAdapterByNOKDoneStatus(doneStatus)
        }
    }

    /**
     * Because SkipStrategy keeps no command, this class exists only so the strategy can be given
     * to beforeApply. Its apply is reached only through the library.
     */
    inner class ShowNetworkUnavailableDialogCommand : ViewCommand<FeedbackLoopObservationListView>("showNetworkUnavailableDialog", SkipStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showNetworkUnavailableDialog()
        }
    }

    inner class ShowNetworkUnavailableImageDialogCommand : ViewCommand<FeedbackLoopObservationListView>("showNetworkUnavailableImageDialog", SkipStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showNetworkUnavailableImageDialog()
        }
    }

    /**
     * Each checklist-mode command takes no arguments, so the appended copies differ only in where
     * they sit in the queue.
     */
    inner class ShowAllChecklistCommand : ViewCommand<FeedbackLoopObservationListView>("showAllChecklist", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showAllChecklist()
        }
    }

    inner class ShowOKChecklistCommand : ViewCommand<FeedbackLoopObservationListView>("showOKChecklist", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showOKChecklist()
        }
    }

    inner class ShowNOKChecklistCommand : ViewCommand<FeedbackLoopObservationListView>("showNOKChecklist", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showNOKChecklist()
        }
    }

    inner class ShowBlankChecklistCommand : ViewCommand<FeedbackLoopObservationListView>("showBlankChecklist", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showBlankChecklist()
        }
    }

    /**
     * The show and hide commands for the NOK filters have separate classes, so neither strategy
     * step removes the other.
     */
    inner class ShowNokFiltersCommand : ViewCommand<FeedbackLoopObservationListView>("showNokFilters", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showNokFilters()
        }
    }

    inner class HideNokFiltersCommand : ViewCommand<FeedbackLoopObservationListView>("hideNokFilters", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.hideNokFilters()
        }
    }

    inner class ShowNokAllItemsCommand : ViewCommand<FeedbackLoopObservationListView>("showNokAllItems", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showNokAllItems()
        }
    }

    inner class ShowNokTodoItemsCommand : ViewCommand<FeedbackLoopObservationListView>("showNokTodoItems", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showNokTodoItems()
        }
    }

    inner class ShowNokDoneItemsCommand : ViewCommand<FeedbackLoopObservationListView>("showNokDoneItems", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showNokDoneItems()
        }
    }

    /**
     * The ciUUID string is held in the command while it is delivered.
     */
    inner class StartObservationDetailActivityCommand(val ciUUID: String) : ViewCommand<FeedbackLoopObservationListView>("startObservationDetailActivity", SkipStrategy::class.java) {
        /**
         * Only the ciUUID stored in the command is forwarded.
         */
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.startObservationDetailActivity(ciUUID)
        }
    }

    /**
     * Both the uuid and the name are stored and forwarded together in the same order as the
     * interface method.
     */
    inner class StartDiscussActivityCommand(val uuid: String, val name: String) : ViewCommand<FeedbackLoopObservationListView>("startDiscussActivity", SkipStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.startDiscussActivity(uuid, name)
        }
    }

    /**
     * Appended on every call, like its hide counterpart further down.
     */
    inner class ShowBottomUpdateStatusCommand : ViewCommand<FeedbackLoopObservationListView>("showBottomUpdateStatus", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showBottomUpdateStatus()
        }
    }

    /**
     * The url list is stored by reference, not copied. The command runs once, on the view
     * attached now or else the next one.
     */
    inner class StartPictureViewerActivityCommand(val url: ArrayList<String>, val selectedId: Int) : ViewCommand<FeedbackLoopObservationListView>("startPictureViewerActivity", OneExecutionStateStrategy::class.java) {
        /**
         * apply passes the stored list object and index unchanged, so a view that receives this
         * later sees the same list instance the presenter passed.
         */
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.startPictureViewerActivity(url, selectedId)
        }
    }

    /**
     * Has no fields, so every queued copy triggers the same clear when replayed.
     */
    inner class ClearObservationsToSkipWhenFilteringListCommand : ViewCommand<FeedbackLoopObservationListView>("clearObservationsToSkipWhenFilteringList", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.clearObservationsToSkipWhenFilteringList()
        }
    }

    /**
     * Replacement by class keeps a single ShowContentCommand in the queue, always at the position
     * of the latest call.
     */
    inner class ShowContentCommand : ViewCommand<FeedbackLoopObservationListView>("showContent", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showContent()
        }
    }

    inner class ShowLoadingCommand : ViewCommand<FeedbackLoopObservationListView>("showLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showLoading()
        }
    }

    /**
     * The message text is stored so a replayed view shows the same error string.
     */
    inner class ShowErrorCommand(val msg: String) : ViewCommand<FeedbackLoopObservationListView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showError(msg)
        }
    }

    /**
     * The Int message is stored as is and passed to the Int overload of showError on replay.
     */
    inner class ShowError1Command(val msg: Int) : ViewCommand<FeedbackLoopObservationListView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showError(msg)
        }
    }

    inner class ShowEmptyCommand(val msg: String) : ViewCommand<FeedbackLoopObservationListView>("showEmpty", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showEmpty(msg)
        }
    }

    /**
     * The Int showEmpty gets its own class, so it keeps its own single queued copy.
     */
    inner class ShowEmpty1Command(val msg: Int) : ViewCommand<FeedbackLoopObservationListView>("showEmpty", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showEmpty(msg)
        }
    }

    /**
     * Uses SkipStrategy like the Int variant below, so neither message command is stored for
     * replay.
     */
    inner class ShowMessageCommand(val msg: String) : ViewCommand<FeedbackLoopObservationListView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showMessage(msg)
        }
    }

    inner class ShowMessage1Command(val msg: Int) : ViewCommand<FeedbackLoopObservationListView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showMessage(msg)
        }
    }

    /**
     * The show and hide dialog commands are separate classes, so each keeps its own single latest
     * copy in the queue.
     */
    inner class ShowProgressDialogCommand : ViewCommand<FeedbackLoopObservationListView>("showProgressDialog", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showProgressDialog()
        }
    }

    inner class HideProgressDialogCommand : ViewCommand<FeedbackLoopObservationListView>("hideProgressDialog", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.hideProgressDialog()
        }
    }

    /**
     * Stores the flag from each call. Since every call is appended, each stored flag is replayed.
     */
    inner class ShowSyncStatusProgressCommand(val show: Boolean) : ViewCommand<FeedbackLoopObservationListView>("showSyncStatusProgress", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.showSyncStatusProgress(show)
        }
    }

    /**
     * The text is stored per call and is never merged with earlier descriptions.
     */
    inner class UpdateSyncStatusDescriptionCommand(val text: String) : ViewCommand<FeedbackLoopObservationListView>("updateSyncStatusDescription", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.updateSyncStatusDescription(text)
        }
    }

    /**
     * Appended like showBottomUpdateStatus, so the order of the two calls decides the replayed
     * state.
     */
    inner class HideBottomUpdateStatusCommand : ViewCommand<FeedbackLoopObservationListView>("hideBottomUpdateStatus", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.hideBottomUpdateStatus()
        }
    }

    /**
     * Holds the list by reference. Each queued instance keeps its own list reachable for as long
     * as the queue holds that command.
     */
    inner class UpdateDataInAdapterCommand(val data: List<BaseFeedbackLoopChecklistItem>) : ViewCommand<FeedbackLoopObservationListView>("updateDataInAdapter", AddToEndStrategy::class.java) {
        override fun apply(mvpView: FeedbackLoopObservationListView) {
            mvpView.updateDataInAdapter(data)
        }
    }
}
