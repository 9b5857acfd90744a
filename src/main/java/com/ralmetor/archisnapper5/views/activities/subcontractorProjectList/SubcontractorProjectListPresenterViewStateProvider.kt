/*
 * Supplies the presenter's view state, returning a new SubcontractorProjectListView$$State object
 * on every getViewState call.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorProjectList

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `SubcontractorProjectListPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `SubcontractorProjectListView$$State`()
    }
}
