/*
 * Gives the presenter framework the view-state object for the owner chat presenter, reusing the
 * shared feedback-loop chat state class.
 */
package com.ralmetor.archisnapper5.views.activities.ownerObservationChat

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState
import com.ralmetor.archisnapper5.base.feedback_loop_chat.`FeedbackloopObservationChatView$$State`

// Moxy finds this class by its generated name
class `OwnerObservationChatPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Returns a fresh state instance on each call.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return `FeedbackloopObservationChatView$$State`()
    }
}
