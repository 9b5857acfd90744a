/*
 * Screen-state contract for loading, error, empty and content displays, plus transient messages
 * and a progress dialog. State calls use add-to-end-single, so a newly attached view replays only
 * the latest call of each method. Messages use skip, so they reach only the views attached at that
 * moment and are never replayed.
 */
package com.ralmetor.archisnapper5.base.view

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.ralmetor.archisnapper5.R

interface HideShowContentView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showLoading()

    /**
     * With no argument this shows the generic error string resource. The String overload takes
     * ready text.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showError(msg: Int = R.string.oops_something_went_wrong)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showError(msg: String)

    /**
     * Falls back to the no-data string resource when no message id is passed.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showEmpty(msg: Int = R.string.no_data)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showEmpty(msg: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showContent()

    /**
     * Skipped when no view is attached, so a message sent during a configuration change is lost.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showMessage(msg: Int)

    @StateStrategyType(SkipStrategy::class)
    fun showMessage(msg: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showProgressDialog()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun hideProgressDialog()
}
