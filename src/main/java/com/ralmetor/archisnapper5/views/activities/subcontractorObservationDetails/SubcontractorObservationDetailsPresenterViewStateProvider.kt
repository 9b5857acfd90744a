/*
 * Gives Moxy the view state for the presenter, returning a new
 * FeedbackLoopObservationDetailsView$$State on each call, shared with the base feedback-loop view.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorObservationDetails

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState
import com.ralmetor.archisnapper5.base.feedback_loop_details.`FeedbackLoopObservationDetailsView$$State`

// Generated code from Moxy.


class `SubcontractorObservationDetailsPresenter$$ViewStateProvider` :
        ViewStateProvider() {


    override fun getViewState(): MvpViewState<out MvpView> {
        return `FeedbackLoopObservationDetailsView$$State`()
    }
}
