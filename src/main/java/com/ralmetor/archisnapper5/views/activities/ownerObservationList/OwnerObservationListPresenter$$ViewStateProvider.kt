/*
 * Gives Moxy the view state object that OwnerObservationListPresenter sends its view commands
 * through.
 */
package com.ralmetor.archisnapper5.views.activities.ownerObservationList

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState
import com.ralmetor.archisnapper5.base.feedback_loop_observation_list.`FeedbackLoopObservationListView$$State`

class `OwnerObservationListPresenter$$ViewStateProvider`: ViewStateProvider() {
    /**
     * A new FeedbackLoopObservationListView state is created on each call.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return `FeedbackLoopObservationListView$$State`()
    }
}
