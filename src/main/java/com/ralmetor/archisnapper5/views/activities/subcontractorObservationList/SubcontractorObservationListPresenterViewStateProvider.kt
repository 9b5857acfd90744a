/*
 * Gives this presenter the shared observation-list view state, so it keeps the base view's command
 * state.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorObservationList

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState
import com.ralmetor.archisnapper5.base.feedback_loop_observation_list.`FeedbackLoopObservationListView$$State`

// Moxy resolves this provider by the presenter's class name plus "$$ViewStateProvider"
open class `SubcontractorObservationListPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Builds a new state object on each call.
     */
    override fun getViewState(): MvpViewState<out MvpView> = `FeedbackLoopObservationListView$$State`()
}
