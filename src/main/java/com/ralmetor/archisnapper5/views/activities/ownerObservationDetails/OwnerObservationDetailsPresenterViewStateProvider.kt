/*
 * Hands Moxy a new OwnerObservationDetailsView$$State command queue each time getViewState is
 * called.
 */
package com.ralmetor.archisnapper5.views.activities.ownerObservationDetails

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `OwnerObservationDetailsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `OwnerObservationDetailsView$$State`()
    }
}
