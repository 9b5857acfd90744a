/*
 * Builds a new PictureManagerView$$State on every call, so no two callers share one view state
 * object.
 */
package com.ralmetor.archisnapper5.base.presenter

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `PictureManagerPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `PictureManagerView$$State`()
    }
}
